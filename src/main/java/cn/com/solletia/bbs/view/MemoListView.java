/*
 * A vertical list container that stacks adapter item views, plus an optional header and footer, at
 * fixed offsets and scrolls them itself. setAdapter or resume rebuilds every child from the
 * adapter. onMeasure sums the child heights into contentHeight, and onLayout records each child's
 * top and bottom in two maps. Touches reach the children until a drag passes the touch slop; after
 * that, onTouchEvent scrolls by the finger delta and snaps back into range on release, while
 * flings run through a Scroller driven from computeScroll. Once scrolling settles, resetView uses
 * the stored offsets to tell listeners which children are far from the visible area and which are
 * near it.
 */
package cn.com.solletia.bbs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.HashMap;

public class MemoListView extends LinearLayout implements GestureDetector.OnGestureListener {

    private OnViewRecyleListener onViewRecyleListener;
    private BaseAdapter mAdapter;
    /**
     * Child top offsets in content coordinates, rebuilt on every onLayout and read by resetView
     * and removeViewAt; viewBottomMap holds the matching bottoms.
     */
    private HashMap<View, Integer> viewTopMap = new HashMap<View, Integer>();
    private HashMap<View, Integer> viewBottomMap = new HashMap<View, Integer>();
    private View footerView, headerView;
    AdapterDataSetObserver mDataSetObserver;
    private Scroller mScroller;
    private GestureDetector detector;
    private Context mContext;
    private int contentHeight;
    /**
     * scrolledY mirrors the scroll offset applied through scrollBy and scrollTo. startY is the
     * last touch Y, taken on down and advanced on each move.
     */
    private float scrolledY, startY;
    private NewOnItemClickListener itemClick;
    /**
     * Pixel margin added above and below the viewport to form the band that resetView tests
     * children against.
     */
    private static final int PELOAD = 400;
    private int SLOP;
    /**
     * Drag state: NONE after down or up, and MOVING once the vertical travel passes SLOP, at which
     * point onInterceptTouchEvent takes the gesture.
     */
    private int STATE_MODE = -1;
    private int MOVING = 1;
    private int NONE = 0;

