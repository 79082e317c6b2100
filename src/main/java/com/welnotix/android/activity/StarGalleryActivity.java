/*
 * Pages through the photos of a StarPhotoListResult passed in the intent, one thumbnail a page,
 * with an "n/total" counter. The activity owns the photo list and listens to its own pager, so
 * mPhotos is filled before the adapter is set. The counter is also set once by hand, because
 * staying on page 0 raises no page change.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.ImageUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photo album, one photo a page. Extras: "star_photo_list" the album, "page_index" the
 * photo to open on, "star_id" whose album it is. A tap on a photo closes the gallery.
 */
public class StarGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled once in onCreate and not changed afterwards; the adapter's count and the counter both
     * read it.
     */
    private final List<StarPhotoListResult.Data> mPhotos = new ArrayList<>();
    private TextView mIndexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_gallery);
        StarPhotoListResult result = (StarPhotoListResult) getIntent().getSerializableExtra("star_photo_list");
        if (result != null && result.getDataList() != null) {
            mPhotos.addAll(result.getDataList());
        }
        // An index outside 0..size-1, such as 5 in a four-photo album or any index in an empty
        // album, is ignored and the pager stays on the first page.
        int index = getIntent().getIntExtra("page_index", 0);
        mIndexText = findViewById(R.id.star_gallery_index);
        ViewPager pager = findViewById(R.id.star_gallery_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(this);
        if (index >= 0 && index < mPhotos.size()) {
            pager.setCurrentItem(index, false);
        }
        // Needed for the start page: on page 0 no selection event fires and the counter would stay
        // blank. With page_index 2 of 4 photos it shows "3/4".
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position counts from 0, hence the +1; an empty album shows no counter text.
        mIndexText.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageUtils.loadUrlWithMaxSize(imageView, mPhotos.get(position).getThumbnail(), R.drawable.img_default_star_bg);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page is added to the container before it is returned, and destroyItem removes
            // that same view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
