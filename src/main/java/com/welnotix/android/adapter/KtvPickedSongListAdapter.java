/*
 * Shows a KTV room's queue of picked songs as a list, with the song now singing as the first row
 * and controls to delete or pin the other rows. The list is held by reference: setPickedSongList
 * stores the given list, and addCurrentSong inserts a copy of the current song into that same list
 * at index 0. Call setPickedSongList before addCurrentSong, because a later setPickedSongList
 * replaces the whole list and drops the inserted row. Binding picks a layout by the item's current
 * flag. The delete and pin buttons send requests with the user's token and the room's star id, and
 * show the result as a toast.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.KTVRoomLiveAPI;
import com.welnotix.android.cloudapi.result.KtvRoomUserListResult;
import com.welnotix.android.cloudapi.result.PickedSongListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已点歌曲
 */
@Instrumented
public class KtvPickedSongListAdapter extends BaseRecyclerViewAdapter {
    private Context context;

    /**
     * Stays null until setPickedSongList or addCurrentSong runs, and a null list counts as zero
     * rows.
     */
    private List<PickedSongListResult.PickedSongItem> pickedSongList;

    private KtvRoomUserListResult.CurrentSong currentSong;

    public KtvPickedSongListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Looks up each child view of ktv_picked_song_list_item once per inflated row, so binding only
     * sets text, images and visibility.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private RoundImageView coverImage;
        private TextView songNameView;
        private TextView pickedUserView;
        private LinearLayout topButton;
        private LinearLayout deleteButton;
        private RoundTextView stateView;
        private SVGAImageView singingIcon;
        private LinearLayout operLayout;

