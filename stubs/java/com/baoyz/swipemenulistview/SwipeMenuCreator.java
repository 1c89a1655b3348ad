// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from this app's callers; not the library's code.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a list row with its items; called once for each row view the list creates.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
