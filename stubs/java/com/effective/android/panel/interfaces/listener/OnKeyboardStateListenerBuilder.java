/*
 * Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper-androidx, not served): receiver of the addKeyboardStateListener block. The app passes empty blocks, so it has no members.
 */
package com.effective.android.panel.interfaces.listener;

public class OnKeyboardStateListenerBuilder {
}
