/*
 * Shows a scrollable vertical list of rooms from a BrokerStarListResult and opens the room that is
 * tapped. The constructors inflate the layout and install CustomAapter with a LinearLayoutManager.
 * setDataList later hands new data to the adapter, resizes the list through updateListHeight and
 * refreshes it. Each row takes 64dp, up to three rows (192dp), and longer lists scroll inside that
 * box. A row tap enters the room unless a co-host chat is active, then hides this whole view.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.result.BrokerStarListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class BrokerListView extends RelativeLayout {

    private Context context;
    private View layoutView;
    private RecyclerView recyclerView;
    private BrokerStarListResult data;
    private CustomAapter adapter;


    public BrokerListView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public BrokerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout directly to it.
        layoutView = View.inflate(context, R.layout.broker_star_list_layout, this);
        recyclerView = (RecyclerView) layoutView.findViewById(R.id.broker_star_list);
        recyclerView = (RecyclerView) recyclerView.findViewById(R.id.broker_star_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        ViewGroup.LayoutParams baseLayoutParams = recyclerView.getLayoutParams();

        if (data != null) {
            if (data.getmRoomList().size() > 3) {
                baseLayoutParams.height = DisplayUtils.dpToPx(192);
            } else {
                baseLayoutParams.height = DisplayUtils.dpToPx(data.getmRoomList().size() * 64);
            }
        }

        recyclerView.setLayoutParams(baseLayoutParams);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter is created once here and kept, so setDataList can rely on it being non-null.
        if(adapter == null) {
            adapter = new CustomAapter(data, context);
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes only the list height; for example 2 rooms give 128dp, while 5 rooms give 192dp
     * and the rest scroll.
     */
    private void updateListHeight() {
        //界面显示中达到最多三个推荐 其它用滚动解决
        recyclerView =  (RecyclerView) recyclerView.findViewById(R.id.broker_star_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        ViewGroup.LayoutParams baseLayoutParams = recyclerView.getLayoutParams();

        // With null data the height stays at whatever the layout already had.
        if (data != null) {
            if (data.getmRoomList().size() > 3) {
                baseLayoutParams.height = DisplayUtils.dpToPx(192);
            } else {
                baseLayoutParams.height =  DisplayUtils.dpToPx(data.getmRoomList().size() * 64);
            }
        }

        recyclerView.setLayoutParams(baseLayoutParams);
    }

    /**
     * Called for every event, including the first down, so the request is renewed for each gesture
     * and the list can scroll inside a scrolling parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //禁止父容器拦截触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }


    public class CustomAapter extends RecyclerView.Adapter<BrokerViewHolder> {

        /**
         * The adapter holds its own reference to the result, which setData replaces; the outer
         * view's copy is used only for sizing.
         */
        private BrokerStarListResult data;
        private Context context;

        CustomAapter(BrokerStarListResult data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(BrokerViewHolder holder, int position) {
            // data is non-null here because getItemCount returns 0 for null data, so no rows are
            // bound in that case.
            final BrokerStarListResult.Data itemData = data.getmRoomList().get(position);
            ImageUtils.loadUrlWithMaxSize(holder.roomPic, itemData.getApp_pic_url(), R.drawable.default_img);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // While a co-host chat is active the tap only shows a toast, and it is still
                    // tracked before returning.
                    if (LiveCommonData.isChatEnabled()) {
                        PromptUtils.showToast("当前正在连麦，不能进行此操作");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    //点击进入房间
                    SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.BROKER_LIST.getValue();
                    // The channel type is tagged for analytics, then the room info is built from
                    // the row's star id, picture URL and live type, with the nick name set
                    // afterwards.
                    StarRoomInfo starRoomInfo = new StarRoomInfo(true, itemData.getXy_star_id(), itemData.getXy_star_id(), itemData.getApp_pic_url(), "", "", 0 ,0 , "", 0, 0, 0l ,0 ,itemData.getLive_type(), null);
                    starRoomInfo.setmStarId(itemData.getXy_star_id());
                    starRoomInfo.setmStarId(itemData.getXy_star_id());
                    starRoomInfo.setmNickName(itemData.getNick_name());
                    ShowUtils.enterRoom(context, starRoomInfo);
                    // The whole broker list is hidden once the room is entered.
                    BrokerListView.this.setVisibility(GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public BrokerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.broker_star_item, null);
            return new BrokerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Null data gives an empty list.
            return data == null ? 0: data.getmRoomList().size();
        }

        public void setData(BrokerStarListResult data) {
            this.data = data;
        }
    }

    public class BrokerViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundImageView roomPic;

        BrokerViewHolder(View convertView) {
            super(convertView);
            this.itemView = convertView;
            roomPic = (RoundImageView) convertView.findViewById(R.id.room_pic);
        }

    }

    /**
     * Order matters: the adapter gets the new result and the height is updated before
     * notifyDataSetChanged, so rows rebind from the new data.
     */
    public void setDataList(BrokerStarListResult data) {
        this.data = data;
        adapter.setData(this.data);
        updateListHeight();
        adapter.notifyDataSetChanged();
    }
}
