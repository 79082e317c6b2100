/*
 * Builds a marquee line announcing a shooting-game win: nickname in name colour, then a template
 * naming the team chosen by cost, then the reward description. Text is added only when the user
 * exists and both the nickname and the reward description pass the emptiness check. Otherwise the
 * string stays empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： ShootWinString
 *
 ******************************************/
public class ShootWinString extends MarqueeString{

	public ShootWinString(Context context, ShootGameWinResult.Data data) {
		super(context);
		ShootGameWinResult.Data.User user = data.getUser();
		if(user != null) {
			String username = user.getNickName();
			// The gift name from the result is mapped to a reward description, and the emptiness
			// check below depends on that mapping.
			String giftname = Enums.ShootGame.getShootRewardDesc(data.getGiftName());
			if(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(giftname)) {
				String str = username + context.getString(R.string.shoot_game_win, Enums.ShootGame.getTeamName(data.getCost())) + giftname;
				insert(0, str);
				
				// The nickname is concatenated first, so its span always starts at 0 regardless of
				// the template.
				int index = username.length();
				setSpan(new ForegroundColorSpan(NAME_COLOR), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);       //玩家昵称 颜色
				setSpan(new ForegroundColorSpan(TEXT_COLOR), index, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //整体文字有色
			}
		}

	}

}
