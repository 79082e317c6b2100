/*
 * Shows the screen for a live room whose host has stopped broadcasting: the host's message,
 * nickname and avatar, a blurred backdrop made from the host picture, a follow button and a list
 * of recommended rooms. onCreateView inflates the layout, wires the click handlers, registers for
 * two notification keys and fills the first values; onResume refreshes host info and
 * recommendations and adjusts the bottom margin. Following sends an ADD_FAV_STAR command whose
 * outcome comes back through the handlers bound in onLoadCommandMap. Observers added in
 * onCreateView are removed in onDestroyView.
 */
package com.welnotix.android.fragment.live.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FastBlur;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.welnotix.android.widget.search.SearchRecommendView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.Map;

@Instrumented
public class MobileCloseVideoStateFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver {

    /**
     * mView is the whole inflated layout, while mRootView is the inner root_view whose bottom
     * margin is moved for the keyboard and navigation bar; its parent must be a FrameLayout for
     * the layout-param casts below.
     */
    private View mRootView;
    private View mView;
    private TextView mContinueEnterRoom;
    private TextView mAddFavStar;
    private ImageView mBackGroundImageView;
    private SearchRecommendView mSearchRecommentView;
    private TextView mMessage;
    private TextView mNickName;
    private RoundImageView mHeadView;

