/*
 * Shows a bottom-anchored profile card for a user picked in a live room, with follow, chat,
 * friend, gift, report, admin, mute and kick actions. showOperatePanel(Object) turns a chat
 * message, audience entry, room-entry message, star info or guard into a ChatUserInfo and passes
 * it to showOperatePanel(ChatUserInfo). That method checks the request, picks the star layout or
 * the ordinary-user layout, and starts the archive and guard requests. It then builds the badge
 * row with setUserType and shows the dialog. When the archive arrives, its callback fills in the
 * avatar, id, ranks, level bars, counts, sex, constellation, join time and location. onClick reads
 * currentUser, which the panel sets, and follow results return through callback methods registered
 * only while the window is attached.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MobileExtraData;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.Broker;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.KickOutUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ShutUpUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.dialog.AdminDialog;
import com.welnotix.android.widget.dialog.KickDialog;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.dialog.ShutUpDialog;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 点击用户头像弹出菜单(聊天)
 */
@Instrumented
public final class MobileChatUserPopMenu extends BaseDialog implements View.OnClickListener {

	private static final String TAG = "MobileChatUserPopMenu";

	@BindView(R.id.mobile_card_user_name)
	TextView mUserName;
	@BindView(R.id.mobile_card_user_type)
	TextView mUserType;

	@BindView(R.id.chat_user_id)
	TextView mUserID;

	@BindView(R.id.user_head_portrait)
	RoundImageView mUserPicView;

	@BindView(R.id.years)
	RoundTextView mYears;

	@BindView(R.id.location_address)
	RoundTextView mLocationAddress;

	@BindView(R.id.id_star_signs)
	RoundTextView mConstellations;

	@BindView(R.id.star_add_time)
	RoundTextView mStarAddTime;

	@BindView(R.id.id_star_ranks)
	TextView mStarRanks;

	@BindView(R.id.id_wealth_ranks)
	TextView mWealthRanks;

	@BindView(R.id.id_star_level_icon1)
	TextView mStarLevelIcon1;

	@BindView(R.id.id_star_level_icon2)
	TextView mStarLevelIcon2;

	@BindView(R.id.star_progress_txt)
	TextView mStarProgressText;

	@BindView(R.id.id_wealth_level_icon1)
	TextView mWealthLevelIcon1;

	@BindView(R.id.id_wealth_level_icon2)
	TextView mWealthLevelIcon2;

	@BindView(R.id.wealth_progress_txt)
	TextView mWealthProgressText;

	@BindView(R.id.id_star_level_progressbar)
	ProgressBar mStarLevelProgressBar;

	@BindView(R.id.id_wealth_level_progressbar)
	ProgressBar mWealthLevelProgressBar;

	@BindView(R.id.star_line1)
	View mStarLine1;
	@BindView(R.id.star_line2)
	View mStarLine2;

	@BindView(R.id.function_layout1)
	LinearLayout mFunctionLayout1;
	@BindView(R.id.function_layout1_line)
	View mFunctionLayout1Line;

	@BindView(R.id.star_layout)
	LinearLayout mStarLayout;
	/**
	 * Tapping it opens the zone page of the shown user; showOperatePanel(Object) hides it for
	 * audio-room audience entries.
	 */
	@BindView(R.id.Atc021b002)
	TextView mSkipQzone;
	/**
	 * On click this row either opens a private conversation or sends an add-friend command,
	 * depending on isFriend.
	 */
	@BindView(R.id.Atc021b010)
	LinearLayout mAddFriend;
	@BindView(R.id.Atc021b004)
	LinearLayout mPrivateChat;
	/**
	 * updateMenuState restyles this button in place: wrap-content text for friends, a fixed-width
	 * icon for everyone else.
	 */
	@BindView(R.id.id_send_message_menu_txt)
	Button mSendMsgMenuTxt;
	@BindView(R.id.Atc021b003)
	LinearLayout mSndGiftBtn;
	/**
	 * Its current text is the follow state: onClick compares it with the add_favorite string to
	 * choose between follow and unfollow.
	 */
	@BindView(R.id.Atc021b001)
	RoundTextView mFollowStarBtn;

	/**
	 * Clickability of the kick and mute rows is decided by updateKickAndShutUpState, and their
	 * text colour shows the result.
	 */
	@BindView(R.id.Atc021b007)
	LinearLayout mKickOut;
	@BindView(R.id.Atc021b006)
	LinearLayout mShutUp;
	@BindView(R.id.kick_out_txt)
	TextView mKickOutTxt;
	@BindView(R.id.shut_up_txt)
	TextView mShutUpTxt;
	@BindView(R.id.Atc021b009)
	LinearLayout mAccuseLayout;
	@BindView(R.id.accuse)
	TextView mAccuse;
	@BindView(R.id.follow_count)
	TextView mFollowCount;
	@BindView(R.id.guarder_count)
	TextView mGuarderCount;
	@BindView(R.id.love_fans_count)
	TextView mLoveFansCount;
	/**
	 * Enabled only when the viewer's audience type is 4; its label switches between adding and
	 * removing an admin.
	 */
	@BindView(R.id.Atc021b008)
	LinearLayout mAdminLayout;
	@BindView(R.id.admin)
	TextView mAdminTextView;

	/**
	 * Set by showOperatePanel(ChatUserInfo) only after all its early checks pass; every click
	 * handler dereferences it.
	 */
	private ChatUserInfo currentUser;

	/**
	 * Cached by updateMenuState for the add-friend click, so it reflects friendship at the time
	 * the card was opened.
	 */
	private boolean isFriend;

	/**
	 * Audience type of the shown user, from AudienceUtils.getAudienceType; onClick treats the
	 * value 2 as "remove admin" instead of "add admin".
	 */
	private int userRole;

	/**
	 * Context passed to the constructor, used for strings, dialogs and the progress dialog.
	 */
	private Context mContext;

	private boolean isStarUser;

	private static final int ICON_SIZE_SMALL = 6;
	/**
	 * Converted to pixels in setUserType and used as the height of the role icons; the other icons
	 * use 12 dp.
	 */
	private static final int ICON_SIZE_LARGE = 20;
	private static final int AVATAR_SIZE = 24;

	/**
	 * 构造函数
	 */
	public MobileChatUserPopMenu(Context context) {
		// Full-width, content-height window pinned to the bottom with a transparent style. bind
		// must follow super, which inflates the layout, and must come before the listeners below,
		// since the fields are null until then.
		super(context, R.layout.mobile_chat_user_menu, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.DialogTransparentStyle);
		mContext = context;
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		ButterKnife.bind(this);

		// setOnClickListener also makes each view clickable, so updateKickAndShutUpState and the
		// admin and accuse logic must run after this to disable rows again.
		mPrivateChat.setOnClickListener(this);
		mAddFriend.setOnClickListener(this);
		mSndGiftBtn.setOnClickListener(this);
		mFollowStarBtn.setOnClickListener(this);
		mAccuseLayout.setOnClickListener(this);
		mAdminLayout.setOnClickListener(this);
		mKickOut.setOnClickListener(this);
		mShutUp.setOnClickListener(this);
		mSkipQzone.setOnClickListener(this);
	}

