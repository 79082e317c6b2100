/*
 * Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper-androidx, not served): receiver of the addContentScrollMeasurer block: how far the content scrolls when a panel or the
 * keyboard opens, and which view scrolls. The real block has these as its receiver (a Kotlin DSL); from
 * this Java stand-in the block gets the builder as "it".
 */
package com.effective.android.panel.interfaces;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ContentScrollMeasurerBuilder {

    Function1<? super Integer, Integer> scrollDistance;
    Function0<Integer> scrollViewId;

    public void getScrollDistance(Function1<? super Integer, Integer> getScrollDistance) {
        scrollDistance = getScrollDistance;
    }

    public void getScrollViewId(Function0<Integer> getScrollViewId) {
        scrollViewId = getScrollViewId;
    }
}