    /**
     * A logged-in user gets a progress dialog and an asynchronous follow command; the dialog is
     * closed by onAddFavStarSuccess or onAddFavStarFail. A logged-out user sees the login selector
     * instead, and no command is sent.
     */
    private void addFavStar() {
        if (UserUtils.isLoggedIn()) {
            PromptUtils.showProgressDialog(getContext(), R.string.committing);
            CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, getContext(), LiveCommonData.getOwnerId(), LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarLevel(), LiveCommonData.getFollowersCount(), LiveCommonData.isLive(), new Finance()));
            MobclickAgent.onEvent(getContext(), "手机直播间_关注主播");
        } else {
            LoginUtils.showLoginSelector(getContext(), DialogString.getFocusPrompt());
        }
    }

    private void setBackGroundBlur() {
        // Loads nothing once the host activity is gone or finishing, so no image request is
        // started for a screen that is going away.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String url = LiveCommonData.getStarPicUrl();
            if (!StringUtils.isEmpty(url)) {
                // The picture is decoded at a small 40 dp square before blurring, which keeps the
                // blur input small; the heavy blur hides the low resolution.
                GlideApp.with(getContext()).asBitmap().load(url).override(DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A recycled bitmap can no longer be read, so it is not passed to the
                        // blur.
                        if (!resource.isRecycled()) {
                            setBackGroundBlur(resource);
                        }
                    }
                });
            } else {
                mBackGroundImageView.setImageResource(R.drawable.mobile_live_loading_bg);
            }
        }
    }

    public void initView() {
        // The follow button is hidden when the host is already in the followed list.
        if(FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())){
            mAddFavStar.setVisibility(View.GONE);
        }else{
            mAddFavStar.setVisibility(View.VISIBLE);
        }
        String liveDuration = LiveCommonData.getLiveDuration();
        if (liveDuration != null) {
            // Every "/" is stripped from the duration text before display; a null duration hides
            // the proceeds_space1 view instead of filling the text.
            liveDuration = liveDuration.replace("/", "");
            TextView durationTv = (TextView) mView.findViewById(R.id.id_live_duration_tv);
            durationTv.setText(liveDuration);
        } else {
            mView.findViewById(R.id.proceeds_space1).setVisibility(View.GONE);
        }
    }

    /**
     * Closes the dialog opened in addFavStar and shows a toast; the follow button stays visible so
     * the user can try again.
     */
    public void onAddFavStarFail(Long star) {
        PromptUtils.dismissProgressDialog();
        PromptUtils.showToast("关注失败");
    }

    public void onAddFavStarSuccess(Long star) {
        PromptUtils.dismissProgressDialog();
        // Hiding the button matches what initView does for a host who is already followed.
        mAddFavStar.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, MobileCloseVideoStateFragment.class);
        // Continue finishes the host activity only when it is a BroadCastRoomActivity, and in
        // every case posts tab index 0 under ISSUE_SWITCH_MAIN_TAB.
        if (v == mContinueEnterRoom) {
            if (getActivity() instanceof BroadCastRoomActivity) {
                getActivity().finish();
            }
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SWITCH_MAIN_TAB,
                    new Integer(0));
        } else if (v.getId() == R.id.back_btn_left) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A079b005");
            // Posts false under ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW so that observers of that
            // key are told this closed-state view should not be shown.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, false);
        } else if (v == mAddFavStar) {
            addFavStar();
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (!(inflater instanceof LayoutInflater)) {
            // The layout is inflated without attaching it to the container, because the fragment
            // framework adds the returned view itself.
            mView = inflater.inflate(R.layout.mobile_close_video_state_layout, null,false);
        } else {
            mView = XMLParseInstrumentation.inflate(inflater, R.layout.mobile_close_video_state_layout, null, false);
        }
        mSearchRecommentView = (SearchRecommendView) mView.findViewById(R.id.id_recomm_view);
        mRootView = mView.findViewById(R.id.root_view);
        mBackGroundImageView = (ImageView) mView.findViewById(R.id.prompt_background);
        mContinueEnterRoom = (TextView) mView.findViewById(R.id.A079b004);
        mContinueEnterRoom.setOnClickListener(this);
        mAddFavStar = (TextView) mView.findViewById(R.id.A079b001);
        mAddFavStar.setOnClickListener(this);
        mView.findViewById(R.id.back_btn_left).setOnClickListener(this);
        mMessage = (TextView) mView.findViewById(R.id.star_leave_message);
        mNickName = (TextView) mView.findViewById(R.id.star_nick_name);
        mHeadView = (RoundImageView) mView.findViewById(R.id.id_star_head);
        // These registrations are undone in onDestroyView; views must be looked up first because
        // the callbacks write to them.
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN, this);
        initView();
        setBackGroundBlur();
        return mView;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS)) {
            // Fills the host fields only while the nickname or message is still empty, so values
            // already set by updateInfo are not reloaded.
            if ("".equals(mNickName.getText()) || "".equals(mMessage.getText())) {
                // Expects the room-star result, its data and its room to be loaded already, since
                // each getter in the chain is dereferenced.
                String message = LiveCommonData.getRoomStarResult().getData().getRoom().getMessage();
                mMessage.setText(message);
                mNickName.setText(LiveCommonData.getStarNickName());
                String imgurl = LiveCommonData.getStarPicUrl();
                ImageUtils.loadImage(mHeadView, imgurl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            }
        } else if (key.equals(IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN)) {
            // The value must be an Integer holding the keyboard height in pixels; it becomes the
            // bottom margin, lifting the content above the keyboard.
            int keyboardHeight = (int) value;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
            lp.setMargins(0, 0, 0, keyboardHeight);
            mRootView.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters this fragment from the notifier so that no callback reaches views that no
        // longer exist.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Binds command results to handler methods by name, so each name must match a public
        // method here; a missing one raises NoSuchMethodException.
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .add(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Host info is reloaded on every resume, and recommendations are requested again with an
        // empty first parameter and 2.
        updateInfo();
        mSearchRecommentView.setRequestParams("", 2);
        mSearchRecommentView.loadRecommendRooms();
        // Posts STOP_LIVE_SCROLL_ACTION with no value each time this screen comes to the front.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.STOP_LIVE_SCROLL_ACTION);
        //如果有凸泡顶起时，设置margin 为导航高度
        if (getContext() != null && KeyboardHeightProvider.hasNavigationBar(getContext(), ((Activity) getContext()).getWindow())) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
            // Looks up the platform dimension named navigation_bar_height at runtime and uses its
            // pixel size as the bottom margin.
            int bottomMargin=getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
            lp.setMargins(0, 0, 0, bottomMargin);
            mRootView.setLayoutParams(lp);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does the same fill as the REQUEST_LIVE_STAR_INFO_SUCCESS branch of onDataChanged, but
     * without the empty-field check, and needs the same loaded room-star result.
     */
    public void updateInfo() {
        String message = LiveCommonData.getRoomStarResult().getData().getRoom().getMessage();
        mMessage.setText(message);
        mNickName.setText(LiveCommonData.getStarNickName());
        String imgurl = LiveCommonData.getStarPicUrl();
        ImageUtils.loadImage(mHeadView, imgurl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
    }

    private void setBackGroundBlur(Bitmap bitmap) {
        try {
            // Blurs with radius 8 and shows the result as the background.
            mBackGroundImageView.setImageBitmap(FastBlur.blur(bitmap, 8, false));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Cache.clearMemoryCache();
            System.gc();
            mBackGroundImageView.setImageResource(R.drawable.mobile_live_loading_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has an empty body; it has to exist because onLoadCommandMap binds DEL_FAV_STAR_SUCCESS to it
     * by name.
     */
    public void onDelFavStarSuccess(Long result) {
    }
}
