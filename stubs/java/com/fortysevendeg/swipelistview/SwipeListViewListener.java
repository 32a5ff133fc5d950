// Stand-in for android-swipelistview: the callbacks a SwipeListView reports to.
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

    /** A tap on the front view of the row at this list position (header rows count). */
    void onClickFrontView(int position);

    /** The checked state of the row at this list position changed. */
    void onChoiceChanged(int position, boolean selected);
}
