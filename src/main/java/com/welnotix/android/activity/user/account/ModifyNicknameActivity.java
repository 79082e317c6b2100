/*
 * Hub screen that shows the nickname and the enter-room name, each with its own editor. A tap on
 * the nickname starts ModifyNameActivity, and a tap on the enter-room name opens a
 * ModifyEnterRoomNameDialog. onCreate binds the views and grid adapter, then initView fills mList
 * with five background entries whose flag and colour depend on whether the user's level is at
 * least 16. onUploadUserInfoFinished runs on every resume and on each UPLOAD_USER_INFO_FINISH
 * command, re-reading both texts from the cached user info.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.EnterRoomNameBgGridAdapter;
import com.welnotix.android.cloudapi.data.EnterRoomInfo;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.CompatibleGridView;
import com.welnotix.android.widget.live.ModifyEnterRoomNameDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaoneng.xnchatui.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EnableDragToClose()
public class ModifyNicknameActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView mNickenameTv = null;
    private TextView mEnterRoomNameTv = null;
    private CompatibleGridView mGridView = null;
    private EnterRoomNameBgGridAdapter mAdapter;
    /**
     * Filled once in initView and handed to the adapter again on each refresh; it stays empty when
     * the user is not logged in.
     */
    private List<EnterRoomInfo> mList = new ArrayList<EnterRoomInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zallevan.android.R.layout.activity_modify_nickname_layout);
        mNickenameTv = (TextView) findViewById(com.zallevan.android.R.id.nickename_tv);
        mEnterRoomNameTv = (TextView) findViewById(com.zallevan.android.R.id.enter_room_name_tv);
        mGridView = (CompatibleGridView) findViewById(com.zallevan.android.R.id.grid_view);
        mAdapter = new EnterRoomNameBgGridAdapter(this);
        mGridView.setAdapter(mAdapter);
        // initView runs after the adapter exists, because it calls setData on it.
        initView();
    }

    private void initView() {
        // setOnClickListener marks a view clickable, so these calls must come before the
        // setClickable(false) below, or that lock would be undone.
        mNickenameTv.setOnClickListener(this);
        mEnterRoomNameTv.setOnClickListener(this);
        // When logged out, neither the enter-room styling nor the grid data is set here.
        if (UserUtils.isLoggedIn()) {
            // Holds the level that LevelUtils derives from the total coin spend, not the spend
            // itself. For example, level 16 unlocks the enter-room name and level 15 leaves it
            // unclickable.
            final long coinSpendTotal = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel();
            if (coinSpendTotal >= 16L) {
                mEnterRoomNameTv.setClickable(true);
                mEnterRoomNameTv.setBackgroundResource(R.drawable.edit_text_press);
            } else {
                mEnterRoomNameTv.setClickable(false);
                mEnterRoomNameTv.setBackgroundResource(R.drawable.edit_text_normal);
            }
            // At level 16 or above, entries 1-5 carry true and each its own colour resource. Below
            // that, they carry false and all share pressed_color.
            if (coinSpendTotal >= 16L) {
                mList.add(new EnterRoomInfo(1, true, com.zallevan.android.R.drawable.ic_lemon, com.zallevan.android.R.color.enter_room_name_lemon_bg));
                mList.add(new EnterRoomInfo(2, true, com.zallevan.android.R.drawable.ic_cool, com.zallevan.android.R.color.enter_room_name_cool_bg));
                mList.add(new EnterRoomInfo(3, true, com.zallevan.android.R.drawable.ic_girl, com.zallevan.android.R.color.enter_room_name_girl_bg));
                mList.add(new EnterRoomInfo(4, true, com.zallevan.android.R.drawable.ic_science_fiction, com.zallevan.android.R.color.enter_room_name_science_fiction_bg));
                mList.add(new EnterRoomInfo(5, true, com.zallevan.android.R.drawable.ic_nobility, com.zallevan.android.R.color.enter_room_name_nobility_bg));
            } else {
                mList.add(new EnterRoomInfo(1, false, com.zallevan.android.R.drawable.ic_lemon, R.color.pressed_color));
                mList.add(new EnterRoomInfo(2, false, com.zallevan.android.R.drawable.ic_cool, R.color.pressed_color));
                mList.add(new EnterRoomInfo(3, false, com.zallevan.android.R.drawable.ic_girl, R.color.pressed_color));
                mList.add(new EnterRoomInfo(4, false, com.zallevan.android.R.drawable.ic_science_fiction, R.color.pressed_color));
                mList.add(new EnterRoomInfo(5, false, com.zallevan.android.R.drawable.ic_nobility, R.color.pressed_color));
            }
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished");
    }

    /**
     * The result argument is never read, which is why onResume can pass null; the method only
     * re-reads UserUtils.
     */
    public void onUploadUserInfoFinished(CommonResult result) {
        if (UserUtils.isLoggedIn()) {
            mNickenameTv.setText(UserUtils.getUserInfoResult().getData().getNickName());
            mEnterRoomNameTv.setText(UserUtils.getUserInfoResult().getData().getEnterRoomName());
            // The same list is set again so the grid redraws. The entries are not recomputed, so a
            // level change shows only when the screen is created again.
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void modifyNickName() {
        startActivity(new Intent(ModifyNicknameActivity.this, ModifyNameActivity.class));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zallevan.android.R.id.nickename_tv:
                modifyNickName();
                break;
            case com.zallevan.android.R.id.enter_room_name_tv:
                // A fresh dialog is built for each tap, and no reference to it is kept.
                ModifyEnterRoomNameDialog dialog = new ModifyEnterRoomNameDialog(this);
                dialog.show();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Refreshes both texts on every resume, which covers returning from ModifyNameActivity
        // after a rename.
        onUploadUserInfoFinished(null);
    }

}
