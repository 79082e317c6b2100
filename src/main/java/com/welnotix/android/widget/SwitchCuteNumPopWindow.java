/*
 * Popup that lists the user's cute numbers as tappable rows below an anchor view. Each show
 * rebuilds the rows from the cached user info, and marks the number returned by
 * UserUtils.getCuteNum2 with a tick and a pink colour. Tapping a different number dismisses the
 * popup and posts the token and the number to the server. On success the user info is refreshed in
 * the background, so the next show reflects the change.
 */
package com.welnotix.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.BasePopupWindow;

import java.util.List;

/**
 * Drop-down under the "switch" button listing the cute numbers the user owns; the one in use is
 * ticked. Picking another asks the server to use that number, then refreshes the user info so
 * the page shows the new number. Closes on a pick or a touch outside.
 */
public class SwitchCuteNumPopWindow extends BasePopupWindow {

    /** Path of the "use this cute number" call (token and number appended as path segments). */
    private static final String USE_CUTE_NUM_PATH = "shop/use_mm_no";

    private final Activity mActivity;
    /**
     * Holds the rows. It sits inside a ScrollView, so a long list scrolls within the popup.
     */
    private final LinearLayout mListLayout;

    public SwitchCuteNumPopWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        mListLayout = new LinearLayout(activity);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(mListLayout);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        // The stroke width is 1 raw pixel, not 1dp.
        background.setStroke(1, Color.parseColor("#FFE5E5E5"));
        scrollView.setBackground(background);
        setContentView(scrollView);
        setWidth(dp(160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background, so that only the ScrollView's rounded white background
        // shows.
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        // Together with focusable, this makes a touch outside the popup close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show(View anchor) {
        fillList();
        // Shown 4dp below the anchor, with its end edge aligned to the anchor's end edge.
        showAsDropDown(anchor, 0, dp(4), Gravity.END);
    }

    private void fillList() {
        // Old rows are dropped because the list is rebuilt on every show.
        mListLayout.removeAllViews();
        List<Long> cuteNums = null;
        if (UserUtils.getUserInfoResult() != null && UserUtils.getUserInfoResult().getData() != null) {
            cuteNums = UserUtils.getUserInfoResult().getData().getCuteNumList();
        }
        // When there is no user info or no number list, the popup shows empty.
        if (cuteNums == null) {
            return;
        }
        long current = UserUtils.getCuteNum2();
        for (final Long num : cuteNums) {
            if (num == null) {
                continue;
            }
            TextView item = new TextView(mActivity);
            // The boxed number is unboxed, so this compares values, not references.
            boolean inUse = num == current;
            item.setText(inUse ? num + "  ✓" : String.valueOf(num));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(inUse ? Color.parseColor("#FFFF5A7D") : Color.parseColor("#FF333333"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, dp(10), 0, dp(10));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Re-reads the current number at tap time. Tapping the number already in use
                    // only closes the popup.
                    if (num != UserUtils.getCuteNum2()) {
                        useCuteNum(num);
                    }
                }
            });
            mListLayout.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void useCuteNum(long num) {
        String token = UserUtils.getTokenKey();
        // Without a token, nothing is sent; the popup is already closed.
        if (token == null) {
            return;
        }
        // The request goes to the API base URL with USE_CUTE_NUM_PATH, followed by the token and
        // the number as path segments.
        new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), USE_CUTE_NUM_PATH)
                .addPath(token)
                .addPath(num)
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        PromptUtils.showToast("切换成功");
                        // The refresh updates the cached user info that fillList and getCuteNum2
                        // read, so the tick moves to the new number.
                        RequestUtils.refreshUserInfoSilently(mActivity);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        PromptUtils.showToast("切换失败");
                    }
                });
    }

    /**
     * Converts dp to pixels and truncates the result. For example, dp(6) at density 3 gives 18.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mActivity.getResources().getDisplayMetrics());
    }
}
