// Stand-in for android-swipelistview: a ListView whose rows slide left to show a back view.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Each row holds a front view (id "swipelist_frontview") over a back view (id
 * "swipelist_backview"); a row without a front view slides as a whole. A horizontal drag to the
 * left moves the front view with the finger; on release past half the way it stays open, leaving
 * setOffsetLeft pixels of it on screen (without an offset it uncovers the back view's width), else
 * it closes. One row is open at a time. A tap on a front view closes any open row and, unless that
 * row was the tapped one, reports onClickFrontView with the tapped list position.
 */
public class SwipeListView extends ListView {

    private final int frontId, backId, slop;
    private float offsetLeft;
    private SwipeListViewListener listener;
    private int openPosition = INVALID_POSITION;
    private int touchPosition;
    private View touchRow, touchFront;
    private float downX, downY, startShift;
    /** 0 = undecided, 1 = horizontal swipe, -1 = anything else (scroll, long press). */
    private int gesture;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String pkg = context.getPackageName();
        frontId = getResources().getIdentifier("swipelist_frontview", "id", pkg);
        backId = getResources().getIdentifier("swipelist_backview", "id", pkg);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /** Slides every open row back to its front view. */
    public void closeOpenedItems() {
        openPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) front(getChildAt(i)).setTranslationX(0);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        boolean was = isItemChecked(position);
        super.setItemChecked(position, value);
        if (listener != null && was != isItemChecked(position)) listener.onChoiceChanged(position, value);
    }

    /** Rows are recycled, so each laid-out row gets the slide of the position it now shows. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            front(row).setTranslationX(getFirstVisiblePosition() + i == openPosition ? -openDistance(row) : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                gesture = 0;
                touchPosition = pointToPosition((int) downX, (int) downY);
                touchRow = touchPosition == INVALID_POSITION || touchPosition < getHeaderViewsCount()
                        || touchPosition >= getCount() - getFooterViewsCount()
                        ? null : getChildAt(touchPosition - getFirstVisiblePosition());
                touchFront = touchRow == null ? null : front(touchRow);
                if (touchFront != null) startShift = touchFront.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == 0 && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    gesture = touchFront != null && Math.abs(dx) > Math.abs(dy) ? 1 : -1;
                    if (gesture == 1) {
                        if (openPosition != touchPosition) closeOpenedItems();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (gesture != 1) break;
                touchFront.setTranslationX(Math.max(-openDistance(touchRow), Math.min(0, startShift + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture == 1) {
                    float open = openDistance(touchRow);
                    boolean keep = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && -touchFront.getTranslationX() > open / 2;
                    touchFront.setTranslationX(keep ? -open : 0);
                    openPosition = keep ? touchPosition : INVALID_POSITION;
                    return true;
                }
                boolean tap = gesture == 0 && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && touchFront != null && hits(touchFront, ev);
                boolean handled = super.dispatchTouchEvent(ev);
                if (tap) {
                    boolean wasOpen = touchPosition == openPosition;
                    if (openPosition != INVALID_POSITION) closeOpenedItems();
                    if (!wasOpen && listener != null) listener.onClickFrontView(touchPosition);
                }
                return handled || tap;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View front(View row) {
        View v = frontId == 0 ? null : row.findViewById(frontId);
        return v != null ? v : row;
    }

    /** How far the front view moves to open: the row less the left offset, else the back view's width. */
    private float openDistance(View row) {
        View back = backId == 0 ? null : row.findViewById(backId);
        if (offsetLeft <= 0 && back != null && back.getWidth() > 0) return back.getWidth();
        return Math.max(0, row.getWidth() - offsetLeft);
    }

    /** Whether the event's point (in list coordinates) falls on the view as it is now drawn. */
    private boolean hits(View v, MotionEvent ev) {
        Rect r = new Rect();
        v.getHitRect(r);
        for (View p = (View) v.getParent(); p != this && p != null; p = (View) p.getParent()) {
            r.offset(p.getLeft(), p.getTop());
        }
        return r.contains((int) ev.getX(), (int) ev.getY());
    }
}
