/*
 * Builds a marquee line announcing a card-game win, with the player's nickname in name colour and
 * the rest in text colour. Text is added only when the user exists, the nickname is non-empty, and
 * both award coins and ratio are positive. Otherwise the string stays empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： CardWinString
 *
 ******************************************/
public class CardWinString extends MarqueeString{

	public CardWinString(Context context, CardWinResult.Data data) {
		super(context);
		CardWinResult.Data.User user = data.getUser();
		if(user != null) {
			String username = user.getNickName();
			if(!StringUtils.isEmpty(username) && data.getAwardCoins() > 0 && data.getRatio() > 0) {
				// The name span below assumes the card_win template puts the nickname placeholder
				// first, at index 0.
				String str = String.format(context.getString(R.string.card_win), username, data.getRatio(), data.getAwardCoins());
				insert(0, str);
				int index = username.length();
				setSpan(new ForegroundColorSpan(NAME_COLOR), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);       //玩家昵称 颜色
				setSpan(new ForegroundColorSpan(TEXT_COLOR), index, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //整体文字有色
			}
		}

	}

}
