/*
 * Binds the user's task list: setData keeps a TaskListResult, and each of its items becomes one
 * full-width row built in code by TaskHolder. Binding writes the name with an optional progress
 * suffix, the award, and a status button whose text, color and enabled state follow the item's
 * status. A click either asks UserTaskManager to claim the award, and on success marks the item
 * received and refreshes, or, for an unfinished task, passes the task type to doTask, which maps
 * it to one UserTaskManager action. release drops the data and context, and clicks after that use
 * the clicked view's context.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.result.TaskListResult;
import com.welnotix.android.helper.UserTaskManager;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * The user's daily tasks under the task header: name, progress ("progress/complete"), award and
 * a button by status — "去完成" runs the task's action through {@link UserTaskManager} (open a
 * room with the right panel, the pay page, the phone check, ...), "领取" claims the award and
 * then shows "已领取".
 */
public class UserTaskListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Not final because release clears it; the click handler checks it for null.
     */
    private Context mContext;
    private TaskListResult mTaskListResult;

    public UserTaskListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the result and redraws every row; a null result gives an empty list.
     */
    public void setData(TaskListResult result) {
        mTaskListResult = result;
        notifyDataSetChanged();
    }

    /** Drops the data and the context when the view goes away. */
    public void release() {
        mTaskListResult = null;
        mContext = null;
    }

    /**
     * Null when no result is set, which getAdapterItemCount turns into zero rows.
     */
    private List<TaskListResult.Items> items() {
        return mTaskListResult == null ? null : mTaskListResult.getItems();
    }

    @Override
    public int getAdapterItemCount() {
        List<TaskListResult.Items> items = items();
        return items == null ? 0 : items.size();
    }

    @Override
    protected boolean isFullItem(int type) {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return new TaskHolder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // The adapter position goes through getDataPosition before indexing the items. item is
        // final so the click listener acts on this same object.
        final TaskListResult.Items item = items().get(getDataPosition(position));
        final TaskHolder h = (TaskHolder) holder;
        h.nameView.setText(item.getName());
        boolean hasProgress = !TextUtils.isEmpty(item.getComplete());
        // setText above resets the name, so a rebound row never stacks suffixes. With complete "3"
        // and progress null, the name gets "（0/3）"; an empty complete adds nothing.
        h.nameView.append(hasProgress ? "（" + (item.getProgress() == null ? "0" : item.getProgress()) + "/" + item.getComplete() + "）" : "");
        h.awardView.setText(item.getAward());
        h.awardView.setVisibility(TextUtils.isEmpty(item.getAward()) ? View.GONE : View.VISIBLE);

        // A fresh drawable on each bind, since setColor changes the drawable it is called on.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(h.dp(14));
        switch (item.getStatus()) {
            case UserTaskManager.STATUS_CAN_RECEIVE:
                h.buttonView.setText("领取");
                bg.setColor(Color.parseColor("#FFFF5A7D"));
                h.buttonView.setEnabled(true);
                break;
            case UserTaskManager.STATUS_RECEIVED:
                h.buttonView.setText("已领取");
                bg.setColor(Color.parseColor("#FFCCCCCC"));
                h.buttonView.setEnabled(false);
                break;
            // Every status other than the two above, unfinished included, shows the orange action
            // button.
            default:
                h.buttonView.setText("去完成");
                bg.setColor(Color.parseColor("#FFFF8A00"));
                h.buttonView.setEnabled(true);
                break;
        }
        h.buttonView.setBackground(bg);
        // The listener is replaced on each bind, so a recycled row acts on its current item.
        h.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After release the adapter context is null, and the clicked view's context is
                // used instead.
                Context context = mContext != null ? mContext : v.getContext();
                // The status is read at click time. Statuses other than these two get only the
                // tracking call below.
                if (item.getStatus() == UserTaskManager.STATUS_CAN_RECEIVE) {
                    UserTaskManager.getInstance().receiveTaskAward(item.getId(), context, new UserTaskManager.OnGetAwardListener() {
                        @Override
                        public void onAwardReceived() {
                            // The item is changed in place and every row is rebound, so the button
                            // turns to the received state without reloading the list.
                            item.setStatus(UserTaskManager.STATUS_RECEIVED);
                            notifyDataSetChanged();
                        }
                    });
                } else if (item.getStatus() == UserTaskManager.STATUS_UNFINISHED) {
                    doTask(context, item.getType());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Maps a task type to one UserTaskManager action; unknown types do nothing.
     */
    private static void doTask(Context context, String type) {
        UserTaskManager manager = UserTaskManager.getInstance();
        // A switch on a null String would throw NullPointerException, hence the early return.
        if (type == null) {
            return;
        }
        switch (type) {
            case UserTaskManager.TASK_SIGN_IN:
                manager.handleSignInTask(context);
                break;
            case UserTaskManager.TASK_WATCH:
                manager.handleWatchTask(context);
                break;
            case UserTaskManager.TASK_CHAT:
                manager.handleChatTask(context);
                break;
            case UserTaskManager.TASK_TREASURE:
                manager.handleTreasureTask(context);
                break;
            case UserTaskManager.TASK_RED_PACKET:
                manager.handleRedPacketTask(context);
                break;
            case UserTaskManager.TASK_SEND_GIFT:
                manager.handleSendGiftTask(context);
                break;
            case UserTaskManager.TASK_PAY:
                manager.handlePayTask(context);
                break;
            case UserTaskManager.TASK_COMPLETE_MOBILE:
                manager.showMobileVerifyForTask(context);
                break;
            case UserTaskManager.TASK_FOLLOW_STAR:
                manager.gotoMainTab(context);
                break;
            case UserTaskManager.TASK_H5_TO_ROOM:
                manager.handleH5ToRoomTask(context);
                break;
            case UserTaskManager.TASK_WITH_NEW:
                manager.handleWithNewTask(context);
                break;
            default:
                break;
        }
    }

    private static class TaskHolder extends UltimateRecyclerviewViewHolder<Object> {
        final TextView nameView;
        final TextView awardView;
        final TextView buttonView;

        TaskHolder(Context context) {
            // The row is created in the super call so it becomes itemView; the cast below reads it
            // back.
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameView.setTextColor(Color.parseColor("#FF333333"));
            awardView = new TextView(context);
            awardView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            awardView.setTextColor(Color.parseColor("#FFFF8A00"));
            texts.addView(nameView);
            texts.addView(awardView);
            // Width 0 with weight 1 gives the name and award column all the space left after the
            // button.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            buttonView = new TextView(context);
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            buttonView.setTextColor(Color.WHITE);
            buttonView.setGravity(Gravity.CENTER);
            buttonView.setMinWidth(dp(context, 72));
            buttonView.setPadding(dp(context, 10), dp(context, 5), dp(context, 10), dp(context, 5));
            row.addView(buttonView);
        }

        /**
         * Bind-time form that uses the row's own context.
         */
        int dp(float value) {
            return dp(itemView.getContext(), value);
        }

        /**
         * Truncates toward zero: 14dp at density 2.625 is 36.75 px and gives 36.
         */
        static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
