// Stand-in for SwipeMenuListView's SwipeMenu: the items of one row's swipe menu.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * Takes no Context here, unlike the library's public constructor.
     */
    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
