/*
 * Builds one coloured marquee line from either a week-star message or a broadcast shout. The text
 * goes in at position 0, and colour spans are then laid over ranges computed from nickname
 * lengths. A null argument, or any other object type, leaves the string empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： BroadCastString
 *
 ******************************************/
public class BroadCastString extends MarqueeString{
	
	public BroadCastString(Context context, Object obj) {
		super(context);
		// A null message returns before anything is inserted, leaving an empty marquee string.
		if(obj == null)
			return;
		if(obj instanceof Message.WeekStarMarquee) {
			Message.WeekStarMarquee bc = (Message.WeekStarMarquee) obj;
			Message.WeekStarMarquee.Data.User user = bc.getData().getUser();
			Message.WeekStarMarquee.Data.Star star = bc.getData().getStar();
			String username = user.getNickName();
			String starname = star.getNickName();
			// The action must match one of the two literals exactly. Any other action adds no
			// text.
			if(bc.getAction().equals("week_star.marquee")) {
				// The four trailing spaces are part of the text, so the whole-line colour span
				// below covers them as well.
				String str = context.getString(R.string.marquee_week_star_hint, username, starname) + "    ";
				insert(0, str);
				setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //整体文字的颜色
				
				// This assumes the localized template starts with the fan's nickname. For example,
				// "Amy" gets name colour over 0..3.
				int index = username.length();
				setSpan(new ForegroundColorSpan(NAME_COLOR), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);       //粉丝昵称的颜色
				
				// 两个昵称之间固定相隔4个字符
				index += 4;
                int index2 = index + starname.length();
                setSpan(new ForegroundColorSpan(NAME_COLOR), index, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //明星昵称的颜色
			} else if(bc.getAction().equals("weekstar.live")) {          //周星开播
				// The leading space shifts the whole template right by one, so the star's name
				// starts at index 1.
				String str = " " + context.getString(R.string.marquee_star_live_hint, starname) + "    ";
				insert(0, str);
				setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// For example, star "Bo" gets name colour over 1..3, on top of the whole-line span
				// set just before.
				int index = 1 + starname.length();
				setSpan(new ForegroundColorSpan(NAME_COLOR), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if(obj instanceof Message.BroadCastModel) {
			Message.BroadCastModel bc = (Message.BroadCastModel) obj;
			Message.BroadCastModel.Data data = bc.getData();
			String roomName = data.getStarName();
			String msg = data.getMessage();
			String username = data.getFrom().getNickName();
			String come_in_room=context.getString(R.string.in);
			// This default wording names the source room. The room-type branches below replace it
			// completely.
			String str = username + " " + msg + " " + "(发自"+roomName+"的主播间)";
			com.welnotix.android.cloudapi.config.RoomType type = data.getRoomType();
			// STAGE and INTERACTIVE share one wording. SHENHAO keeps the room name but drops the
			// room suffix.
			if(type == com.welnotix.android.cloudapi.config.RoomType.STAGE || type == com.welnotix.android.cloudapi.config.RoomType.INTERACTIVE){
				str = username + " 在舞台房喊话："+msg;
			}
			else if(type == com.welnotix.android.cloudapi.config.RoomType.FAMILY){
				str = username + " 在家族房广播：" + msg;
			}
            else if(type == com.welnotix.android.cloudapi.config.RoomType.PK){
                str = username + " 在多人PK房喊话："+msg;
            }else if(type == com.welnotix.android.cloudapi.config.RoomType.SHENHAO){
            	str = username + " " + msg + " " + "(发自"+roomName+")";
            }
			
			// The leading space is a placeholder character that the image span over 0..1 replaces,
			// so the broadcast icon is drawn before the text.
			insert(0, " " + str + "    ");
			setSpan(new CenterVerticalImageSpan(BaseApplication.appContext, R.drawable.icon_broadcast), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Broadcast lines get no separate name colour. Everything after the icon uses the text
			// colour.
			setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                                                                                               //整体文字的颜色
		}
	}
}