	/**
	 * Opens ConversationActivity for currentUser; reached only from the add-friend row when
	 * isFriend is already true.
	 */
	private void openPrivateChat() {
		Intent privateChatIntent = new Intent(getContext(), ConversationActivity.class);
		privateChatIntent.putExtra("from_user_name", currentUser.getName());
		privateChatIntent.putExtra("from_user_id", currentUser.getId());
		privateChatIntent.putExtra("from_user_pic_url", currentUser.getUserPic());
		getContext().startActivity(privateChatIntent);
	}

	/**
	 * Requires currentUser to be set; the star check compares ids with the room's star, not the
	 * user's role field.
	 */
	private void openUserZone() {
		/**
		 * 主播进入主播主页，其他用户进入用户主页
		 */

		Intent zoneIntent = null;
		if (currentUser.getId() == LiveCommonData.getStarId()) {
			zoneIntent = new Intent(getContext(), StarZoneActivity.class);
			zoneIntent.putExtra("is_view_star_zone", true);
		} else {
			zoneIntent = new Intent(getContext(), UserZoneActivity.class);
		}

		// These extras are shared by both destinations; only the star page also gets
		// is_view_star_zone.
		zoneIntent.putExtra("from_user_id", currentUser.getId());
		zoneIntent.putExtra("from_user_name", currentUser.getName());
		zoneIntent.putExtra("from_user_pic_url", currentUser.getUserPic());
		zoneIntent.putExtra("is_hide_live_door", true);
		getContext().startActivity(zoneIntent);
	}

	/**
	 * Runs asynchronously after the dialog is already showing, so the fields filled here appear a
	 * moment after the card opens; on failure the fields keep whatever showOperatePanel put in
	 * them.
	 */
	private void loadUserArchive(long userId) {
		UserSystemAPI.getUserArchive(userId).execute(new RequestCallback<UserArchiveResult>() {

			@Override
			public void onRequestFailure(UserArchiveResult result) {
				PromptUtils.showToast("信息加载失败！");
			}

			@Override
			public void onRequestSuccess(UserArchiveResult result) {
				UserArchiveResult.Data mUserArchiveResultData = result.getData();
				if (mUserArchiveResultData!=null){
					if (mUserArchiveResultData.getCuteNum() > 0
							&& mUserArchiveResultData.getCuteNum() < mUserArchiveResultData.getId()){
					}
					// The avatar is decoded at the measured view size, with the default background
					// while loading or on error.
					ImageUtils.loadImage(mUserPicView, mUserArchiveResultData.getPicUrl(), AppUtils.getViewWidth(mUserPicView),
							AppUtils.getViewHeight(mUserPicView), R.drawable.default_user_bg);
					// The id text is written only here, which is why dismiss clears it: otherwise
					// a reopened card would show the previous user's id until this callback runs.
					mUserID.setText(mContext.getString(R.string.meme_id)+" : "+mUserArchiveResultData.getId());
					isStarUser = mUserArchiveResultData.getType() == UserRole.STAR.getValue() ? true : false;
					// A fresh ChatUserInfo is filled only for rendering; currentUser keeps the
					// data the panel was opened with, so click handlers are unaffected by the
					// archive.
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.setId(mUserArchiveResultData.getId());
					chatUserInfo.setName(mUserArchiveResultData.getNickName());
					chatUserInfo.setVipType(mUserArchiveResultData.getVipType());
					chatUserInfo.setType(mUserArchiveResultData.getType());
					// Wealth level and star level are both derived from the same Finance object
					// through different LevelUtils functions.
					chatUserInfo.setLevel(LevelUtils.getLevelInfo(mUserArchiveResultData.getFinance()).getLevel());
					chatUserInfo.setUserPic(mUserArchiveResultData.getPicUrl());
					chatUserInfo.setCuteNum(mUserArchiveResultData.getCuteNum());
					chatUserInfo.setMVip(mUserArchiveResultData.getMVip());
					chatUserInfo.setMedalList(mUserArchiveResultData.getMedalList());
					chatUserInfo.setStarLevle(LevelUtils.getStarLevelInfo(mUserArchiveResultData.getFinance()).getLevel());
					chatUserInfo.setBeanCountTotal(mUserArchiveResultData.getFinance().getBeanCountTotal());
					chatUserInfo.setLocation(mUserArchiveResultData.getLocation());
					chatUserInfo.setmConstellation(mUserArchiveResultData.getConstellation());
					chatUserInfo.setmFinance(mUserArchiveResultData.getFinance());
					chatUserInfo.setmRank(mUserArchiveResultData.getmRank());
					chatUserInfo.setmBeanRank(mUserArchiveResultData.getBeanRank());
					chatUserInfo.setmSex(result.getData().getSex());

					// This second setUserType call replaces the badge row built in
					// showOperatePanel, now using the archive's own type value and medal list.
					setUserType(chatUserInfo);
					updateLevel(chatUserInfo);

					// Kick and mute are re-evaluated with archive data, but only if the room's
					// audience list is still cached.
					AudienceListResult audienceListResult = LiveCommonData.getAudienceResult();
					if(audienceListResult != null){
						updateKickAndShutUpState(chatUserInfo, audienceListResult);
					}

					int textColor = getContext().getResources().getColor(R.color.black_color);
					// A star's card counts followers, anyone else's counts the users they follow.
					if (mUserArchiveResultData.getType() == UserRole.STAR.getValue() ){
						String followCountText = "" + mUserArchiveResultData.getFollowers();
						mFollowCount.setText(followCountText);
					}else{
						String followCountText = "" + mUserArchiveResultData.getFollowings();
						mFollowCount.setText(followCountText);
					}
					mYears.setText(" 20岁");

					Drawable left;
					// Any value other than 0 selects the female icon.
					if (chatUserInfo.getmSex()==0){
						//0 为男
						left = getContext().getResources().getDrawable(R.drawable.male_icon);
					}else {
						left = getContext().getResources().getDrawable(R.drawable.female_icon);
					}
					// setCompoundDrawables draws nothing unless the drawable has bounds, so bounds
					// are set to its intrinsic minimum size first.
					left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
					mYears.setCompoundDrawables(left,null,null,null);

					String[] sConstellationArr = getContext().getResources().getStringArray(R.array.array_constellation);
					int intConstellation = chatUserInfo.getmConstellation();
					// An index outside the string array falls back to entry 0 instead of throwing;
					// for example -1 or a value equal to the array length both show the first
					// entry.
					if(intConstellation < 0 || intConstellation >= sConstellationArr.length) {
						intConstellation = 0;
					}
					mConstellations.setText(sConstellationArr[intConstellation]);
					// The join time comes from the room's star data, not from the archive of the
					// shown user. The substrings take characters 0-3, 5-6 and 8-9, so the text
					// must be at least ten characters in a year-month-day layout.
					String foundTime = LiveCommonData.getRoomStarResult().getData().getRoom().getFound_time();
					if(foundTime != null) {
						String year = foundTime.substring(0,4);
						String month = foundTime.substring(5,7);
						String day = foundTime.substring(8,10);
						String timeStr = year+ "-" + month + "-" + day;
						mStarAddTime.setVisibility(View.VISIBLE);
						mStarAddTime.setText(timeStr+" 加入");
					}else {
						mStarAddTime.setVisibility(View.GONE);
					}
					String resultStr;

					String location = chatUserInfo.getLocation();
					// Missing location becomes the unknown marker, which is hidden further down.
					if(StringUtils.isEmpty(location)){
						location = "未知";
					}
					//省-市(或省)-区(或市或区) 或者 "北京-北京"
					String[] address = location.split("-");
					// With three or more parts, municipalities keep parts 1 and 2 and provinces
					// keep parts 0 and 1: "北京-北京-朝阳" gives "北京 朝阳", "广东-深圳-南山" gives "广东 深圳".
					if(address.length > 2){
						if(location.startsWith("北京") || location.startsWith("上海") || location.startsWith("天津") || location.startsWith("重庆")){
							//直辖市 选择市和区
							resultStr = address[1]+" "+address[2];
						}else {
							//非直辖市 选择前两级
							resultStr = address[0]+" "+address[1];
						}
					}else {
						// With two parts or fewer the dashes just become spaces, so "北京-北京" shows
						// "北京 北京" and a single word stays unchanged.
						resultStr = location.replace("-", " ");
					}
					//不让显示未知两个字
					if(resultStr.equals("未知")){
						// Only the exact unknown marker is hidden; any real place name makes the
						// tag visible again after an earlier hide.
						mLocationAddress.setVisibility(View.GONE);
					}else {
						mLocationAddress.setVisibility(View.VISIBLE);
						mLocationAddress.setText(resultStr);
					}
				}

			}
		});
	}

