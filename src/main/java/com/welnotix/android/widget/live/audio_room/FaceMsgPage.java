/*
 * Shows one page of face messages in a grid: onFinishInflate looks up the grid view, and
 * bindFaceMsgs, which must run after it, attaches a new adapter built for the dialog and the given
 * list.
 */
package com.welnotix.android.widget.live.audio_room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.welnotix.android.adapter.FaceMsgListDialogAdapter;
import com.welnotix.android.widget.dialog.AudioRoomFaceMsgDialog;
import com.zallevan.android.R;

import java.util.List;

public class FaceMsgPage extends FrameLayout {
    private List<FaceMsgViewPager.FaceMsgInfo> faceMsgInfos;
    private GridView gridView;
    private FaceMsgListDialogAdapter adapter;

    public void bindFaceMsgs(List<FaceMsgViewPager.FaceMsgInfo> faceMsgInfos, AudioRoomFaceMsgDialog faceMsgDialog){
        this.faceMsgInfos = faceMsgInfos;
        adapter = new FaceMsgListDialogAdapter(faceMsgDialog);
        adapter.setFaceMsgList(this.faceMsgInfos);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public FaceMsgPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain game_grid_view; if it does not, gridView stays null and
        // bindFaceMsgs cannot set an adapter.
        gridView = findViewById(R.id.game_grid_view);
    }
}
