/*
 * Shows one incoming friend request passed in the intent and lets the user accept it, refuse it,
 * blacklist the sender, open the sender's zone, or start a conversation. onCreate reads the
 * serialized request and builds the view, and any exception on that path finishes the activity.
 * initView draws the avatar, a star level or user level depending on role, and the request text.
 * When the request's status is already 2 or 3, it replaces the accept and refuse buttons with a
 * state label. A successful accept keeps the screen open, switches it to the approved state,
 * broadcasts the change and asks for the friend list. A successful refusal or blacklisting closes
 * the screen, and blacklisting also sends a delete for the request.
 */
package com.welnotix.android.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose()
public class FriendApplyDetailsActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller places a serialized FriendApplyListResult.Data; the
     * misspelt name is the key actually used.
     */
    public static final String INTENT_FIREND_APPLY_INFO = "firend_apply_info";

    /**
     * Null when the extra is missing; initView and each action method then return early, so no
     * button listeners are set and no request is sent.
     */
    private FriendApplyListResult.Data mUserData;

    private RoundTextView mAcceptButton;
    private Button mRefuseButton;
    private RoundTextView mSendMessageButton;

    private TextView mUserLevelTextView;
    private TextView mStarLevelTextView;

    private final static int REQUESTING = 1;

    private final static int PASS_TYPE = 2;
    private final static int REFUSE_TYPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A failed cast of the extra or an error while inflating and binding views lands in the
        // catch, which closes the screen.
        try
        {
            mUserData = (FriendApplyListResult.Data) intent.getSerializableExtra(INTENT_FIREND_APPLY_INFO);
            setContentView(R.layout.activity_friend_apply_details);
            initView();
        }
        catch (Exception e)
        {
            FriendApplyDetailsActivity.this.finish();
            e.printStackTrace();
        }

    }

    private void initView() {
        // Returning here leaves every view field null, which is harmless only because no click
        // listeners have been attached yet.
        if (mUserData == null)
            return;
        ImageView headImg = (ImageView) findViewById(R.id.img_friend_apply_details_head);
        ImageUtils.loadImage(headImg, mUserData.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);

        mUserLevelTextView = (TextView)findViewById(R.id.id_friend_apply_details_level_iv);
        mStarLevelTextView = (TextView)findViewById(R.id.id_friend_apply_details_star_level);
        // Stars get a level computed from the whole finance object. Other roles get one from coin
        // spend total, each shown in its own text view while the other is hidden.
        if (mUserData.getPrivType() == UserRole.STAR)
        {
            mStarLevelTextView.setVisibility(View.VISIBLE);
            mUserLevelTextView.setVisibility(View.GONE);
            int level = (int) LevelUtils.getStarLevelInfo(mUserData.getFinance()).getLevel();
            LevelSpanUtils.INSTANCE.setLevelTextView(getApplicationContext(), mStarLevelTextView, level, DisplayUtils.dpToPx(14), 10,false,"");
        }
        else
        {
            mUserLevelTextView.setVisibility(View.VISIBLE);
            mStarLevelTextView.setVisibility(View.GONE);
            int level = (int) LevelUtils.getLevelInfo(mUserData.getFinance().getCoinSpendTotal()).getLevel();
            LevelSpanUtils.setLevelSpan(getApplicationContext(), mUserLevelTextView, level, DisplayUtils.dpToPx(14), 10);
        }

        TextView nameTextView = (TextView)findViewById(R.id.txt_friend_apply_details_name);
        nameTextView.setText(mUserData.getNickName());
        TextView contentTextView = (TextView)findViewById(R.id.txt_friend_apply_details_content);
        // An empty request message is replaced by a fixed greeting text so the content line is
        // never blank.
        String content = StringUtils.isEmpty(mUserData.getContent()) ? "请求添加你为好友!" : mUserData.getContent();
        contentTextView.setText(content);

        mAcceptButton = (RoundTextView) findViewById(R.id.btn_accept_friend_apply_details);
        mAcceptButton.setOnClickListener(this);
        mRefuseButton = (Button) findViewById(R.id.btn_refuse_friend_apply_details);
        mRefuseButton.setOnClickListener(this);
        mSendMessageButton = (RoundTextView)findViewById(R.id.friend_apply_details_message_tv);
        mSendMessageButton.setOnClickListener(this);

        // Status 2 shows the approved label and the message button, and 3 shows the refused label
        // and hides it. Any other status leaves accept and refuse usable and the message button as
        // the layout sets it.
        if (mUserData.getStatus() == 2) {
            setState(getString(R.string.im_apply_approved));
            mSendMessageButton.setVisibility(View.VISIBLE);
        } else if (mUserData.getStatus() == 3) {
            setState(getString(R.string.im_apply_refused));
            mSendMessageButton.setVisibility(View.GONE);
        }
        findViewById(R.id.id_friend_apply_add_black).setOnClickListener(this);
        findViewById(R.id.id_friend_apply_accuse).setOnClickListener(this);
        findViewById(R.id.id_friend_apply_details_layout).setOnClickListener(this);
    }

    /**
     * Shared by initView and the accept callback; it hides both action buttons so an already
     * handled request cannot be answered again.
     */
    private void setState(String state) {
        mAcceptButton.setVisibility(View.GONE);
        mRefuseButton.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.friend_apply_details_state_tv);
        textView.setVisibility(View.VISIBLE);
        textView.setText(state);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        // Ids are checked in order and at most one branch runs; the analytics call at the end runs
        // for every click.
        int id = v.getId();
        if (id == R.id.btn_accept_friend_apply_details)
        {   //接受，好友申请通过
            doAcceptReply();
        }
        else if (id == R.id.btn_refuse_friend_apply_details)
        {   //拒绝，好友申请不通过
            doRefuseApply();

        }
        else if(id == R.id.id_friend_apply_add_black) {
            showAddBlackDialog();

        }
        else if(id == R.id.id_friend_apply_accuse) {
            // Reporting only shows a hint toast; no request is sent.
            PromptUtils.showToast(R.string.im_apply_accuse_hint);
        }
        else if (id == R.id.id_friend_apply_details_layout)
        {
            // The zone screen receives the sender's nickname, user id and picture URL under the
            // from_user_* keys.
            if (mUserData != null)
            {
                Intent intent = new Intent(FriendApplyDetailsActivity.this, UserZoneActivity.class);
                intent.putExtra("from_user_name", mUserData.getNickName());
                intent.putExtra("from_user_id", mUserData.getUId());
                intent.putExtra("from_user_pic_url", mUserData.getPic());
                startActivity(intent);
            }
        }
        else if (id == R.id.friend_apply_details_message_tv)
        {
            if (mUserData != null)
            {
                // Same extras as the zone screen plus the role's value, which the conversation
                // screen receives as from_user_role_type.
                Intent intent = new Intent(FriendApplyDetailsActivity.this, ConversationActivity.class);
                intent.putExtra("from_user_name", mUserData.getNickName());
                intent.putExtra("from_user_id", mUserData.getUId());
                intent.putExtra("from_user_pic_url", mUserData.getPic());
                intent.putExtra("from_user_role_type", mUserData.getPrivType().getValue());
                startActivity(intent);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Blacklisting needs confirmation; only the dialog's positive button calls doAddBlack.
     */
    private void showAddBlackDialog() {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setContentText(R.string.im_apply_add_black_title);
        standardDialog.setViceContentText(R.string.im_apply_add_black_hint);
        standardDialog.setPositiveButtonText2(R.string.ok);
        standardDialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                doAddBlack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        standardDialog.show();
    }

    /**
     * Fires a delete of this request and ignores both outcomes. It is only called after a
     * successful blacklist, where doAddBlack has already checked mUserData for null.
     */
    private void doDeleteApply()
    {
        FriendAPI.deleteFriendApply(UserUtils.getTokenKey(), mUserData.getUId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult baseResult)
                {

                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {

                }
            });
    }
    private void doAddBlack() {
        if (mUserData == null)
            return;
        // Nothing is sent unless UserUtils.checkLogin() returns true.
        if (UserUtils.checkLogin()) {
            FriendAPI.addBlacklist(UserUtils.getTokenKey(), mUserData.getUId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    // The delete is started and the screen closed right away, without waiting for
                    // the delete's result.
                    doDeleteApply();
                    PromptUtils.showToast(getString(R.string.add_friend_to_black_list_success, mUserData.getNickName()));
                    FriendApplyDetailsActivity.this.finish();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.showToast(R.string.add_friend_to_black_list_fail);
                }
            });
        }
    }

    private void doAcceptReply()
    {
        if (mUserData == null)
            return;
        FriendAPI.agreeFriend(UserUtils.getTokenKey(), mUserData.getUId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>()
        {
            @Override
            public void onRequestSuccess(BaseResult baseResult)
            {
                PromptUtils.showToast(R.string.im_apply_approved_hint);
                // Listeners registered for IM_LOCAL_FRIEND_ACCEPT_MSG receive the accepted
                // request's data. The command then asks for the friend list so the new friend can
                // appear.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_LOCAL_FRIEND_ACCEPT_MSG, mUserData);
                // Unlike refusal, acceptance keeps the screen open in the approved state so the
                // user can message the new friend.
                setState(getString(R.string.im_apply_approved));
                mSendMessageButton.setVisibility(View.VISIBLE);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
            }

            @Override
            public void onRequestFailure(BaseResult baseResult)
            {
                // The generic failure toast is shown only when AppUtils.handleErrorCode returns
                // false for the code.
                if(!AppUtils.handleErrorCode(baseResult.getCode())) {
                    PromptUtils.showToast(R.string.job_failed);
                }
            }
        });
    }

    private void doRefuseApply()
    {
        if (mUserData == null)
            return;
        FriendAPI.refuseFriend(UserUtils.getTokenKey(), mUserData.getUId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>()
        {
            @Override
            public void onRequestSuccess(BaseResult baseResult)
            {
                PromptUtils.showToast(R.string.im_apply_refused_hint);
                // Refusing closes the screen instead of showing the refused state.
                FriendApplyDetailsActivity.this.finish();
            }

            @Override
            public void onRequestFailure(BaseResult baseResult)
            {
                // Same error handling as acceptance: the generic toast appears only when
                // handleErrorCode does not take the code.
                if(!AppUtils.handleErrorCode(baseResult.getCode())) {
                    PromptUtils.showToast(R.string.job_failed);
                }
            }
        });
    }

}
