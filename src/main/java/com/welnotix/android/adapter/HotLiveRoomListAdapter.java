/*
 * Serves hot live rooms from a RoomListResult to BaseRoomAdapter, which creates the room card
 * views. This class supplies the count, the room at each position and its card type, and adds a
 * tap handler. The handler records the PK dialog's origin from the room's extension type and then
 * enters the room through ShowUtils.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.mobile.room.PKRoomDialogManager;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * The hot live rooms, two room cards a row (multi-star rooms get their multi-screen or PK card).
 * Tapping a card enters the room; live previews play as the page allows (see
 * {@link BaseRoomAdapter}).
 */
public class HotLiveRoomListAdapter extends BaseRoomAdapter {

    private final Context mContext;

    public HotLiveRoomListAdapter(Context context) {
        mContext = context;
    }

    private List<RoomListResult.Data> dataList() {
        // Unchecked cast of the result's list; null before a result is set.
        return mResult == null ? null : ((List<RoomListResult.Data>) mResult.getDataList());
    }

    @Override
    public int getAdapterItemCount() {
        List<RoomListResult.Data> list = dataList();
        return list == null ? 0 : list.size();
    }

    @Override
    public int onGetItemType(int position) {
        RoomListResult.Data data = onGetRoomData(position);
        // Positions with no room, such as an index out of range, fall back to TYPE_ROOM. Every
        // other position gets whatever getRoom1_1MultipleType returns for its room.
        return data == null ? TYPE_ROOM : getRoom1_1MultipleType(data);
    }

    @Override
    public RoomListResult.Data onGetRoomData(int position) {
        List<RoomListResult.Data> list = dataList();
        int p = getDataPosition(position);
        // Returns null instead of throwing for negative or too-large data indexes, which both the
        // type lookup and the bind depend on.
        return list == null || p < 0 || p >= list.size() ? null : list.get(p);
    }

    @Override
    protected boolean isFullItem(int type) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        // Every row is a room card made by the base.
        return null;
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int viewType, int position) {
        // Only RoomViewHolderStyle1 holders get the click handler; other holder types keep what
        // the base gave them.
        if (!(holder instanceof RoomViewHolderStyle1)) {
            return;
        }
        final RoomListResult.Data data = onGetRoomData(position);
        if (data == null) {
            return;
        }
        ((RoomViewHolderStyle1) holder).roomView.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link-mic rooms set the PK dialog origin to the third from-type, and every other
                // extension type sets it to the first.
                if (data.getExtension_type() != LiveCommonData.modeLinkMic) {
                    PKRoomDialogManager.INSTANCE.setFromType(PKRoomDialogManager.INSTANCE.getFromTypeOne());
                } else {
                    PKRoomDialogManager.INSTANCE.setFromType(PKRoomDialogManager.INSTANCE.getFromTypeThree());
                }
                com.welnotix.android.utils.ShowUtils.enterRoomFromList(mContext, data, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
