/*
 * Concatenates four pieces: buyer nickname, the "to" string, star nickname and the guard text.
 * Each piece is coloured alternately with name and text colour. The running sum of the piece
 * lengths gives every boundary, so the spans tile the whole line without overlap. There are no
 * null checks, so the message, its data, sender and receiver must all be present.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： GuardString
 *
 ******************************************/
public class GuardString extends MarqueeString{
	
	public GuardString(Context context, Message.GuardBuyModel guard) {
		super(context);
		From from = guard.getData().getFrom();
		To to = guard.getData().getTo();
		String username = from.getNickName();
		String tostring = context.getString(R.string.to);
		String starname = to.getNickName();
		String guardstring = context.getString(R.string.guard_star);
		insert(0, username+tostring+starname+guardstring);
		// For example, lengths 3, 2, 2 and 5 give spans 0..3 (name), 3..5 (text), 5..7 (name) and
		// 7..12 (text).
		int index = username.length();
		setSpan(new ForegroundColorSpan(NAME_COLOR), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		index+=tostring.length();
		setSpan(new ForegroundColorSpan(TEXT_COLOR), username.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		index += starname.length();
		setSpan(new ForegroundColorSpan(NAME_COLOR), username.length()+tostring.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		index += guardstring.length();
		setSpan(new ForegroundColorSpan(TEXT_COLOR), username.length()+tostring.length()+starname.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
