/*
 * Builds a gift marquee line from four concatenated parts: sender nickname, "present" verb,
 * receiver nickname and a "sent N of X" phrase. Each part is coloured by running length offsets.
 * The verb's colour depends on whether the gift is a system gift. A null data argument leaves the
 * string empty.
 */
package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.utils.GiftUtils;
import com.zallevan.android.R;

/******************************************
 * 类描述： (滚动字幕)
 * <BR/>
 * 类名称： SendGiftMarqueeString
 *
 ******************************************/
public class SendGiftMarqueeString extends MarqueeString {

    public SendGiftMarqueeString(Context context, Message.SendGiftModel.Data data, boolean isGiftSystemGift) {
        super(context);
        if(data == null) {
            return;
        }
        String username = data.getFrom().getNickName();
        String send = context.getString(R.string.present);
        Message.Gift gift = data.getGift();
        long awardCount = gift.getCount();
        GiftListResult.Gift findGift = null;
        // Only gifts of type 1 are looked up in the gift catalogue. A catalogue hit gets a quoted
        // name with the red-packet suffix, while a miss or any other type uses the name carried in
        // the message.
        if(gift.getGiftType() == 1) {
        	findGift = GiftUtils.findGiftById(gift.getId());
        }
        String giftname = null;
        if(findGift != null) {
            giftname = "\"" + findGift.getName() + "\"";
            giftname = giftname + "红包";
            giftname = context.getString(R.string.send_gift_count, awardCount, giftname);
        } else {
            giftname = context.getString(R.string.send_gift_count, awardCount, gift.getName());  //(送出N个XX)
        }
        String starname = data.getTo().getNickName();
        // There are no separators between parts, so the span offsets below are just cumulative
        // lengths.
        String str = username + send + starname + giftname;
        insert(0, str);

        //用户昵称的颜色
        int index = username.length();
        // For example, lengths 3, 2, 2 and 6 give spans 0..3, 3..5, 5..7 and 7..13.
        setSpan(new ForegroundColorSpan(NAME_COLOR), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //送出的颜色
        index += send.length();
        // Only the verb segment changes colour for system gifts. The names and the gift phrase
        // keep their usual colours.
        if (isGiftSystemGift) {
            setSpan(new ForegroundColorSpan(HIGHLIGHT_GIFT_COLOR), username.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            setSpan(new ForegroundColorSpan(GIFT_COLOR), username.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //明星名称的颜色
        index += starname.length();
        setSpan(new ForegroundColorSpan(NAME_COLOR), username.length() + send.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //(送出N个XX)的颜色
        index += giftname.length();
        setSpan(new ForegroundColorSpan(TEXT_COLOR), username.length() + send.length() + starname.length(), index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