	@Override
	public void dismiss() {
		// The id is cleared before closing because only the archive callback writes it.
		// ISSUE_SHOW_BOTTOM_BUTTON undoes the ISSUE_HIDE_BOTTOM_BUTTON sent after a successful
		// show().
		mUserID.setText("");
		DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON);
		super.dismiss();
	}

	/**
	 * Invoked through the command mapping registered in onAttachedToWindow. Changing the text to
	 * already_followed makes the next click on the button go to the unfollow path.
	 */
	public void onAddFavStarSuccess(Long starId) {
		mFollowStarBtn.setText(R.string.already_followed);
		mFollowStarBtn.getDelegate().setStrokeWidth(1);
		mFollowStarBtn.getDelegate().setStrokeColor(getContext().getResources().getColor(R.color.color_7C55F9));
		mFollowStarBtn.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		mFollowStarBtn.setTextColor(getContext().getResources().getColor(R.color.color_7C55F9));
		// Marks the matching room in the cached favourite list with live type 2, stopping at the
		// first room id equal to starId; an empty or missing cache is left alone.
		FavStarListResult cacheFavStarListResult = Cache.getFavStarList();
		if (cacheFavStarListResult != null && cacheFavStarListResult.getData() != null
				&& cacheFavStarListResult.getData().getStarInfoList() != null) {
			for (FavStar.StarInfo info : cacheFavStarListResult.getData().getStarInfoList()) {
				if (starId.longValue() == info.getRoom().getId()) {
					info.getRoom().setLiveType(2);
					break;
				}
			}
		}
		// Closes the progress dialog opened by the follow click in onClick.
		PromptUtils.dismissProgressDialog();
	}

	/**
	 * Only closes the progress dialog; the button keeps its add_favorite text, so the next click
	 * tries to follow again.
	 */
	public void onAddFavStarFail(Long starId) {
		PromptUtils.dismissProgressDialog();
	}

	/**
	 * Restores the filled "follow" style; the unfollow path in onClick opens no progress dialog,
	 * so none is closed here.
	 */
	public void onDelFavStarSuccess(Long starId) {
		mFollowStarBtn.setText(R.string.add_favorite);
		mFollowStarBtn.getDelegate().setStrokeWidth(0);
		mFollowStarBtn.setBackgroundColor(getContext().getResources().getColor(R.color.color_7C55F9));
		mFollowStarBtn.setTextColor(getContext().getResources().getColor(R.color.white));
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Every exit from this method must call onClickEventEnd and trackViewOnClick after this
		// enter call, which is why each early return repeats both. Analytics in each branch are
		// sent only when the viewer is not the room's star, and JSON errors are caught so they
		// cannot stop the action.
		MethodInfo.onClickEventEnter(v, MobileChatUserPopMenu.class);
		if (v == mSkipQzone) {
			openUserZone();

			try{
				if(UserUtils.getUserId() != LiveCommonData.getStarId()){
					// The event type tells whether the opened zone belongs to the room's star or
					// to another user.
					if(currentUser.getId() == LiveCommonData.getStarId()){

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_ZONE.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
					}else{

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ZONE.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
					}
				}

			}catch (Exception e){

				e.printStackTrace();
			}
		}
		/**
		 * 处理关注点击的请求
		 */
		else if (v == mFollowStarBtn) {
			// The follow state is read from the button label rather than from a field, so any code
			// that changes the label also changes what a click does.
			if (mFollowStarBtn.getText().toString().equals(getContext().getString(R.string.add_favorite))) {
				PromptUtils.showProgressDialog(mContext, R.string.committing);
				// The follow command always targets the room's star from LiveCommonData, not
				// currentUser; the button is only visible on a star-type card.
				CommandCenter
						.getInstance()
						.execute(new Command(CommandID.ADD_FAV_STAR, getContext(), LiveCommonData.getStarId(),
								LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(),
								LiveCommonData.getStarLevel(), LiveCommonData.getStarBeanCount(), LiveCommonData.isLive(), new Finance()));
				MobclickAgent.onEvent(mContext, "手机直播间_关注主播");

				try{
					if(UserUtils.getUserId() != LiveCommonData.getStarId()){
						if(currentUser.getId() == LiveCommonData.getStarId()){

							JSONObject jsonObject = new JSONObject();

							jsonObject.put("client_type","Android");

							jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_FAV.getValue());

							SensorsUtils.track2("moblie_live_room_data_card", jsonObject);

						}
					}

				}catch (Exception e){

					e.printStackTrace();
				}

			} else {
				// Unfollowing goes through a confirmation dialog for the room's star.
				RemoveFavoriteRoomDialog.show(getContext(), LiveCommonData.getStarNickName(), LiveCommonData.getStarId());
			}
			MethodInfo.onClickEventEnd();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			// Returns without dismiss, so the card stays open and the restyling done by the follow
			// callbacks stays visible.
			return;
		}
		//加好友
		else if (v == mAddFriend) {
			if (isFriend) {
				openPrivateChat();
			} else {
				// Sends a friend request command for the shown user; the card is dismissed at the
				// end of onClick.
				CommandCenter.getInstance().execute(new Command(CommandID.ADD_FRIEND, currentUser.getId(), ""));
			}

			try{
				if(UserUtils.getUserId() != LiveCommonData.getStarId()){
					if(currentUser.getId() == LiveCommonData.getStarId()){

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_ADD_FRIEND.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
					}else{

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ADD_FRIEND.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);

					}
				}

			}catch (Exception e){

				e.printStackTrace();
			}

		}
		else if (v == mPrivateChat) {
			// Checks run in order: no user, not logged in, then the viewer picking themselves;
			// each ends the click without dismissing the card.
			if (currentUser == null) {
				MethodInfo.onClickEventEnd();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			if (!UserUtils.isLoggedIn()) {
				PromptUtils.showToast(R.string.please_login);
				MethodInfo.onClickEventEnd();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			if (currentUser.getId() == UserUtils.getUserId()) {
				PromptUtils.showToast(R.string.cant_chat_with_self);
				MethodInfo.onClickEventEnd();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// The shown user is published under PUBLIC_MESSAGE; this class does nothing further
			// with it, and the card is dismissed below.
			DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PUBLIC_MESSAGE, currentUser);

			try{
				if(UserUtils.getUserId() != LiveCommonData.getStarId()){
					if(currentUser.getId() == LiveCommonData.getStarId()){

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_TO_TA.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
					}else{

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_T0_TA.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
					}
				}

			}catch (Exception e){

				e.printStackTrace();
			}

		} else if (v == mSndGiftBtn) {
			// 延迟一点时间再进入选择礼物界面
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The runnable runs after dismiss() below and reads currentUser at that
					// moment, so the gift target is the user the card last showed.
					To to = AudienceUtils.buildTo(currentUser, LiveCommonData.getRoomStarResult());
					DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, to);
				}
			}, 100);
		} else if (v == mAdminLayout) {
			// The admin dialog removes admin rights when userRole is 2 and adds them for any other
			// value.
			boolean isAddAdmin = true;
			long level = currentUser.getLevel();
			if (userRole == 2) {
				isAddAdmin = false;
			}
			// Unless the viewer is the anchor or privileged, a shown user below level 3 gets an
			// explanatory prompt instead of the admin dialog; for example level 2 prompts, level 3
			// opens AdminDialog.
			if (!LiveCommonData.isAnchor() && !LiveCommonData.isSelfPrivileged() && level < 3) {
				String confirmStr = mContext.getString(R.string.level_not_enough_to_add_admin);
				final StandardPromptDialog dialog = new StandardPromptDialog(getContext(), null);
				dialog.setBuyingPromptText(confirmStr);
				dialog.setSureButtonText(getContext().getString(R.string.just_know_about_text));
				dialog.show();
			} else {
				AdminDialog dialog = new AdminDialog(getContext(), currentUser.getId(), isAddAdmin);
				dialog.show();
			}

			try{
				// This event is not split by star or user target, unlike the other data-card
				// events.
				if(UserUtils.getUserId() != LiveCommonData.getStarId()){

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ADMIN.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
				}

			}catch (Exception e){

				e.printStackTrace();
			}

		} else if (v == mAccuseLayout) {
			// The report always concerns the room's star, by id and nickname from room data, not
			// the shown user; a logged-out viewer only gets a toast.
			if (UserUtils.isLoggedIn()) {
				Intent accuseIntent = new Intent(getContext(), AccuseActivity.class);
				accuseIntent.putExtra("star_id", LiveCommonData.getStarId());
				accuseIntent
						.putExtra("star_nick_name", LiveCommonData.getRoomStarResult().getData().getUser().getNickName());
				getContext().startActivity(accuseIntent);

				try{
					if(UserUtils.getUserId() != LiveCommonData.getStarId()){

						JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.StarZoneEntryType.ACCUSE_STAR.getValue());

						SensorsUtils.track2("star_zone_entry", jsonObject);
					}

				}catch (Exception e){

					e.printStackTrace();
				}

			} else {
				PromptUtils.showToast(R.string.please_login);
			}
		} else if (v == mShutUp) {

			// Muting the room's star is refused with a toast; anyone else gets ShutUpDialog with
			// their id and name.
			if (!LiveCommonData.isRoomStar(currentUser.getId())) {
				ShutUpDialog shutUpDialog = new ShutUpDialog(getContext(), currentUser.getId(),
						currentUser.getName(), true);
				shutUpDialog.show();
			} else {
				PromptUtils.showToast("不可以禁言房间内的主播");
			}

			try{
				if(UserUtils.getUserId() != LiveCommonData.getStarId()){

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("client_type","Android");

					jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_SHUT_UP.getValue());

					SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
				}

			}catch (Exception e){

				e.printStackTrace();
			}

		} else if (v == mKickOut) {

			// Same rule as muting: the room's star cannot be kicked, anyone else opens KickDialog.
			if (!LiveCommonData.isRoomStar(currentUser.getId())) {
				KickDialog kickDialog = new KickDialog(getContext(), currentUser.getId(), currentUser.getName(), true);
				kickDialog.show();
			} else {
				PromptUtils.showToast("不可以踢出房间内的主播");
			}

			try{
				if(UserUtils.getUserId() != LiveCommonData.getStarId()){

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("client_type","Android");

					jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_KICKED_OUT.getValue());

					SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
				}

			}catch (Exception e){

				e.printStackTrace();
			}

		}
		// Every branch except follow, and the early returns of private chat, ends here and closes
		// the card, including clicks on views not listed above.
		dismiss();
		MethodInfo.onClickEventEnd();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * 查看设备信息
	 *
	 * @param extraData
	 */
	private void showDeviceInfoDialog(String extraData) {
		String text;
		MobileExtraData data = JSONUtils.fromJson(extraData, MobileExtraData.class);
		if (data == null) {
			text = "数据解析异常:" + extraData;
		} else {
			text = String.format("平台:%s\n机型:%s\n系统版本:%s\n西瓜版本:%s\n渠道号:%s\n本手机渠道号:%s", data.getPlatform(),
					data.getModel(), data.getOs(), data.getAppVersion(), data.getChannel(), EnvironmentUtils.Config.getChannel());
		}

		StandardPromptDialog dlg = new StandardPromptDialog(mContext, null);
		dlg.setSingleButton(true);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setBuyingPromptText(text);
		dlg.setSureButtonText(mContext.getResources().getString(R.string.ok));
		dlg.show();
	}

	/**
	 * Starts from a template of placeholder words, each followed by two spaces, and works through
	 * them in order: a shown badge puts an image span over the word and keeps its two spaces as a
	 * gap, and a hidden one deletes the word and spaces. Each block re-finds its placeholder with
	 * indexOf because earlier deletions shift positions. Example: only level and VIP shown turns
	 * "star  level  type  badge  mip  vip  cuteNum  " into "level  vip  " and finally "level
	 * vip".
	 */
	private void setUserType(ChatUserInfo chatUserInfo) {
		SpannableStringBuilder typeSS = new SpannableStringBuilder("star  "
				+ "level  " + "type  " + "badge  " + "mip  " + "vip  " + "cuteNum  ");


		// Badge, level and membership icons use 12 dp height; role icons use the larger 20 dp.
		int DP12 = DisplayUtils.dpToPx(12);
		int DP20 = DisplayUtils.dpToPx(ICON_SIZE_LARGE);

		int index;
		int replace;

		//铭星标
		{
			// Math.max keeps the index at 0 if a placeholder is not found, so a range is still
			// valid.
			index = Math.max(0, typeSS.toString().indexOf("star  "));
			// Only the room's star gets a star-level span, sized from the star level with 12 dp
			// height.
			if(LiveCommonData.getStarId() == chatUserInfo.getId()){
				Object starIcon = LevelSpanUtils.INSTANCE.getStarLevelSpan(mContext,(int)chatUserInfo.getStarLevle(),DP12,10,false,"");
				if(starIcon != null){
					typeSS.setSpan(starIcon, index, index + "star  ".length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else{
				replace=index+"star  ".length();
				typeSS.replace(index,replace,"");
			}
		}

		//等级标
		{
			// The level block never removes its placeholder, so at least "level  " always remains.
			index = Math.max(0, typeSS.toString().indexOf("level  "));
			replace=index+"level  ".length();
			int level = (int) chatUserInfo.getLevel();
			typeSS.setSpan(LevelSpanUtils.createLevelSpan(mContext,level,mUserType,DP12,0),index,replace-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		//身份标
		{
			index = Math.max(0, typeSS.toString().indexOf("type  "));
			replace=index+"type  ".length();
			Bitmap typeIcon;

			//运营人员
			if(chatUserInfo.getType() == UserRole.OPERATER.getValue()){
				typeIcon=BitmapUtils.decodeScaledBitmap(mContext.getResources(), R.drawable.iconl_mobile_operations_personne_50, 0, DP20);
				typeSS.setSpan(new CenterVerticalImageSpan(mContext, typeIcon), index, replace-2,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				//公会
			}else if(chatUserInfo.getType() == UserRole.PROXY.getValue()){
				// Proxy users show the icon only when there is no broker or the broker grade is 1;
				// other grades drop the placeholder.
				if(chatUserInfo.getmBroker()==null || chatUserInfo.getmBroker().getGrade() == 1){
					typeIcon=BitmapUtils.decodeScaledBitmap(mContext.getResources(), R.drawable.icon_mobile_proxy_50, 0, DP20);
					typeSS.setSpan(new CenterVerticalImageSpan(mContext, typeIcon), index, replace-2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					typeSS.replace(index,replace,"");
				}
				//客服人员
			}else if(chatUserInfo.getType() ==  UserRole.CUSTOMER_SERVICE.getValue()){
				typeIcon=BitmapUtils.decodeScaledBitmap(mContext.getResources(), R.drawable.icon_mobile_service_50, 0, DP20);
				typeSS.setSpan(new CenterVerticalImageSpan(mContext, typeIcon), index, replace-2,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				typeSS.replace(index,replace,"");
			}
		}

		//成就标
		{
			index = Math.max(0, typeSS.toString().indexOf("badge  "));
			replace=index+"badge  ".length();

			SpannableStringBuilder badge = new SpannableStringBuilder();

			// Each medal id is looked up in the badge cache and needs an already cached bitmap;
			// ids missing from either are skipped without error.
			int[] medals = chatUserInfo.getMedalList();

			if (medals != null && medals.length > 0) {

				for (int i = 0; i < medals.length; i++) {
					UserBadgeResult.Data medalInfo = Cache.findBadgeById2(medals[i]);
					if (medalInfo != null) {
						Bitmap medalPic = ImageUtils.getCachedBitmap(mContext, medalInfo.getmPicUrl());
						if (medalPic != null) {
							String badgeKey;
							// Every medal except the last gets two extra spaces, so icons are
							// separated and the template's own two spaces follow the last one.
							if (i == medals.length - 1) {
								badgeKey = "badge  ";
							} else {
								badgeKey = "badge  " + "  ";
							}
							SpannableStringBuilder item = new SpannableStringBuilder(
									badgeKey);
							item.setSpan(
									new CenterVerticalImageSpan(mContext, BitmapUtils.scaleBitmap(medalPic, 0, DP12)),
									0, "badge  ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							badge.append(item);
						}
					}
				}

				if (badge.length() > 0) {
					// Replacing up to replace-2 swaps only the word "badge" and keeps the
					// template's trailing spaces; if no medal produced a bitmap, the whole
					// placeholder is removed.
					typeSS.replace(index, replace-2, badge);
				} else {
					typeSS.replace(index, replace, "");
				}

			} else {
				typeSS.replace(index, replace, "");
			}
		}

		//mip标
		{
			index = Math.max(0, typeSS.toString().indexOf("mip  "));
			replace=index+"mip  ".length();
			// A value of 0 hides the membership icon; any other value is mapped to an icon
			// resource by LevelUtils.getMVipIconRes.
			if (chatUserInfo.getMVip() == 0) {
				typeSS.replace(index, replace, "");
			} else{
				int mVipId = LevelUtils.getMVipIconRes(chatUserInfo.getMVip());
				Bitmap mVipIcon = BitmapUtils.decodeScaledBitmap(mContext.getResources(), mVipId, 0, DP12);
				typeSS.setSpan(new CenterVerticalImageSpan(mContext, mVipIcon),
						index, replace-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		//vip标
		{
			index = Math.max(0, typeSS.toString().indexOf("vip  "));
			replace=index+"vip  ".length();
			if(chatUserInfo.getVipType() ==  VipType.NONE){
				typeSS.replace(index,replace,"");
			}else{
				Bitmap vip = BitmapUtils.decodeScaledBitmap(mContext.getResources(),R.drawable.icon_mobile_vip_40,0,DP12);
				typeSS.setSpan(new CenterVerticalImageSpan(mContext, vip),
						index, replace-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		//靓号标
		boolean needShowCuteNum = chatUserInfo.getCuteNum() > 0
				&& chatUserInfo.getCuteNum() != chatUserInfo.getId();
		{
			index = Math.max(0, typeSS.toString().indexOf("cuteNum  "));
			replace=index+"cuteNum  ".length();
			if(needShowCuteNum){
				Bitmap cuteIcon = BitmapUtils.decodeScaledBitmap(mContext.getResources(),R.drawable.icon_mobile_cute_num,0,DP12);
				typeSS.setSpan(new CenterVerticalImageSpan(mContext, cuteIcon),
						index, replace-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				typeSS.replace(index,replace,"");
			}
		}

		// Drops the two spaces after the last kept badge; because the level placeholder is never
		// deleted, the text has at least seven characters here.
		typeSS.delete(typeSS.length()-2,typeSS.length());
		mUserType.setText(typeSS);


	}

	private void updateKickAndShutUpState(ChatUserInfo chatUserInfo,
										  AudienceListResult audienceListResult) {
		// A row is usable only when the utility allows the action and room management is not
		// disabled; setClickable(false) stops the click from reaching onClick, and grey text marks
		// it.
		if (KickOutUtils.canKickOut(chatUserInfo, audienceListResult) && !LiveCommonData.isManageDisabled()) {
			mKickOut.setClickable(true);
			mKickOutTxt.setTextColor(getContext().getResources().getColor(R.color.color_262626));
		} else {
			mKickOut.setClickable(false);
			mKickOutTxt.setTextColor(getContext().getResources().getColor(R.color.color_BBBBBB));
		}

		if (ShutUpUtils.canShutUp(chatUserInfo, audienceListResult) && !LiveCommonData.isManageDisabled()) {
			mShutUp.setClickable(true);
			mShutUpTxt.setTextColor(getContext().getResources().getColor(R.color.color_262626));
		} else {
			mShutUp.setClickable(false);
			mShutUpTxt.setTextColor(getContext().getResources().getColor(R.color.color_BBBBBB));
		}
	}

	/**
	 * Fills both rank labels and both level bars from the user's Finance, so it needs archive data
	 * with a Finance object.
	 */
	private void updateLevel(ChatUserInfo chatUserInfo) {
		Finance finance = chatUserInfo.getmFinance();

		// A null rank or "-1" shows the fallback rank string.
		if (chatUserInfo.getmRank() != null
				&& !chatUserInfo.getmRank().equals("-1")) {
			mWealthRanks.setText(chatUserInfo.getmRank());
		} else {
			mWealthRanks.setText(getContext().getResources().getString(R.string.user_info_rank_9999));
		}

		if (chatUserInfo.getmBeanRank() != null
				&& !chatUserInfo.getmBeanRank().equals("-1")) {
			mStarRanks.setText(chatUserInfo.getmBeanRank());
		} else {
			mStarRanks.setText(getContext().getResources().getString(R.string.user_info_rank_9999));
		}

		//更新铭星级别
		LevelUtils.LevelInfo starLevelInfo = LevelUtils.getStarLevelInfo(finance);
		// getProgress() is multiplied by 100 before being set; the bar's maximum comes from the
		// layout.
		mStarLevelProgressBar.setProgress(LevelUtils.getStarLevelInfo(finance).getProgress() * 100);
		LevelSpanUtils.INSTANCE.setLevelTextView(mContext,mStarLevelIcon1,(int) starLevelInfo.getLevel(),DisplayUtils.dpToPx(12),10,false,"");
		// The second icon shows the next level, so the pair reads current level, progress bar,
		// level plus one.
		LevelSpanUtils.INSTANCE.setLevelTextView(mContext,mStarLevelIcon2,(int) starLevelInfo.getLevel()+1,DisplayUtils.dpToPx(12),10,false,"");
		// The text is current experience over the experience needed for the next level, formatted
		// with fixed digits via Locale.CHINA.
		mStarProgressText.setText(String.format(Locale.CHINA, "%d/%d", starLevelInfo.getCurrentExp(), starLevelInfo.getNextLevelExp()));

		//更新财富级别
		LevelUtils.LevelInfo wealthLevelInfo = LevelUtils.getLevelInfo(chatUserInfo.getmFinance());
		mWealthLevelProgressBar.setProgress(LevelUtils.getLevelInfo(finance).getProgress() * 100);
		LevelSpanUtils.setLevelSpan(mContext,mWealthLevelIcon1,(int) wealthLevelInfo.getLevel(),DisplayUtils.dpToPx(12),10);
		LevelSpanUtils.setLevelSpan(mContext,mWealthLevelIcon2,(int) wealthLevelInfo.getLevel()+1,DisplayUtils.dpToPx(12),10);
		mWealthProgressText.setText(String.format(Locale.CHINA, "%d/%d", wealthLevelInfo.getCurrentExp(), wealthLevelInfo.getNextLevelExp()));
	}

	private void updateMenuState(long userId) {
		// Looks up friendship once per panel opening and stores it for the add-friend click.
		isFriend = UserUtils.isFriend(userId);
		if (isFriend) {
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSendMsgMenuTxt.getLayoutParams();
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				mSendMsgMenuTxt.setLayoutParams(params);
				mSendMsgMenuTxt.setText(R.string.send_message_menu_name);
				mSendMsgMenuTxt.setPadding(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
				mSendMsgMenuTxt.setBackgroundResource(R.drawable.add_friend_bg);
			}
		} else {
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSendMsgMenuTxt.getLayoutParams();
				// Non-friends get a fixed 33 dp square icon with no padding.
				params.width = DisplayUtils.dpToPx(33);
				mSendMsgMenuTxt.setLayoutParams(params);
				mSendMsgMenuTxt.setPadding(0, 0, 0, 0);
				mSendMsgMenuTxt.setBackgroundResource(R.drawable.add_friend_icon);
			}
		}
	}

	/**
	 * Converts each supported source into a ChatUserInfo with whatever fields it carries; any
	 * other object type is ignored and no card opens. The type set here is overwritten by the
	 * ChatUserInfo overload, so only id, name, level, picture and badge fields matter.
	 */
	public void showOperatePanel(Object object) {
		ChatUserInfo chatUserInfo = new ChatUserInfo();
		if (object instanceof Message.ReceiveModel) {
			Message.ReceiveModel message = (Message.ReceiveModel) object;
			From from = message.getFrom();
			chatUserInfo.setId(from.getId());
			chatUserInfo.setName(from.getNickName());
			chatUserInfo.setVipType(from.getVipType());
			chatUserInfo.setType(from.getType());
			chatUserInfo.setLevel(message.getLevel());
			chatUserInfo.setUserPic(from.getPic());
			chatUserInfo.setCuteNum(from.getCuteNum());
			chatUserInfo.setMVip(from.getMVip());
			// Chat messages carry only a broker grade, so a Broker is built from it for the proxy
			// badge check in setUserType.
			Broker broker = new Broker();
			broker.setGrade(((Message.ReceiveModel) object).getFrom().getBroker_grade());
			chatUserInfo.setBroker(broker);
			showOperatePanel(chatUserInfo);
		} else if (object instanceof Audience.User) {
			Audience.User user = (Audience.User) object;
			chatUserInfo.setId(user.getId());
			chatUserInfo.setName(user.getNickName());
			chatUserInfo.setVipType(user.getVipType());
			chatUserInfo.setType(user.getType());
			// Level is derived from the user's total coin spend rather than taken from a stored
			// level.
			chatUserInfo.setLevel((int) LevelUtils.getLevelInfo(user.getFinance().getCoinSpendTotal()).getLevel());
			chatUserInfo.setUserPic(user.getPicUrl());
			chatUserInfo.setCuteNum(user.getCuteNum());
			chatUserInfo.setMVip(user.getMVip());

			// Audio-room users have their zone link hidden; the panel never makes it visible
			// again.
			if (user.isAudioRoomUser()) {
				mSkipQzone.setVisibility(View.INVISIBLE);
			}

			chatUserInfo.setBroker(user.getBroker());
			showOperatePanel(chatUserInfo);
		} else if (object instanceof Message.EnterRoomModel) {
			Message.EnterRoomModel message = (Message.EnterRoomModel) object;
			Message.EnterRoomModel.Data data = message.getData();
			chatUserInfo.setId(data.getUserId());
			chatUserInfo.setName(data.getName());
			chatUserInfo.setVipType(data.getVipType());
			chatUserInfo.setType(data.getUserType());
			chatUserInfo.setLevel((int) LevelUtils.getLevelInfo(data.getSpend()).getLevel());
			chatUserInfo.setUserPic(data.getUserPic());
			chatUserInfo.setCuteNum(data.getCuteNum());
			chatUserInfo.setMVip(data.getMVip());
			showOperatePanel(chatUserInfo);
		} else if (object instanceof StarRoomInfo) {
			StarRoomInfo starRoomInfo = (StarRoomInfo) object;
			chatUserInfo.setId(starRoomInfo.getStarId());
			chatUserInfo.setName(starRoomInfo.getNickName());
			// A star entry has no VIP data, so VIP is set to NONE so that setUserType drops the
			// VIP icon.
			chatUserInfo.setType(UserRole.STAR.getValue());
			chatUserInfo.setLevel(starRoomInfo.getStarLevel());
			chatUserInfo.setUserPic(starRoomInfo.getPicUrl());
			chatUserInfo.setVipType(VipType.NONE);
			showOperatePanel(chatUserInfo);
		} else if (object instanceof Guard) {
			Guard guard = (Guard) object;
			chatUserInfo.setId(guard.getId());
			chatUserInfo.setName(guard.getNickName());
			chatUserInfo.setLevel((int) LevelUtils.getLevelInfo(guard.getFinance().getCoinSpendTotal()).getLevel());
			chatUserInfo.setUserPic(guard.getPic());
			showOperatePanel(chatUserInfo);
		}
	}

	/**
	 * 显示操作菜单
	 */
	public void showOperatePanel(ChatUserInfo chatUserInfo) {
		// An id of 0 ends the call silently, before any login or audience checks.
		if (chatUserInfo.getId() == 0l) {
			return;
		}
		UserInfoResult userInfoResult = UserUtils.getUserInfoResult();
		// Records whether the viewer actively guards the room's star; this is set even when a
		// later check stops the panel.
		chatUserInfo.setGuard(UserUtils.isGuardStarActive(LiveCommonData.getStarId()));

		// A logged-out viewer gets the login selector instead of the card.
		if (userInfoResult == null) {
			LoginUtils.showLoginSelector(mContext, DialogString.getPleaseLoginFirst());
			return;
		}

		AudienceListResult audienceListResult = LiveCommonData.getAudienceResult();
		// Role and permission checks need the room's audience list, so without it the viewer only
		// sees a toast.
		if (audienceListResult == null) {
			PromptUtils.showToast(R.string.get_admin_info);
			return;
		}

		// Viewers cannot open their own card, except the room's star.
		if (UserUtils.getUserId() != LiveCommonData.getStarId() && userInfoResult.getData().getId() == chatUserInfo.getId()) {
			PromptUtils.showToast(R.string.can_not_select_self);
			return;
		}
		// The caller's type is replaced: only the room's star counts as STAR, and everyone else
		// starts as NONE until the audience type is set below.
		if (chatUserInfo.getId() == LiveCommonData.getStarId()) {
			chatUserInfo.setType(UserRole.STAR.getValue());
		} else {
			chatUserInfo.setType(UserRole.NONE.getValue());
		}

		updateMenuState(chatUserInfo.getId());

		// currentUser is assigned only here, after all early returns, so a refused request keeps
		// the previous user.
		currentUser = chatUserInfo;
		mUserName.setText(chatUserInfo.getName());

		if (chatUserInfo.getType() == UserRole.STAR.getValue()) {
			// Button style follows the cached followed-star state of the room's star;
			// onAddFavStarSuccess and onDelFavStarSuccess keep it in step afterwards.
			if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
				mFollowStarBtn.setText(R.string.already_followed);
				mFollowStarBtn.getDelegate().setStrokeWidth(1);
				mFollowStarBtn.getDelegate().setStrokeColor(getContext().getResources().getColor(R.color.color_7C55F9));
				mFollowStarBtn.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				mFollowStarBtn.setTextColor(getContext().getResources().getColor(R.color.color_7C55F9));
			} else {
				mFollowStarBtn.setText(R.string.add_favorite);
				mFollowStarBtn.getDelegate().setStrokeWidth(0);
				mFollowStarBtn.setBackgroundColor(getContext().getResources().getColor(R.color.color_7C55F9));
				mFollowStarBtn.setTextColor(getContext().getResources().getColor(R.color.white));

			}
			mFollowStarBtn.setVisibility(View.VISIBLE);

			String text="0";
			try{
				// Any failure while reading the follower count leaves "0".
				text=""+LiveCommonData.getRoomStarResult().getData().getUser().getFollowersCount();
			}catch (Exception e){
			}
			mFollowCount.setText(text);
			mUserName.setText(chatUserInfo.getName());

			try{
				JSONObject jsonObject = new JSONObject();

						jsonObject.put("client_type","Android");

						jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_DATA_CARD_CHECK.getValue());

						SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
			}catch (Exception e){
				e.printStackTrace();
			}

			if (LiveCommonData.getRoomStarResult().getData() != null
					&& LiveCommonData.getRoomStarResult().getData().getmGroupInfo() != null) {
				String loveFansCountText = "" + LiveCommonData.getRoomStarResult().getData().getmGroupInfo().getMember_count();
				mLoveFansCount.setText(loveFansCountText);
			}

			if (LiveCommonData.getGuardList() != null && LiveCommonData.getGuardList().getData() != null) {
				// A first guard count comes from the cached list; requestGuardListData below
				// replaces it with current plus last-champion guards when the request succeeds.
				String guarderCountText = "" + LiveCommonData.getGuardList().getData().getCurrentGuardList().size();
				mGuarderCount.setText(guarderCountText);
			}

			// Star cards hide the first function row and centre the separators, while ordinary
			// cards do the reverse in the else branch.
			mFunctionLayout1.setVisibility(View.GONE);
			mFunctionLayout1Line.setVisibility(View.GONE);
			{
				LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams)mStarLine1.getLayoutParams();
				params0.gravity = Gravity.CENTER_VERTICAL;
				mStarLine1.setLayoutParams(params0);
			}
			{
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)mStarLine2.getLayoutParams();
				params1.gravity = Gravity.CENTER_VERTICAL;
				mStarLine2.setLayoutParams(params1);
			}
			mStarLayout.setVisibility(View.VISIBLE);

			requestGuardListData(chatUserInfo.getId());

			// Reporting is enabled on a star card, since the report always targets the room's
			// star.
			mAccuseLayout.setClickable(true);
			mAccuse.setTextColor(getContext().getResources().getColor(R.color.color_262626));
		} else {
			mFollowStarBtn.setVisibility(View.GONE);
			mFunctionLayout1.setVisibility(View.VISIBLE);
			mFunctionLayout1Line.setVisibility(View.VISIBLE);
			{
				LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams)mStarLine1.getLayoutParams();
				params0.gravity = Gravity.TOP;
				mStarLine1.setLayoutParams(params0);
			}
			{
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)mStarLine2.getLayoutParams();
				params1.gravity = Gravity.TOP;
				mStarLine2.setLayoutParams(params1);
			}
			mStarLayout.setVisibility(View.GONE);



			// Ordinary cards start with reporting disabled; only an audience type of 4 below
			// enables it again.
			updateKickAndShutUpState(chatUserInfo, audienceListResult);

			mAccuseLayout.setClickable(false);
			mAccuse.setTextColor(getContext().getResources().getColor(R.color.color_BBBBBB));

			// userRole0 is the viewer's audience type and userRole the shown user's; the same
			// utility computes both against the room's star.
			int userRole0 = AudienceUtils.getAudienceType(userInfoResult.getData().getId(),
					LiveCommonData.getStarId(), audienceListResult);
			userRole = AudienceUtils.getAudienceType(chatUserInfo.getId(), LiveCommonData.getStarId(), audienceListResult);

			chatUserInfo.setType(userRole);

			// 角色为4时使用主播头像
			if (userRole == 4) {
				chatUserInfo.setUserPic(LiveCommonData.getStarPicUrl());
				requestGuardListData(chatUserInfo.getId());

				mAccuseLayout.setClickable(true);
				mAccuse.setTextColor(getContext().getResources().getColor(R.color.color_262626));
			}



			boolean isOwner = false;
			if (userRole0 == 4) {
				isOwner = true;
			}

			// Admin management is usable only by a viewer whose audience type is 4.
			if (isOwner) {
				mAdminLayout.setClickable(true);
				mAdminTextView.setTextColor(getContext().getResources().getColor(R.color.color_262626));
			} else {
				mAdminLayout.setClickable(false);
				mAdminTextView.setTextColor(getContext().getResources().getColor(R.color.color_BBBBBB));
			}

			// The label offers removal only when such a viewer looks at a user of type 2, matching
			// the isAddAdmin choice in onClick.
			if (isOwner && userRole == 2) {
				mAdminTextView.setText("删除管理");
			} else {
				mAdminTextView.setText("设为管理");
			}

			try{
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("client_type","Android");

				jsonObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_DATA_CARD_CHECK.getValue());

				SensorsUtils.track2("moblie_live_room_data_card", jsonObject);
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		// Started before show(); the callback runs later and overwrites many fields of the card.
		loadUserArchive(chatUserInfo.getId());

		int userRoleNew = AudienceUtils.getAudienceType(userInfoResult.getData().getId(),
				LiveCommonData.getStarId(), audienceListResult);

		// Recomputed for both branches; on a star card this is the only place userRole gets its
		// value for the admin click.
		userRole = AudienceUtils.getAudienceType(chatUserInfo.getId(), LiveCommonData.getStarId(), audienceListResult);

		// setUserType then compares this audience type with the UserRole values to pick the role
		// icon.
		chatUserInfo.setType(userRole);

		setUserType(chatUserInfo);


		try {
			// A RuntimeException from show() is reported with its stack trace instead of crashing,
			// and in that case the bottom-button hide notice is not sent.
			show();
			DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
		} catch (RuntimeException e) {
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			MobclickAgent.reportError(getContext(), "弹出聊天窗口崩溃再次发生（InputChannel)>>\n" + writer.toString());
		}

		// Closes an open keyboard in the current activity so it does not cover the bottom card.
		if (InputMethodUtils.isSoftInputShown()) {
			InputMethodUtils.hideSoftInputForActivity(ActivityManager.getInstance().getCurrentActivity());
		}
	}

	/**
	 * Counts current guards plus last-champion guards; a failed request leaves the count as it
	 * was.
	 */
	private void requestGuardListData(long roomOwnerId) {
		PublicAPI.getRoomGuards(roomOwnerId).execute(new RequestCallback<GuardListResult>() {

			@Override
			public void onRequestSuccess(GuardListResult result) {
				// Skips the update if the view is gone or the result has no data.
				if (mGuarderCount != null && result.getData() != null) {
					String guarderCountText = ""
							+ (result.getData().getCurrentGuardList().size() + result.getData().getLastChampionList()
							.size());
					mGuarderCount.setText(guarderCountText);
				}
			}

			@Override
			public void onRequestFailure(GuardListResult result) {

			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Maps the three follow-result command ids to the public callback methods above by their
		// names; those names must stay in step with these strings.
		CommandMapBuilder.create(this).add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
				.add(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail")
				.add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess").register();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every registration for this object when the window goes away, so follow results
		// no longer reach a closed card.
		CommandCenter.getInstance().unregister(this);
	}

}
