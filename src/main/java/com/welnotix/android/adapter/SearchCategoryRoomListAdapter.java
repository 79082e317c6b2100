package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.utils.ShowUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * Rooms of one region (or those nearby), two room cards a row, over a list the page owns and
 * refills. Each card shows where the room is: the district in nearby (location) mode, the city
 * otherwise. Tapping a card enters the room, marked as entered from the LBS page when the
 * adapter was made for it. Live previews work as in {@link BaseRoomAdapter}.
 */
public class SearchCategoryRoomListAdapter extends BaseRoomAdapter {

    private static final String ENTER_FLAG_LBS = "lbs";

    private final Context mContext;
    private final List<RoomListResult.Data> mRoomList;
    private final boolean mFromLbs;
    private boolean mLocationMode;

    public SearchCategoryRoomListAdapter(Context context, List<RoomListResult.Data> roomList, boolean fromLbs) {
        mContext = context;
        mRoomList = roomList;
        mFromLbs = fromLbs;
    }

    /** Nearby mode (true) shows each room's district, otherwise its city. */
    public void setLocationMode(boolean locationMode) {
        mLocationMode = locationMode;
    }

    @Override
    public int getAdapterItemCount() {
        return mRoomList == null ? 0 : mRoomList.size();
    }

    @Override
    public int onGetItemType(int position) {
        RoomListResult.Data data = onGetRoomData(position);
        return data == null ? TYPE_ROOM : getRoom1_1MultipleType(data);
    }

    @Override
    public RoomListResult.Data onGetRoomData(int position) {
        int p = getDataPosition(position);
        return mRoomList == null || p < 0 || p >= mRoomList.size() ? null : mRoomList.get(p);
    }

    @Override
    protected boolean isFullItem(int type) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int viewType, int position) {
        if (!(holder instanceof RoomViewHolderStyle1)) {
            return;
        }
        final RoomListResult.Data data = onGetRoomData(position);
        if (data == null) {
            return;
        }
        RoomViewHolderStyle1 roomHolder = (RoomViewHolderStyle1) holder;
        Location location = data.getLocation();
        String place = null;
        if (location != null) {
            place = mLocationMode && location.getDistrict() != null ? location.getDistrict() : location.getCity();
        }
        roomHolder.roomView.setLBSHint(place);
        roomHolder.roomView.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowUtils.enterRoomFromList(mContext, data, mFromLbs ? ENTER_FLAG_LBS : null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
