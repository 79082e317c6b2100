/*
 * Lists the gallery's pictures, newest first, in a grid and lets the user pick up to a maximum of
 * them. onCreate reads the extras, seeds the selection, queries the media store once into mImages
 * and then attaches the adapter, which reads mImages and mSelected directly. Taps toggle a path in
 * mSelected within the maximum and refresh the grid and the done label; the done action, or the
 * single pick when only one is allowed, returns mSelected.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's gallery, newest first. Extras: "selector_max_image_number" how
 * many may be picked, "selector_min_image_size" smallest file size in bytes shown,
 * "selector_initial_selected_list" paths already picked. The picked paths come back as
 * "selector_results" with RESULT_OK.
 */
public class ImageSelectorActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Gallery paths in query order; filled once in loadImages and read by position in the adapter
     * and onItemClick.
     */
    private final List<String> mImages = new ArrayList<>();
    /**
     * Picked paths in pick order; an ArrayList because putStringArrayListExtra needs one, and it
     * may hold initial paths that are not in mImages.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private TextAction mDoneAction;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        setTitle(R.string.image_selector_title);
        // Default 9; 0 or a negative value becomes 1, which turns on the single-pick mode in
        // onItemClick.
        mMaxCount = Math.max(1, getIntent().getIntExtra("selector_max_image_number", 9));
        // Default 0 lets files of every size through the SIZE filter.
        int minSize = getIntent().getIntExtra("selector_min_image_size", 0);
        ArrayList<String> initial = getIntent().getStringArrayListExtra("selector_initial_selected_list");
        if (initial != null) {
            // An initial list longer than the maximum is kept; further picks are refused until the
            // count drops below it.
            mSelected.addAll(initial);
        }
        // Starts with empty text; updateDone fills it in at the end of onCreate.
        mDoneAction = getActionBarController().addTextActionWithText("");
        mDoneAction.setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                finishWithResult();
            }
        });
        // Runs before the adapter is attached, so the first layout already has every row.
        loadImages(minSize);
        GridView grid = findViewById(R.id.image_selector_grid);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        updateDone();
    }

    private void loadImages(int minSize) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        // Size passed as a query argument and rows sorted by DATE_ADDED descending, so the newest
        // picture comes first.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.Media.SIZE + ">=?", new String[]{String.valueOf(minSize)},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty and the grid blank.
            while (cursor != null && cursor.moveToNext()) {
                mImages.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // On failure the rows read so far stay in the list.
            PromptUtils.showToast("读取相册失败");
        }
    }

    private void updateDone() {
        // Shows the picked count against the maximum, for example 3 and 9.
        mDoneAction.setText2(getString(R.string.image_selector_done, mSelected.size(), mMaxCount));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("selector_results", mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mImages.get(position);
        // Tapping a picked path unpicks it, even when the maximum is reached.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            PromptUtils.showToast(getString(R.string.image_selector_max, mMaxCount));
            return;
        } else {
            mSelected.add(path);
            // One picture to pick: the pick is the answer.
            if (mMaxCount == 1) {
                finishWithResult();
                return;
            }
        }
        // Redraws every cell so each check mark follows mSelected.
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    /**
     * Reads the outer lists directly; nothing is copied, so notifyDataSetChanged is enough after a
     * change.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public String getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the list never changes after loading.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A recycled view is reused; only a new cell is inflated.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_selector, parent, false);
            }
            String path = getItem(position);
            // The drawable is the placeholder shown while the picture loads.
            ImageUtils.loadUrlWithMaxSize((ImageView) view.findViewById(R.id.item_image_selector_img), path,
                    R.drawable.default_room_gift);
            // The check view's selected state is reset on every bind, so a recycled cell never
            // keeps the mark of an earlier path.
            view.findViewById(R.id.item_image_selector_check).setSelected(mSelected.contains(path));
            return view;
        }
    }
}