    public MemoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public MemoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MemoListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        SLOP = ViewConfiguration.get(context).getScaledTouchSlop();
        detector = new GestureDetector(context, this);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewTopMap.clear();
        viewBottomMap.clear();
        int count = getChildCount();
        int top = 0;
        for (int i = 0; i < count; i++) {
            final int index = i;
            final View view = getChildAt(i);
            int height = view.getMeasuredHeight();
            int viewTop = top;
            int viewBottom = top + height;
            view.layout(0, viewTop, view.getMeasuredWidth(), viewBottom);
            viewTopMap.put(view, viewTop);
            viewBottomMap.put(view, viewBottom);
            top = viewBottom;
            // When a footer exists it is the last child and gets no item click listener. A header,
            // if present, is child 0, so item indexes count it.
            if (footerView != null && i < count - 1 || footerView == null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClick != null) {
                            System.out.println("click");
                            itemClick.onClick(index, view);
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int top = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            int height = view.getMeasuredHeight();
            top += height;
        }
        // The total content height is the bound used by the release snap-back and by fling.
        contentHeight = top;
        // The view takes the full spec size in both directions, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling, so the content halts under the finger.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                startY = ev.getY();
                STATE_MODE = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float diffY = Math.abs(ev.getY() - startY);
                if (diffY > SLOP) {
                    STATE_MODE = MOVING;
                }
                break;
            case MotionEvent.ACTION_UP:
                STATE_MODE = NONE;
                break;
            default:
                break;
        }
        if (STATE_MODE == MOVING) {
            intercept = true;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Content moves opposite to the finger: moving down 30 px gives lenY = -30, which
                // scrolls toward the top.
                int lenY = -(int) (event.getY() - startY);
                scrolledY += lenY;
                scrollBy(0, lenY);
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:

                if (scrolledY < 0) { // 向上滑最顶部
                    scrollBy(0, (int) (-scrolledY));
                    scrolledY = 0;
                } else if (scrolledY > contentHeight - getHeight()) {
                    Log.e("MAP", "scrolledY:" + scrolledY + ";; contentHeight:" + contentHeight + "; getHeight:" + getHeight());
                    int l = contentHeight - getHeight();
                    if (l > 0) { // 向下滑超过界面高度
                        scrollBy(0, l - (int) scrolledY);
                        scrolledY = l;
                    } else if (l <= 0) { // 向下滑未超过界面高度
                        scrollBy(0, (int) (-scrolledY));
                        scrolledY = 0;
                    }
                }
                resetView();
                break;
        }
        // Because onDown returns true, the detector reports the down as consumed, so this view
        // keeps getting the move and up events it needs for fling detection.
        return detector.onTouchEvent(event);
    }

    public interface NewOnItemClickListener {
        void onClick(int index, View view);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings start only from inside the valid range; an overscrolled position is left to the
        // release snap-back. The velocity is negated and cut to three quarters, so a velocityY of
        // -2000 flings forward at 1500. scrolledY jumps straight to the final Y.
        if (scrolledY >= 0 && scrolledY <= contentHeight - getHeight()) {
            int slow = -(int) velocityY * 3 / 4;
            mScroller.fling(0, (int) scrolledY, 0, slow, 0, 0, 0, contentHeight - getHeight());
            postInvalidate();
            scrolledY = mScroller.getFinalY();
            STATE_MODE = NONE;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling applies the Scroller position, posts another invalidate until the
        // fling ends, and refreshes recycle and reload.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            scrolledY = mScroller.getCurrY();
            postInvalidate();
            resetView();
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this list; any data
        // change on the new adapter calls resume.
        if (this.mAdapter != null) {
            this.mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        this.mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        resume();
    }

    public void resume() {
        // The list is rebuilt from scratch. With a header but no items and no footer, no child is
        // added.
        removeAllViews();
        if (mAdapter != null && mAdapter.getCount() > 0 || footerView != null)
            setViews();
    }

    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            resume();
        }

        @Override
        public void onInvalidated() {

        }
    }

    private void setViews() {
        if (headerView != null) {
            addView(headerView, 0);
        }
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convert view is passed, so each item view is created fresh on every rebuild.
                View view = mAdapter.getView(i, null, null);
                addView(view, getChildCount());
            }
        }
        if (footerView != null)
            addView(footerView, getChildCount());
        requestLayout();
    }

    public void resetView() {
        // Band example: scrollY 1000 and height 800 give a band of 600 to 2200. A child from 0 to
        // 500 is recycled, and one from 500 to 700 is reloaded.
        final int currentHeightTop = getScrollY() - PELOAD;
        final int currentHeightBottom = getScrollY() + getHeight() + PELOAD;

        final int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View view = getChildAt(i);
                final int view_top = viewTopMap.get(view) == null ? -1 : viewTopMap.get(view);
                final int view_bottom = viewBottomMap.get(view) == null ? -1 : viewBottomMap.get(view);
                // Stops at the first child without stored offsets, i.e. one added since the last
                // layout.
                if (view_top == -1 || view_bottom == -1)
                    return;
                // This test and the reload test below are exact opposites, so with both listeners
                // set each laid-out child gets exactly one of the two calls.
                if (view_bottom < currentHeightTop || view_top > currentHeightBottom) {
                    if (onViewRecyleListener != null)
                        onViewRecyleListener.recyleView(view);
                }

                // Any part inside the band, even with both edges outside it: reload.
                if (view_top <= currentHeightBottom && view_bottom >= currentHeightTop) {
                    if (onViewReLoadListener != null)
                        onViewReLoadListener.reLoadView(view);
                }
            }
        }
        requestFocus();
    }

    public void setOnViewRecyle(OnViewRecyleListener li) {
        onViewRecyleListener = li;
    }

    public interface OnViewRecyleListener {
        public void recyleView(View v);
    }

    private OnViewReLoadListener onViewReLoadListener;

    public void setOnViewReLoad(OnViewReLoadListener li) {
        onViewReLoadListener = li;
    }

    public interface OnViewReLoadListener {
        public void reLoadView(View v);
    }

    public void addFooterView(View footer) {
        // Header and footer are only stored here and are added at the next resume or setAdapter.
        this.footerView = footer;
    }

    public void addHeaderView(View header) {
        this.headerView = header;
    }

    public void onpause() {
        // Only direct children are checked.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ItotemImageView) {
                ((ItotemImageView) child).recycle();
            }
        }
    }

    public void onResume() {
        resetView();
    }

    /**
     * 重写该方法以增强功能
     */
    public void removeViewAt(int index) {
        // The child must have been through onLayout, since its offsets are unboxed from the maps.
        // All offsets are read before removal, and the maps stay stale until the next layout.
        View v = getChildAt(index);
        int top = viewTopMap.get(v), bottom = viewBottomMap.get(v);
        float hided = getScrollY() - top;
        int btm = viewBottomMap.get(getChildAt(getChildCount() - 1));
        super.removeViewAt(index);
        // hided is how far the scroll sits below the removed child's top. If less content remains
        // below that child than this distance, the view scrolls back toward the top and scrolledY
        // is resynced.
        if (getChildCount() != 0 && btm - bottom < hided) {
            scrollBy(0, (int) (btm - bottom - hided) - getChildAt(getChildCount() - 1).getMeasuredHeight());
            scrolledY = getScrollY();
        }
    }

    public void setNewOnItemClickListener(NewOnItemClickListener itemClick) {
        this.itemClick = itemClick;
    }
}
