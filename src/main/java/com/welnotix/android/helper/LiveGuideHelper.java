/*
 * Decides whether to show first-run guides on the live page and records that they were shown. The
 * records are preference flags whose keys include the installed version code, so each new version
 * code starts with the guides unseen. Only TYPE_SOFA_MOBILE_GUIDE opens a dialog; other types only
 * set the flag to false. A static helper separately shows a beauty hint dialog at most twice in
 * total, and keeps the count in preferences.
 */
package com.welnotix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.widget.dialog.OpenTitleSofaMobileGuideDialog;

public class LiveGuideHelper {

    private static final String BEAUTY_GUIDE_HINT_COUNT_KEY = "beauty_guide_hint_count";

    private Activity activity;
    private String liveGuideKey;
    private String mobileGuideKey;

    public interface OnCloseLiveRequestedListener {
        void onClosed(boolean close);
    }

    /**
     * Guide type codes passed as destRoomType. Only TYPE_SOFA_MOBILE_GUIDE leads to a dialog.
     */
    public static int TYPE_PC_GUIDE = 1;
    public static int TYPE_SOFA_MOBILE_GUIDE = 2;
    public static int TYPE_DEFAULT = 0;

    /**
     * If the package lookup fails, the version code stays 0, which gives keys such as
     * "show_live_page_new_guide0".
     */
    public LiveGuideHelper(Activity activity) {
        this.activity = activity;
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, version code 120 gives "show_live_page_new_guide120" and
        // "show_live_page_new_guide120_mobile".
        liveGuideKey = "show_live_page_new_guide" + versionCode;
        mobileGuideKey = "show_live_page_new_guide" + versionCode + "_mobile";
    }

    public static void showBeautyGuideHint(Context context) {
        int hintCount = Preferences.getInt(BEAUTY_GUIDE_HINT_COUNT_KEY, 0);
        // Counts 0 and 1 show the dialog and store 1 and 2. From a count of 2 on, nothing is
        // shown.
        if (hintCount < 2) {
            StandardPromptDialog dialog = new StandardPromptDialog(context, new StandardPromptDialog.OnPositiveButtonClickListener() {
                @Override
                public void onClick() {
                }
            });
            dialog.setSureButtonVisible(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setBuyingPromptText("点击美颜按钮，试试装扮一下自己吧。");
            dialog.setSureButtonText("知道了");
            dialog.show();
            // The count goes up when the dialog is shown, not when it is dismissed.
            Preferences.getEditor().putInt(BEAUTY_GUIDE_HINT_COUNT_KEY, hintCount + 1).apply();
        }
    }

    /**
     * Builds the same key as mobileGuideKey without needing an instance. Returns true until that
     * flag is written as false, and never while the user is broadcasting their own live show.
     */
    public static boolean shouldShowMobileGuide(Activity activity) {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Preferences.getBoolean("show_live_page_new_guide" + versionCode + "_mobile", true) && !LiveCommonData.isSelfLive();
    }

    private void showSofaGuideDialog(int destRoomType) {
        if (destRoomType == TYPE_SOFA_MOBILE_GUIDE) {
            OpenTitleSofaMobileGuideDialog dlg = new OpenTitleSofaMobileGuideDialog(activity);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            dlg.show();
        }
    }

    /**
     * Returns false if the guide was already marked or the user is broadcasting their own live
     * show. Otherwise it shows the sofa dialog when the type matches and marks the guide as shown.
     */
    public boolean showMobileGuideIfNeeded(int destRoomType) {
        if (!Preferences.getBoolean(mobileGuideKey, true) || LiveCommonData.isSelfLive()) {
            return false;
        }

        markMobileGuideShown(destRoomType);

        return true;
    }

    /**
     * Unlike the mobile variant, this method does not check isSelfLive.
     */
    public boolean showLiveGuideIfNeeded(int destRoomType) {
        if (!Preferences.getBoolean(liveGuideKey, true)) {
            return false;
        }

        markLiveGuideShown(destRoomType);

        return true;
    }

    public void markLiveGuideShown(int destRoomType) {
        showSofaGuideDialog(destRoomType);
        Preferences.getEditor().putBoolean(liveGuideKey, false).apply();
    }

    public void markMobileGuideShown(int destRoomType) {
        showSofaGuideDialog(destRoomType);
        Preferences.getEditor().putBoolean(mobileGuideKey, false).apply();
    }

}
