/*
 * Reacts to package broadcasts by checking the package name carried in the intent's data URI and,
 * when the user is logged in, opening one of two known apps. Before either launch it posts
 * ISSUE_STOP_VIDEO_STREAM through DataChangeNotification. It then hands the user's id, token and
 * nickname to the launched app as intent extras. The first app is opened through its launcher
 * intent and the second through an explicit activity class name. Any exception while building or
 * starting an intent is caught, so nothing is launched.
 */
package com.welnotix.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 监听应用包变化
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = "";

        try {
            // If the intent carries no data URI, the exception is swallowed and packageName stays
            // empty, so neither branch below matches.
            packageName = intent.getData().getSchemeSpecificPart();
        } catch (Exception e) {
        }
        LogUtils.info(TAG, "BroadcastReceiver : " + packageName);
        if (packageName.equals(GameGridListActivity.PACKAGE_NAME) && UserUtils.isLoggedIn()) {
            // 直接打开应用
            try {
                // The stop notice is posted before the launch intent is built, so observers are
                // told even if the launch later fails.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STOP_VIDEO_STREAM);
                // The package manager returns null when the package has no launcher activity; the
                // call below then throws into the catch and no app is opened.
                Intent intent2 = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent2.setAction(Intent.ACTION_MAIN);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                intent2.putExtra("uid", UserUtils.getUserId());
                intent2.putExtra("token", UserUtils.getTokenKey());
                LogUtils.info(TAG, "***");

                // A null at any step of the user-info chain throws into the catch, so the app is
                // not started without a nickname.
                intent2.putExtra("nickname", UserUtils.getUserInfoResult().getData().getNickName());
                context.startActivity(intent2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (packageName.equals(GameGridListActivity.FISH_PACKAGE_NAME) && UserUtils.isLoggedIn()) {

            try {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STOP_VIDEO_STREAM);
                // Unlike the first branch, this intent is built explicitly from the package and
                // main activity class name rather than asked from the package manager.
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setClassName(GameGridListActivity.FISH_PACKAGE_NAME,
                        GameGridListActivity.FISH_MAIN_ACTIVITY_NAME);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //从非Activity的Context启动需要此flag
                intent2.putExtra("uid", UserUtils.getUserId());
                intent2.putExtra("token", UserUtils.getTokenKey());
                LogUtils.info(TAG, "***" + "&&&" + UserUtils.getUserId());

                intent2.putExtra("nickname", UserUtils.getUserInfoResult().getData().getNickName());
                context.startActivity(intent2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
