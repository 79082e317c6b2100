/*
 * Shows the logged-in user's level, progress toward the next level, and a preview of the
 * experience a pending gift would add. On attach it appears only for a logged-in user with loaded
 * user info and fills in the current level. showGiftExp then draws current progress as primary and
 * projected progress as secondary on a 0 to 100 bar, shows the gain, and shows a level-up hint
 * when the gift would reach the next level. Tapping the level text opens LevelActivity.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.zallevan.android.R;

public class GiftExpProgressBar extends RelativeLayout {

    private Context context;
    @BindView(R.id.tvCurrentLevel)
    TextView tvCurrentLevel;
    @BindView(R.id.level_progress_bar)
    ProgressBar levelProgressBar;
    @BindView(R.id.tvWatchLevel)
    TextView tvWatchLevel;
    @BindView(R.id.tvLevelUpHint)
    TextView tvLevelUpHint;
    @BindView(R.id.tv_exp_num)
    TextView tvExpNum;
    Unbinder unbinder;

    public GiftExpProgressBar(Context context) {
        this(context, null);
    }

    public GiftExpProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftExpProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gift_exp_progress, this, true);
        unbinder = ButterKnife.bind(this);

        // Progress values below are fractions of the current level's span on this 0 to 100 scale.
        levelProgressBar.setMax(100);
    }

    /**
     * Uses LevelUtils.getLevelInfo with total coin spend only, while showGiftExp also passes
     * UserUtils.getVipType2().
     */
    private void refreshLevel() {
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            Finance finance = UserUtils.getUserInfoResult().getData().getFinance();
            // No finance data counts as zero spend.
            long totalCost = (finance != null) ? finance.getCoinSpendTotal() : 0;
            final LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(totalCost);
            long curLevelUpExp = levelInfo.getCurrentExp();
            long nextLevelExp = levelInfo.getNextLevelExp();

            // Scales current experience to the bar: 300 of 1000 gives 100 * 300 / 1000 = 30.
            int newProgress = (int) ((float) (levelProgressBar.getMax() * curLevelUpExp) / nextLevelExp);
            levelProgressBar.setProgress(newProgress);
            // Clears any earlier +n gain left from a gift preview.
            tvExpNum.setText("");
            LevelSpanUtils.setLevelSpan(context, tvCurrentLevel, (int) levelInfo.getLevel(), DisplayUtils.dpToPx(14), (int) levelInfo.getLevelType());
        }
    }

    public void showGiftExp(GiftListResult.Gift gift, int giftNum) {
        if (gift == null) {
            return;
        }
        // After detach the bound views are null, so nothing is drawn.
        if (unbinder == null) {
            return;
        }
        if (!UserUtils.isLoggedIn() || UserUtils.getUserInfoResult() == null) {
            return;
        }

        long allGiftCount = 0;
        // Normal gifts add coin price times quantity; gifts matched by LiveModule.isCatEarGift add
        // only the quantity. Example: price 50 and quantity 10 give 500.
        if (!LiveModule.isCatEarGift(gift.getId())) {
            allGiftCount = (int) (gift.getCoinPrice() * giftNum);
        } else {
            allGiftCount = giftNum;
        }

        final UserInfo userInfo = UserUtils.getUserInfoResult().getData();
        Finance finance = userInfo.getFinance();
        long totalCost = (finance != null) ? finance.getCoinSpendTotal() : 0;
        final LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(totalCost, UserUtils.getVipType2());

        long curLevelUpExp = levelInfo.getCurrentExp();
        long nextLevelExp = levelInfo.getNextLevelExp();

        int newProgress = (int) ((float) (levelProgressBar.getMax() * curLevelUpExp) / nextLevelExp);
        // Secondary progress adds the gift's gain: with 300 of 1000 and a gain of 500, primary is
        // 30 and secondary 80.
        int secondaryProgress = (int) ((float) (levelProgressBar.getMax() * (curLevelUpExp + allGiftCount)) / nextLevelExp);

        levelProgressBar.setProgress(newProgress);
        levelProgressBar.setSecondaryProgress(secondaryProgress);
        tvExpNum.setText("+" + allGiftCount);

        LevelSpanUtils.setLevelSpan(context, tvCurrentLevel, (int) levelInfo.getLevel(), DisplayUtils.dpToPx(14), (int) levelInfo.getLevelType());

        // The hint is considered only while the level is below the length of
        // LevelUtils.USER_LEVELS; otherwise it is hidden.
        if (levelInfo.getLevel() < LevelUtils.USER_LEVELS.length) {
            // When the gain reaches the next threshold, for example 300 + 700 >= 1000, the hint
            // names the level reached by total spend plus the gain.
            if (curLevelUpExp + allGiftCount >= nextLevelExp) {
                final LevelUtils.UserLevelInfo newLevelInfo = LevelUtils.getLevelInfo(totalCost + allGiftCount);
                tvLevelUpHint.setVisibility(View.VISIBLE);
                tvLevelUpHint.setText("升至" + newLevelInfo.getLevelName());
            } else {
                tvLevelUpHint.setVisibility(View.GONE);
            }
        } else {
            tvLevelUpHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinds because onDetachedFromWindow unbinds, so a re-attached view needs its fields
        // again.
        unbinder = ButterKnife.bind(this);
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            setVisibility(View.VISIBLE);
            refreshLevel();
        } else {
            setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tvWatchLevel)
    public void onClick() {
        // Starts the activity only when CheckUtils.isActivityValid accepts the context.
        if (CheckUtils.isActivityValid(context)) {
            context.startActivity(new Intent(context, LevelActivity.class));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
