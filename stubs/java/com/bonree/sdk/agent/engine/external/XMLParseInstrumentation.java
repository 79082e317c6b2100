// Stand-in for the Bonree APM agent (com.bonree.sdk.agent.engine.external), which no registry
// here serves: the layout-inflation hook its build plugin puts in place of inflate calls. The
// agent only timed the inflation; here each hook inflates exactly as the call it replaced.
package com.bonree.sdk.agent.engine.external;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class XMLParseInstrumentation {
    private XMLParseInstrumentation() {
    }

    /** In place of {@link LayoutInflater#inflate(int, ViewGroup)}. */
    public static View inflate(LayoutInflater inflater, int resource, ViewGroup root) {
        return inflater.inflate(resource, root);
    }

    /** In place of {@link LayoutInflater#inflate(int, ViewGroup, boolean)}. */
    public static View inflate(LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /** In place of {@link View#inflate(Context, int, ViewGroup)}. */
    public static View inflate(Context context, int resource, ViewGroup root) {
        return View.inflate(context, resource, root);
    }
}
