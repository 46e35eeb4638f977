// Stand-in for the swipe menu list library (com.baoyz.swipemenulistview), which no registry
// serves: fills the menu of one row of a SwipeMenuListView.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
