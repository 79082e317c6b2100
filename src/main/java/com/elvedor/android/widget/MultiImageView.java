/*
 * Lays out a list of photos as one resized image or as a grid of square cells, and rebuilds its
 * children on every setList call. The static MAX_WIDTH decides which happens: until onMeasure
 * records an EXACTLY width, layoutImages adds only an empty placeholder view. Once the width is
 * known, onMeasure calls setList again, which computes cellSize, maxSingleWidth and the shared
 * params and then builds the rows. Each image view reports its list position to the
 * OnItemClickListener. setRadius must be called before setList, because the radius is read only
 * when a view is created.
 */
package com.elvedor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.faceunity.utils.DensityUtil;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.elvedor.android.bean.PhotoInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaoneng.xnchatui.R;

import java.util.List;

public class MultiImageView extends LinearLayout {
    /*控件宽度，测量后确定*/
    public static int MAX_WIDTH = 0;

    private List<PhotoInfo> photoList;
    /**
     * Set in setList as (MAX_WIDTH - 2 * spacing) / 3, so a MAX_WIDTH of 900 with spacing 9 gives
     * 294; it stays 0 until a width is known.
     */
    private int cellSize = 0;//每个正方形的边长

    private int spacing = DensityUtil.dp2px(3.0F);//每个图片直接的间隔是3dp
    /**
     * layoutImages switches this between 2 and 3 before it creates any cell, because
     * createImageView reads it to find the first cell of each row.
     */
    private int columnCount = 3;//单行显示的图片数
    private LinearLayout.LayoutParams singleImageParams; //单个图片的参数
    private LinearLayout.LayoutParams firstItemParams;  //第一张图片的Params
    private LinearLayout.LayoutParams itemParams;	//图片的Params
    private LinearLayout.LayoutParams rowParams;	//每行的Params
    private OnItemClickListener onItemClickListener;

    /**
     * Read only when an image view is created, so changing it later leaves views that already
     * exist unchanged.
     */
    private int radius;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //创建ImageView
    //第一个参数是当前图片的位置，第二个参数表示是否为多张图中的一张
    private ImageView createImageView(int position, boolean usePlaceHolder) {
        PhotoInfo info = photoList.get(position);
        ColorFilterImageView iv = new ColorFilterImageView(getContext());
        iv.setCornerRadius(radius);
        // Grid cells share square params, while a single image is sized from the photo's own w and
        // h.
        if (usePlaceHolder) {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //每行第一张图片没有左边距
            ViewGroup.LayoutParams params;
            // With 3 columns, positions 0, 3 and 6 start rows and get firstItemParams, which have
            // no left margin.
            if (position % columnCount == 0) {
                params = firstItemParams;
            } else {
                params = itemParams;
            }
            iv.setLayoutParams(params);
        } else {
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int w = info.w, h = info.h;
            // If either dimension is missing, the image falls back to a square whose side is the
            // screen width minus 142dp.
            if (w == 0 || h == 0) {
                iv.setLayoutParams(singleImageParams);
            } else {
                // The width is clamped between cellSize and maxSingleWidth and the height is
                // scaled by h/w. With 294 and 600 as the limits, a 1200x800 photo becomes 600x400
                // and a 100x200 photo becomes 294x588, while widths in between keep their own
                // size.
                float ratio = (float) h / w;
                if (w > maxSingleWidth) {
                    w = maxSingleWidth;
                    h = (int) (ratio * maxSingleWidth);
                } else if (w < cellSize) {
                    w = cellSize;
                    h = (int) (ratio * cellSize);
                }
                LinearLayout.LayoutParams singleParams = new LayoutParams(w, h);
                iv.setLayoutParams(singleParams);
            }
        }
        // The id is the URL's hash code, so two photos with the same URL get the same id.
        iv.setId(info.url.hashCode());
        iv.setOnClickListener(new ImageOnClickListener(position));
        ImageUtils.loadUrlWithMaxSize(iv, info.url, R.drawable.pp_recommend_list_pic_placeholder);
        return iv;
    }

