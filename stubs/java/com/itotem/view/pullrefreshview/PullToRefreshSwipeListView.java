// Stand-in for the maker's pull-to-refresh library: the refreshable SwipeListView tag.
package com.itotem.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.fortysevendeg.swipelistview.SwipeListView;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeListView(context, attrs);
    }
}
