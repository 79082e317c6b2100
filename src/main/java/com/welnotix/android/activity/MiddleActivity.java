package com.welnotix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;

import java.util.HashMap;

/**
 * Lands the deep links LinkedME hands over (Application names this activity for it). The link's
 * query parameters (page, room_id, url, title, category, ...) become the linkme map: a running
 * main screen handles it at once, otherwise MainActivity keeps it until it has started. The
 * activity shows nothing and closes straight away.
 */
public class MiddleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> params = new HashMap<>();
        Uri data = getIntent() != null ? getIntent().getData() : null;
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        if (!params.isEmpty()) {
            if (isMainRunning()) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_HANDLE_LINKME_PARAM, params);
            } else {
                MainActivity.linkmeMap = params;
                Intent intent = new Intent(this, EntryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (!isMainRunning()) {
            startActivity(new Intent(this, EntryActivity.class));
        }
        finish();
    }

    private boolean isMainRunning() {
        for (Activity activity : ActivityManager.getInstance().getActivities()) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
