/*
 * Shows a bottom-anchored, undimmed dialog for the current live room's streamer with a
 * HeadlineView strip and four rows whose ids name recommend, force kiss, spoof and share. The
 * constructor fills each row's fixed icon and text and keeps its buttons in fields. show() asks
 * PrivilegeUtils for the remaining counts and rewrites the buttons when the asynchronous results
 * arrive, gated by UserUtils.getUserLevel(). Every dismiss runs destroy(), which pauses the
 * headline, posts ISSUE_CLOSE_CLEAN_SCREEN_MODE to pair with the ISSUE_CLEAN_SCREEN_MODE posted in
 * show(), and unregisters from CommandCenter so onLoginFinish stops receiving LOGIN_FINISHED.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.ForceKissCountResult;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.utils.PrivilegeUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.HeadlineView;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.dialog.ShareSelectDialog;

/**
 * Implements OnClickListener only for the close control; the row buttons get their own anonymous
 * listeners once their counts are known.
 */
public class PrivilegeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Used for resources and PrivilegeUtils dialogs, and still read by showSelectDialog after this
     * dialog has been dismissed.
     */
    private Context mContext;
    private HeadlineView mHeadlineView;
    /**
     * Each gated row keeps a privilege view, shown while locked, and a RoundTextView click button,
     * shown once unlocked; the update methods toggle them so one is visible and the other gone.
     */
    private View kissPrivilegeBt;
    private RoundTextView kissClickBt;
    private View spoofPrivilegeBt;
    private RoundTextView spoofClickBt;
    private RoundTextView recommendClickBt;
    private View recommendPrivilegeBt;

    public PrivilegeDialog(Context context) {
        // Full width, content height, pinned to the bottom edge of the screen.
        super(context, R.layout.layout_privilege_dialog, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mContext = context;

        Window window = getWindow();
        window.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed, so the live room stays
        // fully visible.
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
        // Routed to onClick below, whose only handled id is this one.
        findViewById(R.id.Atc024b001).setOnClickListener(this);

        // The headline view is resumed and refreshed in show() and paused again in destroy().
        mHeadlineView = findViewById(R.id.privilege_dialog_headline_view);
        mHeadlineView.setDialog(this);
        mHeadlineView.findViewById(R.id.Atc024b006).setOnClickListener(this);

        // Static setup only; initSpoofItem is the one initializer that can start a count request
        // here, and only at level 30 or above.
        initRecommendItem(findViewById(R.id.privilege_item_recommend));
        initForceKissItem(findViewById(R.id.privilege_item_forceKiss));
        initSpoofItem(findViewById(R.id.privilege_item_spoof));
        initShareItem(findViewById(R.id.privilege_item_share));

        // The handler is named by the string "onLoginFinish", so renaming that public method
        // requires changing this string as well.
        CommandMapBuilder.create(this).add(CommandID.LOGIN_FINISHED, "onLoginFinish").register();
    }

    /**
     * The share row has no locked state: its privilege view is hidden and its click button shown
     * unconditionally.
     */
    private void initShareItem(View shareView) {
        ImageView icon = shareView.findViewById(R.id.privilege_item_icon);
        icon.setImageResource(R.drawable.icon_privilege_share);

        TextView title = shareView.findViewById(R.id.privilege_item_title);
        title.setText("分享主播");

        TextView hint = shareView.findViewById(R.id.privilege_item_hint);
        hint.setText("可分享到朋友圈、微信好友、 QQ好友、站内广播");

        View privilegeView = shareView.findViewById(R.id.privilege_item_privilege_bt);
        privilegeView.setVisibility(View.GONE);

        TextView share = shareView.findViewById(R.id.privilege_item_click_bt);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc024b005");
                // dismiss() runs first, which also fires destroy() and leaves clean-screen mode
                // before the share chooser opens.
                dismiss();
                showSelectDialog();
            }
        });
    }

    /**
     * Builds the share payload from LiveCommonData's current streamer, using the streamer id as
     * both user id and room id, then waits for the cover image to resolve to a local path before
     * showing the chooser.
     */
    private void showSelectDialog() {
        final ShareInfoResult shareInfoResult = new ShareInfoResult();
        // The same LiveCommonData.getStarCoverUrl() value feeds both setters and the image load below.
        shareInfoResult.setContentUrl(LiveCommonData.getStarCoverUrl());
        shareInfoResult.setDesc(LiveCommonData.getStarCoverUrl());
        shareInfoResult.setUserId(LiveCommonData.getStarId());
        shareInfoResult.setContent(LiveCommonData.getStarNickName());
        shareInfoResult.setRoomId(LiveCommonData.getStarId());
        shareInfoResult.setType(0);
        // The chooser opens even when the path comes back empty; the payload then simply carries
        // no image path.
        ImageUtils.loadImagePath(mContext, LiveCommonData.getStarCoverUrl(), new ImageUtils.ImagePathCallback() {
            @Override
            public void setImagePath(String path) {
                if (!TextUtils.isEmpty(path)) {
                    shareInfoResult.setImagePath(path);
                }
                // The streamer id is written to preferences just before the chooser opens, once
                // per share attempt.
                Preferences.getEditor().putLong("star_room_id_share_record", LiveCommonData.getStarId()).apply();
                // Opens on the activity ActivityManager reports as current, not on mContext.
                new ShareSelectDialog(ActivityManager.getInstance().getCurrentActivity(), shareInfoResult, 0).show();
            }
        });
    }

    /**
     * Spoof is the only gated row whose initializer resolves its state immediately instead of
     * waiting for show().
     */
    private void initSpoofItem(View spoofView) {
        ImageView icon = spoofView.findViewById(R.id.privilege_item_icon);
        icon.setImageResource(R.drawable.icon_privilege_spoof);

        TextView title = spoofView.findViewById(R.id.privilege_item_title);
        title.setText("吞噬主播");

        TextView hint = spoofView.findViewById(R.id.privilege_item_hint);
        hint.setText("使用后，主播的视频界面将被遮盖");

        TextView bt_text = spoofView.findViewById(R.id.privilege_item_bt_text);
        bt_text.setText("创世之神解锁");

        spoofClickBt = spoofView.findViewById(R.id.privilege_item_click_bt);
        spoofPrivilegeBt = spoofView.findViewById(R.id.privilege_item_privilege_bt);


        // Level 30 is the spoof unlock threshold, checked again in updateSpoofView: level 29 shows
        // the locked view, level 30 triggers a count request.
        int pgt = UserUtils.getUserLevel();
        if (pgt >= 30) {
            updateSpoofView();
        } else {
            spoofClickBt.setVisibility(View.GONE);
            spoofPrivilegeBt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the spoof row, no visibility is set here; the layout's defaults stand until
     * updateForceKissView runs in show().
     */
    private void initForceKissItem(View kissView) {
        ImageView icon = kissView.findViewById(R.id.privilege_item_icon);
        icon.setImageResource(R.drawable.icon_privilege_force_kiss);

        TextView title = kissView.findViewById(R.id.privilege_item_title);
        title.setText("强吻主播");

        TextView hint = kissView.findViewById(R.id.privilege_item_hint);
        hint.setText("使用后，主播的直播将被静音");

        TextView bt_text = kissView.findViewById(R.id.privilege_item_bt_text);
        bt_text.setText("纵横三界解锁");

        kissClickBt = kissView.findViewById(R.id.privilege_item_click_bt);
        kissPrivilegeBt = kissView.findViewById(R.id.privilege_item_privilege_bt);
    }

    /**
     * Visibility is likewise left to the layout until updateRecommendView runs in show().
     */
    private void initRecommendItem(View recommendView) {
        ImageView icon = recommendView.findViewById(R.id.privilege_item_icon);
        icon.setImageResource(R.drawable.icon_privilege_recommend);

        TextView title = recommendView.findViewById(R.id.privilege_item_title);
        title.setText("推荐主播");

        TextView hint = recommendView.findViewById(R.id.privilege_item_hint);
        hint.setText("使用后，该主播将登上首页贵宾推荐区");

        TextView bt_text = recommendView.findViewById(R.id.privilege_item_bt_text);
        bt_text.setText("王爷解锁");

        recommendClickBt = recommendView.findViewById(R.id.privilege_item_click_bt);
        recommendPrivilegeBt = recommendView.findViewById(R.id.privilege_item_privilege_bt);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Atc024b001) {
            dismiss();
        }
    }

    /**
     * Each show re-queries all three counts, so a count used while the dialog was closed is
     * reflected on reopen; the share row is never refreshed because its state does not change.
     */
    @Override
    public void show() {
        super.show();
        mHeadlineView.setPaused(false);
        // The headline refresh is delayed 300 ms after the dialog appears.
        mHeadlineView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeadlineView.refresh();
            }
        }, 300);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE);

        updateRecommendView();
        updateForceKissView();
        updateSpoofView();
    }

    /**
     * Unlike the other rows, the request is made at any level; the level only decides between the
     * used-up and locked states when the count is 0 or below.
     */
    private void updateRecommendView() {
        PrivilegeUtils.fetchRecommendCount(new PrivilegeUtils.ResultCallback() {
            @Override
            public void callback(final BaseResult result) {
                // Any other result type leaves the row exactly as it was.
                if (result instanceof RecommendStatusResult) {
                    final RecommendStatusResult recommendStatusResult = ((RecommendStatusResult) result);
                    final int count = recommendStatusResult.getRecommendCont();
                    // For example a count of 3 shows an enabled button reading "可推荐 3 次" on the
                    // full color_7C55F9 background.
                    if (count > 0) {
                        recommendPrivilegeBt.setVisibility(View.GONE);
                        recommendClickBt.setVisibility(View.VISIBLE);
                        recommendClickBt.setEnabled(true);
                        recommendClickBt.setText("可推荐 " + count + " 次");
                        recommendClickBt.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_7C55F9));
                        recommendClickBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc024b002");
                                dismiss();
                                // The dialog closes and the fetched result itself is posted so
                                // another observer can show the recommend flow.
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR, recommendStatusResult);
                            }
                        });
                        return;
                    }

                    // Level 25 separates used-up from locked: count 0 at level 25 gives a disabled
                    // button on the faded color, while count 0 at level 24 shows the privilege
                    // view instead.
                    int pgt = UserUtils.getUserLevel();
                    if (pgt >= 25) {
                        recommendPrivilegeBt.setVisibility(View.GONE);
                        recommendClickBt.setVisibility(View.VISIBLE);
                        recommendClickBt.setEnabled(false);
                        recommendClickBt.setText("今日已用完");
                        recommendClickBt.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_7C55F9_20));
                        return;
                    }

                    recommendPrivilegeBt.setVisibility(View.VISIBLE);
                    recommendClickBt.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateForceKissView() {
        // Below level 31 the row is locked without any network request.
        if (UserUtils.getUserLevel() < 31) {
            kissClickBt.setVisibility(View.GONE);
            kissPrivilegeBt.setVisibility(View.VISIBLE);
            return;
        }

        PrivilegeUtils.fetchForceKissCount(new PrivilegeUtils.ResultCallback() {
            @Override
            public void callback(BaseResult result) {
                if (result instanceof ForceKissCountResult) {
                    int count = ((ForceKissCountResult) result).getCount();
                    kissPrivilegeBt.setVisibility(View.GONE);
                    kissClickBt.setVisibility(View.VISIBLE);
                    // A count of 0 falls through to a disabled button; a listener attached by an
                    // earlier positive count stays set, but a disabled view receives no clicks.
                    if (count > 0) {
                        kissClickBt.setEnabled(true);
                        kissClickBt.setText("可强吻 " + count + " 次");
                        kissClickBt.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_7C55F9));
                        kissClickBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc024b003");
                                // The dialog stays open; the callback in doForceKissRoom
                                // re-fetches the count so the button text updates in place.
                                doForceKissRoom();
                            }
                        });
                        return;
                    }

                    kissClickBt.setEnabled(false);
                    kissClickBt.setText("今日已用完");
                    kissClickBt.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_7C55F9_20));
                }
            }
        });
    }

    /**
     * After the force-kiss request completes, PrivilegeUtils calls update(), which reruns the
     * level check and count fetch.
     */
    private void doForceKissRoom() {
        PrivilegeUtils.showForceKissDialog(mContext, new PrivilegeUtils.PrivilegeRequestCallback() {
            @Override
            public void update() {
                updateForceKissView();
            }
        });
    }

    private void updateSpoofView() {
        // Same pattern as force kiss with a threshold of 30: level 29 is locked, level 30 fetches.
        if (UserUtils.getUserLevel() < 30) {
            spoofClickBt.setVisibility(View.GONE);
            spoofPrivilegeBt.setVisibility(View.VISIBLE);
            return;
        }

        PrivilegeUtils.fetchSpoofCount(new PrivilegeUtils.ResultCallback() {
            @Override
            public void callback(BaseResult result) {
                if (result instanceof SpoofCountResult) {
                    int count = ((SpoofCountResult) result).getCount();
                    spoofPrivilegeBt.setVisibility(View.GONE);
                    spoofClickBt.setVisibility(View.VISIBLE);
                    if (count > 0) {
                        spoofClickBt.setEnabled(true);
                        spoofClickBt.setText("可吞噬 " + count + " 次");
                        spoofClickBt.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_7C55F9));
                        spoofClickBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc024b004");
                                doSpoofRoom();
                            }
                        });
                        return;
                    }

                    spoofClickBt.setEnabled(false);
                    spoofClickBt.setText("今日已用完");
                    spoofClickBt.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_7C55F9_20));
                }
            }
        });
    }

    /**
     * Mirrors doForceKissRoom: the swallow dialog's update() re-fetches the spoof count while this
     * dialog remains shown.
     */
    private void doSpoofRoom() {
        PrivilegeUtils.showSwallowDialog(mContext, new PrivilegeUtils.PrivilegeRequestCallback() {
            @Override
            public void update() {
                updateSpoofView();
            }
        });
    }

    /**
     * Reverses show(): pauses the headline and ends clean-screen mode; it also removes the
     * LOGIN_FINISHED registration, which is made only in the constructor.
     */
    public void destroy() {
        mHeadlineView.setPaused(true);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);

        CommandCenter.getInstance().unregister(this);
    }

    /**
     * Every dismissal, whether from the close control, share or recommend, goes through destroy().
     */
    @Override
    public void dismiss() {
        super.dismiss();
        destroy();
    }

    /**
     * Delivered through the LOGIN_FINISHED registration; rerunning the initializers looks up the
     * same views again, reassigns the button fields and attaches a fresh share listener.
     */
    public void onLoginFinish(final CommonResult commonResult) {
        // Rows are rebuilt only when login succeeds and UserUtils.isLoggedIn() holds. The recommend and
        // force-kiss counts are not re-queried here and wait for the next show.
        if (commonResult.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            initRecommendItem(findViewById(R.id.privilege_item_recommend));
            initForceKissItem(findViewById(R.id.privilege_item_forceKiss));
            initSpoofItem(findViewById(R.id.privilege_item_spoof));
            initShareItem(findViewById(R.id.privilege_item_share));
        }
    }
}
