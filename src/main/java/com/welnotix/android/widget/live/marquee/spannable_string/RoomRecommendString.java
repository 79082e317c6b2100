/*
 * Builds a marquee line recommending a room after a gift. It shows the sender's level name and
 * nickname, or a placeholder for hidden senders, plus the receiver's nickname. The whole line
 * takes text colour first, then the two nicknames are overlaid in name colour at offsets derived
 * from the template layout.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.utils.LevelUtils;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： RoomRecommendString
 *
 ******************************************/
public class RoomRecommendString extends MarqueeString{

	public RoomRecommendString(Context context, Message.SendGiftModel.Data data) {
		super(context);
        if(data == null) {
            return;
        }
        From from = data.getFrom();
        To to = data.getTo();
        boolean isHidden = data.isHidden();
        String username;
        // Hidden senders are shown under a fixed placeholder name instead of their nickname.
        if(isHidden) {
        	username = context.getString(R.string.mysterious_person);
        } else {
        	username = from.getNickName();
        }
        // The level name comes from the sender's total coins spent. It is empty for hidden
        // senders, so the name offset then depends only on the leading space.
        String spend = isHidden ? "" : LevelUtils.getLevelInfo(from.getFinance().getCoinSpendTotal()).getLevelName();
        String starname = to.getNickName();
        // The leading space shifts every offset below by one.
        String str = " " + context.getString(R.string.marquee_recommend_hint, spend, username, starname) + "    ";
        insert(0, str);
        
        setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // This assumes the template starts with the level name, immediately followed by the sender
        // name. For example, level "Lv5" and name "Amy" colour 4..7, and with a star name of
        // length 2 the second span is 11..13.
        int index = 1 + spend.length();
        int index2 = index + username.length();
        setSpan(new ForegroundColorSpan(NAME_COLOR), index, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 两个昵称之间固定相隔4个字符
        index2 += 4;
        int index3 = index2 + starname.length();
        setSpan(new ForegroundColorSpan(NAME_COLOR), index2, index3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
