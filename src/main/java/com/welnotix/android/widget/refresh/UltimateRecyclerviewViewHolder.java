package com.welnotix.android.widget.refresh;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder of the lists shown in {@link UltimateRecyclerView}. The type parameter names the
 * data a holder shows; it is only a marker for subclasses.
 */
public class UltimateRecyclerviewViewHolder<T> extends RecyclerView.ViewHolder {

    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }

    /** The row view, same as {@link #itemView}. */
    public View getView() {
        return itemView;
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