        protected ViewHolder(View itemView) {
            super(itemView);
            this.coverImage = (RoundImageView) itemView.findViewById(R.id.song_pic);
            this.songNameView = (TextView) itemView.findViewById(R.id.song_name);
            this.pickedUserView = (TextView) itemView.findViewById(R.id.picked_user_name);
            this.topButton = (LinearLayout) itemView.findViewById(R.id.up_ding);
            this.deleteButton = (LinearLayout) itemView.findViewById(R.id.del_picked_song);
            this.stateView = (RoundTextView) itemView.findViewById(R.id.song_state);
            singingIcon = itemView.findViewById(R.id.singing_song_yinfu);
            operLayout = itemView.findViewById(R.id.oper_layout);
        }
    }

    public List<PickedSongListResult.PickedSongItem> getPickedSongList() {
        return pickedSongList;
    }

    /**
     * Builds a new item from the current song's fields, sets its current flag, and puts it first.
     * For example, a list of three picked songs becomes four, with the singing song at position 0
     * and the others moved to 1 to 3. currentSong.getMv() must be non-null, or the field copies
     * throw.
     */
    public void addCurrentSong(KtvRoomUserListResult.CurrentSong currentSong) {
        this.currentSong = currentSong;
        final PickedSongListResult.PickedSongItem song = new PickedSongListResult.PickedSongItem();
        song.setMv(new PickedSongListResult.PickedSongItem.MV());
        song.getMv().setId(currentSong.getMv().getId());
        song.getMv().setArtists(currentSong.getMv().getArtists());
        song.getMv().setName(currentSong.getMv().getName());
        song.getMv().setMv_cover_url(currentSong.getMv().getMv_cover_url());
        song.getMv().setMv_url(currentSong.getMv().getMv_url());
        song.setUser_id(currentSong.getUser_id());
        song.setNick_name(currentSong.getNick_name());
        song.setCurrentFlag(true);
        // Creates an empty list so the current song can be shown before any picked-song list has
        // arrived.
        if (pickedSongList == null) {
            pickedSongList = new ArrayList<>();
        }
        pickedSongList.add(0, song);
    }

    /**
     * Replaces any list built earlier, including an entry added by addCurrentSong.
     */
    public void setPickedSongList(List<PickedSongListResult.PickedSongItem> pickedSongList) {
        this.pickedSongList = pickedSongList;
    }

    @Override
    public int getAdapterItemCount() {
        return pickedSongList == null ? 0 : pickedSongList.size();
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // Maps the adapter position with the base class's getDataPosition before using it as an
        // index into pickedSongList.
        this.bindPickedSongItem(getDataPosition(position), (KtvPickedSongListAdapter.ViewHolder) holder);
    }

    private void bindPickedSongItem(int position, KtvPickedSongListAdapter.ViewHolder viewHolder) {
        // A null entry leaves the row's old texts and image from a recycled holder, with only the
        // operation area hidden.
        final PickedSongListResult.PickedSongItem song = pickedSongList.get(position);
        // Resets the operation area for recycled holders before the branches below decide what to
        // show.
        viewHolder.operLayout.setVisibility(View.INVISIBLE);
        if (song != null) {
            ImageUtils.loadImage(viewHolder.coverImage, song.getMv().getMv_cover_url(), DisplayUtils.dpToPx(158), DisplayUtils.dpToPx(89), R.drawable.default_user_bg);
            // Shows the song name and artists joined by a hyphen. A name "A" with artists "B" is
            // shown as "A-B".
            viewHolder.songNameView.setText(song.getMv().getName() + "-" + song.getMv().getArtists());
            viewHolder.pickedUserView.setText(song.getNick_name());
            // The row being sung shows the state label and the animated icon, and has no operation
            // buttons.
            if (song.isCurrentFlag()) {
                viewHolder.operLayout.setVisibility(View.INVISIBLE);
                viewHolder.stateView.setVisibility(View.VISIBLE);
                viewHolder.singingIcon.setVisibility(View.VISIBLE);
                viewHolder.singingIcon.startAnimation();
            } else {
                // Each visibility is set again in the other branch, because a holder may come from
                // a row that showed the singing state.
                viewHolder.stateView.setVisibility(View.INVISIBLE);
                viewHolder.singingIcon.setVisibility(View.INVISIBLE);
                viewHolder.operLayout.setVisibility(View.VISIBLE);
                // Delete is offered when the song was picked by the logged-in user or when
                // LiveCommonData.isAnchor() is true. Pinning to the top depends on M0() alone.
                if (UserUtils.getUserId() == song.getUser_id() || LiveCommonData.isAnchor()) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    // The listener is replaced on every bind and captures this row's final song. A
                    // recycled holder therefore always acts on the item it now shows.
                    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            MethodInfo.onClickEventEnter(view, KtvPickedSongListAdapter.class);
                            // Sends a delete request for this song's id. On failure the server's
                            // message is shown, and on success a fixed toast is shown. The list is
                            // not changed here.
                            KTVRoomLiveAPI.deleteSong(UserUtils.getTokenKey(), LiveCommonData.getStarId(), song.getId())
                                    .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                        @Override
                                        public void onRequestFailure(BaseResult bean) {
                                            PromptUtils.showToast(bean.getServerMsg());
                                        }

                                        @Override
                                        public void onRequestSuccess(BaseResult bean) {
                                            PromptUtils.showToast("删除成功");
                                        }
                                    });
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                } else {
                    viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
                // Only the anchor sees the pin button. Other viewers have it hidden even on their
                // own songs.
                if (LiveCommonData.isAnchor()) {
                    viewHolder.topButton.setVisibility(View.VISIBLE);
                    viewHolder.topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            MethodInfo.onClickEventEnter(view, KtvPickedSongListAdapter.class);
                            // Sends a request to move this song to the top of the queue. As with
                            // delete, the outcome is shown only as a toast.
                            KTVRoomLiveAPI.top(UserUtils.getTokenKey(), LiveCommonData.getStarId(), song.getId())
                                    .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                        @Override
                                        public void onRequestFailure(BaseResult bean) {
                                            PromptUtils.showToast(bean.getServerMsg());
                                        }

                                        @Override
                                        public void onRequestSuccess(BaseResult bean) {
                                            PromptUtils.showToast("置顶成功");
                                        }
                                    });
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                } else {
                    viewHolder.topButton.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflater is always a LayoutInflater, so the instanceof test is false and the row is
        // inflated through the instrumented XMLParseInstrumentation.inflate path.
        View itemView = !(inflater instanceof LayoutInflater)
                ? inflater.inflate(R.layout.ktv_picked_song_list_item, parent, false)
                : XMLParseInstrumentation.inflate(inflater, R.layout.ktv_picked_song_list_item, parent, false);

        return new KtvPickedSongListAdapter.ViewHolder(itemView);
    }

    @Override
    protected boolean isFullItem(int position) {
        // No position is a full-span item, so each row is laid out as a normal cell.
        return false;
    }
}
