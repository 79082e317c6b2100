/*
 * Keeps an ordered list of VideoStatusData built from a uid-to-SurfaceView map: the local entry
 * sits at index 0 and remote entries follow in map iteration order. updateStatusList merges the
 * map into the list, prunes users who are gone and sizes cells from the screen metrics.
 * onCreateViewHolder applies that size, and onBindViewHolder moves each SurfaceView into its
 * holder's FrameLayout. The localUid field is written only by setLocalUid and holds 0 until then.
 */
package com.welnotix.android.widget.agoravideo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.utils.agora.VideoStatusData;
import com.welnotix.android.utils.agora.VideoViewEventListener;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GridVideoViewContainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    private int localUid;
    private ArrayList<VideoStatusData> statusList;

    protected final VideoViewEventListener eventListener;

    protected final LayoutInflater inflater;

    protected int itemWidth;
    protected int itemHeight;

    public GridVideoViewContainerAdapter(Context context, int localUid, HashMap<Integer, SurfaceView> uids, VideoViewEventListener listener) {
        this.context = context;
        // The cast needs the context to be an Activity.
        this.inflater = ((Activity) this.context).getLayoutInflater();

        this.eventListener = listener;

        statusList = new ArrayList<>();

        updateStatusList(uids,localUid,false);
    }

    public VideoStatusData getStatusData(int position) {
        return statusList.get(position);
    }

    public int getLocalUid() {
        return localUid;
    }

    public void updateStatusList(HashMap<Integer, SurfaceView> uids, int localUid, boolean refresh) {
        // the stored local uid is used here, not the localUid argument
        for (Map.Entry<Integer, SurfaceView> pair : uids.entrySet()) {
            // A key of 0 or one equal to the stored local uid is treated as the local user.
            if(pair.getKey() == 0 || pair.getKey()==this.localUid){
                boolean exist = false;
                for(VideoStatusData data : statusList){
                    // An existing entry counts as the local one if its uid equals the stored local
                    // uid, or if both it and the key are 0. That entry is relabelled with the
                    // stored uid, and its view is left as it was.
                    if((data.uid==pair.getKey() && data.uid==0) || data.uid==this.localUid){
                        data.uid = this.localUid;
                        exist=true;
                        break;
                    }
                }
                if(!exist){
                    // A new local entry goes to index 0 so the local video is always drawn first.
                    statusList.add(0,new VideoStatusData(this.localUid,pair.getValue(),0,0));
                }
            }else{
                boolean exist = false;
                for(VideoStatusData data : statusList){
                    if(data.uid==pair.getKey()){
                        exist=true;
                        break;
                    }
                }
                if(!exist){
                    statusList.add(new VideoStatusData(pair.getKey(),pair.getValue(),0,0));
                }
            }
        }

        // Drops entries whose uid is no longer a key in the map; for example, list uids 5, 7, 9
        // with map keys 5 and 9 leave 5 and 9. Removing through the iterator avoids a
        // ConcurrentModificationException.
        Iterator<VideoStatusData> iter = statusList.iterator();
        while (iter.hasNext()) {
            VideoStatusData status = iter.next();
            SurfaceView each = uids.get(status.uid);
            if (each == null) {
                iter.remove();
            }
        }

        // Sizes are recomputed when a refresh is asked for or when they have never been set.
        if (refresh || itemWidth == 0 || itemHeight == 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            // One user fills the screen. Two get full width and half height. Three or more get
            // half of each, so a 1080x1920 screen gives 540x960 cells.
            int widthDivide = 1;
            int heightDivide = 1;
            if(uids.size()==2){
                heightDivide=2;
            }else if(uids.size()>=3){
                widthDivide=2;
                heightDivide=2;
            }
            itemWidth = metrics.widthPixels / widthDivide;
            itemHeight = metrics.heightPixels / heightDivide;
        }
    }
    public void setLocalUid(int localUid){
        this.localUid=localUid;
    }

    /**
     * A view can have only one parent, so the surface is taken out of its current container before
     * being added elsewhere; the parent is assumed to be a FrameLayout.
     */
    protected final void detachFromParent(SurfaceView surface) {
        final ViewParent parent = surface.getParent();
        if (parent != null) {
            ((FrameLayout) parent).removeView(surface);
        }
    }

    @Override
    public long getItemId(int position) {
        VideoStatusData status = statusList.get(position);
        if (status.view == null) {
            throw new NullPointerException("SurfaceView destroyed for user " + status.uid + " " + status.status + " " + status.volume);
        }
        // The id mixes the uid with the surface's identity hash: uid 42 and hash 12345 give
        // "4212345".hashCode(). The same user with a new SurfaceView therefore gets a new id.
        return (String.valueOf(status.uid) + System.identityHashCode(status.view)).hashCode();
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoUserStatusHolder myHolder = (VideoUserStatusHolder) holder;

        final VideoStatusData data = statusList.get(position);
        final FrameLayout container = (FrameLayout) myHolder.itemView;
        // A container not already holding this item's surface gets it. Any other child is removed.
        if (container.getChildCount() == 0 || container.getChildAt(0) != data.view) {
            final SurfaceView target = data.view;
            container.removeAllViews();
            detachFromParent(target);
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.video_view_container, parent, false);
        // The cell size is applied only here, when a holder is created; binding does not resize
        // it.
        itemView.getLayoutParams().width = itemWidth;
        itemView.getLayoutParams().height = itemHeight;
        return new VideoUserStatusHolder(itemView);
    }
}
