/*
 * Feeds a ListView of followed stars from a list of FavStarInfo, inflating the row layout for new
 * rows and finding its views by id on every bind. setStarList replaces the list, turning null into
 * an empty list. setRoomList can supply room data, which a click passes to
 * LiveUtils.updateHotRoomList before entering the room. Neither setter notifies the list view, so
 * callers refresh it themselves. A click is dropped while LiveCommonData reports an interruption
 * or an active chat; otherwise it builds a StarRoomInfo, moves it to the extension room when the
 * star is in a multi room, and enters it. A long press on a star that isn't recommended asks for
 * login, opens the unfollow dialog, or runs ADD_FAV_STAR.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed stars on "my live" page, as ListView rows (the same row as the favourites list):
 * avatar, nickname, level, audience count while live or when they were last live, and the
 * recommended mark. A tap enters the star's room; a long press unfollows (with a confirmation)
 * or follows.
 */
public class MyFavListAdapter extends SimpleBaseAdapter {

    private final Context mContext;
    /**
     * Starts empty and is never set to null, so getCount and getItem need no null check.
     */
    private List<FavStarInfo> mStarList = new ArrayList<>();
    /** The same stars as room data, for keeping the hot room list's live states in step. */
    private List<RoomListResult.Data> mRoomList;

    public MyFavListAdapter(Context context) {
        mContext = context;
    }

    public void setStarList(List<FavStarInfo> starList) {
        // The caller's list is kept as the same reference.
        mStarList = starList == null ? new ArrayList<FavStarInfo>() : starList;
    }

    public void setRoomList(List<RoomListResult.Data> roomList) {
        mRoomList = roomList;
    }

    @Override
    public int getCount() {
        return mStarList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStarList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row proper list layout
            // params. The views are looked up again by id on every bind because there is no
            // holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_star_list_item, parent, false);
        }
        final FavStarInfo info = mStarList.get(position);
        ImageUtils.loadUrlAnimated((RoundImageView) convertView.findViewById(R.id.star_cover), info.getUserPicUrl(),
                DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(72), R.drawable.default_star_img);
        ((TextView) convertView.findViewById(R.id.star_name)).setText(info.getNickName());
        TextView timeView = (TextView) convertView.findViewById(R.id.star_timestamp);
        // A live star shows its formatted visitor count; an offline one shows the last-live text,
        // with live passed as false.
        if (info.isLive()) {
            timeView.setText(StringUtils.formatCount(info.getVisitorCount()));
        } else {
            timeView.setText(FollowedStarUtils.getLastLiveText(false, info.getTimestamp()));
        }
        ImageView recommendView = (ImageView) convertView.findViewById(R.id.recommend);
        recommendView.setVisibility(info.isRecommend() ? View.VISIBLE : View.GONE);
        // A null finance counts as a benefit total of 0 when working out the level.
        int level = (int) LevelUtils.getStarLevelInfo(info.getFinance() != null ? info.getFinance().getBenefitTotal() : 0L).getLevel();
        LevelSpanUtils.INSTANCE.setLevelDefault(mContext, (TextView) convertView.findViewById(R.id.img_user_level),
                level, DisplayUtils.dpToPx(15), 10);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While interrupted, the tap is still recorded as a click but does nothing else.
                if (LiveCommonData.isInterrupted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // While a chat is running, the tap only shows a toast.
                if (LiveCommonData.isChatEnabled()) {
                    PromptUtils.showToast("当前正在连麦，不能进行此操作");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The event id joins a fixed prefix with the position formatted by the "000"
                // pattern, and the room id is attached to the event.
                SensorsAutoTrackUtils.getInstance().trackEvent(v, "A088l" + StringUtils.formatNumber("000", position), info.getRoomId());
                // The room info is built from this star's fields. The level is worked out the same
                // way as the displayed one, and the zero and empty-string arguments fill positions
                // FavStarInfo has no value for.
                StarRoomInfo starRoomInfo = new StarRoomInfo(info.isLive(), info.getRoomId(), info.getStarId(),
                        info.getUserPicUrl(), info.getRoomPicUrl(), info.getNickName(), 0, 0, "",
                        info.getVisitorCount(),
                        (int) LevelUtils.getStarLevelInfo(info.getFinance() != null ? info.getFinance().getBenefitTotal() : 0L).getLevel(),
                        info.getFollowers(), info.getVtype(), info.getLiveType(), info.getFinance(), info.getExtension_type());
                // For a star in a multi room, both the room id and star id become the extension
                // room id, its extension type is used, and the room is treated as live whatever
                // the star's own flag says.
                if (ShowUtils.checkInMultiRoom(info)) {
                    long extensionRoomId = info.getExtension_room_id();
                    starRoomInfo.setExtensionType(info.getMulti_room_extension_type());
                    starRoomInfo.setmRoomId(extensionRoomId);
                    starRoomInfo.setmStarId(extensionRoomId);
                    starRoomInfo.setmIsLive(true);
                }
                // The hot list is updated with the star's own room id and live flag, not the
                // extension room's.
                if (mRoomList != null) {
                    LiveUtils.updateHotRoomList(info.isLive(), info.getRoomId(), mRoomList);
                }
                ShowUtils.enterRoom(mContext, starRoomInfo);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Recommended stars can't be followed or unfollowed here. Returning true consumes
                // the long press, so no click follows it.
                if (info.isRecommend()) {
                    return true;
                }
                if (!UserUtils.isLoggedIn()) {
                    AppUtils.showLogin(mContext);
                } else if (FollowedStarUtils.isFollowedStar(info.getStarId())) {
                    RemoveFavoriteRoomDialog.show(mContext, info.getNickName(), info.getStarId());
                } else {
                    CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, mContext, info.getStarId(),
                            info.getNickName(), info.getRoomPicUrl(), info.getUserPicUrl(), info.getVisitorCount(),
                            info.getFollowers(), info.isLive(), info.getFinance()));
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return convertView;
    }
}
