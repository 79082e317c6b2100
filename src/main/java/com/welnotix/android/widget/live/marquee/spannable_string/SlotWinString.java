/*
 * Builds a marquee line announcing a slot/egg win: nickname in name colour, then a template naming
 * the hammer chosen by cost, then the reward description. Text is added only when the user exists
 * and both the nickname and the description pass the emptiness check. Otherwise the string stays
 * empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： SlotWinString
 *
 ******************************************/
public class SlotWinString extends MarqueeString{

	public SlotWinString(Context context, SlotWinResult.Data data) {
		super(context);
		SlotWinResult.Data.User user = data.getUser();
		if(user != null) {
			String username = user.getNickName();
			// The reward description is looked up by the result's reward key in the egg-reward
			// map.
			String rewardDesc = Enums.HammerType.getEggRewardDescriptions().get(data.getRewardKey());
			if(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(rewardDesc)) {
				String str = username + context.getString(R.string.slot_win, Enums.HammerType.getHammerName(data.getCost())) + rewardDesc;
				insert(0, str);
				
				// The nickname is concatenated first, so its span covers 0..length and the rest
				// gets text colour.
				int index = username.length();
				setSpan(new ForegroundColorSpan(NAME_COLOR), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);       //玩家昵称 颜色
				setSpan(new ForegroundColorSpan(TEXT_COLOR), index, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    //整体文字有色
			}
		}

	}

}
