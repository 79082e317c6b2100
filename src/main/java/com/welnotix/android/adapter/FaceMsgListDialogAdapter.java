/*
 * Lists the face messages of a face-message dialog and sends the tapped one to the room. getView
 * binds each face's image, name and info object to a reused row. The row's click handler reads the
 * info back from the image tag and picks a random result index for two of the game faces. It then
 * sends the face with the current star id and closes the dialog. setFaceMsgList must supply the
 * faces, or the list shows no rows.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.dialog.AudioRoomFaceMsgDialog;
import com.welnotix.android.widget.live.audio_room.FaceMsgViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;
import java.util.Random;

@Instrumented
public class FaceMsgListDialogAdapter extends SimpleBaseAdapter {

    private String TAG = FaceMsgListDialogAdapter.class.getSimpleName();
    private Context context;
    /**
     * Faces in display order; null counts as an empty list.
     */
    private List<FaceMsgViewPager.FaceMsgInfo> faceMsgList;
    private AudioRoomFaceMsgDialog dialog;


    /**
     * The dialog supplies both the context used for inflation and the window closed after each
     * tap.
     */
    public FaceMsgListDialogAdapter(AudioRoomFaceMsgDialog mydialog) {
        context = mydialog.getContext();
        dialog = mydialog;
    }

    public void setFaceMsgList(List<FaceMsgViewPager.FaceMsgInfo> faceMsgList) {
        this.faceMsgList = faceMsgList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row before data is set.
        return (null != faceMsgList) ? faceMsgList.size() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each row is inflated once, without a parent, and then reused. The ViewHolder kept in its
        // tag saves repeated findViewById calls.
        if (view == null) {
            view = XMLParseInstrumentation.inflate(context, R.layout.layout_facemsg_page_item, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        FaceMsgViewPager.FaceMsgInfo faceMsgInfo = faceMsgList.get(i);
        viewHolder.faceImage.setImageResource(faceMsgInfo.getDrawablePngIndex());
        // The info is stored on the image tag so the click handler reads the face this row shows
        // now, even after the row is reused.
        viewHolder.faceImage.setTag(faceMsgInfo);
        viewHolder.faceName.setText(faceMsgInfo.getName());
        // A new listener is made on each bind. It also carries the info, but onClick reads the tag
        // instead.
        view.setOnClickListener(new OnItemClick(faceMsgInfo));
        return view;
    }


    @Instrumented
    private class OnItemClick implements View.OnClickListener {
        private FaceMsgViewPager.FaceMsgInfo faceMsgInfo;

        public OnItemClick(FaceMsgViewPager.FaceMsgInfo info) {
            faceMsgInfo = info;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            MethodInfo.onClickEventEnter(view,FaceMsgListDialogAdapter.class);
            // view is the row itself, whose tag is the ViewHolder set in getView.
            ViewHolder holder = (ViewHolder) view.getTag();
            FaceMsgViewPager.FaceMsgInfo info = (FaceMsgViewPager.FaceMsgInfo) holder.faceImage.getTag();
            // Nothing is sent unless the star id is positive; the dialog closes either way.
            if(LiveCommonData.getStarId() > 0){
                if ("猜拳".equals(info.getName())) {
                    // nextInt(3) yields 0, 1 or 2.
                    int index = new Random().nextInt(3);
                    LogUtils.debug("facemsg", "猜拳randindex=" + index);
                    MessageSendUtils.sendFaceMsg(info.getName(), index,LiveCommonData.getStarId());
                } else if ("摇骰子".equals(info.getName())) {
                    // nextInt(6) yields a value from 0 to 5.
                    int index = new Random().nextInt(6);
                    LogUtils.debug("facemsg", "摇骰子randindex=" + index);
                    MessageSendUtils.sendFaceMsg(info.getName(), index,LiveCommonData.getStarId());
                } else if ("爆灯".equals(info.getName())) {
                    LogUtils.debug("facemsg", "爆灯randindex=0");
                    // Sends the fixed index 0, the same index plain faces send.
                    MessageSendUtils.sendFaceMsg(info.getName(), 0,LiveCommonData.getStarId());
                } else {
                    LogUtils.debug("facemsg","name="+info.getName());
                    MessageSendUtils.sendFaceMsg(info.getName(), 0,LiveCommonData.getStarId());
                }
            }
            // Closes after every tap, including when nothing was sent.
            dialog.dismiss();
            MethodInfo.onClickEventEnd();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    class ViewHolder {
        ImageView faceImage;
        TextView faceName;

        public ViewHolder(View view) {
            // The row layout must hold both ids. A missing one leaves its field null, and getView
            // fails on the first bind.
            faceImage = (ImageView) view.findViewById(R.id.id_image);
            faceName = (TextView) view.findViewById(R.id.id_face_name);
        }
    }
}
