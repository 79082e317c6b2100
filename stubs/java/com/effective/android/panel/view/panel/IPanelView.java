/*
 * Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper-androidx, not served): a panel (for example the emoji board) that a trigger view opens.
 */
package com.effective.android.panel.view.panel;

public interface IPanelView {

    int getBindingTriggerViewId();

    boolean isTriggerViewCanToggle();

    boolean isShowing();
}
