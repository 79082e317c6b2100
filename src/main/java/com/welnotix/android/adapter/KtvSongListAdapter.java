/*
 * Shows song entries (cover, name, artists) in a recycler list and turns a tap on one into a
 * pick-song request. A tap checks LiveCommonData.isSelfOnMic(): when true, confirmPick opens a
 * dialog whose positive button sends KTVRoomLiveAPI.pickSongInRoom with LiveCommonData.getStarId()
 * as the room id. When false, it posts a join notification and checks once more 2000 ms later. The
 * list comes from setSongs, and rows are created in onExtendCreateView and filled through
 * onExtendBindView and bindItem.
 */
package com.welnotix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.welnotix.android.cloudapi.KTVRoomLiveAPI;
import com.welnotix.android.cloudapi.result.MvListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.zallevan.android.R;

import java.util.List;

@Instrumented
public class KtvSongListAdapter extends BaseRecyclerViewAdapter{
    /**
     * Used to build the dialog, to read string resources, and for the isFinishing check, which
     * only applies when it is an Activity.
     */
    private Context context;
    /**
     * Null until setSongs is called; the list is stored as passed in, and getAdapterItemCount
     * treats null as zero rows.
     */
    private List<MvListResult.SongItemInfo> songs ;

    public KtvSongListAdapter(Context context) {
        this.context = context;
    }

    /**
     * dataPos must be a valid index into songs; a null entry leaves every view and the click
     * listener of the holder untouched.
     */
    private void bindItem(int dataPos,final ViewHolder holder) {
        final MvListResult.SongItemInfo info = songs.get(dataPos);
        if(info != null){
            // Requests the cover at 158 by 89 dp, converted to pixels, with default_user_bg passed
            // as the default drawable.
            ImageUtils.loadImage(holder.songPic, info.getMv_cover_url(), DisplayUtils.dpToPx(158), DisplayUtils.dpToPx(89), R.drawable.default_user_bg);
            holder.songName.setText(info.getName());
            holder.artistName.setText(info.getArtists());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mic state is read when the row is tapped, not when it is bound, so a row
                    // bound earlier still sees the current state.
                    boolean joined = LiveCommonData.isSelfOnMic();
                    if(joined){
                        confirmPick(info);
                    } else {
                        PromptUtils.showToast("正在上麦");
                        // Tells observers registered for ISSUE_KTV_ROOM_JOIN_KTV_ROOM to join; the
                        // click handler does not wait for any result from them.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_JOIN_KTV_ROOM);

                        // ask to join, then retry once after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stops before confirmPick would build a dialog on an Activity
                                // that is finishing; a non-Activity context skips this check.
                                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                    return;
                                }
                                // Second and last check: if the user is still not on the mic after
                                // 2000 ms, nothing happens and no further retry is scheduled.
                                boolean joined = LiveCommonData.isSelfOnMic();
                                if (joined) {
                                    confirmPick(info);
                                }
                            }
                        },2000);

                    }
                }
            });
        }
    }

    /**
     * Builds a fresh StandardDialog on every call. For a song named A by B, the text reads
     * 确认点歌:A-B.
     */
    final void confirmPick(final MvListResult.SongItemInfo info) {
        final StandardDialog dialog = new StandardDialog(context);
        // Only the two buttons close or act on the dialog; a tap outside it does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText("确认点歌"+":"+info.getName()+"-"+info.getArtists());
        dialog.setPositiveButtonText(context.getResources().getString(R.string.picked_song));
        dialog.setCancelButtonText(context.getResources().getString(R.string.cancle_text));
        // The cancel button only dismisses; no request is sent.
        dialog.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is passed both to build the request and to execute. On failure the
                // server message is shown as a toast; the success callback does nothing.
                KTVRoomLiveAPI.pickSongInRoom(UserUtils.getTokenKey(), LiveCommonData.getStarId(), info.getId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        PromptUtils.showToast(baseResult.getServerMsg());
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {

                    }
                });
            }
        });

        dialog.show();
    }

    public List<MvListResult.SongItemInfo> getSongs() {
        return songs;
    }

    public void setSongs(List<MvListResult.SongItemInfo> songs) {
        this.songs = songs;
    }

    @Override
    public int getAdapterItemCount() {
        return songs == null?0:songs.size();
    }

    /**
     * Looks up the cover, name and artist views once per inflated row so binding does not search
     * the layout again.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private RoundImageView songPic;
        private TextView songName;
        private TextView artistName;

        protected ViewHolder(View itemView) {
            super(itemView);
            songPic = (RoundImageView) itemView.findViewById(R.id.song_pic);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            artistName = (TextView) itemView.findViewById(R.id.artist);
        }
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // The base class maps the adapter position to an index into songs.
        final int pos = getDataPosition(position);
        // The cast relies on onExtendCreateView creating only this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;
        bindItem(pos, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ktv_song_list_item, parent, false));
    }

    @Override
    protected boolean isFullItem(int position) {
        // Returns false for every position, so no row is reported as a full item.
        return false;
    }
}
