package com.welnotix.android.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on a list row: the adapter position and the row's view holder.
 */
public interface OnItemClickListener {

    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder);
}
