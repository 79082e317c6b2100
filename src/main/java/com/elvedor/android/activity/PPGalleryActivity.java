/*
 * Shows a swipeable full-screen gallery of photos handed over through PPConstant.starPhotoList,
 * starting at the page index passed in the intent. onCreate takes the list and builds one
 * ViewHolder per photo, and the pager adapter only adds and removes those prebuilt views. Bitmaps
 * are loaded with Glide when a page becomes current, and pages more than two away are cleared to
 * limit memory. Photos flagged encrypted are shown blurred with a lock tag and the save button
 * hidden; others can be saved at full size to the photo save path. onStop drops every bitmap and
 * onResume reloads only the current page.
 */
package com.elvedor.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;
import com.welnotix.android.GlideApp;
import com.welnotix.android.cloudapi.data.Photo;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.zoomview.HackyViewPager;
import com.welnotix.android.widget.common.zoomview.ZoomViewAttacher;
import com.elvedor.android.PPConstant;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 明星相册
 */
public class PPGalleryActivity extends BaseActivity {

    private HackyViewPager mViewPager;
    private TextView mPraiseTextView;
    private TextView mPhotoIndexTextView;
    private TextView mPhotoDescribeTextView;
    private TextView mPhotoTakeTimeTextView;
    private View mNavigatorLayout;
    private View mProgressBar;
    private View mBottomLayout;

    /**
     * Stays -1 unless a user is logged in when the activity is created.
     */
    private long mUserId = -1;
    /**
     * Index-aligned with mStarPhotoList: entry i is the only view page i ever uses.
     */
    private List<ViewHolder> mImageViewHolders = new ArrayList<>();
    private ArrayList<Photo> mStarPhotoList;
    /**
     * Flipped on every photo tap.
     */
    private boolean mIsFullScreen = false;
    /**
     * Pages within CACHE_WINDOW / 2 = 2 of the current one keep their bitmaps; the rest are
     * cleared in onPageSelected.
     */
    private static final int CACHE_WINDOW = 5;

    /**
     * Page that the index label and the save button refer to; starts from the intent extra and
     * follows onPageSelected.
     */
    private int mCurrentPage = 0;
    private static final String PNG = "png";
    private static final String JPG = "jpg";
    private ImageView imageSave;
    public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
    public static final String INTENT_PAGE_INDEX = "page_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(com.xiaoneng.xnchatui.R.color.black)
                .navigationBarColor(com.xiaoneng.xnchatui.R.color.black)
                .init();
        // getUserInfoResult().getData() is only read when a user is logged in.
        if (UserUtils.isLoggedIn()) {
            mUserId = UserUtils.getUserInfoResult().getData().getId();
        }

        try {
            // The list comes from the static slot, not the intent; without it there is nothing to
            // show, so the activity closes before inflating the layout.
            mStarPhotoList = PPConstant.starPhotoList;
            if (mStarPhotoList == null) {
                finish();
                return;
            }
            setContentView(R.layout.layout_star_gallery);

            // initViewPager fills mImageViewHolders and the pager, and initLabels must bind
            // mPhotoIndexTextView before its updateLabels call, hence this order.
            initViewPager();
            initLabels();

        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared list so the photos are not held after the gallery closes; opening a
        // new gallery needs the slot filled again.
        PPConstant.starPhotoList = null;
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setCurrentItem runs before the page listener is attached, so onPageSelected never loads
        // the first page; this call loads it, and reloads it after onStop cleared all images.
        tryLoadBitmap(mViewPager.getCurrentItem());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears every page, not only those outside the window, so no bitmaps stay attached while
        // the activity is not visible.
        for (ViewHolder viewHolder : mImageViewHolders) {
            viewHolder.photoView.setImageDrawable(null);
        }

        System.gc();
    }

    private void initLabels() {
        mProgressBar = findViewById(R.id.id_photo_loading_progress);
        mPhotoIndexTextView = (TextView) findViewById(R.id.id_gallery_top_right_btn);
        findViewById(R.id.id_gallery_top_left_btn).setOnClickListener(mOnClickListener);
        imageSave = findViewById(R.id.id_gallery_save);
        imageSave.setOnClickListener(mOnClickListener);
        // Same extra initViewPager uses for the starting item, so the label and the pager begin on
        // the same page.
        mCurrentPage = getIntent().getIntExtra(INTENT_PAGE_INDEX, 0);

        updateLabels();
    }

