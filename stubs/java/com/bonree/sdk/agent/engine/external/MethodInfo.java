// Stand-in for the Bonree APM agent (com.bonree.sdk.agent.engine.external), which no registry
// here serves: the hooks its build plugin leaves at the start and end of click and page-select
// handlers. They only timed the handler for Bonree's server, which isn't here, so they return.
package com.bonree.sdk.agent.engine.external;

import android.view.View;

public class MethodInfo {
    private MethodInfo() {
    }

    public static void onClickEventEnter(View view, Object owner) {
    }

    public static void onClickEventEnd() {
    }

    public static void onPageSelectedEnter(int position, Object owner) {
    }

    public static void onPageSelectedEnd() {
    }
}
