package com.welnotix.android.utils;

/**
 * Row of a mixed list that tells its own view type: 6 normal, 7 champion, 8 top three, 10 empty,
 * 11 footer, 12 title, 14 head, 15 "more".
 */
public interface ItemType {

    int getItemType();
}