    private void requestMoreStarPhoto(final int page) {
    }

    private void initViewPager() {

        // Every page view is inflated up front, one per photo, so a long list inflates that many
        // layouts at once.
        for (int i = 0; i < (mStarPhotoList != null ? mStarPhotoList.size() : 0); ++i) {
            mImageViewHolders.add(new ViewHolder());
        }

        mViewPager = (HackyViewPager) findViewById(R.id.id_gallery_pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(getIntent().getIntExtra(INTENT_PAGE_INDEX, 0));
        // Attached after setCurrentItem so the initial selection does not trigger onPageSelected.
        mViewPager.setOnPageChangeListener(new LocalPageChangeListener());
    }

    private void processPhotoEvent(final ImageView photoView) {
        // A new attacher is created each time a bitmap arrives for this view, giving it zoom and
        // tap handling.
        ZoomViewAttacher attacher = new ZoomViewAttacher(photoView);
        attacher.setOnPhotoTapListener(new ZoomViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mIsFullScreen = !mIsFullScreen;
                togglePopupLabels();
            }
        });
    }

    private PagerAdapter mViewPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == o;
        }

        @Override
        public int getCount() {
            return mStarPhotoList != null ? mStarPhotoList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt holder for this position; its view is added and later removed
            // but never recreated.
            final ViewHolder imageViewHolder = mImageViewHolders.get(position);
            container.addView(imageViewHolder.itemView);
            return imageViewHolder.itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    };

    private void tryLoadBitmap(final int position) {
        updateContent(position);
    }

    private void updateLabels() {
        // The label is one-based: page 0 of an 8-photo list shows as 1 of 8 through the
        // photo_index format string.
        mPhotoIndexTextView.setText(getString(R.string.photo_index, mCurrentPage + 1, (mStarPhotoList != null ? mStarPhotoList.size() : 0)));
    }

    private void updateContent(int index) {
        updateLabels();
        // Clamps an index past the end to the last photo, e.g. index 9 in a 5-photo list loads
        // photo 4.
        int position = Math.min(mStarPhotoList.size() - 1, index);
        final ViewHolder holder = mImageViewHolders.get(position);
        String photoUrl = mStarPhotoList.get(position).getUrl();
        Boolean isEncrypt = mStarPhotoList.get(position).getEncrypt();
        if (imageSave == null) {
            imageSave = findViewById(R.id.id_gallery_save);
        }
        // An empty URL leaves the page, its lock tag and the save button unchanged.
        if (!StringUtils.isEmpty(photoUrl)) {
            if (isEncrypt != null && isEncrypt) {
                // Encrypted photos are requested with a fixed query suffix and blurred by
                // BlurTransformation before display.
                GlideApp.with(this).asBitmap().load(photoUrl + "?imageView2/2/w/720").
                        apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ImageView imageView = holder.photoView;

                                // A recycled bitmap is skipped, and the progress bar then stays
                                // visible.
                                if (!resource.isRecycled()) {
                                    imageView.setImageBitmap(resource);

                                    mProgressBar.setVisibility(View.INVISIBLE);

                                    processPhotoEvent(imageView);
                                }
                            }
                        });

                // The lock tag and the hidden save button take effect at once, before the
                // asynchronous load finishes.
                holder.lockTagView.setVisibility(View.VISIBLE);
                imageSave.setVisibility(View.GONE);
            } else {
                // Same suffix as the encrypted case, but without the blur.
                GlideApp.with(this).asBitmap()
                        .load(photoUrl + "?imageView2/2/w/720").into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ImageView imageView = holder.photoView;
                        if (!resource.isRecycled()) {
                            imageView.setImageBitmap(resource);

                            mProgressBar.setVisibility(View.INVISIBLE);

                            processPhotoEvent(imageView);
                        }
                    }
                });

                holder.lockTagView.setVisibility(View.GONE);
                // One save button serves all pages, so its visibility follows whichever page was
                // loaded last.
                imageSave.setVisibility(View.VISIBLE);
            }

        }
    }

    private void togglePopupLabels() {

    }

    private class LocalPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // Updated before loading so that the updateLabels call inside updateContent shows the
            // new page number.
            mCurrentPage = position;

            tryLoadBitmap(position);

            // release bitmaps of pages outside the cache window around the current page
            for (int j = 0; j < position - CACHE_WINDOW / 2; j++) {
                // At position 5 this clears pages 0 to 2; at position 2 or less it clears none.
                mImageViewHolders.get(j).photoView.setImageDrawable(null);
            }
            for (int j = mImageViewHolders.size() - 1; j > position + CACHE_WINDOW / 2; j--) {
                // Walks down from the last page to position + 3, e.g. pages 9 and 8 when position
                // is 5 in a list of 10.
                mImageViewHolders.get(j).photoView.setImageDrawable(null);
            }
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private class ViewHolder {
        /**
         * Each holder inflates its own page layout when constructed, which needs the enclosing
         * activity as context.
         */
        private final View itemView = View.inflate(PPGalleryActivity.this, R.layout.layout_gallery_photo, null);
        private final ImageView photoView = (ImageView) itemView.findViewById(com.sobot.chat.R.id.image_photo);
        private final ImageView lockTagView = itemView.findViewById(R.id.image_lock_tag);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Whichever view was clicked, the click is reported to SensorsDataAutoTrackHelper
            // after the switch.
            switch (v.getId()) {
                case R.id.id_gallery_top_left_btn:
                    PPGalleryActivity.this.finish();
                    break;
                case R.id.id_gallery_save:
                    // 保存大图
                    if (UserUtils.isLoggedIn()) {
                        // Guards against a stale page index; an out-of-range index shows the
                        // job_failed toast instead.
                        if (mCurrentPage >= 0 && mCurrentPage < mStarPhotoList.size()) {
                            final String url = mStarPhotoList.get(mCurrentPage).getUrl();
                            int slashIndex = url.lastIndexOf("/");
                            int dotIndex = url.lastIndexOf(".");
                            // Takes the text from the last slash through three characters past the
                            // last dot, slash included, so x/y/abc.png gives /abc.png, which is
                            // appended directly to the save path.
                            String name = slashIndex >= 0 && dotIndex > slashIndex && dotIndex + 4 <= url.length()
                                    ? url.substring(slashIndex, dotIndex + 4) : "";
                            // When no dot follows the last slash, or fewer than three characters
                            // follow the dot, the name is built from the current time by
                            // DateUtils.formatNow plus the URL's extension, or jpg if it has none.
                            if (StringUtils.isEmpty(name)) {
                                String ext = FileUtils.getExtension(url);
                                if (StringUtils.isEmpty(ext)) {
                                    ext = JPG;
                                }
                                name = DateUtils.formatNow(3, "") + "." + ext;
                            }
                            final String savePath = ShowConfig.getPhotoSavePath() + name;
                            // An existing file with the same name counts as already saved, and
                            // nothing is downloaded.
                            if (FileUtils.exists(savePath)) {
                                PromptUtils.showToast(R.string.photo_already_saved);
                            } else {
                                // Loads the plain URL, without the width suffix used for display.
                                GlideApp.with(PPGalleryActivity.this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (resource.isRecycled()) {
                                            return;
                                        }
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // PNG is used only when the save path's extension is png;
                                        // anything else is written as JPEG at quality 100, so the
                                        // saved bytes follow this choice, not the downloaded
                                        // format.
                                        resource.compress(
                                                FileUtils.getExtension(savePath).equals(PNG) ?
                                                        Bitmap.CompressFormat.PNG
                                                        : Bitmap.CompressFormat.JPEG, 100, baos);
                                        // The whole image is compressed into memory first, then
                                        // written from a byte stream; the toast reports the
                                        // outcome, with the path on success.
                                        final boolean isSuccessful = FileUtils.writeToFile(new ByteArrayInputStream(baos.toByteArray()), savePath);

                                        PromptUtils.showToast(
                                                isSuccessful ?
                                                        getString(R.string.photo_save_success, savePath)
                                                        : getString(R.string.photo_save_fail));
                                    }
                                });
                            }
                        } else {
                            PromptUtils.showToast(R.string.job_failed);
                        }
                    } else {
                        PromptUtils.showToast(R.string.login_please);
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
