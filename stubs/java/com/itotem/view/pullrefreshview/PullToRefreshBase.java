// Stand-in for the maker's pull-to-refresh library: the base wrapper around a refreshable list.
package com.itotem.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps a list whose first row is the refresh header. A vertical drag that starts with the list at
 * its top and goes down by more than 20dp asks for a refresh (onPullDownToRefresh / onRefresh); with
 * the layout attribute ptrMode="both", a drag up at the list's bottom asks for the next page
 * (onPullUpToRefresh). Until onRefreshComplete no new pull starts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private static final String PULL = "下拉刷新", RELEASE = "松开刷新", LOADING = "正在刷新…";

    private final T view;
    private final TextView header;
    private final boolean pullUpAllowed;
    private final int slop, threshold;
    private OnRefreshListener listener;
    private OnRefreshListener2 listener2;
    private float downX, downY;
    /** 1 = pulling down, -1 = pulling up, 0 = no pull in this gesture. */
    private int pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String mode = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) mode = attrs.getAttributeValue(i);
        }
        pullUpAllowed = "both".equals(mode);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = Math.max(slop + 1, Math.round(20 * getResources().getDisplayMetrics().density));
        view = createRefreshableView(context, attrs);
        view.setId(View.NO_ID); // the id, padding and background stay with this wrapper only
        view.setPadding(0, 0, 0, 0);
        view.setBackground(null);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(PULL);
        setHeaderPull(0);
        if (view instanceof ListView list) list.addHeaderView(header, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view; the layout's attributes go to it too. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setOnRefreshListener(OnRefreshListener2 l) {
        listener2 = l;
    }

    /** Ends the running refresh: the header goes back to its resting text and size. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        header.setText(PULL);
        setHeaderPull(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0 && !refreshing && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && atTop()) pulling = 1;
                    else if (dy < 0 && pullUpAllowed && atBottom()) pulling = -1;
                    if (pulling != 0) cancelChild(ev);
                }
                if (pulling == 0) break;
                if (pulling > 0) {
                    header.setText(dy >= threshold ? RELEASE : PULL);
                    setHeaderPull(Math.max(0, (int) dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 0) break;
                boolean go = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold;
                int dir = pulling;
                pulling = 0;
                setHeaderPull(0);
                header.setText(go && dir > 0 ? LOADING : PULL);
                if (go) refresh(dir > 0);
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refresh(boolean down) {
        refreshing = true;
        if (down && listener != null) listener.onRefresh();
        if (listener2 != null) {
            if (down) listener2.onPullDownToRefresh();
            else listener2.onPullUpToRefresh();
        }
    }

    /** The list stops its own handling (pressed row, scrolling) once the drag becomes a pull. */
    private void cancelChild(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void setHeaderPull(int extra) {
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad + extra, pad, pad);
    }

    private boolean atTop() {
        if (!(view instanceof AbsListView list)) return !view.canScrollVertically(-1);
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean atBottom() {
        if (!(view instanceof AbsListView list)) return !view.canScrollVertically(1);
        int n = list.getChildCount();
        return n == 0 || list.getLastVisiblePosition() >= list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
