/*
 * Plaza adapter whose overrides of addGuessFavoriteRooms, addAudioRooms and addBanner do nothing,
 * so this subclass never adds those three sections.
 */
package com.welnotix.android.component.plaza;

import android.content.Context;

import com.welnotix.android.adapter.RoomPlazaAdapter;

/**
 * 不添加以下几个区块的广场适配器
 */
public class ABConfigRoomPlazaAdapter extends RoomPlazaAdapter {

    public ABConfigRoomPlazaAdapter(Context context) {
        super(context);
    }

    @Override
    protected void addGuessFavoriteRooms() {
    }

    @Override
    protected void addAudioRooms() {
    }

    @Override
    protected void addBanner() {
    }
}
