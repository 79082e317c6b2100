/*
 * Mixes two results in one list. Lianmai rooms set through setLianmaiRoomListResult come first and
 * audio rooms set through setAudioRoomListResult follow, so a data index below the lianmai count
 * is a room and the rest are offset audio entries. BaseRoomAdapter creates the room cards, since
 * onExtendCreateView returns null for them, while the audio type gets an AudioRoomViewHolder built
 * in code. Neither setter notifies the list, so the page has to refresh after setting results.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.welnotix.android.cloudapi.result.AudioRoomListResult;
import com.welnotix.android.cloudapi.result.LianmaiRoomListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.List;

/**
 * The interactive rooms page: first the rooms now in a lianmai (room cards, one a row), then the
 * audio/KTV rooms as list rows ({@link AudioRoomViewHolder}: cover, title or the song being
 * sung, audience count and live or "K歌中" state). Tapping either enters the room.
 */
public class LianmaiRoomListAdapter extends BaseRoomAdapter {

    /**
     * View type of audio rows, returned by onGetItemType for every index past the lianmai rooms.
     */
    private static final int TYPE_AUDIO_ROOM = 16;

    private final Context mContext;
    /**
     * Either result may be null, and a null result counts as an empty list in roomCount and
     * getAdapterItemCount.
     */
    private LianmaiRoomListResult mLianmaiRoomListResult;
    private AudioRoomListResult mAudioRoomListResult;

    public LianmaiRoomListAdapter(Context context) {
        mContext = context;
    }

    public void setLianmaiRoomListResult(LianmaiRoomListResult result) {
        mLianmaiRoomListResult = result;
    }

    public void setAudioRoomListResult(AudioRoomListResult result) {
        mAudioRoomListResult = result;
    }

    private List<RoomListResult.Data> rooms() {
        return mLianmaiRoomListResult == null ? null : mLianmaiRoomListResult.getDataList();
    }

    private List<AudioRoomListResult.AudioRoom> audioRooms() {
        return mAudioRoomListResult == null ? null : mAudioRoomListResult.getmAudioRoomList();
    }

    private int roomCount() {
        List<RoomListResult.Data> list = rooms();
        return list == null ? 0 : list.size();
    }

    @Override
    public int getAdapterItemCount() {
        List<AudioRoomListResult.AudioRoom> audio = audioRooms();
        // The count is the sum of both lists, so 3 lianmai rooms and 2 audio rooms give 5 rows.
        return roomCount() + (audio == null ? 0 : audio.size());
    }

    @Override
    public int onGetItemType(int position) {
        int p = getDataPosition(position);
        // Indexes at or past the lianmai count are audio rows; with 3 rooms, index 3 is the first
        // audio room.
        if (p >= roomCount()) {
            return TYPE_AUDIO_ROOM;
        }
        return getRoom1_1MultipleType(rooms().get(p));
    }

    @Override
    public RoomListResult.Data onGetRoomData(int position) {
        int p = getDataPosition(position);
        // Only lianmai indexes return a room; audio indexes and indexes out of range give null.
        return p >= 0 && p < roomCount() ? rooms().get(p) : null;
    }

