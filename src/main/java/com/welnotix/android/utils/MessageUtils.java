/*
 * Turns a MessageTemplate's items into one SpannableStringBuilder for a TextView. Text items
 * become colored runs. Image items, keyed by a "#"-separated img string, become short placeholder
 * words that carry image, level, noble or guard spans. Emoticon codes are then replaced across the
 * whole result. Resource bitmaps are cached in ChatUtils by resource id. When a remote image is
 * not returned by ImageUtils, a UrlImageSpan with a default icon stands in. The static
 * themeTextColor is read only while building, so refreshThemeColor or useWhiteTextColor affect
 * only later builds.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.welnotix.android.Application;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.ThemeColor;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.common.span.UrlImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class MessageUtils {

  /**
   * 18dp converted to pixels once at class load; it is the default icon height and the size of
   * every level, noble and guard span built here.
   */
  private static final int ICON_SIZE;
  /**
   * Color for text items of colorType 5 or 6; it is static, so a change made by one caller applies
   * to every later build.
   */
  @ColorInt
  private static int themeTextColor;

  static {
    ICON_SIZE = DisplayUtils.dpToPx(18);
    themeTextColor = ThemeColor.getInstance().systemTextColor;
  }

  public static Bitmap getDefaultSizeBitmap(@DrawableRes int resId) {
    return getSizedBitmap(resId, ICON_SIZE);
  }

  /**
   * The cache is keyed only by resId, so the first size decoded for a resource is returned for
   * every later call, whatever space is passed. On a miss the bitmap is decoded with space as the
   * bound and stored.
   */
  public static Bitmap getSizedBitmap(@DrawableRes int resId,int space) {
    Bitmap result = ChatUtils.getInstance().getBitmap(resId);
    if (result == null) {
      result = BitmapUtils.decodeScaledBitmap(BaseApplication.application.getResources(), resId, 0, space);
      ChatUtils.getInstance().putBitmap(resId, result);
    }
    return result;
  }

  /**
   * Splits on "#" and returns the third piece, or null when there are fewer than three, e.g.
   * "a#gift#12" gives "12". String.split drops trailing empty pieces, so "a#gift#" also gives
   * null. endpoint must not be null.
   */
  public static String getThirdSegment(String endpoint) {
    String segments[] = endpoint.split("#");
    if (segments != null && segments.length > 2) {
      return segments[2];
    }
    return null;
  }

  /**
   * Uses default_gift_icon as the fallback drawable.
   */
  public static CenterVerticalImageSpan createImageSpan(final Context context, final TextView lable, String address,
                                                        int initWidth, int initheight) {
    return createImageSpanWithDefault(context, lable, address, initWidth, initheight, R.drawable.default_gift_icon);
  }

  /**
   * A loaded bitmap is rescaled to initWidth by initheight only when its height differs, so a
   * bitmap of the right height keeps its own width. Otherwise the fallback drawable gets square
   * initheight bounds, and initWidth is ignored for it. That drawable is given to a UrlImageSpan
   * along with the label and address.
   */
  public static CenterVerticalImageSpan createImageSpanWithDefault(final Context context, final TextView lable, String address,
                                                                   int initWidth, int initheight, @DrawableRes int defaultIconId) {
    Bitmap bm = ImageUtils.loadBitmapAutoSize(context, address);
    if (bm != null) {
      if (bm.getHeight() != initheight) {
        bm = BitmapUtils.scaleBitmap(bm, initWidth, initheight);
      }
      return new CenterVerticalImageSpan(context, bm);
    }

    Drawable drawable = context.getResources().getDrawable(defaultIconId);
    drawable.setBounds(0, 0, initheight, initheight);

    return new UrlImageSpan(lable,address,drawable, initWidth, initheight);
  }

  /**
   * Returns Object because the result is either a CenterVerticalImageSpan or a UrlImageSpan.
   * Integer.MIN_VALUE is passed for both load dimensions, and a width of 0 is passed whenever the
   * bitmap or placeholder is sized to initheight.
   */
  public static Object createScaledImageSpan(final Context context, final TextView lable, String address, int initheight) {

    Bitmap bm = ImageUtils.loadBitmapWithSize(context, address, Integer.MIN_VALUE, Integer.MIN_VALUE);
    if (bm != null){
      if (bm.getHeight() != initheight) {
        bm = BitmapUtils.scaleBitmap(bm, 0, initheight);
      }

      return new CenterVerticalImageSpan(context, bm);
    }

    Drawable drawable = context.getResources().getDrawable(R.drawable.default_gift_icon);
    drawable.setBounds(0, 0, initheight, initheight);

    return new UrlImageSpan(lable,address,drawable, 0, initheight);
  }

  /**
   * Only looks in the image cache. A hit is wrapped in a BitmapDrawable whose bounds take the
   * scaled bitmap's own width and the requested height. A miss falls back to a square
   * default_gift_icon inside a UrlImageSpan.
   */
  public static Object createBitmapSpan(final Context context, final TextView lable, String address, int height) {
    Bitmap bitmap = ImageUtils.loadCachedBitmap(address);
    if(bitmap != null){
      if(bitmap.getHeight() != height){
        bitmap = BitmapUtils.scaleBitmap(bitmap, 0, height);
      }

      BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
      bitmapDrawable.setBounds(0,0, bitmap.getWidth(), height);
      return new CenterVerticalImageSpan(context, bitmapDrawable);
    }

    Drawable drawable = context.getResources().getDrawable(R.drawable.default_gift_icon);
    drawable.setBounds(0, 0, height, height);
    return new UrlImageSpan(lable, address, drawable, 0, height);
  }

  private static Object createLevelSpan(Context context, int level, TextView label) {
    return LevelSpanUtils.INSTANCE.createLevelGifSpan(context, label, ICON_SIZE, level);
  }

  /**
   * A null level gives a null span, and a non-numeric level throws NumberFormatException.
   */
  private static Object createStarLevelSpan(Context context, String level) {
    if (level == null) {
      return null;
    }
    int levelInt = Integer.parseInt(level);
    return LevelSpanUtils.INSTANCE.createStarLevelSpan(context, levelInt,ICON_SIZE, 10, "");
  }

  /**
   * Returns the second "#"-separated piece, e.g. "a#gift#12" gives "gift", or null when the string
   * holds no "#".
   */
  public static String getSecondSegment(String endpoint) {
    String segments[] = endpoint.split("#");
    if (segments != null && segments.length > 1) {
      return segments[1];
    }
    return null;
  }

  /**
   * A null level gives null, and a non-numeric level throws NumberFormatException. The coin level
   * is passed through to LevelSpanUtils.
   */
  private static Object createUserLevelSpan(final Context context, TextView label, String level, int coinLevel) {
    if (level == null) {
      return null;
    }
    int levelInt = Integer.parseInt(level);
    return LevelSpanUtils.createLevelSpan(context, levelInt, label, ICON_SIZE, coinLevel);
  }

  /**
   * Re-reads systemTextColor from the current theme, undoing useWhiteTextColor for later builds.
   */
  public static void refreshThemeColor() {
    themeTextColor = ThemeColor.getInstance().systemTextColor;
  }

  public static void useWhiteTextColor() {
    themeTextColor = Application.application.getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
  }

  public static SpannableStringBuilder buildMessage(@NonNull final Context context, @NonNull TextView label, @NonNull MessageTemplate template) {
    return buildMessageWithSize(context, label, template, ICON_SIZE);
  }

  /**
   * The theme's mainTextColor becomes the color for text items that select no other color.
   */
  public static SpannableStringBuilder buildMessageWithSize(@NonNull final Context context, @NonNull TextView label, @NonNull MessageTemplate template, int height) {
    return buildTemplateText(context, label, template, height, ThemeColor.getInstance().mainTextColor);
  }

  /**
   * textColorStyleId is used directly as the color value (see the first assignment in the loop).
   * height sizes gift and plain image spans only; level, noble and guard spans always use
   * ICON_SIZE.
   */
  public static SpannableStringBuilder buildTemplateText( @NonNull final Context context,
                                                          @NonNull TextView label,
                                                          @NonNull MessageTemplate template,
                                                          int height, @ColorRes int textColorStyleId){
    SpannableStringBuilder builder = new SpannableStringBuilder();
    // Set by a coin_level item and read by any later user_level item. It stays 0 when no
    // coin_level item comes first, so item order matters.
    int coinLevel = 0;
    List<String> loadAvatar = new ArrayList<>();
    // Range of the last user_level placeholder appended, -1 until one exists. A later newUser item
    // replaces exactly this range.
    int loadLevelSpanStart = -1;
    int loadLevelSpanEnd = -1;
    // An item with non-empty text is always treated as text. Otherwise it is handled by its img,
    // then its newUser flag, then a "group" type, checked in that order.
    for (MessageTemplate.ItemsBean item : template.getItems()) {
      if (!StringUtils.isEmpty(item.getText())) {
        // The trailing space separates consecutive runs and is colored with the text.
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(item.getText() + " ");

        int color = textColorStyleId;
        String colorStr = item.getColor();
        // colorType 1 gives the name color, 2 to 4 the highlight color, and 5 or 6 themeTextColor.
        // Any other type uses the item's own color string when present, e.g. "#FF0000" for red.
        // Color.parseColor throws IllegalArgumentException on a malformed string.
        if (item.getColorType() == 1) {
          color = ThemeColor.getInstance().nameColor;
        } else if (item.getColorType() == 2 || item.getColorType() == 3
            || item.getColorType() ==4) {
          color = ThemeColor.getInstance().highlightColor;
        } else if (item.getColorType() == 5 || item.getColorType() == 6) {
          color = themeTextColor;
        } else {
          if (!StringUtils.isEmpty(colorStr)) {
            color = Color.parseColor(colorStr);
          }
        }
        // Name items from template source 3 or 5 override any colorType choice with the mobile
        // nickname color.
        if (item.getColorType() == 1 && (template.getSource() ==3 || template.getSource() ==5)) {
          color = BaseChatString.mMobileNickNameColor;
        }

        textBuilder.setSpan(new ForegroundColorSpan(color), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(textBuilder);
      } else {
        if (!StringUtils.isEmpty(item.getImg())) {
          // img has the form "x#type#value". The type is the second piece and the value the third.
          String type = MessageUtils.getSecondSegment(item.getImg());
          if (StringUtils.isEqual(type, "coin_level")) {
            // Integer.parseInt(null) throws NumberFormatException, so a coin_level img without a
            // third piece aborts the whole build.
            coinLevel = Integer.parseInt(MessageUtils.getThirdSegment(item.getImg()));
          } else
          if (StringUtils.isEqual(type, "user_level")) {
            Object levelSpan;
            String placeHolder = "level ";
            SpannableStringBuilder levelBuilder = new SpannableStringBuilder(placeHolder);
            levelSpan = createUserLevelSpan(context, label, MessageUtils.getThirdSegment(item.getImg()), coinLevel);
            // "level " has 6 characters and the span covers indices 0 to 5, so the trailing space
            // stays visible as a separator.
            levelBuilder.setSpan(levelSpan, 0, levelBuilder.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 记录等级占位的位置，新用户条目会替换它
            loadLevelSpanStart = builder.length();
            builder.append(levelBuilder);
            // Recording the range after the append lets a newUser item replace this exact
            // placeholder later.
            loadLevelSpanEnd = builder.length();
          } else if (StringUtils.isEqual(type, "star_level")) {
            String placeHolder = "level ";
            SpannableStringBuilder levelBuilder = new SpannableStringBuilder(placeHolder);
            Object levelSpan = createStarLevelSpan(context, MessageUtils.getThirdSegment(item.getImg()));
            levelBuilder.setSpan(levelSpan, 0, levelBuilder.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(levelBuilder);
          }else if(StringUtils.isEqual(type,"noble_level")){
            // "noble" has no trailing space, so all 5 characters can carry spans.
            String placeHolder = "noble";
            SpannableStringBuilder levelBuilder = new SpannableStringBuilder(placeHolder);
            String nobleLevel = MessageUtils.getThirdSegment(item.getImg());
            if(!TextUtils.isEmpty(nobleLevel)) {
              int levelValue = Integer.parseInt(nobleLevel);
              int bufferLength = levelBuilder.length();
              // For a value above 100, the last character gets the noble gif span and the level
              // span covers the first 4, using the value mod 100. For example, 105 puts the gif on
              // index 4 and level 5 on 0 to 4, while 7 puts level 7 on all 5 characters. An empty
              // value appends plain "noble".
              if(levelValue > 100){
                levelBuilder.setSpan(LevelSpanUtils.INSTANCE.createNobleGifSpan(context, label, ICON_SIZE), bufferLength - 1, bufferLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bufferLength--;
                levelValue%=100;
              }
              levelBuilder.setSpan(createLevelSpan(context, levelValue, label), 0, bufferLength,
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(levelBuilder);
          } else if (StringUtils.isEqual(type, "user_avatar")) {
            loadAvatar.add(MessageUtils.getThirdSegment(item.getImg()));
          } else if (StringUtils.isEqual(type, "gift")) {
            String giftID = MessageUtils.getThirdSegment(item.getImg());
            // A non-numeric id throws here, outside the try, so it aborts the build. Only the
            // lookup and the span creation are guarded.
            long id = Integer.parseInt(giftID);
            String placeHolder = "gift ";
            SpannableStringBuilder imageBuilder = new SpannableStringBuilder(
                placeHolder);
            // Any exception from the gift lookup or span creation drops this item, and nothing is
            // appended for it.
            try {
              Object imageSpan = createScaledImageSpan(context, label,Cache.findGiftById(id).getPicUrl(), height);
              imageBuilder.setSpan(imageSpan, 0, imageBuilder.length() - 1,
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

              builder.append(imageBuilder);
            } catch (Exception ignored) {
            }
          } else if (StringUtils.isEmpty(type)) {
            // An img with no type segment is treated as a whole image address and sized to height.
            String placeHolder = "img ";
            SpannableStringBuilder imageBuilder = new SpannableStringBuilder(
                placeHolder);
            Object imageSpan = createScaledImageSpan(context, label, item.getImg(), height);
            imageBuilder.setSpan(imageSpan, 0, imageBuilder.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imageBuilder);
          }
        }else if(item.getNewUser()){
          // This does nothing unless a user_level placeholder was appended earlier. The
          // replacement is also 6 characters long, so text appended after it keeps its offsets.
          if(loadLevelSpanStart  != -1 && loadLevelSpanEnd != -1){
            String placeHolder = "level ";
            SpannableStringBuilder levelBuilder = new SpannableStringBuilder(placeHolder);
            Object levelSpan;
            // Level -1 with coin level 0 is the span used for new users.
            levelSpan = createUserLevelSpan(context, label, String.valueOf(-1), 0);
            levelBuilder.setSpan(levelSpan, 0, levelBuilder.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.replace(loadLevelSpanStart,loadLevelSpanEnd, levelBuilder);
          }
        }else if(item.getType().equals("group")){
          String placeHolder = "lovegroup ";
          SpannableStringBuilder levelBuilder = new SpannableStringBuilder(placeHolder);
          Object levelSpan;
          levelSpan = LevelSpanUtils.INSTANCE.createGuardLevelSpan(context, item.getGroupLlevel(), ICON_SIZE, 8, item.getGroupName(), 0);
          levelBuilder.setSpan(levelSpan, 0, levelBuilder.length() - 1,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          builder.append(levelBuilder);
        }
      }
    }

    // Runs after all items are appended, so emoticon codes in any text item are converted.
    EmoticonUtils.loadEmoticon(context, label, builder, 0, builder.length(),
        0, com.zallevan.android.R.array.expression_codes, false);
    return builder;
  }

  /**
   * Wraps the builder in a one-element array, with no copy made.
   */
  public static SpannableStringBuilder[] toArray(SpannableStringBuilder text) {
    SpannableStringBuilder[] result = new SpannableStringBuilder[1];
    result[0] = text;
    return result;
  }
}
