/*
 * Callback for gift page changes and gift type selection.
 */
package com.welnotix.android.widget.live.gift;

public interface OnGiftTypeSwitchedListener {
    void onGiftTypeSelected(long id);
    void onGiftPageSelected(int position);
}