    @Override
    protected boolean isFullItem(int type) {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AUDIO_ROOM) {
            // The holder receives a bare LinearLayout and uses it as the row root.
            return new AudioRoomViewHolder(new LinearLayout(parent.getContext()));
        }
        return null;
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int viewType, int position) {
        if (holder instanceof AudioRoomViewHolder) {
            // The audio index is the data index minus the lianmai count: with 3 rooms, data index
            // 4 binds audio entry 1.
            final AudioRoomListResult.AudioRoom audioRoom = audioRooms().get(getDataPosition(position) - roomCount());
            AudioRoomViewHolder h = (AudioRoomViewHolder) holder;
            // Room type 1 with a known song shows "正在唱：" and the song name. Otherwise the live
            // title is shown, including for type 1 without a song.
            h.titleView.setText(audioRoom.getRoomType() == 1 && audioRoom.getCurrentSingSongName() != null
                    ? "正在唱：" + audioRoom.getCurrentSingSongName() : audioRoom.getLive_title());
            // The cover is requested at 56dp square, the same size as the view the holder builds,
            // with the default picture as placeholder.
            ImageUtils.loadUrlAnimated(h.coverView, audioRoom.getPic_url(), DisplayUtils.dpToPx(56),
                    DisplayUtils.dpToPx(56), R.drawable.default_img);
            h.countView.setText(audioRoom.getAudince_count() + " 人正在互动");
            // The separators follow the entry's own index and last flag, not the adapter position.
            // The top line is hidden for index 0 and the bottom line is shown only for the last
            // entry.
            h.topLineView.setVisibility(audioRoom.getIndex() == 0 ? View.GONE : View.VISIBLE);
            h.bottomLineView.setVisibility(audioRoom.isLast() ? View.VISIBLE : View.GONE);
            h.statusView.setVisibility(View.VISIBLE);
            // Type 1 shows the looping animation in place of the live dot. Both sit in one 16dp
            // frame and each branch sets both visibilities, so exactly one of them shows after
            // every bind.
            if (audioRoom.getRoomType() == 1) {
                h.statusView.setText("K歌中");
                h.liveView.setVisibility(View.GONE);
                h.singingView.setVisibility(View.VISIBLE);
                h.singingView.playAnimation();
            } else {
                h.statusView.setText("直播中");
                h.liveView.setVisibility(View.VISIBLE);
                h.singingView.setVisibility(View.GONE);
            }
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Audio rooms are entered by star id, while lianmai cards go through
                    // enterRoomFromList with the room data.
                    ShowUtils.enterRoomById(audioRoom.getStar_id(), mContext);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }
        // When onGetRoomData gives null for a room card, no click handler is set.
        if (holder instanceof RoomViewHolderStyle1) {
            final RoomListResult.Data data = onGetRoomData(position);
            if (data == null) {
                return;
            }
            ((RoomViewHolderStyle1) holder).roomView.getRootLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowUtils.enterRoomFromList(mContext, data, null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Row of an audio/KTV room. It builds its content into the view it is given (replacing any
     * children), so any container view serves.
     */
    public static class AudioRoomViewHolder extends UltimateRecyclerviewViewHolder<Object> {
        public final TextView titleView;
        public final ImageView coverView;
        public final TextView countView;
        public final View topLineView;
        public final View bottomLineView;
        public final TextView statusView;
        public final View liveView;
        public final LottieAnimationView singingView;

        /**
         * Content is always rebuilt inside a LinearLayout root. The root is the given view itself
         * when it is a LinearLayout, with its children removed first; otherwise it is a new layout
         * added at full width to the given ViewGroup after that group is emptied.
         */
        public AudioRoomViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            LinearLayout root;
            if (itemView instanceof LinearLayout) {
                root = (LinearLayout) itemView;
                root.removeAllViews();
            } else {
                root = new LinearLayout(context);
                if (itemView instanceof ViewGroup) {
                    ((ViewGroup) itemView).removeAllViews();
                    ((ViewGroup) itemView).addView(root, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // Layout params are set only when none exist, giving the row full width and wrapped
            // height in the RecyclerView.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            topLineView = line(context);
            // The separators are 1 pixel high, not 1dp.
            root.addView(topLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(context, 12);
            content.setPadding(pad, dp(context, 10), pad, dp(context, 10));
            coverView = new ImageView(context);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            content.addView(coverView, new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56)));

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            titleView = text(context, 15, "#FF333333");
            countView = text(context, 12, "#FF999999");
            info.addView(titleView);
            info.addView(countView);
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            infoParams.leftMargin = pad;
            content.addView(info, infoParams);

            FrameLayout state = new FrameLayout(context);
            liveView = new View(context);
            android.graphics.drawable.GradientDrawable dot = new android.graphics.drawable.GradientDrawable();
            dot.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            dot.setColor(Color.parseColor("#FFFF5A7D"));
            liveView.setBackground(dot);
            // The live dot is an 8dp oval centred in the 16dp state frame, which also holds the
            // animation.
            state.addView(liveView, new FrameLayout.LayoutParams(dp(context, 8), dp(context, 8), Gravity.CENTER));
            singingView = new LottieAnimationView(context);
            // The animation repeats without end, so a single playAnimation at bind keeps it
            // looping.
            singingView.setRepeatCount(LottieDrawable.INFINITE);
            state.addView(singingView, new FrameLayout.LayoutParams(dp(context, 16), dp(context, 16), Gravity.CENTER));
            content.addView(state, new LinearLayout.LayoutParams(dp(context, 16), dp(context, 16)));
            statusView = text(context, 12, "#FFFF5A7D");
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusParams.leftMargin = dp(context, 4);
            content.addView(statusView, statusParams);
            root.addView(content);

            bottomLineView = line(context);
            root.addView(bottomLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        private static View line(Context context) {
            View v = new View(context);
            v.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
            return v;
        }

        /**
         * Builds a single-line text view with its size in sp and its colour parsed from an ARGB
         * hex string.
         */
        private static TextView text(Context context, float sp, String color) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(Color.parseColor(color));
            tv.setSingleLine(true);
            return tv;
        }

        /**
         * Converts dp to pixels and truncates toward zero, so 10dp at density 1.5 gives 15.
         */
        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
