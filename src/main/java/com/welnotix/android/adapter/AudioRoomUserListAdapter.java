/*
 * Drives the seat grid of a voice room. A list of seat records, sorted by seat number, is shown
 * with one view holder per seat. Each holder styles itself from the seat's status (locked, empty
 * or occupied) and forwards clicks to an OnMicOperation listener. Binding stores the holder back
 * into its seat record, and that is how the face-message methods later find the GIF and SVGA views
 * of a seat. Those lookup methods take 1-based positions, so position p maps to seatList index p -
 * 1. Seat data must be supplied before playFaceMsg or the view getters are called.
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

/**
 * 语言房麦位列表适配器
 */
@Instrumented
public class AudioRoomUserListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Status strings compared with a seat's getStatus() in bindSeat and in the click handler. Any
     * other status keeps the reset look, and clicks on it do nothing.
     */
    public static final String STATUS_NONE = "NONE";
    public static final String STATUS_OCCUPIED = "OCCUPIED";
    public static final String STATUS_LOCK  = "LOCK";
    /**
     * Seats in ascending seat-number order when filled by setSeatMap. May be null until data is
     * set, or until getAdapterItemCount replaces null with an empty list.
     */
    private List<Message.AudioRoomSeatInfo> seatList;
    private Context context;
    /**
     * Listener handed to every holder at bind time. It stays null until setOnMicOperation gets a
     * non-null value.
     */
    private OnMicOperation onMicOperation;

    public AudioRoomUserListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns the face GIF view of the holder last bound to the seat at the 1-based position, or
     * null if that seat's record is null or was never bound. Position must be at least 1: position
     * 0 gives index -1, and seatList.get throws.
     */
    public GifImageView getFaceMsgImage(int position) {

        Message.AudioRoomSeatInfo audioRoomSeatInfo = seatList.get(position - 1);
        if (audioRoomSeatInfo != null) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) audioRoomSeatInfo.getViewHoldTarget();
            if (viewHolder != null) {
                return ((AudioRoomUserViewHolder) viewHolder).getFaceMsgGifImage();
            }
        }
        return null;
    }

    /**
     * Same lookup as getFaceMsgImage, but it returns the speaking ripple view and answers null for
     * position 0 instead of reading index -1.
     */
    public View getSpeakingView(int position) {
        if(position == 0){
            return null;
        }

        Message.AudioRoomSeatInfo audioRoomSeatInfo = seatList.get(position - 1);
        if (audioRoomSeatInfo != null) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) audioRoomSeatInfo.getViewHoldTarget();
            if (viewHolder != null) {
                return ((AudioRoomUserViewHolder) viewHolder).getUserPicSpeaking();
            }
        }
        return null;
    }


    /**
     * Same 1-based lookup for the SVGA player view. Position must be at least 1 here too.
     */
    public SVGAImageView getSvgaView(int position) {

        Message.AudioRoomSeatInfo audioRoomSeatInfo = seatList.get(position - 1);

        if (audioRoomSeatInfo != null) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) audioRoomSeatInfo.getViewHoldTarget();
            if (viewHolder != null) {
                return ((AudioRoomUserViewHolder) viewHolder).getSvgaPlayView();
            }
        }
        return null;
    }

    /**
     * Replaces the list exactly as given. Unlike setSeatMap, it does not sort, renumber or publish
     * the list to LiveCommonData.
     */
    public void setSeatList(List<Message.AudioRoomSeatInfo> seatlist) {
        this.seatList = seatlist;
    }

    /**
     * Turns a seat-number map into the sorted list the adapter reads. For keys 3, 1 and 2, each
     * record takes its key as its seat number and the list ends in order 1, 2, 3. Null values are
     * dropped, which shifts later seats down one index. The RecyclerView is not refreshed here.
     */
    public void setSeatMap(Map<Integer, Message.AudioRoomSeatInfo> seatMap) {
        if (seatMap != null) {
            List<Message.AudioRoomSeatInfo> seatInfoList = new ArrayList<>();
            Set<Map.Entry<Integer,Message.AudioRoomSeatInfo>> set = seatMap.entrySet();
            if (set != null) {
                for (Map.Entry<Integer,com.welnotix.android.cloudapi.data.Message.AudioRoomSeatInfo> entrys : set) {
                    // The seat number comes from the map key and overwrites whatever the record
                    // carried before.
                    int key = entrys.getKey();
                    com.welnotix.android.cloudapi.data.Message.AudioRoomSeatInfo seatInfo = entrys.getValue();
                    if (seatInfo != null) {
                        seatInfo.setSeatNo(key);
                        if( seatInfo.getUser() != null) {
                            // A fresh seat map clears any face name left on the seat's user by
                            // earlier playFaceMsg calls.
                            seatInfo.getUser().setEmojiName("");
                        }
                        seatInfoList.add(seatInfo);
                    }

                }
                seatList = seatInfoList;
                Collections.sort(seatList, new Comparator<com.welnotix.android.cloudapi.data.Message.AudioRoomSeatInfo>() {
                    @Override
                    public int compare(com.welnotix.android.cloudapi.data.Message.AudioRoomSeatInfo o1, com.welnotix.android.cloudapi.data.Message.AudioRoomSeatInfo o2) {
                        // The difference of the two seat numbers gives ascending order. This holds
                        // while the difference fits in an int, as it does for small seat numbers.
                        return o1.getSeatNo() - o2.getSeatNo();
                    }
                });
            }

        }else{
            // A null map clears the list. getAdapterItemCount then turns it into an empty list and
            // reports zero seats.
            seatList = null;
        }


        // Publishes the same list, or null, to LiveCommonData, so readers of that data see the
        // seats in this sorted order.
        LiveCommonData.setSeatInfos(seatList);
    }


    /**
     * Shows a face message on the seat at a 1-based position; position 0 or less does nothing. The
     * name and index are stored on the seat's user first. Names other than the three game faces
     * show a static GIF drawable for 2400 ms. The game faces instead play a one-shot SVGA
     * animation chosen by name and index.
     */
    public  void playFaceMsg(final int position, final String name, int index) {

        if (position - 1 >= 0) {
            // seatList must already be set. A null record at this index stops the method before
            // any view is touched.
            if(seatList.get(position - 1) == null){
                return;
            }

            if (seatList.get(position - 1).getUser() != null) {
                seatList.get(position - 1).getUser().setEmojiStatusIndex(index);
                seatList.get(position - 1).getUser().setEmojiName(name);
            }

            // In animMap the three game faces map to an SVGA asset prefix, and all other faces map
            // to an Integer drawable id. The casts below rely on that split.
            if (!"猜拳".equals(name) && !"摇骰子".equals(name) && !"爆灯".equals(name)) {
                if(!StringUtils.isEmpty(name)) {
                    final Integer icon = (Integer) AudioRoomFaceMsgDialog.animMap.get(name);
                    // Stops if the seat has no bound holder or the name has no drawable in
                    // animMap. The name and index stored above stay on the user in either case.
                    if (getFaceMsgImage(position) == null || getSvgaView(position) == null || icon == null) {
                        return;
                    }
                    getFaceMsgImage(position).setVisibility(View.VISIBLE);
                    getSvgaView(position).setVisibility(View.GONE);
                    getFaceMsgImage(position).setImageResource(icon);
                    // The hide task left by an earlier face on this view is kept in the view's
                    // tag. Cancelling it here means a second face shown 1000 ms after the first
                    // stays the full 2400 ms, instead of vanishing 1400 ms later.
                    getFaceMsgImage(position).removeCallbacks((Runnable) getFaceMsgImage(position).getTag());

                    // hides the face image again after the animation time
                    Runnable hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Resolves the view again when it runs, so it hides whichever holder
                            // is bound to this seat at that moment.
                            if(getFaceMsgImage(position) != null) {
                                getFaceMsgImage(position).setVisibility(View.GONE);
                            }
                        }
                    };

                    getFaceMsgImage(position).setTag(hideRunnable);

                    // 2400 ms is how long the static face stays visible.
                    getFaceMsgImage(position).postDelayed(hideRunnable, 2400);


                }

            } else {
                // Game face: animMap gives the asset name prefix. An empty or missing prefix stops
                // here.
                final String animName = (String) AudioRoomFaceMsgDialog.animMap.get(name);
                if(StringUtils.isEmpty(animName)){
                    return;
                }
                // Builds the asset path from the prefix and the index; prefix "p" with index 2
                // gives "p_2.svga". Each index needs its own asset file, and a missing file ends
                // in onError.
                String svgPath = String.format("%s_%d.svga",animName,index);
                LogUtils.debug("facemsg","svgPath="+svgPath);
                SVGAParser.Companion.shareParser().decodeFromAssets(svgPath, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                        // Decoding finishes later, so the holder is looked up again. If the seat
                        // is no longer bound, nothing is shown.
                        if(getFaceMsgImage(position) != null && getSvgaView(position) != null) {
                            getFaceMsgImage(position).setVisibility(View.GONE);
                            getSvgaView(position).setVisibility(View.VISIBLE);

                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            getSvgaView(position).setImageDrawable(drawable);

                            // With one loop the animation plays once and stops; the callback below
                            // takes no action at any stage.
                            getSvgaView(position).setLoops(1);
                            getSvgaView(position).startAnimation();

                            getSvgaView(position).setCallback(new SVGACallback() {
                                @Override
                                public void onPause() {

                                }

                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onStep(int frame, double percentage) {

                                }

                                @Override
                                public void onRepeat() {
                                }
                            });
                        }

                    }

                    // A failed decode leaves the seat unchanged, with no log and no retry.
                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }
    /**
     * Null is ignored, so a listener once set can be replaced but not cleared.
     */
    public void setOnMicOperation(OnMicOperation onMicOperation1) {
        if(onMicOperation1 != null) {
            this.onMicOperation = onMicOperation1;
        }
    }

    @Override
    public int getAdapterItemCount() {
        // Creates an empty list on demand, so a count taken before any data is zero instead of a
        // null dereference.
        if (seatList == null) {
            seatList = new ArrayList<>();
        }
        return seatList.size();
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // Here position is the 0-based adapter index, unlike the 1-based positions of the lookup
        // methods.
        Message.AudioRoomSeatInfo seatInfo = seatList.get(position);
        AudioRoomUserViewHolder audioHolder = (AudioRoomUserViewHolder) holder;
        audioHolder.bindSeat(seatInfo);
        audioHolder.setOnMicOperation(onMicOperation);
        // Records this holder on the seat so that getFaceMsgImage, getSvgaView and getSpeakingView
        // can reach its views. When a holder is recycled, the next seat bound to it records it
        // too, and the earlier seat still points at the same holder.
        seatInfo.setmViewHoldTarget(holder);

    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflater is a LayoutInflater whenever it is non-null, so inflation goes through
        // XMLParseInstrumentation.inflate. Passing parent with attachToRoot false applies its
        // layout params without adding the view to it.
        return new AudioRoomUserViewHolder(!(inflater instanceof LayoutInflater) ? inflater.inflate(R.layout.audio_room_user_list_item, parent, false) : XMLParseInstrumentation.inflate(inflater, R.layout.audio_room_user_list_item, parent, false));
    }

    @Override
    protected boolean isFullItem(int position) {
        // Every seat is reported to the base adapter as a full item.
        return true;
    }

    /**
     * Holds the views of one seat cell. bindSeat must run on every bind, because it first clears
     * all state left by the previous seat.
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

        @BindView(R.id.mask_image)
        ImageView mMaskImage;

        @BindView(R.id.mask_image_layout)
        RoundRelativeLayout maskImageLayout;

        @BindView(R.id.user_info_layout)
        LinearLayout mUserInfoLayout;

        @BindView(R.id.facemsg)
        GifImageView mFaceMsgGifImage;

        @BindView(R.id.svga_view)
        SVGAImageView mSVGAPlayView;

        @BindView(R.id.hoster_icon)
        TextView mHosterIcon;

        /**
         * Root view of the cell, set by the constructor and replaceable through setItemView.
         */
        View itemView;
        private OnMicOperation onMicOperation;

        public RoundImageView getUserPic() {
            return mUserPic;
        }

        public AudioRippleView getUserPicSpeaking() {
            return mUserPicSpeaking;
        }

        public View getItemView() {
            return itemView;
        }

        public AudioRoomUserViewHolder(View view) {
            super(view);
            itemView = view;
            // Fills the @BindView fields; every other method assumes this step succeeded.
            ButterKnife.bind(this, view);
        }

        /**
         * Empty look: hides the avatar and user info but shows the mask and the no-seat text. The
         * white mask image comes from resetSeatState.
         */
        public void showEmptySeat() {
            mAudioChatStateLayout.setVisibility(View.VISIBLE);
            maskImageLayout.setVisibility(View.VISIBLE);
            mNoSeat.setVisibility(View.VISIBLE);
            mMicIcon.setVisibility(View.GONE);
            mMute.setVisibility(View.GONE);
            mLockSeat.setVisibility(View.GONE);
            mUserPic.setVisibility(View.INVISIBLE);
            mUserInfoLayout.setVisibility(View.INVISIBLE);

        }

        /**
         * Neutral state that every bind starts from. It ensures a recycled holder shows no mic
         * icon, mute mark, lock, face or host badge left from the seat it showed before.
         */
        public void resetSeatState() {
            mAudioChatStateLayout.setVisibility(View.VISIBLE);
            mMaskImage.setVisibility(View.VISIBLE);
            mMaskImage.setImageResource(R.drawable.audio_room_item_lock_mask_white_20p);
            maskImageLayout.getDelegate().setBackgroundColor(getContext().getColor(R.color.color_black_20));
            mNoSeat.setVisibility(View.GONE);
            mMicIcon.setVisibility(View.GONE);
            mMute.setVisibility(View.GONE);
            mLockSeat.setVisibility(View.GONE);
            mUserPic.setVisibility(View.INVISIBLE);
            mUserInfoLayout.setVisibility(View.INVISIBLE);
            mIdVc.setVisibility(View.VISIBLE);
            mFaceMsgGifImage.setVisibility(View.GONE);
            mSVGAPlayView.setVisibility(View.GONE);
            mHosterIcon.setVisibility(View.GONE);
        }

        /**
         * Locked look: lock icon, the lock mask image and the fixed locked label in the nickname
         * field. The no-seat text, avatar and id are INVISIBLE, so they keep their space.
         */
        public void showLockedSeat() {
            mLockSeat.setVisibility(View.VISIBLE);
            maskImageLayout.setVisibility(View.VISIBLE);
            mMaskImage.setImageResource(R.drawable.audio_room_item_lock_mask);
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mUserNickName.setText("麦位已锁");
            mUserNickName.setVisibility(View.VISIBLE);
            mNoSeat.setVisibility(View.INVISIBLE);
            mUserPic.setVisibility(View.INVISIBLE);
            mIdVc.setVisibility(View.INVISIBLE);

        }

        /**
         * Uses GONE rather than INVISIBLE, so the hidden mute mark takes no space.
         */
        public void setMuteVisible(boolean isVisible) {
            if (isVisible) {
                mMute.setVisibility(View.VISIBLE);
            } else {
                mMute.setVisibility(View.GONE);
            }
        }

        /**
         * Only the muted case changes anything. The unmuted look relies on resetSeatState having
         * hidden the mic icon and set the white mask.
         */
        public void setMicState(boolean isMute) {
            if (isMute) {
                mMaskImage.setImageResource(R.drawable.audio_room_item_lock_mask_30p);
                mMicIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Occupied look for a non-null user. A null user leaves the reset state, which shows
         * neither the avatar nor the empty-seat text.
         */
        public void bindUser(Message.AudioManyChat.AudioUser user) {
            if (user != null) {
                setMicState(user.isMute());
                setMuteVisible(user.isOwn_mute());
                getUserNickName().setText(user.getNick_name());
                getIdVc().setText(user.getVc() + "");
                getUserPic().setVisibility(View.VISIBLE);
                mUserInfoLayout.setVisibility(View.VISIBLE);
                maskImageLayout.setVisibility(View.GONE);
                // The avatar is requested at 56 dp square, with a default placeholder.
                ImageUtils.loadImage(getUserPic(),user.getPic_url(), DisplayUtils.dpToPx(56), DisplayUtils.dpToPx(56), R.drawable.default_user_bg);

                // Sex 1 selects one ring and border color, and any other value, 0 included,
                // selects the other. The ripple and the avatar border always get the same color.
                int sex = user.getSex();
                if (sex == 1) {
                    mUserPicSpeaking.setColor(Color.parseColor("#64AFFF"));
                    mUserPic.setBorderColor(ColorStateList.valueOf(Color.parseColor("#64AFFF")));
                } else {
                    mUserPicSpeaking.setColor(Color.parseColor("#FF84EB"));
                    mUserPic.setBorderColor(ColorStateList.valueOf(Color.parseColor("#FF84EB")));
                }
            }
        }

        /**
         * Resets first, then applies the status-specific look. getStatus() must not be null, since
         * equals is called on it. Seat number 1 also gets the host badge, whatever its status.
         */
        public void bindSeat(Message.AudioRoomSeatInfo seatInfo) {

            resetSeatState();
            if(seatInfo.getStatus().equals(STATUS_LOCK)){
                showLockedSeat();
            }else if(seatInfo.getStatus().equals(STATUS_NONE)){
                showEmptySeat();
            }else  if(seatInfo.getStatus().equals(STATUS_OCCUPIED)){
                bindUser(seatInfo.getUser());
            }
            if(seatInfo.getSeatNo() == 1){
                mHosterIcon.setVisibility(View.VISIBLE);
            }
            // The seat is stored in the tag so the click handler reads the record bound now, not
            // one captured earlier.
            mAudioChatStateLayout.setTag(seatInfo);

            mAudioChatStateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v,AudioRoomUserListAdapter.class);
                    // Occupied seats pass the whole record and empty seats pass only the seat
                    // number, while a locked seat just shows a toast. Each listener call is
                    // skipped when no listener is set.
                    Message.AudioRoomSeatInfo seatInfo = (Message.AudioRoomSeatInfo) v.getTag();
                    if(seatInfo.getStatus().equals(STATUS_OCCUPIED)){
                        if(onMicOperation != null) {
                            onMicOperation.onOccupiedSeatClick(seatInfo);
                        }
                    }else if(seatInfo.getStatus().equals(STATUS_LOCK)){
                        PromptUtils.showToast("座位已上锁");
                    }else if(seatInfo.getStatus().equals(STATUS_NONE)){
                        if(onMicOperation != null) {
                            onMicOperation.onEmptySeatClick(seatInfo.getSeatNo());
                        }
                    }
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        public TextView getIdVc() {
            return mIdVc;
        }

        public void setIdVc(TextView mIdVc) {
            this.mIdVc = mIdVc;
        }

        public ImageView getMicIcon() {
            return mMicIcon;
        }

        public void setMicIcon(ImageView mMicIcon) {
            this.mMicIcon = mMicIcon;
        }

        /**
         * Null is ignored, so a holder keeps its previous listener while the adapter's listener is
         * still null.
         */
        public void setOnMicOperation(OnMicOperation onMicOperation1) {
            if(onMicOperation1 != null) {
                this.onMicOperation = onMicOperation1;
            }
        }

        public ImageView getMute() {
            return mMute;
        }

        public void setMute(ImageView mMute) {
            this.mMute = mMute;
        }

        public TextView getNoSeat() {
            return mNoSeat;
        }

        public void setNoSeat(TextView mNoSeat) {
            this.mNoSeat = mNoSeat;
        }

        public TextView getUserNickName() {
            return mUserNickName;
        }

        public void setUserNickName(TextView mUserNickName) {
            this.mUserNickName = mUserNickName;
        }

        public void setUserPic(RoundImageView mUserPic) {
            this.mUserPic = mUserPic;
        }

        public void setItemView(View view) {
            itemView = view;
        }

        public GifImageView getFaceMsgGifImage() {
            return mFaceMsgGifImage;
        }

        public SVGAImageView getSvgaPlayView() {
            return mSVGAPlayView;
        }
    }

    /**
     * Seat click callbacks, set on the adapter and copied to each holder at bind time.
     */
    public interface OnMicOperation {

        /**
         * 有人的座位被点击
         */
        void onOccupiedSeatClick(Message.AudioRoomSeatInfo seatInfo);

        /**
         * 空的座位被点击
         */
        void onEmptySeatClick(int seatNo);

        void onSeatAction(int postion);
    }
}
