package com.welnotix.android.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.welnotix.android.GlideApp;
import com.welnotix.android.cloudapi.result.StarDynamicInfoResult;
import com.welnotix.android.widget.like.LikeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of a star's dynamics: each page shows the dynamic's picture (the cover of a
 * video) fitted on black, inside a {@link LikeLayout} so a double tap likes it. Pages loaded
 * further back are put in front, later ones appended. The page currently shown is the one a
 * share captures.
 */
public class StarDynamicPagerAdapter extends PagerAdapter {

    private final List<StarDynamicInfoResult.DynamicData> mItems = new ArrayList<>();
    private LikeLayout.LikeClickListener.LikeClickCallBack mLikeClickCallBack;
    private View mCurrentView;

    public void setLikeClickCallBack(LikeLayout.LikeClickListener.LikeClickCallBack callBack) {
        mLikeClickCallBack = callBack;
    }

    /** Adds dynamics in front ({@code toFront}, the older side) or at the end. */
    public void addItems(List<StarDynamicInfoResult.DynamicData> items, boolean toFront) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (toFront) {
            mItems.addAll(0, items);
        } else {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** The dynamic of a page, or null outside the pages. */
    public StarDynamicInfoResult.DynamicData getItemData(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /** The page on screen (what a share screenshot shows). */
    public View getCaptureView() {
        return mCurrentView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Items may be inserted in front, so every page is rebuilt after a change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StarDynamicInfoResult.DynamicData data = mItems.get(position);
        LikeLayout page = new LikeLayout(container.getContext());
        page.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String image = !TextUtils.isEmpty(data.getPic()) ? data.getPic() : data.getUrl();
        GlideApp.with(imageView).load(image).into(imageView);
        if (mLikeClickCallBack != null) {
            page.setLikeClickCallBack(mLikeClickCallBack);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (mCurrentView == object) {
            mCurrentView = null;
        }
    }
}
