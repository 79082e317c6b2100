/*
 * Drives the seat grid of a KTV audio room. It keeps a list of seat records ordered by seat number
 * and draws each seat as locked, empty or occupied. Taps on a seat are routed to an OnMicOperation
 * listener. The list comes from setSeatInfoMap or setSeatList, and each bind stores its holder
 * back on the seat record. That stored holder is what the view getters and showEmojiEffect use to
 * reach a seat's GIF, speaking-ripple and SVGA views from a one-based seat number, without going
 * through the RecyclerView.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.AudioRippleView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.dialog.AudioRoomFaceMsgDialog;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import pl.droidsonroids.gif.GifImageView;

@Instrumented
public class KtvRoomUserListAdapter extends BaseRecyclerViewAdapter {
    /**
     * These status strings are compared with getStatus() in bindSeat and in the click handler. A
     * seat with any other status keeps the reset look, and taps on it do nothing.
     */
    public static final String NONE_STATUS = "NONE";
    public static final String OCCUPIED_STATUS = "OCCUPIED";
    public static final String LOCK_STATUS = "LOCK";
    /**
     * Ordered by seat number, so with numbers running from 1 without gaps, seat n sits at index n
     * - 1. It may be null until a list is set or the item count is requested.
     */
    private List<Message.AudioRoomSeatInfo> seatList;
    /**
     * Listener handed to every holder at bind time. It stays null until setMicOperation receives a
     * non-null value.
     */
    private OnMicOperation micOperation;
    private Context context;

    public KtvRoomUserListAdapter(Context context) {
        this.context = context;
    }

    //获取动图控件
    public GifImageView getFaceMsgGifImage(int position) {
        // Converts the one-based seat number to a list index. The result comes from the holder
        // last bound to this seat, so it is null before the seat's first bind. A number outside
        // the list makes get() throw.
        Message.AudioRoomSeatInfo audioRoomSeatInfo = seatList.get(position - 1);
        if (audioRoomSeatInfo != null) {
            AudioRoomUserViewHolder audioRoomUserViewHolder = (AudioRoomUserViewHolder) audioRoomSeatInfo.getViewHoldTarget();
            if (audioRoomUserViewHolder != null) {
                return audioRoomUserViewHolder.getFaceMsgGifImage();
            }
        }
        return null;
    }

    //获取用户头像说话波纹控件
    public View getUserPicSpeakingView(int position) {
        // Same seat-to-holder lookup as getFaceMsgGifImage, but it returns the ripple view drawn
        // around the avatar.
        Message.AudioRoomSeatInfo audioRoomSeatInfo = seatList.get(position - 1);
        if (audioRoomSeatInfo != null) {
            AudioRoomUserViewHolder audioRoomUserViewHolder = (AudioRoomUserViewHolder) audioRoomSeatInfo.getViewHoldTarget();
            if (audioRoomUserViewHolder != null) {
                return audioRoomUserViewHolder.getUserPicSpeaking();
            }
        }
        return null;
    }

    //获取SVGA播放控件
    public SVGAImageView getSvgaPlayView(int position) {
        // Same lookup again. showEmojiEffect calls this after null-checking only the GIF view,
        // which works because both views come from the same bound holder.
        Message.AudioRoomSeatInfo audioRoomSeatInfo = seatList.get(position - 1);
        if (audioRoomSeatInfo != null) {
            AudioRoomUserViewHolder audioRoomUserViewHolder = (AudioRoomUserViewHolder) audioRoomSeatInfo.getViewHoldTarget();
            if (audioRoomUserViewHolder != null) {
                return audioRoomUserViewHolder.getSvgaPlayView();
            }
        }
        return null;
    }

    /**
     * Takes the caller's list as it is. It does none of the renumbering, sorting or LiveCommonData
     * update that setSeatInfoMap performs.
     */
    public void setSeatList(List<Message.AudioRoomSeatInfo> seatList) {
        this.seatList = seatList;
    }

    /**
     * Rebuilds the list from a map keyed by seat number. For example, {3: a, 1: b, 2: c} becomes
     * [b, c, a], with seatNo 1, 2 and 3 written into those records. Null values are dropped, and a
     * null map leaves the list null.
     */
    public void setSeatInfoMap(Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap) {
        if (seatInfoMap != null) {
            List<Message.AudioRoomSeatInfo> infoList = new ArrayList<>();
            Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatInfoMap.entrySet();
            if (entries != null) {
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> entry : entries) {
                    Integer key = entry.getKey();
                    Message.AudioRoomSeatInfo info = entry.getValue();
                    if (info != null) {
                        // The map key overwrites any seat number already in the record, so the key
                        // decides the seat's position.
                        info.setSeatNo(key);
                        if (info.getUser() != null) {
                            // Every rebuild resets the seated user's emoji name to empty.
                            info.getUser().setEmojiName("");
                        }
                        infoList.add(info);
                    }
                }
                seatList = infoList;
                // Ascending seat order is what lets seatNo - 1 serve as the list index in the
                // emoji and view lookups.
                Collections.sort(seatList, new Comparator<Message.AudioRoomSeatInfo>() {
                    @Override
                    public int compare(Message.AudioRoomSeatInfo o1, Message.AudioRoomSeatInfo o2) {
                        return o1.getSeatNo() - o2.getSeatNo();
                    }
                });
            }
        } else {
            seatList = null;
        }
        // Both branches publish the result to LiveCommonData, including null when the map was
        // null.
        LiveCommonData.setSeatInfos(seatList);
    }

    //显示动图控件
    public void showEmojiEffect(final int seatNo, String emojiName, int emojiType) {
        // A seat number below 1 does nothing. The list must already be set, because it is read
        // directly here without a null check.
        int index = seatNo - 1;
        if (index >= 0) {
            // The emoji type and name are stored on the seated user before any view work, so they
            // are kept even when no view can show them.
            if (seatList.get(index).getUser() != null) {
                seatList.get(index).getUser().setEmojiStatusIndex(emojiType);
                seatList.get(index).getUser().setEmojiName(emojiName);
            }
            // These three names play an SVGA asset, and every other name is looked up in the else
            // branch as a GIF resource. animMap holds different value types: a String asset prefix
            // is read here and an Integer resource ID below.
            if ("猜拳".equals(emojiName) || "摇骰子".equals(emojiName) || "爆灯".equals(emojiName)) {
                String emoji = (String) AudioRoomFaceMsgDialog.animMap.get(emojiName);
                if (StringUtils.isEmpty(emoji)) {
                    return;
                }
                // The asset name joins the map value and the emoji type. For example, prefix "x"
                // with type 2 gives "x_2.svga".
                String svgPath = String.format("%s_%d.svga", emoji, emojiType);
                LogUtils.debug("zhangsan", "svgPath=" + svgPath);
                // Decoding finishes later in a callback, so the views are looked up again in
                // onComplete instead of being captured now.
                SVGAParser.Companion.shareParser().decodeFromAssets(svgPath, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                        // If no holder has been bound for this seat, there is nothing to draw on
                        // and the decoded animation is dropped.
                        if (getFaceMsgGifImage(seatNo) == null) {
                            return;
                        }
                        // The GIF is hidden so that only one emoji view shows on the seat at a
                        // time.
                        getFaceMsgGifImage(seatNo).setVisibility(View.GONE);
                        getSvgaPlayView(seatNo).setVisibility(View.VISIBLE);
                        SVGADrawable drawable = new SVGADrawable(videoItem);

                        getSvgaPlayView(seatNo).setImageDrawable(drawable);
                        // The animation plays once. The callbacks below are empty, so nothing here
                        // hides the SVGA view when the run ends; the next bind or a GIF emoji on
                        // this seat hides it.
                        getSvgaPlayView(seatNo).setLoops(1);
                        getSvgaPlayView(seatNo).startAnimation();
                        getSvgaPlayView(seatNo).setCallback(new SVGACallback() {
                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onRepeat() {

                            }

                            @Override
                            public void onStep(int frameIndex, double percentage) {

                            }

                            @Override
                            public void onPause() {

                            }
                        });

                    }

                    @Override
                    public void onError() {

                    }

                });


            } else {
                // An empty name shows nothing. An unknown name, or a seat with no bound holder,
                // returns before any view is changed.
                if (!StringUtils.isEmpty(emojiName)) {
                    Integer resId = (Integer) AudioRoomFaceMsgDialog.animMap.get(emojiName);
                    if (resId == null || getFaceMsgGifImage(seatNo) == null) {
                        return;
                    }


                    getFaceMsgGifImage(seatNo).setVisibility(View.VISIBLE);
                    getSvgaPlayView(seatNo).setVisibility(View.GONE);
                    getFaceMsgGifImage(seatNo).setImageResource(resId);

                    // The view's tag holds the hide task from an earlier emoji. Removing it first
                    // gives a new emoji the full 2400 ms instead of letting the old timer cut it
                    // short.
                    getFaceMsgGifImage(seatNo).removeCallbacks((Runnable) getFaceMsgGifImage(seatNo).getTag());
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Looked up again when the timer fires, because the seat's holder may
                            // have been rebound in the meantime.
                            GifImageView gifImageView = getFaceMsgGifImage(seatNo);
                            if (gifImageView != null) {
                                gifImageView.setVisibility(View.GONE);
                            }
                        }
                    };
                    // Saved in the tag so the next emoji on this view can cancel this task.
                    getFaceMsgGifImage(seatNo).setTag(r);
                    getFaceMsgGifImage(seatNo).postDelayed(r, 2400);
                }
            }

        }
    }


    /**
     * Null is ignored, so this method cannot clear a listener once one is set.
     */
    public void setMicOperation(OnMicOperation micOperation) {
        if (micOperation != null) {
            this.micOperation = micOperation;
        }
    }

    @Override
    public int getAdapterItemCount() {
        // Creates an empty list when none is set, so the count is 0 and later reads find a list
        // instead of null.
        if (seatList == null) {
            seatList = new ArrayList<>();
        }
        return seatList.size();
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // Binds the record at this list index and records the holder on it. That back-reference is
        // the only way the emoji and ripple lookups reach a seat's views.
        Message.AudioRoomSeatInfo seatInfo = seatList.get(position);
        AudioRoomUserViewHolder audioRoomUserListViewHolder = (AudioRoomUserViewHolder) holder;
        audioRoomUserListViewHolder.bindSeat(seatInfo);
        audioRoomUserListViewHolder.setMicOperation(micOperation);
        seatInfo.setmViewHoldTarget(holder);
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        // Inflates a new seat item without attaching it; the RecyclerView attaches it later.
        final View itemView = XMLParseInstrumentation.inflate(LayoutInflater.from(parent.getContext()), R.layout.ktv_room_user_list_item, parent, false);
        return new AudioRoomUserViewHolder(itemView);
    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    /**
     * Callbacks for taps on a seat. An occupied seat passes its whole record, while an empty seat
     * passes only its seat number.
     */
    public interface OnMicOperation {
        void onOccupiedSeatClick(Message.AudioRoomSeatInfo audioRoomSeatInfo);

        void onSeatLockToggle(int seatNo);

        void onEmptySeatClick(int seatNo);
    }

    /**
     * Holds one seat's views. ButterKnife.bind fills the annotated fields in the constructor, so
     * all of them are non-null once construction succeeds.
     */
    public static class AudioRoomUserViewHolder extends UltimateRecyclerviewViewHolder {
        @BindView(R.id.user_pic_speaking)
        AudioRippleView mUserPicSpeaking;
        @BindView(R.id.user_pic)
        RoundImageView mUserPic;
        @BindView(R.id.no_seat)
        TextView mNoSeat;
        @BindView(R.id.mic_icon)
        ImageView mMicIcon;
        @BindView(R.id.mute)
        ImageView mMute;
        @BindView(R.id.lock_seat)
        ImageView mLockSeat;
        @BindView(R.id.user_nick_name)
        TextView mUserNickName;
        @BindView(R.id.id_vc)
        TextView mIdVc;
        @BindView(R.id.audio_chat_state_layout)
        RoundRelativeLayout mAudioChatStateLayout;
        @BindView(R.id.user_info_layout)
        LinearLayout mUserInfoLayout;
        @BindView(R.id.facemsg)
        GifImageView mFaceMsgGifImage;
        @BindView(R.id.svga_view)
        SVGAImageView mSVGAPlayView;


        View itemView;
        /**
         * Set at each bind and read when the seat is tapped, not when the click listener is
         * created.
         */
        private OnMicOperation micOperation;

        public AudioRoomUserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Fails if any bound ID is missing from the item layout.
            ButterKnife.bind(this, itemView);
        }

        public RoundImageView getUserPic() {
            return mUserPic;
        }

        public AudioRippleView getUserPicSpeaking() {
            return mUserPicSpeaking;
        }

        public View getItemView() {
            return itemView;
        }


        /**
         * Empty seat: the placeholder text shows, and the avatar and name area keep their space
         * but are hidden.
         */
        public void showEmptySeat() {
            mAudioChatStateLayout.setVisibility(View.VISIBLE);
            mNoSeat.setVisibility(View.VISIBLE);
            mMicIcon.setVisibility(View.GONE);
            mMute.setVisibility(View.GONE);
            mLockSeat.setVisibility(View.GONE);
            mUserPic.setVisibility(View.INVISIBLE);
            mUserInfoLayout.setVisibility(View.INVISIBLE);
        }

        /**
         * Returns a reused holder to a neutral state before bindSeat applies the seat's status:
         * default frame colours, with only the state frame and the ID text visible. Without it, a
         * recycled item could keep the lock icon, emoji or avatar of the seat it showed before.
         */
        public void resetSeatState() {
            mAudioChatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_white_20));
            mAudioChatStateLayout.getDelegate().setStrokeColor(getResources().getColor(R.color.color_ff000000_20));
            mAudioChatStateLayout.setVisibility(View.VISIBLE);
            mNoSeat.setVisibility(View.GONE);
            mMicIcon.setVisibility(View.GONE);
            mMute.setVisibility(View.GONE);
            mLockSeat.setVisibility(View.GONE);
            mUserPic.setVisibility(View.INVISIBLE);
            mUserInfoLayout.setVisibility(View.INVISIBLE);
            mIdVc.setVisibility(View.VISIBLE);
            mFaceMsgGifImage.setVisibility(View.GONE);
            mSVGAPlayView.setVisibility(View.GONE);
        }

        /**
         * Locked seat: a darker frame, the lock icon and a fixed label in the name slot. The ID
         * text and avatar stay hidden.
         */
        public void showLockedSeat() {
            mLockSeat.setVisibility(View.VISIBLE);
            mAudioChatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_000000_50));
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mUserNickName.setText("麦位已锁");
            mUserNickName.setVisibility(View.VISIBLE);
            mNoSeat.setVisibility(View.INVISIBLE);
            mUserPic.setVisibility(View.INVISIBLE);
            mIdVc.setVisibility(View.INVISIBLE);
        }

        /**
         * Unlike setMicIconVisible, passing false here hides the view.
         */
        public void setMuteVisible(boolean visible) {
            if (visible) {
                mMute.setVisibility(View.VISIBLE);
            } else {
                mMute.setVisibility(View.GONE);
            }
        }

        /**
         * Only true acts, by darkening the frame and showing the icon. False changes nothing and
         * relies on resetSeatState having hidden the icon already.
         */
        public void setMicIconVisible(boolean visible) {
            if (visible) {
                mAudioChatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_000000_30));
                mMicIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A null user leaves the seat in its reset state. The mic icon follows isMute(), and the
         * mute view follows isOwn_mute().
         */
        public void bindUser(Message.AudioManyChat.AudioUser audioUser) {
            if (audioUser != null) {
                mAudioChatStateLayout.getDelegate().setStrokeColor(getResources().getColor(com.faceunity.R.color.transparent));
                setMicIconVisible(audioUser.isMute());
                setMuteVisible(audioUser.isOwn_mute());

                getUserNickName().setText(audioUser.getNick_name());
                getIdVc().setText(audioUser.getVc() + "");
                getUserPic().setVisibility(View.VISIBLE);
                mUserInfoLayout.setVisibility(View.VISIBLE);

                // The avatar is loaded into a 56 dp square, with a default drawable shown in its
                // place.
                ImageUtils.loadImage(getUserPic(), audioUser.getPic_url(), DisplayUtils.dpToPx(56), DisplayUtils.dpToPx(56), R.drawable.default_user_bg);
                // A sex value of 1 picks one accent colour for both the speaking ripple and the
                // avatar border. Any other value picks the other colour.
                if (audioUser.getSex() == 1) {
                    mUserPicSpeaking.setColor(Color.parseColor("#64AFFF"));
                    mUserPic.setBorderColor(ColorStateList.valueOf(Color.parseColor("#64AFFF")));
                } else {
                    mUserPicSpeaking.setColor(Color.parseColor("#FF84EB"));
                    mUserPic.setBorderColor(ColorStateList.valueOf(Color.parseColor("#FF84EB")));
                }
            }
        }

        public void bindSeat(Message.AudioRoomSeatInfo seatInfo) {

            // Resetting first means each status branch only has to set what differs from the
            // neutral state.
            resetSeatState();

            // The status is compared with getStatus().equals, so it must be non-null.
            if (seatInfo.getStatus().equals(LOCK_STATUS)) {
                showLockedSeat();
            } else if (seatInfo.getStatus().equals(NONE_STATUS)) {
                showEmptySeat();
            } else if (seatInfo.getStatus().equals(OCCUPIED_STATUS)) {
                bindUser(seatInfo.getUser());
            }
            // The record is stored in the tag and read back on click, so a tap always acts on the
            // record from this holder's latest bind.
            mAudioChatStateLayout.setTag(seatInfo);
            mAudioChatStateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, KtvRoomUserListAdapter.class);
                    Message.AudioRoomSeatInfo audioRoomSeatInfo = (Message.AudioRoomSeatInfo) v.getTag();
                    // The branch uses the status at tap time. Occupied seats go to the listener
                    // with the full record, and locked seats show a toast with no callback. Empty
                    // seats send their seat number. With no listener set, taps on free or occupied
                    // seats do nothing.
                    if (audioRoomSeatInfo.getStatus().equals(OCCUPIED_STATUS)) {
                        if (micOperation != null) {
                            micOperation.onOccupiedSeatClick(audioRoomSeatInfo);
                        }
                    } else if (audioRoomSeatInfo.getStatus().equals(LOCK_STATUS)) {
                        PromptUtils.showToast("座位已上锁");
                    } else if (audioRoomSeatInfo.getStatus().equals(NONE_STATUS)) {
                        if (micOperation != null) {
                            micOperation.onEmptySeatClick(audioRoomSeatInfo.getSeatNo());
                        }
                    }
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }


        /**
         * These setters replace the bound view references, and every other method then acts on
         * whichever view was set last.
         */
        public void setIdVc(TextView mIdVc) {
            this.mIdVc = mIdVc;
        }

        public void setMicIcon(ImageView mMicIcon) {
            this.mMicIcon = mMicIcon;
        }

        /**
         * As in the adapter, null is ignored, so a holder keeps the last non-null listener it was
         * given.
         */
        public void setMicOperation(OnMicOperation micOperation) {
            if (micOperation != null) {
                this.micOperation = micOperation;
            }
        }

        public void setMute(ImageView mMute) {
            this.mMute = mMute;
        }

        public void setNoSeat(TextView mNoSeat) {
            this.mNoSeat = mNoSeat;
        }

        public void setUserNickName(TextView mUserNickName) {
            this.mUserNickName = mUserNickName;
        }


        public void setUserPic(RoundImageView mUserPic) {
            this.mUserPic = mUserPic;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public GifImageView getFaceMsgGifImage() {
            return mFaceMsgGifImage;
        }

        public TextView getIdVc() {
            return mIdVc;
        }

        public ImageView getMicIcon() {
            return mMicIcon;
        }

        public ImageView getMute() {
            return mMute;
        }

        public TextView getNoSeat() {
            return mNoSeat;
        }

        public SVGAImageView getSvgaPlayView() {
            return mSVGAPlayView;
        }

        public TextView getUserNickName() {
            return mUserNickName;
        }
    }
}
