/*
 * Shows video surfaces, one per user id, as a RecyclerView that switches between a one-column list
 * and a two-column grid. setVideoViews creates the adapter on its first call, passing it the map
 * and the current listener. Later calls push the new local uid and map into that same adapter.
 * getStatusData and getSurfaceView read from the adapter, so they need setVideoViews to have run
 * first.
 */
package com.welnotix.android.widget.agoravideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.utils.agora.VideoStatusData;
import com.welnotix.android.utils.agora.VideoViewEventListener;

import java.util.HashMap;

public class GridVideoViewContainer extends RecyclerView {

    private VideoViewEventListener eventListener;

    private GridVideoViewContainerAdapter adapter;

    public GridVideoViewContainer(Context context) {
        super(context);
    }

    public GridVideoViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridVideoViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public VideoStatusData getStatusData(int position) {
        return this.adapter.getStatusData(position);
    }

    public SurfaceView getSurfaceView(int position) {
        return this.adapter.getStatusData(position).view;
    }

    /**
     * Returns true only when it has just built the adapter, whose constructor already loaded the
     * map, so the caller can skip a second update. Stable ids let RecyclerView match items through
     * the adapter's getItemId.
     */
    private boolean ensureAdapter(int uid, HashMap<Integer, SurfaceView> uids) {
        if (this.adapter == null) {
            this.adapter = new GridVideoViewContainerAdapter(getContext(), uid, uids, this.eventListener);
            this.adapter.setHasStableIds(true);
            return true;
        } else {
            return false;
        }
    }

    public void setVideoViews(Context context, int uid, HashMap<Integer, SurfaceView> uids) {
        if (!ensureAdapter(uid, uids)) {
            this.adapter.setLocalUid(uid);
            this.adapter.updateStatusList(uids,uid,true);
        }
        this.setAdapter(this.adapter);
        // The count is the map's size, not the adapter's list size. One or two users get a single
        // vertical column, and three or four get a two-span grid (three users fill 2 + 1 cells).
        // Above four, neither branch runs and whatever layout manager was set before stays in
        // place.
        int count=uids.size();
        if(count<=2){
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
            this.setLayoutManager(mLayoutManager);
        }else if(count>2 && count<=4){
            final GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            this.setLayoutManager(mLayoutManager);
        }
        // Rebinds every holder so each surface is moved into its current container.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The listener reaches the adapter only when the adapter is built, so it has to be set before
     * the first setVideoViews call.
     */
    public void setItemEventHandler(VideoViewEventListener listener) {
        this.eventListener = listener;
    }

}
