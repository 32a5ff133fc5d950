// Stand-in for android-swipelistview: a listener that ignores every callback.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }
}
