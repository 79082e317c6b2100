package com.welnotix.android.widget.agoravideo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one video seat: its item view is the FrameLayout the seat's surface is put into.
 */
public class VideoUserStatusHolder extends RecyclerView.ViewHolder {

    public VideoUserStatusHolder(View itemView) {
        super(itemView);
    }
}
