/*
 * Shows the cached mount mall in a grid. On each resume it reloads the list from the cache and
 * reads the user's archive. The archive's current mount goes into mCurMountId, and each mount's
 * expiry is written onto the shared MountItem objects. A tap then packs both into the intent for
 * MountDetailsActivity, so the details page shows whatever the last archive reply set.
 */
package com.welnotix.android.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 座驾中心: the mounts on sale in the mall, from the cached mount mall. A tap opens the mount's
 * details, where it is bought or set; the details need the mount in use and the expiry of each
 * mount held, read from the user's archive ("curr", and each mount's id).
 */
public class MountCenterActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Key in the archive's cars map whose value is the id of the mount in use; every other key is
     * a mount id written as a string.
     */
    private static final String CUR_MOUNT = "curr";

    /**
     * The adapter's backing list; it is refilled in place, so the grid and the archive callback
     * work on the same items.
     */
    private final List<MountListResult.MountItem> mMounts = new ArrayList<>();
    private MountAdapter mAdapter;
    /**
     * Stays -1 until an archive reply holds the key, and keeps its last value across resumes.
     */
    private long mCurMountId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_center);
        setTitle(R.string.mount_center_title);
        GridView gridView = findViewById(R.id.mount_center_grid);
        mAdapter = new MountAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setEmptyView(findViewById(R.id.mount_center_empty));
        // The mall list is loaded at start; ask again in case it is not cached yet.
        if (Cache.getMountMall() == null) {
            // This request is only sent while the cache is empty; the grid stays on its empty view
            // until a later showMounts call reads the filled cache.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MOUNTS));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so returning from the details page reads the cache and the
        // expiry times again.
        showMounts();
        requestCurrentMount();
    }

    private void showMounts() {
        // Clearing first avoids duplicate items across resumes; a null cache or a null list leaves
        // the grid empty.
        mMounts.clear();
        MountListResult result = Cache.getMountMall();
        if (result != null && result.getDataList() != null) {
            mMounts.addAll(result.getDataList());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void requestCurrentMount() {
        if (!UserUtils.isLoggedIn()) {
            return;
        }
        UserSystemAPI.getUserArchive(UserUtils.getUserId()).execute(new RequestCallback<UserArchiveResult>() {
            @Override
            public void onRequestSuccess(UserArchiveResult result) {
                // A reply that arrives after the activity has died is ignored.
                if (!ActivityManager.getInstance().isActivityAlive(MountCenterActivity.this) || result == null
                        || result.getData() == null) {
                    return;
                }
                HashMap<String, Long> cars = result.getData().getCars();
                if (cars != null && cars.containsKey(CUR_MOUNT)) {
                    mCurMountId = cars.get(CUR_MOUNT);
                }
                // each mount the user holds: its expiry (its id's key), which the details page shows and acts on
                for (MountListResult.MountItem item : mMounts) {
                    // Mount id 12 is looked up under the key "12"; a mount the user does not hold
                    // gets an expiry of 0.
                    String key = String.valueOf(item.getId());
                    item.setEffectiveTime(cars != null && cars.containsKey(key) ? cars.get(key) : 0);
                }
            }

            @Override
            public void onRequestFailure(UserArchiveResult result) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A logged-out tap is handed to UserUtils.ensureLoggedIn and opens nothing.
        if (!UserUtils.isLoggedIn()) {
            UserUtils.ensureLoggedIn();
            return;
        }
        Intent intent = new Intent(this, MountDetailsActivity.class);
        // The MountItem object itself is put in the intent, so its type must be Serializable or
        // Parcelable; its expiry is what the last archive reply set, or 0 if none came.
        intent.putExtra(MountDetailsActivity.INTENT_KEY_NAME, mMounts.get(position));
        intent.putExtra(MountDetailsActivity.INTENT_CURMILLIS_KEY, System.currentTimeMillis());
        intent.putExtra(MountDetailsActivity.INTENT_CURMOUNT_KEY, mCurMountId);
        startActivity(intent);
    }

    private class MountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMounts.size();
        }

        @Override
        public MountListResult.MountItem getItem(int position) {
            return mMounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids shift whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when one is given, and a new row is inflated only
            // otherwise; its child views are looked up again on every call.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mount_center, parent, false);
            }
            MountListResult.MountItem item = getItem(position);
            ImageUtils.loadUrlWithMaxSize((ImageView) view.findViewById(R.id.item_mount_img), item.getPicUrl(),
                    R.drawable.default_room_gift);
            ((TextView) view.findViewById(R.id.item_mount_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.item_mount_price)).setText(item.getFormatPrice());
            return view;
        }
    }
}
