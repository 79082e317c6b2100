// Stand-in for the Bonree APM agent (com.bonree.sdk.agent.engine.external), which no registry
// here serves: the activity and fragment lifecycle timing hooks its build plugin leaves around
// lifecycle methods. The timings went to Bonree's server, which isn't here, so each hook only
// returns and the lifecycle method runs as written.
package com.bonree.sdk.agent.engine.external;

import android.app.Activity;

public class ActivityInfo {
    private ActivityInfo() {
    }

    public static void startTraceActivity(String activityName) {
    }

    public static void endTraceActivity(String activityName) {
    }

    public static void onStartTrace(String activityName) {
    }

    public static void endStartTrace(String activityName) {
    }

    public static void onReStartTrace(String activityName) {
    }

    public static void endReStartTrace(String activityName) {
    }

    public static void resumeActivity(String activityName) {
    }

    public static void endResumeTrace(String activityName) {
    }

    public static void pauseActivity(String activityName) {
    }

    public static void endPauseActivity(String activityName) {
    }

    public static void stopActivity() {
    }

    public static void finishActivity(String activityName) {
    }

    public static void startTraceFragment(String fragmentName) {
    }

    public static void endTraceFragment(String fragmentName) {
    }

    public static void startCreateFragment(Activity activity, Object fragment) {
    }

    public static void endCreateFragment(Activity activity, Object fragment) {
    }

    public static void startOnStartFragment(Activity activity, Object fragment) {
    }

    public static void endOnStartFragment(Activity activity, Object fragment) {
    }

    public static void startOnResumeFragment(Activity activity, Object fragment) {
    }

    public static void endOnResumeFragment(Activity activity, Object fragment) {
    }

    public static void startOnPauseFragment(Activity activity, Object fragment) {
    }

    public static void endOnPauseFragment(Activity activity, Object fragment) {
    }

    public static void startOnHiddenChanged(Activity activity, Object fragment, boolean hidden) {
    }

    public static void endOnHiddenChanged(Activity activity, Object fragment, boolean hidden) {
    }

    public static void startUserVisibleHint(Activity activity, Object fragment, boolean isVisibleToUser) {
    }

    public static void endUserVisibleHint(Activity activity, Object fragment, boolean isVisibleToUser) {
    }
}
