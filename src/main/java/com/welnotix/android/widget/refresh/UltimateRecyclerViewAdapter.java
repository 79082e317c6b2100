package com.welnotix.android.widget.refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base for {@link UltimateRecyclerView}: subclasses create their rows in
 * {@link #onCreateView} and report the data count in {@link #getAdapterItemCount()}. Header and
 * footer holders are asked for by {@link #newHeaderHolder}/{@link #newFooterHolder}.
 */
public abstract class UltimateRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract VH newFooterHolder(View view);

    public abstract VH newHeaderHolder(View view);

    public abstract VH onCreateView(ViewGroup parent, int viewType);

    public abstract int getAdapterItemCount();

    /** Id of the sticky header group a position belongs to; -1 for none. */
    public abstract long generateHeaderId(int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }
}
