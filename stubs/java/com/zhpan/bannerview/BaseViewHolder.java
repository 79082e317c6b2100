/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:bannerviewpager 3.x, not served): the view holder of a banner page.
 */
package com.zhpan.bannerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int viewId) {
        return (V) itemView.findViewById(viewId);
    }

    public void setVisibility(int viewId, int visibility) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
