/*
 * Progress bar showing how far the current room's star is within their level, on a 0..100 scale.
 * While attached to a window it listens for the star-info success notification and recomputes
 * progress from the star's total benefit coins. It is not refreshed on attach, so it keeps its
 * current value until the first notification arrives or refreshProgress is called directly.
 */
package com.welnotix.android.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.LevelUtils;

public class StarLevelProgressBar extends ProgressBar implements
        OnDataChangeObserver {

    public StarLevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxProgress();
    }

    public StarLevelProgressBar(Context context) {
        super(context);
        initMaxProgress();
    }

    private void initMaxProgress() {
        // Progress is stored as a whole percentage, so the maximum is 100.
        setMax(100);
    }

    public void refreshProgress() {
        // Without a room star result, 0 coins are used, which gives the level progress for zero
        // benefit.
        long coins = LiveCommonData.getRoomStarResult() != null ? LiveCommonData.getRoomStarResult()
                .getData().getUser().getFinance().getBenefitTotal()
                : 0L;
        // The level progress fraction is scaled to a percentage and truncated by the cast. For
        // example, 0.375 becomes 37.
        setProgress((int) (LevelUtils.getStarLevelInfo(coins).getProgress() * 100.0F));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached keeps the bar from being notified when it is off screen.
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Other notification keys are ignored.
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            refreshProgress();
        }
    }
}
