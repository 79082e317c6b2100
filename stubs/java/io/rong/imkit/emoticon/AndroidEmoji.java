// Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.AndroidEmoji, which swaps emoji characters for
// the SDK's emoji images. The SDK's emoji images are not here, so text keeps its system emoji.
package io.rong.imkit.emoticon;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    public static CharSequence ensure(String input) {
        return input == null ? null : new SpannableStringBuilder(input);
    }

    public static void ensure(Spannable spannable) {
    }

    public static SpannableStringBuilder replaceEmojiWithText(Spannable spannable) {
        return spannable == null ? null : new SpannableStringBuilder(spannable);
    }
}
