/*
 * Turns emoticon codes in chat text into image spans, and strips codes a sender is not entitled
 * to. Type gives each emoticon family a resource name prefix and a count. An index is zero-padded
 * to the number of digits in that count and appended to the prefix, forming a GIF file path under
 * the emoticon directory or a raw or drawable resource name. The two filter methods remove the
 * two-character markers /v, /m, /l and /s based on VIP type and level. loadEmoticon splits a range
 * of a SpannableStringBuilder on '/', matches each piece against a string array of codes, and maps
 * the array index to a Type and index, caching decoded bitmaps and GIFs in ChatUtils.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifSpan;

public class EmoticonUtils {
    /**
     * Emoticon sizes in dp. loadEmoticon converts them to pixels as dp times density plus 0.5,
     * then truncates, so 18 dp at density 2.75 is 49.5 + 0.5 = 50 px.
     */
    private static final int SMALL_SIZE_DP = 18;
    private static final int MEDIUM_SIZE_DP = 21;
    private static final int TINY_SIZE_DP = 16;

    private static final float HALF_PIXEL_OFFSET = 0.5f;

    public enum Type {

        EXPRESSION("gif_expression_", 80),

        EXPRESSION_MEME("gif_meme_expression_", 36),

        EXPRESSION_VIP("gif_vip_expression_", 37),

        EXPRESSION_PRI("png_privilege_expression_", 38),

        EXPRESSION_MF("qm_voice_seat_emoji_png_", 15),;

        private String mResNamePrefix;
        private int mCount;
        private int mDigit;

        private Type(String resNamePrefix, int count) {
            mResNamePrefix = resNamePrefix;
            mCount = count;
            // Number of digits in the count, used as the padding width: 80 and 15 both give 2, so
            // index 7 becomes "07".
            mDigit = Integer.toString(count).length();
        }

        private int getDigitCount() {
            return mDigit;
        }

        private String getResNamePrefix() {
            return mResNamePrefix;
        }

        public int getCount() {
            return mCount;
        }
    }

    /**
     * Plain copies of the counts declared in Type.
     */
    public static final int EXPRESSION_COUNT = 80;

    public static final int MEME_COUNT = 36;

    public static final int VIP_COUNT = 37;

    public static final int PRIVILEGE_COUNT = 38;

    public static final int VOICE_SEAT_COUNT = 15;

    private static final String GIF_EXPRESSION_PREFIX = Type.EXPRESSION.mResNamePrefix;

    private static final String GIF_MEME_PREFIX = Type.EXPRESSION_MEME.mResNamePrefix;

    private static final String GIF_VIP_PREFIX = Type.EXPRESSION_VIP.mResNamePrefix;

    private static final String PNG_PRIVILEGE_PREFIX = Type.EXPRESSION_PRI.mResNamePrefix;

    private static final String VOICE_SEAT_PREFIX = Type.EXPRESSION_MF.mResNamePrefix;

    private static final String RAW_DIR = "raw";

    private static final String DRAWABLE_DIR = "drawable";

    /*
     * 根据当前用户的 VIP 类型和等级过滤掉无权使用的表情标记
     */
    public static String filterByVipLevel(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            // Every user except a super VIP loses /v markers, whether logged in or not.
            if (UserUtils.getVipType2() != VipType.SUPER_VIP) {
                // split takes a regex, but "/v" has no special characters, so each literal marker
                // is removed and the pieces are rejoined with two spaces. "hi/v01" becomes "hi
                // 01", and the code digits remain as plain text.
                String[] tempArr = msg.split("/v");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
            // The level comes from the signed-in user's finance value. When nobody is logged in,
            // none of the level checks apply.
            if (UserUtils.isLoggedIn() && LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel() < 2) {
                String[] tempArr = msg.split("/m");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
            if (UserUtils.isLoggedIn() && LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel() < 5) {
                String[] tempArr = msg.split("/l");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            } else if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult().getData().getMVip() < 3) {
                String[] tempArr = msg.split("/s");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
        }
        return msg;
    }

    /**
     * 如果不符合特权的则过滤掉
     */
    public static String filterByPrivilege(String msg, VipType vipType, int mVipLevel, long finance, boolean isSelf) {
        // The sender's own messages and empty text skip all filtering.
        if (!StringUtils.isEmpty(msg) && !isSelf) {
            /*vip*/
            if (vipType == VipType.NONE) {
                // Unlike filterByVipLevel, only VipType.NONE loses /v here, so any VIP type keeps
                // it.
                String[] tempArr = msg.split("/v");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
            // finance is compared directly with the thresholds 2 and 5, without going through
            // LevelUtils.
            if (finance < 2) {
                String[] tempArr = msg.split("/m");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
            if (finance < 5) {
                String[] tempArr = msg.split("/l");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
            else if (mVipLevel < 3) {
                // Reached only when finance is 5 or more; /s is then stripped when mVipLevel is
                // below 3.
                String[] tempArr = msg.split("/s");
                StringBuilder temp = new StringBuilder();
                for (String itemStr : tempArr) {
                    temp.append(itemStr);
                    temp.append("  ");
                }
                msg = temp.toString().trim();
            }
        }
        return msg;
    }

    public static String getGifPath(Type type, int index) {
        // With two digits the format string becomes "%02d", so EXPRESSION_MEME index 3 yields
        // gif_meme_expression_03.gif in the emoticon directory.
        final String countFmt = String.format("%%0%dd", type.getDigitCount());
        String position = String.format(countFmt, index);
        return ShowConfig.getEmoticonDir() + File.separator
                + type.getResNamePrefix() + position + ".gif";
    }

    public static int getRawResId(Context context, Type type, int index) {
        final String countFmt = String.format("%%0%dd", type.getDigitCount());
        String position = String.format(countFmt, index);

        String resName = type.getResNamePrefix() + position;
        // getIdentifier returns 0 when the package has no raw resource of that name.
        return context.getResources().getIdentifier(resName,
                RAW_DIR, context.getPackageName());
    }

    public static int getDrawableResId(Context context, Type type, int index) {
        final String countFmt = String.format("%%0%dd", type.getDigitCount());
        String position = String.format(countFmt, index);

        String resName = type.getResNamePrefix() + position;
        return context.getResources().getIdentifier(resName,
                DRAWABLE_DIR, context.getPackageName());
    }

    public static void loadEmoticon(final Context context, final View view, SpannableStringBuilder ssb, final int start, final int end, int highlightColor, int arrayId, boolean key) {
        // A null builder, a negative start, or start past end is rejected here. An end past the
        // text length fails in subSequence instead.
        if (ssb == null || start < 0 || start > end) {
            throw new IllegalArgumentException("loadEmoticon Arguments error!");
        }

        final String[] cards = context.getResources().getStringArray(
                arrayId);
        final String hl;

        hl = ssb.subSequence(start, end).toString();
        final String[] ms = hl.split("/");

        // An empty array occurs only when the range is all slashes, since split drops trailing
        // empty strings. A range with no slash yields one piece, and the loop below does nothing.
        if (ms == null || ms.length == 0) {
            return;
        }

        // Text before the first slash is skipped. Each later piece gets its slash back, so its
        // length matches the characters it spans, and position advances by that length whether or
        // not a code matched. For "ab/m01x", position starts at start + 2 and the piece is
        // "/m01x".
        int position = start + ms[0].length();
        for (int i = 1; i < ms.length; ++i) {
            final String piece = '/' + ms[i];


            boolean mee = piece.startsWith("/m");
            boolean vip = piece.startsWith("/v");
            boolean lev = piece.startsWith("/l");
            boolean security = piece.startsWith("/s");
            boolean mf = piece.startsWith("/f");

            // The first array entry that prefixes the piece wins, so the order of cards decides
            // between overlapping codes; its index j also selects the image.
            for (int j = 0; j < cards.length; ++j) {
                final String card = cards[j];
                if (!piece.startsWith(card)) {
                    continue;
                }

                GifDrawable value;
                String gifPath = "";
                int resId = 0;
                int sizePx = (int) (SMALL_SIZE_DP * context.getResources().getDisplayMetrics().density + HALF_PIXEL_OFFSET);
                int mediumSize = (int) (MEDIUM_SIZE_DP * context.getResources().getDisplayMetrics().density + HALF_PIXEL_OFFSET);

                int tiny = (int) (TINY_SIZE_DP * context.getResources().getDisplayMetrics().density + HALF_PIXEL_OFFSET);
                // The array order is taken as 80 plain codes, then 36 meme, 37 VIP and 38
                // privilege codes. So the meme index is j - 80, VIP is j - 116 and privilege is j
                // - 153; for example, j = 120 under /v gives VIP index 4.
                if (mee) {
                    gifPath = getGifPath(Type.EXPRESSION_MEME, j - Type.EXPRESSION.getCount());
                }
                /*vip*/
                else if (vip) {
                    gifPath = getGifPath(Type.EXPRESSION_VIP, j - Type.EXPRESSION.getCount() - Type.EXPRESSION_MEME.getCount());
                }
                else if (lev) {
                    resId = getDrawableResId(context, Type.EXPRESSION_PRI, j - Type.EXPRESSION.getCount() - Type.EXPRESSION_MEME.getCount() - Type.EXPRESSION_VIP.getCount());
                }
                else if (mf) {
                    // Voice-seat codes use a fixed offset instead of the Type counts: j = 215
                    // gives index 1, which becomes name suffix 01.
                    resId = getDrawableResId(context, Type.EXPRESSION_MF, j - 214);
                } else {
                    // Any other piece, including one starting with /s, is looked up as a plain GIF
                    // at index j.
                    gifPath = getGifPath(Type.EXPRESSION, j);
                }
                // Privilege and voice-seat images are decoded once at 21 dp and cached in
                // ChatUtils by resource id.
                if (lev || mf) {
                    Bitmap bitmap = ChatUtils.getInstance().getBitmap(resId);
                    if (bitmap == null) {
                        bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), resId, mediumSize, mediumSize);
                        ChatUtils.getInstance().putBitmap(resId, bitmap);
                    }
                    ssb.setSpan(new CenterVerticalImageSpan(context,
                                    bitmap),
                            position, position + card.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if (security) {
                    if (ChatUtils.getInstance().getBitmap(resId) == null) {
                        Bitmap mfV = BitmapUtils.decodeScaledBitmap(context.getResources(), resId, tiny, tiny);
                        ChatUtils.getInstance().putBitmap(resId, mfV);
                    }

                    ssb.setSpan(new CenterVerticalImageSpan(context,
                                    BitmapUtils.decodeScaledBitmap(context.getResources(), resId, tiny, tiny)),
                            position, position + card.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // GIFs are cached by file path. When the file is missing or unreadable, no
                    // span is set and the code text stays visible.
                    value = ChatUtils.getInstance().getGifDrawable(gifPath);
                    if (value == null) {
                        try {
                            if (!StringUtils.isEmpty(gifPath)) {
                                File imgFile = new File(gifPath);
                                if (imgFile.exists()) {
                                    value = new GifDrawable(imgFile);
                                    ChatUtils.getInstance().putGifDrawable(gifPath, value);
                                }
                            }
                        } catch (final IOException e) {
                            LogUtils.logException("exceptionStackTrace", e, true);
                        }
                    }

                    if (value != null) {
                        ssb.setSpan(new GifSpan(
                                        value, view, 2, sizePx, sizePx, 1),
                                position, position + card.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Text after the code within the same piece is colored: for piece "/m01 hi" with
                // code "/m01", " hi" is colored. A highlightColor of 0 turns this off.
                if (card.length() < piece.length() && highlightColor != 0) {
                    ssb.setSpan(new ForegroundColorSpan(highlightColor),
                            position + card.length(), position + piece.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Only one code is applied per piece.
                break;
            }
            position += piece.length();
        }
    }
}
