/*
 * Shows an update dialog for either a full app version or a patch, chosen by the INTENT_SHOW_INFO
 * extra: "tinker" means a PatchConfigModel is read, and anything else means a VersionInfo.
 * onCreate builds the dialog text from whichever model was read. The OK button then either asks
 * SophixManager to query and load a new patch or downloads the new package through
 * DownloadManager, falling back to a browser intent. While the static VersionInfo.isForceUpdated()
 * is true, the cancel button is hidden, OK leaves the dialog open and the back key exits the app.
 */
package com.welnotix.android.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lihang.R;
import com.welnotix.android.cloudapi.data.VersionInfo;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.PreferencesID;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.taobao.sophix.SophixManager;

import tinker.welnotix.android.util.PatchConfigModel;

/**
 * 检查更新对话框
 */
public class VersionUpdateActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 传递更新信息
     */
    public static final String INTENT_KEY_VERION_INFO = "INTENT_KEY_VERION_INFO";
    /**
     * patch更新
     */
    public static final String INTENT_KEY_TINKER_INFO = "INTENT_KEY_TINKER_INFO";
    /**
     * 标准化字段
     */
    public static final String INTENT_SHOW_INFO = "INTENT_SHOW_INFO";
    /**
     * Set only in onCreate; it decides which of mVersionInfo and mPatchConfig was filled, and the
     * other one stays null.
     */
    private boolean isTinkerUpdate = false;
    private TextView mLogContent;
    private Button cancelButton;
    private Button okButton;
    /**
     * 最新版本信息
     */
    private VersionInfo mVersionInfo;
    /**
     * patch信息
     */
    private PatchConfigModel mPatchConfig;

    // 想要用浏览器下载，则要在下载管理器被禁用 或者 有任何一已启用、未受限的应用程序附有处理这类 URI 的 ACTION_VIEW 的 intent.
    private void downloadFromBrowser(Uri uri) {
        // The system picks the handler for the URI; if no app can view it, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 判断Download Manager是否可用
     */
    private boolean isDownloadManagerAvailable() {
        try {
            // This throws IllegalArgumentException when the downloads provider package is not
            // installed; the catch turns that into false, so the browser path is used.
            int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // DownloadManager exists from API 9 (Gingerbread); the default and enabled states both
            // pass, and only the two disabled states reject.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (Exception e) {
            return false;
        }
    }

    private void startDownload() {
        // Reached only when isTinkerUpdate is false, so mVersionInfo is the model that onCreate
        // filled.
        Uri uri = Uri.parse(mVersionInfo.getDownloadUrl());
        if (isDownloadManagerAvailable()) {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(getString(R.string.app_name));
            request.setDescription("");
            // Downloads are not allowed while the device is roaming.
            request.setAllowedOverRoaming(false);
            // The saved file takes the URL's last path segment as its name, so a URL ending in
            // /app.apk is saved as Downloads/app.apk.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            try {
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                long enqueue = dm.enqueue(request);
                // The enqueued id is stored under DOWNLOAD_ID. If enqueue throws, the error is
                // logged and the browser is tried instead.
                Preferences.currentEditor().putLong(PreferencesID.DOWNLOAD_ID.name(), enqueue).apply();
            } catch (Exception e) {
                e.printStackTrace();
                downloadFromBrowser(uri);
            }
        } else {
            downloadFromBrowser(uri);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first back event counts (repeat count 0), so holding the key does not call
        // exitApp repeatedly; otherwise the default handling closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && VersionInfo.isForceUpdated()) {
            BaseApplication.exitApp(0L);
            // Returning true consumes the event, so the base class never finishes the activity on
            // its own.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int view_id = view.getId();
        if (view_id == com.zallevan.android.R.id.update_id_cancel) {
            finish();
        } else if (view_id == com.zallevan.android.R.id.update_id_ok) {
            if (isTinkerUpdate) {
                // For a patch, the dialog does not download anything itself; the patch SDK does
                // the query and load.
                SophixManager.getInstance().queryAndLoadNewPatch();
            } else {
                startDownload();
            }
            // Under a forced update the dialog stays open after OK, so the user cannot get past it
            // without updating.
            if (!VersionInfo.isForceUpdated()) {
                finish();
            }
        }
        // Runs for every click, including ids other than the two buttons.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(com.zallevan.android.R.layout.layout_version_update_dialog);

        // 标准化字段
        String showInfoTmp = getIntent().getStringExtra(INTENT_SHOW_INFO);
        // patch更新
        if (StringUtils.isEqual(showInfoTmp, "tinker")) {
            this.isTinkerUpdate = true;
            mPatchConfig = (PatchConfigModel) getIntent().getSerializableExtra(
                    INTENT_KEY_TINKER_INFO);
        } else {
            mVersionInfo = (VersionInfo) getIntent().getSerializableExtra(
                    INTENT_KEY_VERION_INFO);
        }
        mLogContent = (TextView) findViewById(com.zallevan.android.R.id.update_content);
        cancelButton = (Button) findViewById(com.zallevan.android.R.id.update_id_cancel);
        okButton = (Button) findViewById(com.zallevan.android.R.id.update_id_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The text is laid out as the version label and number, the size label and size followed
        // by a blank line, then the content label on its own line and the log, e.g.
        // "<UMNewVersion>2.3.0\n<UMTargetSize>1.50M\n\n<UMUpdateContent>\n<log>".
        StringBuilder sb = new StringBuilder();
        // 软件版本
        sb.append(getString(com.zallevan.android.R.string.UMNewVersion));
        if (isTinkerUpdate) {
            sb.append(mPatchConfig.getUpdateInfo().getVersion());
        } else {
            sb.append(mVersionInfo.getVersionName());
        }
        sb.append("\n");
        // 下载量
        if (isTinkerUpdate) {
            long size = mPatchConfig.getUpdateInfo().getFileSize();
            sb.append(getString(com.zallevan.android.R.string.UMTargetSize));
            // The patch size is shown in kilobytes: 2048 bytes gives "2.00KB". String.format uses
            // the default locale, so the decimal separator can be a comma.
            sb.append(
                    String.format("%.2fKB",
                            ((float) size) / (1024)));
            sb.append("\n\n");
        } else {
            long fileSize = mVersionInfo.getFileSize();
            sb.append(getString(com.zallevan.android.R.string.UMTargetSize));
            // The package size is shown in megabytes: 3145728 bytes / 1024 / 1024 gives "3.00M".
            sb.append(
                    String.format("%.2fM",
                            ((float) fileSize) / (1024) / (1024)));
            sb.append("\n\n");
        }
        sb.append(getString(com.zallevan.android.R.string.UMUpdateContent));
        sb.append("\n");
        // 更新内容
        if (isTinkerUpdate) {
            sb.append(mPatchConfig.getUpdateInfo().getLogMessage());
        } else {
            sb.append(mVersionInfo.getUpdateLog());
        }

        mLogContent.setText(sb.toString());

        if (VersionInfo.isForceUpdated()) {
            // INVISIBLE rather than GONE keeps the button's space, so the OK button does not move.
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }
}
