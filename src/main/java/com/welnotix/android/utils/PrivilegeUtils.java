/*
 * Runs two room privileges against the current streamer and fetches the counts shown for them.
 * Each show*Dialog method opens a confirmation dialog whose positive button calls forceKiss or
 * swallow. Those methods post to the server with the stored token and report back through
 * PrivilegeRequestCallback. fetchRecommendCount chains into fetchRecommendStatus, and the two
 * share the static counters so that the callback gets their sum. The other fetch methods hand the
 * raw result to a ResultCallback and stay silent on failure.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.ForceKissCountResult;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PrivilegeUtils {
    /**
     * Unused count from the latest status request, reset to 0 when that request fails.
     */
    private static int unusedRecommendCount = 0;

    /**
     * Count from the latest recommend-count request, set to 0 for users below level 25 or when
     * that request fails.
     */
    private static int recommendCount = 0;

    public static void showForceKissDialog(final Context context, final PrivilegeRequestCallback callback) {
        final StandardDialog standardDialog = new StandardDialog(context);
        standardDialog.setContentText("您将强吻该主播");
        standardDialog.setPositiveButtonText(context.getString(com.zallevan.android.R.string.ok));
        standardDialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Confirming starts the request, and the click analytics are recorded right after
                // it is sent, not after it returns.
                PrivilegeUtils.forceKiss(callback);

                SensorsAutoTrackUtils.getInstance().trackEvent("Atc076b002");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Cancelling only records analytics, and no request is made.
        standardDialog.setNegativeButtonClickListener(v -> {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc076b001");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        standardDialog.show();

        // The screen view is reported once per dialog opening, right after show.
        SensorsUtils.getCurrentInstance().reportScreenView("Atc076");
    }

    /**
     * Does nothing, and never calls the callback, when the user is not logged in or the token is
     * empty.
     */
    public static void forceKiss(final PrivilegeRequestCallback callback) {
        //check token
        if (UserUtils.isLoggedIn()) {
            String token = UserUtils.getTokenKey();
            if (!StringUtils.isEmpty(token)) {
                // The token is used both to build the request and again to execute it.
                UserSystemAPI.sendForceKiss(LiveCommonData.getStarId(), token).execute(UserUtils.getTokenKey(), new RequestCallback<ForceKissCountResult>() {
                    @Override
                    public void onRequestFailure(ForceKissCountResult forceKissCountResult) {
                        // A server message is shown only when AppUtils.handleErrorCode does not
                        // take the code and the message is non-empty. The callback is not called
                        // on failure.
                        if (!AppUtils.handleErrorCode(forceKissCountResult.getCode()) && !TextUtils.isEmpty(forceKissCountResult.getServerMsg())) {
                            PromptUtils.showToast(forceKissCountResult.getServerMsg());
                        }
                    }

                    @Override
                    public void onRequestSuccess(ForceKissCountResult forceKissCountResult) {
                        PromptUtils.showToast("操作成功");
                        //会话弹出强吻信息
                        Message.ForceKissBean data = new Message.ForceKissBean();
                        // Listeners of FORCE_KISS_ING_MESSAGE get a locally built message with a
                        // 180 second expiry, status 1, and the nickname and total coin spend from
                        // the cached user info. The caller is updated only after that broadcast.
                        data.setExpires_sec(180);
                        data.setNickname(UserUtils.getUserInfoResult().getData().getNickName());
                        data.setCoin_spend_total(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal());
                        data.setStatus(1);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FORCE_KISS_ING_MESSAGE, data);
                        callback.update();
                    }
                });
            }
        }
    }

    public static void showSwallowDialog(final Context context, final PrivilegeRequestCallback callback) {
        final StandardDialog standardDialog = new StandardDialog(context);
        standardDialog.setContentText("您将吞噬该主播");
        standardDialog.setPositiveButtonText(context.getString(com.zallevan.android.R.string.ok));
        standardDialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Follows the same pattern as the force-kiss dialog, with its own analytics ids.
                PrivilegeUtils.swallow(callback);

                SensorsAutoTrackUtils.getInstance().trackEvent("Atc075b002");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        standardDialog.setNegativeButtonClickListener(v -> {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc075b001");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        standardDialog.show();

        SensorsUtils.getCurrentInstance().reportScreenView("Atc075");
    }

    //fetch recommend status
    private static void fetchRecommendStatus(final ResultCallback resultCallback) {
        UserManageAPI.fetchRecommendStatus(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RecommendStatusResult>() {
            @Override
            public void onRequestFailure(RecommendStatusResult result) {
                // With the status request failed, only recommendCount is reported, carried to the
                // caller on the failed result object itself.
                unusedRecommendCount = 0;
                result.setRecommendCont(unusedRecommendCount + recommendCount);
                if (resultCallback != null) {
                    resultCallback.callback(result);
                }
            }

            @Override
            public void onRequestSuccess(RecommendStatusResult result) {
                // Example: a high unused count of 1 and an unused count of 3 with recommendCount 2
                // give unusedRecommendCount 4 and a reported total of 6.
                unusedRecommendCount = result.getHighUnusedCount() + result.getUnusedCount();
                result.setRecommendCont(unusedRecommendCount + recommendCount);
                if (resultCallback != null) {
                    resultCallback.callback(result);
                }
            }
        });
    }

    //fetch recommend count, then recommend status
    public static void fetchRecommendCount(final ResultCallback resultCallback) {
        // Below level 25 the count request is skipped and only the status is fetched.
        if (UserUtils.getUserLevel() < 25) {
            recommendCount = 0;
            fetchRecommendStatus(resultCallback);
        } else {
            UserManageAPI.fetchRecommendCount(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RecommendCountResult>() {
                @Override
                public void onRequestFailure(RecommendCountResult result) {
                    recommendCount = 0;
                    // On every path the status request follows, so the caller hears back only from
                    // the status step.
                    fetchRecommendStatus(resultCallback);
                }

                @Override
                public void onRequestSuccess(RecommendCountResult result) {
                    if (result != null) {
                        // If getData() is null or the read throws, the exception is swallowed and
                        // recommendCount keeps its previous value rather than becoming 0.
                        try {
                            recommendCount = result.getData().getCount();
                        } catch (Exception ignore) {
                        }
                    }
                    fetchRecommendStatus(resultCallback);
                }
            });
        }
    }

    public static void fetchForceKissCount(final ResultCallback resultCallback) {
        String token = UserUtils.getTokenKey();
        // No request is made with an empty token.
        if (!StringUtils.isEmpty(token)) {
            UserSystemAPI.getForceKissRemainingTimes(token).execute(UserUtils.getTokenKey(), new RequestCallback<ForceKissCountResult>() {
                @Override
                public void onRequestSuccess(ForceKissCountResult result) {
                    if (resultCallback != null) {
                        resultCallback.callback(result);
                    }
                }

                // Failure is silent and the ResultCallback is not called, so callers get no signal
                // on failure.
                @Override
                public void onRequestFailure(ForceKissCountResult result) {
                }
            });
        }
    }

    public static void fetchSpoofCount(final ResultCallback resultCallback) {
        // Guarded by hasAccessToken rather than the empty-token check used in fetchForceKissCount.
        if (UserUtils.hasAccessToken()) {
            PublicAPI.getSpoofCount(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<SpoofCountResult>() {
                @Override
                public void onRequestSuccess(SpoofCountResult result) {
                    if (resultCallback != null) {
                        resultCallback.callback(result);
                    }
                }

                @Override
                public void onRequestFailure(SpoofCountResult result) {
                }
            });
        }
    }

    public static void swallow(final PrivilegeRequestCallback callback) {
        if (UserUtils.hasAccessToken()) {
            PublicAPI.roomSpoof(LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    // Codes 7 and 8 get fixed messages. Any other code goes to
                    // AppUtils.handleErrorCode first, and only if that declines is the server
                    // message, or else a generic network-error string, shown.
                    if (result.getCode() == 7) {
                        PromptUtils.showToast("不是创世之神没有该特权");
                    } else if (result.getCode() == 8) {
                        PromptUtils.showToast("次数不足");
                    } else if (!AppUtils.handleErrorCode(result.getCode())) {
                        if (!TextUtils.isEmpty(result.getServerMsg())) {
                            PromptUtils.showToast(result.getServerMsg());
                        } else {
                            PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                        }
                    }
                    // Unlike forceKiss, the caller is updated on failure as well as on success.
                    callback.update();
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.showToast("吞噬成功");
                    callback.update();
                }
            });
        }
    }


    /**
     * Receives the raw result, and callers know its concrete type (RecommendStatusResult,
     * ForceKissCountResult or SpoofCountResult) from which fetch method they called.
     */
    public interface ResultCallback {
        void callback(BaseResult baseResult);
    }

    /**
     * Called after a privilege request finishes.
     */
    public interface PrivilegeRequestCallback {
        void update();
    }
}
