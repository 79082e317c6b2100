/*
 * A link span that opens a live room when the URL is a room link with a numeric id after its fixed
 * prefix, and otherwise opens the URL in BannerActivity. An empty URL or a null context only
 * records the click. Every path reports the click to Sensors Data tracking before returning.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.lihang.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShowURLSpan extends URLSpan {
    
    private Context context;
    private String title;

    public ShowURLSpan(Context context,String url, String title) {
        super(url);
        this.context = context;
        this.title = title;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        String url = getURL();
        // Without a URL or a context nothing can be started, so only the tap is recorded.
        if(StringUtils.isEmpty(url) || null==context) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return ;
        }

        if(url.startsWith("http://live.example/")) {
            // The room prefix is 20 characters long, so substring(20) keeps only the part after
            // it; a prefix followed by "123" gives 123.
            String numStr = url.substring(20, url.length());

            try{
                Intent intent = null;
                long id = Long.parseLong(numStr);
                intent = new Intent(context, BroadCastRoomActivity.class);
                // CLEAR_TOP reuses an existing room activity and closes the screens above it
                // rather than stacking another room.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("room_id", id);
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }catch (NumberFormatException e){
                // not a room link: fall through and open it as a web page
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("click_url", getURL());
        // Falls back to the app name as the page title when the span has no title.
        intent.putExtra("title",StringUtils.isEmpty(title)?context.getString(R.string.app_name):title);
        context.startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

}
