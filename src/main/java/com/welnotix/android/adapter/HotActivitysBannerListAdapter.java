package com.welnotix.android.adapter;

import android.content.Context;

/**
 * The hot-activities banner list. Its rows look and act like the message banner list (picture and
 * title; a tap opens the page, room or game list the banner points to), so it is that adapter
 * under the name the banner page uses for the HOT_ACTIVITYS type.
 */
public class HotActivitysBannerListAdapter extends BannerListAdapter {

    public HotActivitysBannerListAdapter(Context context) {
        super(context);
    }
}
