/*
 * ImageView that loads its url through the application's shared imageLoader and display options,
 * using a default drawable as placeholder and as the failure image. reload starts a load only
 * while isload is false, then sets it true. recycle shows the default, frees the last non-null
 * bitmap passed to setImageBitmap and clears isload. A view must therefore be recycled before
 * reload fetches again.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;

import com.itotem.imageloader.core.assist.FailReason;
import com.itotem.imageloader.core.assist.ImageLoadingListener;

public class ItotemImageView extends ImageView {

    private String url;
    /**
     * Shown while loading, after recycle and when loading fails.
     */
    private int default_drawalbe = R.drawable.empty;
    /**
     * True from the start of a reload until the next recycle, so repeated reload calls start only
     * one load.
     */
    private boolean isload;
    private Context mContext;
    private Bitmap bitmap;
    private Paint paint;

    public ItotemImageView(Context context) {
        super(context);
        mContext = context;
        // Only this constructor sets the loading background; views created from XML keep whatever
        // background their attributes give.
        setBackgroundResource(R.drawable.loading_img_bg);
    }

    public ItotemImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public ItotemImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
    }

    public IApplication app() {
        return (IApplication) mContext.getApplicationContext();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDefault_drawalbe() {
        return default_drawalbe;
    }

    public void setDefault_drawalbe(int default_drawalbe) {
        this.default_drawalbe = default_drawalbe;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Nulls are ignored so recycle can still free the previously shown bitmap.
        if (bm != null)
            bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void recycle() {
        // The default drawable replaces the bitmap in the view before it is recycled, so the view
        // stops showing it.
        setImageResource(default_drawalbe);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        isload = false;
    }

    public void reload() {
        if (!isload) {
            isload = true;
            setImageResource(default_drawalbe);
            app().imageLoader.displayImage(url, this, app().options, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled() {
                }

                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                }

                @Override
                public void onLoadingFailed(FailReason failReason) {
                    // With only a default branch, every FailReason leads to the default drawable.
                    switch (failReason) {
                        default:
                            setImageResource(default_drawalbe);
                            break;
                    }
                }

                @Override
                public void onLoadingStarted() {
                }

            });
        }
    }

    /**
     * recycle() clears the field, so its default drawable is drawn; drawing is skipped only while a
     * recycled bitmap is set again (e.g. from the loader's memory cache).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // drawing a recycled bitmap would crash
        if (bitmap != null && bitmap.isRecycled())
            return;
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
