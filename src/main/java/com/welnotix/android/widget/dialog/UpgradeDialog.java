/*
 * Shows a wealth-level upgrade popup for the logged-in user. When the dialog is built, it reads
 * the user's total coin spend and draws two level badges, one for the previous level and one for
 * the new level. It then fills up to three tip rows from gradeTips, using the entry for the new
 * level. The constructor stores the dialog in a static field, so other code can reach the newest
 * dialog through getInstance. Detaching from the window clears that field, but only if it still
 * points at this dialog. The view Atc020b016 dismisses the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class UpgradeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Indexed by level number. Entry n lists the privileges gained on reaching level n, with
     * semicolons splitting them into at most three tip rows. The table has 33 entries, indexes 0
     * to 32. Entry 0 is empty, so level 0 hides every row.
     */
    private final String gradeTips [] = {
            "",
            "发言间隔缩短至8秒;发言字数增加到 30 字啦;解锁了好友功能",
            "发言间隔缩短至 5秒啦",
            "可以和主播私聊啦",
            "可以发送西瓜表情啦",
            "可以发送柠檬表情啦",
            "解锁了座驾自行车",
            "解锁了一个等级礼物",
            "解锁了家族功能",
            "解锁了座驾哈雷摩托",
            "发言字数增加到 50 字啦",
            "发言间隔缩短至 3 秒;解锁了新的等级礼物",
            "解锁了座驾玛莎拉蒂",
            "发言字数增加到 80 字啦",
            "解锁了新的等级礼物",
            "解锁了座驾大黄蜂",
            "可以自定义称号啦",
            "发言间隔缩短至 2秒;解锁了新的等级礼物",
            "解锁了座驾劳斯莱斯",
            "解锁了新的等级礼物",
            "解锁了座驾黑暗骑士",
            "可以自命名一辆座驾;解锁了新的等级礼物",
            "直播间内防踢防禁言",
            "可以自命名的座驾数 +1;解锁了新的等级礼物",
            "发言字数增加到 100 字啦;每日四次禁言 / 踢人机会",
            "可以自命名的座驾数 +1;解锁了座驾豪华超跑;可以推荐主播上热门啦",
            "解锁了座驾天使战马;推荐的次数也增加了",
            "解锁了座驾星空宗主;推荐的次数也增加了",
            "解锁了座驾四爪青龙;推荐的次数也增加了",
            "解锁了座驾西海蛟龙;可以吞噬和强吻主播啦",
            "解锁了座驾五爪金龙;推荐、强吻等特权的次数增加了",
            "解锁了座驾远古火龙;推荐、强吻等特权的次数增加了",
            "解锁了座驾元始祖龙;推荐、强吻等特权的次数增加了"
    };

    /**
     * Passed to LevelSpanUtils when the two level badges are drawn.
     */
    private Context mContext;
    private TextView mWealthLevelIvOne;
    private TextView mWealthLevelIvTwo;
    private TextView mUpgradeTip1;
    private TextView mUpgradeTip2;
    private TextView mUpgradeTip3;
    /**
     * Holds the most recently constructed dialog. Each constructor call overwrites it, even while
     * an older dialog is still showing.
     */
    private static UpgradeDialog instance;

    public UpgradeDialog(Context context) {
        super(context, R.layout.upgrade_dialog);
        this.mContext = context;
        instance = this;
        mWealthLevelIvOne = (TextView) findViewById(R.id.id_wealth_level_icon);
        mWealthLevelIvTwo = (TextView) findViewById(R.id.id_wealth_level_icon2);
        mUpgradeTip1 = (TextView) findViewById(R.id.upgrade_tip1);
        mUpgradeTip2 = (TextView) findViewById(R.id.upgrade_tip2);
        mUpgradeTip3 = (TextView) findViewById(R.id.upgrade_tip3);

        findViewById(R.id.Atc020b016).setOnClickListener(this);

        // Must run after all five TextView fields are assigned, because initView writes into them.
        initView();
    }

    public static UpgradeDialog getInstance(){
        return instance;
    }

    private void initView(){
        // The views are filled only when UserUtils.isLoggedIn() holds and finance is non-null. Otherwise
        // the layout's defaults stay as they are.
        if(UserUtils.isLoggedIn()) {
            Finance finance = UserUtils.getUserInfoResult().getData().getFinance();
            if(finance != null) {
                // Both the level and the level type are derived from the cumulative coin spend,
                // not from a stored level.
                LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(finance.getCoinSpendTotal());
                int grade = (int)levelInfo.getLevel();

                // The first badge uses grade - 1 and type - 1, and the second uses grade and type,
                // both at a 20 dp size.
                LevelSpanUtils.setLevelSpan(mContext, mWealthLevelIvOne, grade - 1, DisplayUtils.dpToPx(20), (int)levelInfo.getLevelType() - 1);
                LevelSpanUtils.setLevelSpan(mContext, mWealthLevelIvTwo, grade, DisplayUtils.dpToPx(20), (int)levelInfo.getLevelType());

                // Levels of 33 or higher fall past the table's last index and show no tips.
                if(grade >= gradeTips.length){
                    hideAllTips();
                } else {
                    String tips = gradeTips[grade];
                    if(TextUtils.isEmpty(tips)){
                        hideAllTips();
                    } else {
                        // Each part fills one row. Level 1 has three parts, so all rows show.
                        // Level 11 has two parts, so the third row is hidden. Level 2 has one
                        // part, so only the first row shows. split drops trailing empty parts, so
                        // a tip ending in a semicolon yields one row fewer.
                        String [] parseTips = tips.split(";");
                        if(parseTips != null){
                            if(parseTips.length == 3){
                                mUpgradeTip1.setText(parseTips[0]);
                                mUpgradeTip2.setText(parseTips[1]);
                                mUpgradeTip3.setText(parseTips[2]);
                                mUpgradeTip1.setVisibility(View.VISIBLE);
                                mUpgradeTip2.setVisibility(View.VISIBLE);
                                mUpgradeTip3.setVisibility(View.VISIBLE);
                            } else if(parseTips.length == 2){
                                mUpgradeTip1.setText(parseTips[0]);
                                mUpgradeTip2.setText(parseTips[1]);
                                mUpgradeTip1.setVisibility(View.VISIBLE);
                                mUpgradeTip2.setVisibility(View.VISIBLE);
                                mUpgradeTip3.setVisibility(View.GONE);
                            } else if(parseTips.length == 1){
                                mUpgradeTip1.setText(parseTips[0]);
                                mUpgradeTip1.setVisibility(View.VISIBLE);
                                mUpgradeTip2.setVisibility(View.GONE);
                                mUpgradeTip3.setVisibility(View.GONE);
                            } else {
                                // Reached with more than three parts, of which none are shown. It
                                // is also reached with zero parts, for example a tip made only of
                                // semicolons.
                                hideAllTips();
                            }
                        } else {
                            hideAllTips();
                        }
                    }
                }
            }
        }
    }

    private void hideAllTips(){
        mUpgradeTip1.setVisibility(View.GONE);
        mUpgradeTip2.setVisibility(View.GONE);
        mUpgradeTip3.setVisibility(View.GONE);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.Atc020b016){
            this.dismiss();
        }
        // Runs for every click, after any dismissal.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Prevents an older dialog that is detaching from clearing a newer dialog that has since
        // registered itself.
        if (instance == this) {
            instance = null;
        }
    }
}
