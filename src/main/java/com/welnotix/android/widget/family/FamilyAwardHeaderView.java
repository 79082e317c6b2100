/*
 * Header view for awarding gift bags to a family member, with inputs for a user id and a bag
 * count, an award button and a label showing the bags left. The button's state follows a silent
 * check of both inputs through InputMethodUtils, while a click re-checks them with toasts,
 * requires login and sends FamilyAPI.awardFamilyMember. On success, the stored count drops by the
 * amount sent, and the top activity is asked to refresh if it implements
 * ZrcListView.OnRefreshStartListener. awardBagCount starts at 0, so every amount fails until
 * setAwardBagCount is called.
 */
package com.welnotix.android.widget.family;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class FamilyAwardHeaderView extends LinearLayout {
    private Button awardButton;
    private EditText awardNumInput;
    private EditText userIdInput;
    /**
     * Bags still available and the upper bound for a valid award amount; it is kept at 0 or more.
     */
    private int awardBagCount;

    public FamilyAwardHeaderView(Context context) {
        super(context);

        init(context);
    }

    public FamilyAwardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Negative counts are clamped to 0 before being shown, so a subtraction that would overshoot
     * stops at 0.
     */
    public void setAwardBagCount(int awardBagCount) {
        this.awardBagCount = Math.max(awardBagCount, 0);
        TextView textView = (TextView) findViewById(R.id.txt_family_award_bag_count);
        textView.setText(this.awardBagCount + "");
    }

    /**
     * Accepts only an integer from 1 to awardBagCount: with 5 bags, "5" passes while "0", "6", ""
     * and "abc" fail. The prompt flag decides whether a failure also shows a toast.
     */
    private boolean validateAwardNum(String awardNumString, boolean prompt) {
        try {
            int awardNum = Integer.parseInt(awardNumString);
            if (awardNum <= 0 || awardNum > awardBagCount) {
                if (prompt) {
                    PromptUtils.showToast("请输入有效的礼包数量");
                }
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (prompt) {
                PromptUtils.showToast("请输入有效的礼包数量");
            }
            return false;
        }

        return true;
    }

    /**
     * Accepts any value that parses as a long above 0, and the local roomId holds that parsed
     * input. Empty or non-numeric text fails through NumberFormatException.
     */
    private boolean validateUserId(String userIdString, boolean prompt) {
        try {
            long roomId = Long.parseLong(userIdString);
            if (roomId <= 0) {
                if (prompt) {
                    PromptUtils.showToast("请输入有效的用户ID");
                }
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (prompt) {
                PromptUtils.showToast("请输入有效的用户ID");
            }
            return false;
        }

        return true;
    }

    private void init(Context context) {
        inflate(context, R.layout.family_award_header, this);

        awardButton = (Button) findViewById(R.id.btn_award_family_member);
        userIdInput = (EditText) findViewById(R.id.txt_award_user_id);
        awardNumInput = (EditText) findViewById(R.id.txt_award_num);

        // The checker runs both validations with prompts off, so no toast appears while it is
        // evaluated for the two inputs.
        InputMethodUtils.bindButtonStateToInput(awardButton, new InputMethodUtils.InputChecker() {
            @Override
            public boolean check() {
                String userIdString = userIdInput.getText().toString();
                String awardNumString = awardNumInput.getText().toString();

                return validateUserId(userIdString, false) && validateAwardNum(awardNumString, false);
            }
        }, userIdInput, awardNumInput);

        awardButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String userIdString = userIdInput.getText().toString();
                String awardNumString = awardNumInput.getText().toString();

                // The && stops at the first failing check, so at most one toast shows, and when
                // checkLogin fails nothing is sent. The parsing below cannot throw, since both
                // strings have just passed validation.
                if (validateUserId(userIdString, true) && validateAwardNum(awardNumString, true)) {
                    if (UserUtils.checkLogin()) {
                        // Declared final so the success callback can subtract it.
                        final int awardNum = Integer.parseInt(awardNumString);
                        long roomId = Long.parseLong(userIdString);
                        FamilyAPI.awardFamilyMember(UserUtils.getTokenKey(), roomId, awardNum)
                                .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                    @Override
                                    public void onRequestFailure(BaseResult baseResult) {
                                        if (!AppUtils.handleErrorCode(baseResult.getCode())) {
                                            PromptUtils.showToast("赠送失败");
                                        }
                                    }

                                    @Override
                                    public void onRequestSuccess(BaseResult baseResult) {
                                        PromptUtils.showToast("赠送成功");

                                        // Subtracts from the count held when the reply arrives;
                                        // for example, 10 bags minus 3 leaves 7.
                                        setAwardBagCount(awardBagCount - awardNum);

                                        // The refresh runs only when the topmost activity
                                        // implements the listener; otherwise the list is left as
                                        // it is.
                                        Activity topActivity = ActivityManager.getInstance().getTopActivity();
                                        if (topActivity instanceof ZrcListView.OnRefreshStartListener) {
                                            ((ZrcListView.OnRefreshStartListener) topActivity).onRefreshStart();
                                        }
                                    }
                                });
                    }
                }
                // Tracked on every click, including rejected ones.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
