// Stand-in for PhotoView's attacher: pinch, double-tap and drag zoom on any ImageView.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image fitted and centred (scale 1), zoomable up to 3x by pinch, toggled between 1x
 * and 2x by a double tap, and movable by dragging while zoomed. A single tap reports
 * onPhotoTap with the tap's place as fractions (0..1) of the shown image, or of the view when
 * there is no image.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

    private ImageView view;
    private final Matrix zoom = new Matrix(), shown = new Matrix();
    private final ScaleGestureDetector scaler;
    private final GestureDetector gestures;
    private OnPhotoTapListener tapListener;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        scaler = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float s = scale(), f = Math.max(1f / s, Math.min(MAX_SCALE / s, d.getScaleFactor()));
                zoom.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No fling: the image stops where the finger lifts, unlike the library, which
                // keeps scrolling after a fast drag.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x; the library's default double tap steps through 1x,
                // 1.75x and 3x.
                float f = scale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE / scale() : 1f / scale();
                zoom.postScale(f, f, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener == null) return false;
                RectF r = shownRect();
                if (r == null) r = new RectF(0, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                // Taps outside the shown image still report here, with fractions beyond 0..1; the
                // library reports onPhotoTap only for taps on the image.
                tapListener.onPhotoTap(view, (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
                return true;
            }
        });
        apply();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** Detaches from the view: no more gestures or callbacks. */
    public void cleanup() {
        if (view == null) return;
        view.setOnTouchListener(null);
        view.removeOnLayoutChangeListener(this);
        view = null;
        tapListener = null;
    }

    /** Back to the fitted image, e.g. when the view shows a new one. */
    void reset() {
        zoom.reset();
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Decided once per gesture from the scale; the library disallows interception on every
            // touch and gives it back when a drag reaches an edge.
            v.getParent().requestDisallowInterceptTouchEvent(scale() > 1.01f); // a pager may swipe at 1x
        }
        scaler.onTouchEvent(ev);
        gestures.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        apply();
    }

    private float scale() {
        float[] m = new float[9];
        zoom.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** The fitted base matrix followed by the zoom, kept so the image always fills what it can. */
    private void apply() {
        if (view == null) return;
        Drawable d = view.getDrawable();
        int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        shown.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            shown.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
            shown.postConcat(zoom);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            shown.mapRect(r);
            float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : Math.max(vw - r.right, Math.min(0, -r.left));
            float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : Math.max(vh - r.bottom, Math.min(0, -r.top));
            zoom.postTranslate(dx, dy);
            shown.postTranslate(dx, dy);
        }
        view.setImageMatrix(shown);
    }

    private RectF shownRect() {
        Drawable d = view.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        shown.mapRect(r);
        r.offset(view.getPaddingLeft(), view.getPaddingTop());
        return r;
    }
}
