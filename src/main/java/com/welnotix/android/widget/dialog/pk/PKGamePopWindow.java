/*
 * A drop-down popup that follows a three-stage PK game. At construction it registers itself with
 * the PKGameManager singleton as a listener. Each status callback then marks one PkPopItem row
 * active, marks earlier rows ended and later rows waiting, and opens the box image for the stage
 * just finished. The title is filled from the manager's blood settings. Tapping the rule text
 * shows a full-screen transparent H5 window. The constructor uses bound views straight away, so
 * they must already be set when super(context) returns.
 */
package com.welnotix.android.widget.dialog.pk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.helper.PKGameManager;
import com.welnotix.android.widget.dialog.BasePopupWindow;
import com.welnotix.android.widget.live.H5JsActivityComWindow;
import com.zallevan.android.R;

/**
 * pk道具弹框.
 */
public class PKGamePopWindow extends BasePopupWindow implements PKGameManager.PkGameListener {

    /**
     * Status codes compared in onStatusChanged; the final status 4 has no constant and is matched
     * as a literal there.
     */
    public static final int PKING = 1;
    public static final int PKENDING = 2;
    public static final int WAITPK = 3;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.PkPopItem1)
    PkPopItem PkPopItem1;
    @BindView(R.id.PkPopItem2)
    PkPopItem PkPopItem2;
    @BindView(R.id.PkPopItem3)
    PkPopItem PkPopItem3;
    @BindView(R.id.layout_NPC)
    LinearLayout layoutNPC;
    @BindView(R.id.ivBox1)
    ImageView ivBox1;
    @BindView(R.id.tvLemon1)
    TextView tvLemon1;
    @BindView(R.id.ivBox2)
    ImageView ivBox2;
    @BindView(R.id.tvLemon2)
    TextView tvLemon2;
    @BindView(R.id.ivBox3)
    ImageView ivBox3;
    @BindView(R.id.tvLemon3)
    TextView tvLemon3;
    @BindView(R.id.tvRule)
    TextView tvRule;

    /**
     * Created on the first rule click and reused on later clicks.
     */
    private H5JsActivityComWindow mActivityH5Windows=null;//活动h5弹窗

    public PKGamePopWindow(Context context) {
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        // Registered so that onStatusChanged and onLostBlood receive the manager's game updates.
        PKGameManager.getInstance().addListener(this);
        // Each row gets its stage position, 1 to 3, matching the three boxes.
        PkPopItem1.setRole(1);
        PkPopItem2.setRole(2);
        PkPopItem3.setRole(3);
        // The title format placeholder takes getThirdblood() from the manager's blood settings, so
        // getBloodInit() must return an object when the popup is built.
        tvTitle.setText(String.format(context.getResources().getString(R.string.pop_pk_game_title), PKGameManager.getInstance().getBloodInit().getThirdblood()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pk_game_pop;
    }

    /**
     * pk状态改变时回调
     *
     * @param status 当前对战的轮次
     */
    @Override
    public void onStatusChanged(int status, int target, int self, final int other, int role) {
        //1表示pk开始
        if (status == PKING) {
            // Status 1: no stage is finished yet, so the first row is active with the target, the
            // other two wait and every box is closed.
            PkPopItem1.pking(target);
            PkPopItem2.pkWait();
            PkPopItem3.pkWait();
            //关闭所有宝箱（开始）
            closeAllBox();
        }
        //2表示第一轮开始
        else if (status == PKENDING) {
            // Status 2: the first stage is done, the second row becomes active and only box 1
            // shows open.
            PkPopItem1.pkEnd();
            PkPopItem2.pking(target);
            PkPopItem3.pkWait();
            changeBox(ivBox1);
        }
        //3表示第2轮开始
        else if (status == WAITPK) {
            // Status 3: rows 1 and 2 are done, row 3 is active and only box 2 shows open.
            PkPopItem1.pkEnd();
            PkPopItem2.pkEnd();
            PkPopItem3.pking(target);
            changeBox(ivBox2);
        }
        //4表示结束
        else if (status == 4) {
            // Status 4: all rows are ended and box 3 is open; any status outside 1 to 4 leaves the
            // views as they were.
            PkPopItem1.pkEnd();
            PkPopItem2.pkEnd();
            PkPopItem3.pkEnd();
            changeBox(ivBox3);
        }

    }

    /**
     * Blood loss does not change this popup.
     */
    @Override
    public void onLostBlood(int lostBlood) {}

    public void showDownPkGame(View anchor) {
        // The negative x offset centres the popup under the anchor. For example, a root 300 wide
        // and an anchor 100 wide give -(150 - 50) = -100. Both views must already be measured, or
        // the widths read as 0.
        showAsDropDown(anchor, -(mRootView.getMeasuredWidth() / 2 - anchor.getMeasuredWidth() / 2), 0);
    }

    /**
     * All three boxes are closed first so that exactly one shows open afterwards.
     */
    public void changeBox(ImageView imageView) {
        closeAllBox();
        openBox(imageView);
    }

    public void openBox(ImageView imageView) {
        imageView.setImageResource(R.drawable.icon_pkbox_open);
    }

    public void closeAllBox() {
        ivBox1.setImageResource(R.drawable.icon_pkbox_close);
        ivBox2.setImageResource(R.drawable.icon_pkbox_close);
        ivBox3.setImageResource(R.drawable.icon_pkbox_close);
    }

    @OnClick(R.id.tvRule)
    public void onClick() {
        if(mActivityH5Windows==null){
            // The page address is the configured activity base URL plus a fixed path and query.
            mActivityH5Windows=new H5JsActivityComWindow(mContext, APIConfig.getActUrl() +  "/activity_mobile_tabs?tab=act_friday&persistent=1");
        }
        // Transparency, full-screen size and background are applied again on every click, not only
        // when the window is created.
        mActivityH5Windows.makeTransparent();
        mActivityH5Windows.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mActivityH5Windows.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mActivityH5Windows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The H5 window is attached to the activity's decor view, so nothing is shown if there is
        // no activity or it is finishing.
        Activity activity = ActivityManager.getActivity(mContext);
        if ( activity ==  null || activity.isFinishing()) {
            return;
        }
        mActivityH5Windows.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mActivityH5Windows.onCleanup();
    }
}
