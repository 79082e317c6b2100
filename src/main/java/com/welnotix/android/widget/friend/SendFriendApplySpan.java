/*
 * Clickable text span that, when tapped, asks the command center to send a friend request for the
 * stored user id. It draws its text in the given colour with a serif face and a white shadow.
 */
package com.welnotix.android.widget.friend;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SendFriendApplySpan extends ClickableSpan{

	private int color=0;
	private long userId;
	
	public SendFriendApplySpan(int color,long userId) {
		this.color=color;
		this.userId=userId;
	}
	@Override
	@SensorsDataInstrumented
	public void onClick(View widget) {
		// Ids of zero or below send nothing; only the click is tracked.
		if(userId>0){

			//请求加userId为好友
			CommandCenter.getInstance().execute(new Command(CommandID.ADD_FRIEND,userId,""));
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(widget);
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		// Not calling super skips ClickableSpan's default link colour and underline.
		ds.setColor(color);
		ds.setTypeface(Typeface.SERIF);
		ds.setShadowLayer(10, 1, 1, Color.WHITE);
	}
	
	

}
