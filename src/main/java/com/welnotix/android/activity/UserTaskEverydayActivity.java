/*
 * Hosts a task list view: the view registers on create and unregisters on destroy, and on both
 * create and resume the shared UserTaskManager is told that no user task is running. The task info
 * is reloaded on each resume, so it stays current after returning from other screens.
 */
package com.welnotix.android.activity;

import android.os.Bundle;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.helper.UserTaskManager;
import com.welnotix.android.widget.UserTaskView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose()
public class UserTaskEverydayActivity extends ActionBarActivity {

    private UserTaskView userTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_everyday_layout);
        userTaskView = (UserTaskView) findViewById(R.id.UserTaskRListView);
        userTaskView.register();
        UserTaskManager.getInstance().setUserTaskRunningAndNotify(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate so the view does not stay registered after the
        // activity is gone.
        userTaskView.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserTaskManager.getInstance().setUserTaskRunningAndNotify(false);
        userTaskView.reloadTaskInfo();
    }
}
