// Stand-in for jfeinstein's SlidingMenu: left and right menu panels over an activity's window.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Takes the place of the window's top view and holds it, so the menus are in the activity's view
 * tree. A shown menu lies over the content at its side, with its shadow at the inner edge and the
 * rest of the content dimmed by the fade degree; a touch on that rest closes it. No animation and
 * no drag gestures: menus open and close through showMenu, showSecondaryMenu and toggle.
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    /** Mode with both menus; any other mode has the left menu only. */
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout left, right;
    private View menu;
    private int mode, behindWidth = -1, behindOffset, shadowWidth;
    private float fadeDegree;
    private Drawable shadow, secondaryShadow;
    private OnCloseListener onCloseListener;

    /** slideStyle: SLIDING_WINDOW, the only style here. */
    public SlidingMenu(Activity activity, int slideStyle) {
        super(activity);
        setWillNotDraw(false);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View above = decor.getChildAt(0);
        decor.removeView(above);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        left = panel(Gravity.LEFT);
        right = panel(Gravity.RIGHT);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private FrameLayout panel(int gravity) {
        FrameLayout p = new FrameLayout(getContext());
        p.setClickable(true); // the content under a shown menu gets none of its touches
        TypedArray a = getContext().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        p.setBackgroundColor(a.getColor(0, Color.WHITE)); // opaque even if the menu layout is not
        a.recycle();
        p.setVisibility(GONE);
        addView(p, new LayoutParams(0, LayoutParams.MATCH_PARENT, gravity));
        return p;
    }

    /** Puts the layout in the left panel, in place of what it held; getMenu returns its root. */
    public void setMenu(int layoutRes) {
        left.removeAllViews();
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, left, false);
        left.addView(menu);
    }

    public void setSecondaryMenu(int layoutRes) {
        right.removeAllViews();
        right.addView(LayoutInflater.from(getContext()).inflate(layoutRes, right, false));
    }

    public View getMenu() {
        return menu;
    }

    public void showMenu() {
        show(left, right);
    }

    public void showSecondaryMenu() {
        if (mode == LEFT_RIGHT) show(right, left);
    }

    /** Closes the shown menu, or else opens the left one. */
    public void toggle() {
        if (isMenuShowing()) close();
        else showMenu();
    }

    public boolean isMenuShowing() {
        return left.getVisibility() == VISIBLE || right.getVisibility() == VISIBLE;
    }

    private void show(View panel, View other) {
        other.setVisibility(GONE);
        panel.setVisibility(VISIBLE);
        panel.bringToFront();
        invalidate();
    }

    private void close() {
        left.setVisibility(GONE);
        right.setVisibility(GONE);
        invalidate();
        if (onCloseListener != null) onCloseListener.onClose();
    }

    public void setOnCloseListener(OnCloseListener l) {
        onCloseListener = l;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Menus open only through the calls above, so there is no drag for a touch mode to govern. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setTouchModeBehind(int touchMode) {
    }

    public void setShadowDrawable(int res) {
        shadow = getContext().getDrawable(res);
    }

    public void setSecondaryShadowDrawable(int res) {
        secondaryShadow = getContext().getDrawable(res);
    }

    public void setShadowWidth(int px) {
        shadowWidth = px;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** A menu as wide as the window less this many pixels. */
    public void setBehindOffset(int px) {
        behindOffset = px;
        behindWidth = -1;
        requestLayout();
    }

    public void setBehindWidth(int px) {
        behindWidth = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int menuWidth = Math.max(0, Math.min(w, behindWidth >= 0 ? behindWidth : w - behindOffset));
        left.getLayoutParams().width = menuWidth;
        right.getLayoutParams().width = menuWidth;
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuShowing() && !onShownPanel(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isMenuShowing()) close();
        return true;
    }

    private boolean onShownPanel(MotionEvent ev) {
        View p = left.getVisibility() == VISIBLE ? left : right;
        return ev.getX() >= p.getLeft() && ev.getX() < p.getRight();
    }

    /** Dims the uncovered content and draws the shown menu's shadow along its inner edge. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isMenuShowing()) return;
        boolean l = left.getVisibility() == VISIBLE;
        View p = l ? left : right;
        int from = l ? p.getRight() : 0, to = l ? getWidth() : p.getLeft();
        canvas.save();
        canvas.clipRect(from, 0, to, getHeight());
        canvas.drawColor(Color.argb(Math.round(255 * Math.max(0, Math.min(1, fadeDegree))), 0, 0, 0));
        canvas.restore();
        Drawable d = l ? shadow : secondaryShadow;
        if (d != null && shadowWidth > 0) {
            d.setBounds(l ? from : to - shadowWidth, 0, l ? from + shadowWidth : to, getHeight());
            d.draw(canvas);
        }
    }
}