    private void initLayoutParams() {
        // This fallback square is sized from the screen width, not from the measured MAX_WIDTH.
        int space = DisplayUtils.getScreenWidth() - DensityUtil.dp2px(142f);
        singleImageParams = new LayoutParams(space, space);
        firstItemParams = new LayoutParams(cellSize, cellSize);
        itemParams = new LayoutParams(cellSize, cellSize);
        // Only cells after the first in a row carry this margin, so a 3-cell row spans 3 *
        // cellSize + 2 * spacing, which fits within MAX_WIDTH.
        itemParams.setMargins(spacing, 0, 0, 0);/*设置水平之间的间距*/
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /*布局照片*/
    private void layoutImages() {
        setOrientation(VERTICAL);
        // Every call starts from an empty view, so repeated setList calls never stack old rows.
        removeAllViews();
        if (MAX_WIDTH == 0) {
            //宽度还未测量时先放一个空View
            View view = new View(getContext());
            // The empty child keeps the view in the measure pass, so onMeasure can record the
            // width and trigger a rebuild.
            addView(view);
            return;
        }
        if (photoList == null || photoList.size() == 0) {
            return;
        }
        if (photoList.size() == 1) {
            addView(createImageView(0, false));
            return;
        }
        int imageCount = photoList.size();
        // Four photos form a 2 by 2 grid; cellSize is still one third of the width, so the third
        // column of those rows stays empty.
        if (imageCount == 4) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }
        // Rounds up: 7 photos in 3 columns give 2 + 1 = 3 rows.
        int rowCount = imageCount / columnCount + (imageCount % columnCount > 0 ? 1 : 0);
        for (int i = 0; i < rowCount; i++) {//行数
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(rowParams);
            if (i != 0) {
                rowLayout.setPadding(0, spacing, 0, 0);/*设置上下之间的间距*/
            }
            // This local shadows the field. Only the last row can hold fewer cells, so 7 photos
            // give rows of 3, 3 and 1, while an exact multiple fills every row.
            int columnCount = imageCount % this.columnCount == 0 ? this.columnCount : imageCount % this.columnCount;
            if (i != rowCount - 1) {
                columnCount = this.columnCount;
            }
            addView(rowLayout);
            int rowOffset = i * this.columnCount;//每行第一张图片是位置
            for (int j = 0; j < columnCount; j++) {
                int position = j + rowOffset;
                rowLayout.addView(createImageView(position, true));
            }
        }
    }

    /**
     * Only an EXACTLY spec yields a nonzero size. AT_MOST takes Math.min(0, size), which is 0 for
     * any non-negative size, and UNSPECIFIED leaves 0.
     */
    private int resolveSize(int measureSpec) {
        int size = 0;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int measureSize = View.MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                size = measureSize;
                break;
            case View.MeasureSpec.AT_MOST:
                size = Math.min(0, measureSize);
                break;
        }
        return size;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MAX_WIDTH == 0) {
            int measureWith = resolveSize(widthMeasureSpec);
            if (measureWith > 0) {
                // Calling setList here fills in cellSize and the params and replaces the
                // placeholder before super measures the children.
                MAX_WIDTH = measureWith;
                if (photoList != null && photoList.size() > 0) {
                    setList(photoList);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int maxSingleWidth;//单张图片的最大宽度

    /**
     * 根据imageView的数量初始化不同的布局
     *
     * @param photoList
     */
    public void setList(List<PhotoInfo> photoList) throws IllegalArgumentException {
        if (photoList == null) {
            throw new IllegalArgumentException("imageList is null...");
        }
        this.photoList = photoList;
        if (MAX_WIDTH > 0) {
            // Both values depend on MAX_WIDTH, so before the first measure they keep their
            // previous values and only the placeholder is built.
            cellSize = (MAX_WIDTH - spacing * 2) / 3;
            maxSingleWidth = MAX_WIDTH * 2 / 3;
            initLayoutParams();
        }
        layoutImages();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * 图片点击的监听
     */
    private class ImageOnClickListener implements OnClickListener {
        private int position;

        public ImageOnClickListener(int position) {
            // The position is captured when the view is created; rebuilding the list creates new
            // listeners with the current positions.
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
            // The click goes to the analytics helper whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnItemClickListener {
        /**
         * 单击图片时间
         *
         * @param view     单击的View
         * @param position 第几张图片
         */
        void onItemClick(View view, int position);
    }
}
