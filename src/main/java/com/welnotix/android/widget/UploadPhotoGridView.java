/*
 * Lets the user pick up to four photos, shown as square cells in a single-row grid, with an add
 * cell after the photos while fewer than four are held. The inner PhotoAdapter reads
 * mPhotoPathList, the only record of the photos. It shows either the add cell, which calls
 * choosePhoto on the attached TakePhotoAttacher, or a thumbnail with a delete button. addPhoto and
 * removePhoto change that list, write or delete the cached JPEG, and call notifyDataSetChanged so
 * the grid redraws.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.utils.TakePhotoAttacher;
import com.welnotix.android.widget.common.CompatibleGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of photos picked for upload (at most {@link #MAX_PHOTO_COUNT}), followed by an "add" cell
 * while there is room. The add cell starts the {@link TakePhotoAttacher}'s photo pick; the page
 * passes the picked stream back through {@link #addPhoto}, which stores a scaled-down JPEG in
 * the app's cache and shows it. A photo's "×" removes it again (and its file). The adapter
 * notifies its observers whenever the list changes.
 */
public class UploadPhotoGridView extends CompatibleGridView {

    /**
     * Also used as the column count, so every cell, the add cell included, fits in one row.
     */
    public static final int MAX_PHOTO_COUNT = 4;
    /**
     * Longest side, in pixels, that a stored photo may have.
     */
    private static final int MAX_EDGE = 1280;

    /**
     * Absolute file paths. Each index is also the grid position of that photo's cell.
     */
    private final List<String> mPhotoPathList = new ArrayList<>();
    private final PhotoAdapter mAdapter = new PhotoAdapter();
    private TakePhotoAttacher mTakePhotoAttacher;

    public UploadPhotoGridView(Context context) {
        this(context, null);
    }

    public UploadPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(MAX_PHOTO_COUNT);
        int spacing = dp(8);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        setAdapter(mAdapter);
    }

    public void setTakePhotoAttacher(TakePhotoAttacher attacher) {
        mTakePhotoAttacher = attacher;
    }

    /** Paths of the stored photos, in the order they were added. */
    public List<String> getPhotoPathList() {
        // Returns the field itself, so the caller sees later additions and removals.
        return mPhotoPathList;
    }

    /**
     * Stores the picked image (named after the star it is about) and shows it. Nothing is added
     * when the grid is full or the stream is not an image.
     */
    public void addPhoto(InputStream inputStream, long starId) {
        if (inputStream == null || mPhotoPathList.size() >= MAX_PHOTO_COUNT) {
            return;
        }
        // The whole image is decoded at full size; it is scaled down only afterwards.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // The stream is closed right after decoding, whether or not decoding produced a bitmap.
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = scaleDown(bitmap);
        File dir = new File(getContext().getCacheDir(), "upload_photo");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Named starId_timeMillis.jpg, so repeated picks for the same star get separate files.
        File file = new File(dir, starId + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Saved at JPEG quality 85. The path is added only when opening the file and
            // compressing did not throw.
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            mPhotoPathList.add(file.getAbsolutePath());
            mAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // scaleDown may return the same bitmap. Recycling scaled only when it is a new object
            // keeps bitmap from being recycled twice.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }

    private void removePhoto(int position) {
        // Removing by index shifts later photos down one cell, and notifyDataSetChanged rebinds
        // them with their new positions.
        String path = mPhotoPathList.remove(position);
        new File(path).delete();
        mAdapter.notifyDataSetChanged();
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longest = Math.max(w, h);
        if (longest <= MAX_EDGE) {
            return bitmap;
        }
        // Example: 4000x3000 gives scale 0.32 and a 1280x960 result, while 1000x800 is returned
        // unchanged.
        float scale = MAX_EDGE / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = mPhotoPathList.size();
            // Adds the add cell while there is room. Two photos give 3 cells; four photos give 4
            // cells and no add cell.
            return count < MAX_PHOTO_COUNT ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            return position < mPhotoPathList.size() ? mPhotoPathList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so the grid only offers a convertView of the matching kind: 0 for a
            // photo and 1 for the add cell, as getItemViewType returns.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < mPhotoPathList.size() ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The cell height equals the column width, so cells are square. Before the first
            // layout the column width is 0, so 72dp is used instead.
            int cell = getColumnWidth() > 0 ? getColumnWidth() : dp(72);
            if (getItemViewType(position) == 1) {
                TextView add = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                add.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, cell));
                add.setGravity(Gravity.CENTER);
                add.setText("+");
                add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                add.setTextColor(Color.parseColor("#FFBBBBBB"));
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.parseColor("#FFF5F5F5"));
                bg.setCornerRadius(dp(4));
                add.setBackground(bg);
                add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTakePhotoAttacher != null) {
                            mTakePhotoAttacher.choosePhoto();
                        }
                    }
                });
                return add;
            }

            FrameLayout item;
            ImageView image;
            TextView delete;
            // A reused cell was built in the else branch below, so child 0 is the image and child
            // 1 is the delete button.
            if (convertView instanceof FrameLayout) {
                item = (FrameLayout) convertView;
                image = (ImageView) item.getChildAt(0);
                delete = (TextView) item.getChildAt(1);
            } else {
                item = new FrameLayout(getContext());
                image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                delete = new TextView(getContext());
                delete.setText("×");
                delete.setTextColor(Color.WHITE);
                delete.setGravity(Gravity.CENTER);
                delete.setBackgroundColor(Color.parseColor("#80000000"));
                item.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
            }
            item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, cell));
            // The thumbnail is decoded again from the file on each bind, sized to the cell.
            image.setImageBitmap(decodeThumbnail(mPhotoPathList.get(position), cell));
            // The listener is replaced on each bind, so a reused cell deletes its current
            // position.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePhoto(position);
                }
            });
            return item;
        }

        private Bitmap decodeThumbnail(String path, int size) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample size while both halved sides stay at least the cell size.
            // Example: a 1280x960 image with size 200 goes to sample 2 (640x480), then to sample 4
            // (320x240), and stops because 160 is less than 200.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
