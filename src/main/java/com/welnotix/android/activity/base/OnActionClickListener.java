/*
 * Callback that Action's click handler calls with the clicked Action itself.
 */
package com.welnotix.android.activity.base;

public interface OnActionClickListener {

    public void onActionClick(Action action);

}
