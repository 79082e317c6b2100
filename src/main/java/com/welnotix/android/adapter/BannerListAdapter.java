/*
 * Shows a list of banners, each with a cover image and title; a tap opens the banner's target and
 * sends a click analytics event. The data comes from setBannerResult, and both the item count and
 * bindBanner read the stored BannerResult, so the count is 0 until a result is set. The tap
 * listener dispatches on the banner's goto type: 0 opens a web page, 1 enters a room and 3 opens a
 * game list. Any other value only records analytics.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.json.JSONObject;

public class BannerListAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    /**
     * Null until setBannerResult is called; getAdapterItemCount treats null as an empty list.
     */
    private BannerResult bannerResult;

    public BannerListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position gets the same id, -1.
        return -1;
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        final int dataPosition = getDataPosition(position);

        BannerListAdapter.ViewHolder viewHolder = (BannerListAdapter.ViewHolder) holder;
        bindBanner(dataPosition, viewHolder);
    }

    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private View itemView;
        private ImageView coverView;
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverView = (ImageView) itemView.findViewById(R.id.id_cover_iv);
            titleView = (TextView) itemView.findViewById(R.id.id_title_tv);
        }

    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup arg0, int position) {
        return new BannerListAdapter.ViewHolder(LayoutInflater.from(arg0.getContext()).inflate(
                R.layout.layout_banner_list_item, arg0, false));
    }

    public void bindBanner(final int position, BannerListAdapter.ViewHolder viewHolder) {
        // The sizes come from the cover view's current measurement; a view that is not yet laid
        // out reports 0 for both.
        int imageWidth = viewHolder.coverView.getWidth();
        int imageHeight = viewHolder.coverView.getHeight();

        final Banner banner = bannerResult.getDataList().get(position);
        ImageUtils.loadUrlAnimated(viewHolder.coverView, banner.getPicUrl(), imageWidth, imageHeight,
                R.drawable.img_room_def);

        viewHolder.titleView.setText(banner.getTitle());

        // A new listener replaces the one left on a recycled row. It captures this row's banner as
        // final, so each tap acts on the banner bound here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View arg0) {
                // 网页
                if (banner.getGotoType() == 0) {
                    String linkUrl = banner.getClickUrl();
                    // Nothing opens when the click URL is null or empty.
                    if (!StringUtils.isEmpty(banner.getClickUrl())) {
                        if (!StringUtils.isEmpty(linkUrl)
                                || banner.getType() != BannerType.IFLYTEK_AD
                                .getValue()) {
                            Intent intent = new Intent(context, BannerActivity.class);
                            intent.putExtra("click_url", linkUrl);
                            intent.putExtra("title", banner.getTitle());
                            context.startActivity(intent);
                        }
                    }
                } else if (banner.getGotoType() == 1) {// 房间
                    try {
                        // The target value is parsed as an int, widened to long and used for both
                        // ids of the room info. A value that is not numeric or is outside int
                        // range throws NumberFormatException, which is swallowed, so the tap only
                        // records analytics.
                        long starId = Integer.valueOf(banner.getGotoVale());
                        StarRoomInfo room = new StarRoomInfo(true, starId, starId, null,
                                "", null, 0, 0, "", 0, 0, 0, 0, banner.getType(), null);
                        ShowUtils.enterRoom(context, room);
                    } catch (NumberFormatException e) {

                    }
                } else if (banner.getGotoType() == 3) {// 网游列表
                    String url = banner.getGotoVale();
                    String gameID = null;
                    String gameid_characters = "gameid=";
                    // The target must begin with gameid=. Since startsWith passed, index is 0, and
                    // index + 7 skips the seven characters of gameid=, e.g. gameid=42 gives 42.
                    // That rest must be numeric for the game list to open.
                    if (url != null && url.startsWith(gameid_characters)) {
                        int index = url.indexOf(gameid_characters);
                        if (index != -1) {
                            gameID = url.substring(index + 7);
                            if (gameID != null && StringUtils.isNumeric(gameID)) {
                                Intent intent = new Intent(context, GameGridListActivity.class);
                                intent.putExtra("gameid", gameID);
                                intent.putExtra("title", banner.getTitle());
                                context.startActivity(intent);
                            }
                        }
                    }
                }
                try {
                    JSONObject params = new JSONObject();
                    // The user id is added only when it is positive.
                    if (UserUtils.getUserId() > 0) {
                        params.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    params.put("positionId", banner.getId());
                    params.put("bannerName", banner.getTitle());
                    // IFLYTEK_AD banners use their own event name; every other type goes to
                    // click_banner.
                    if (banner.getType() == BannerType.IFLYTEK_AD
                            .getValue()) {
                        SensorsUtils.track2("click_iflytek_banner", params);
                    } else {
                        SensorsUtils.track2("click_banner", params);
                    }
                } catch (Exception e) {
                    // A JSON failure is printed and does not stop the automatic click tracking
                    // that follows.
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
    }

    /**
     * Only stores the reference; nothing here triggers a redraw.
     */
    public void setBannerResult(final BannerResult result) {
        this.bannerResult = result;
    }

    @Override
    public int getAdapterItemCount() {
        return bannerResult == null ? 0 : bannerResult.getDataList().size();
    }
}
