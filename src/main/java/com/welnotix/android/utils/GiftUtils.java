/*
 * Gift helpers for the live room. They read gift catalogs, bag contents, red packets, bell gifts
 * and the recent-gift list from Cache, merge and filter them into lists for the gift panel, and
 * route each send to the matching RequestUtils call. Lookups by id fall back through several
 * sources in turn, and some of them ask RequestUtils to reload a list when nothing is found.
 * addFreeGiftsToBag writes LiveModule.catEarGiftCont, and checkAndSendGift later reads it with
 * LiveModule.freeGiftCont to decide how a cat-ear gift is sent. Text helpers build Spannable
 * labels that embed gift icons as image spans.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftUtils
{

    /**
     * Category id written onto bag entries so the panel can tell them apart from catalog
     * categories, which this class treats as non-negative.
     */
    public static final long CATEGORY_BAG = -1L;

    /**
     * Further negative pseudo-categories, kept apart from CATEGORY_BAG; none of them is assigned
     * anywhere in this class.
     */
    public static final long CATEGORY_SPECIAL = -2L;
    public static final long CATEGORY_FREE = -3L;

    /**
     * Animation timings in milliseconds; the long one drives the translate and both are handed to
     * the scale animation.
     */
    private static final long LONG_ANIM_DURATION = 2000L;
    private static final long SHORT_ANIM_DURATION = 1000L;


    /**
     * 将免费礼物添加到背包礼物
     */
    public static List<BagGift> addFreeGiftsToBag(List<BagGift> bagGifts)
    {
        //--------------赠送猫耳礼物-----------------------
        LiveModule.catEarGiftCont = 0;
        // The counter is reset before the scan, so a bag without a cat-ear entry leaves it at 0
        // instead of a stale value from an earlier call.
        if (bagGifts != null)
        {
            for (int i = 0; i < bagGifts.size(); i++)
            {
                BagGift bagGift = bagGifts.get(i);
                // The cat-ear entry is taken out of the bag list and its count stored, so that it
                // can be re-added below as one merged entry holding both the free and the bag
                // counts.
                if (LiveModule.isCatEarGift(bagGift.getId()))
                {
                    LiveModule.catEarGiftCont = bagGift.getNum();
                    // Removing while iterating by index is only safe because the loop breaks right
                    // after; only the first cat-ear entry is handled.
                    bagGifts.remove(bagGift);
                    break;
                }
            }
        }
        // Example: bag holds 3 cat-ear gifts and freeGiftCont is 2, so the old entry is removed
        // and a single entry with num 5 is appended at the end of the list.
        if (LiveModule.freeGiftCont + LiveModule.catEarGiftCont > 0)
        {
            // Without the cached catalog the method returns null, even when the caller passed a
            // non-empty bag list.
            if (getGiftListResult() == null)
            {
                return null;
            }
            for (GiftListResult.Gift gift : getGiftListResult().getData().getGiftList())
            {
                if (LiveModule.isCatEarGift(gift.getId()))
                {
                    BagGift freeGift;
                    if (bagGifts == null)
                    {
                        bagGifts = new ArrayList<BagGift>();
                    }
                    freeGift = new BagGift(gift);
                    // The merged count is the sum of both pools, but checkAndSendGift still
                    // requires one pool alone to cover a send.
                    freeGift.setNum(LiveModule.freeGiftCont + LiveModule.catEarGiftCont);
                    // Marking the catalog-derived entry as bag makes it show in the bag tab like
                    // other bag gifts.
                    freeGift.getGift().setCategoryId(CATEGORY_BAG);
                    bagGifts.add(freeGift);
                    break;
                }
            }
        }
        // The input list is changed in place and returned; it is null only if null came in and no
        // cat-ear entry was added.
        return bagGifts;
    }

    /**
     * Flies a copy of the gift icon from its screen position towards the window centre while
     * doubling its size; the copy lives on the decor view so it can move over any layout. The
     * source view is left untouched, and the activity must have a window.
     */
    public static void animateGiftView(final ImageView giftView, Activity activity)
    {
        if (giftView == null)
        {
            return;
        }
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView giftViewOnWindow = new ImageView(activity);
        giftViewOnWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        giftViewOnWindow.setImageDrawable(giftView.getDrawable());
        int loc[] = new int[2];
        // Screen coordinates match the decor view's frame when the window fills the screen, so
        // they can be used directly as translate start values.
        giftView.getLocationOnScreen(loc);
        //视图未完成布局时使用固定的纵向位置
        if (loc[0] == 0 && loc[1] == 0)
        {
            loc[1] = 1223;
        }
        // Despite its name this holds half the screen width: on a 1080 px screen the target is x =
        // 540 and y = 540 * 3 / 4 = 405.
        final int screenWidth = DisplayUtils.getScreenWidth() / 2;
        Animation scaleAnimation = AnimationUtils.createScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, SHORT_ANIM_DURATION, LONG_ANIM_DURATION);
        Animation translateAnimation = AnimationUtils.createTranslateAnimation(loc[0], screenWidth, loc[1], (int) (screenWidth * 3 / 4.0f), LONG_ANIM_DURATION);
        AnimationSet animationSet = AnimationUtils.createAnimationSet(true, scaleAnimation, translateAnimation);
        // The copy is attached before the animation starts so the animation runs on a view that is
        // in the hierarchy.
        decorView.addView(giftViewOnWindow);
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Removal is posted because onAnimationEnd is called while the parent is drawing,
                // and removing a child during that pass can disturb the drawing.
                decorView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        decorView.removeView(giftViewOnWindow);
                    }
                });
            }
        });
        giftViewOnWindow.startAnimation(animationSet);
    }

    /**
     * Builds the award text that follows a gift message: for each award with a known name, a
     * positive count and a positive id, a segment holding the name, an icon image span and "xN".
     * Only the first emitted segment carries the separator string. Skipped awards do not advance
     * count, so the separator goes on the first segment actually shown. Returns an empty builder
     * for null or empty input.
     */
    public static SpannableStringBuilder buildAwardGiftText(Context context, ArrayList<Message.SendGiftModel.Data.AwardGift> awardGifts)
    {
        SpannableStringBuilder result = new SpannableStringBuilder("");

        // Both colors come from the same resource, so the separator and the rest of the segment
        // currently look the same.
        int productTypeColor = context.getResources().getColor(R.color.color_mobile_system);
        int productNumColor = context.getResources().getColor(R.color.color_mobile_system);


        if (awardGifts != null && awardGifts.size() > 0)
        {
            long count = 0;

            for (Message.SendGiftModel.Data.AwardGift awardGift : awardGifts)
            {

                long awardGiftId = awardGift.getAwardGiftId();
                long giftCount = awardGift.getAwardGiftCount();
                GiftListResult.Gift gift1 = findGiftById(awardGiftId);
                String productType = "";
                if (gift1 != null)
                {
                    productType = gift1.getName();
                }

                if (TextUtils.isEmpty(productType) || giftCount <= 0 || awardGiftId <= 0)
                {
                    continue;
                }
                String productNumStr = "x" + giftCount;
                SpannableStringBuilder productSS = null;
                if (count <= 0)
                {
                    String divideStr = context.getString(R.string.win_separation2);
                    // Example with name "Rose" and count 3 for a later segment: " Rose icon x3";
                    // the word icon is a placeholder that gets covered by the image span.
                    String productLabelStr = " " + divideStr + " " + productType + " icon " + productNumStr;

                    productSS = new SpannableStringBuilder(productLabelStr);
                    int divideStart = 0;
                    int divideEnd = divideStr.length() + divideStart;
                    productSS.setSpan(new ForegroundColorSpan(productTypeColor), divideStart, divideEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    productSS.setSpan(new ForegroundColorSpan(productNumColor), divideEnd, productSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    String productLabelStr = " " + productType + " icon " + productNumStr;
                    productSS = new SpannableStringBuilder(productLabelStr);

                    productSS.setSpan(new ForegroundColorSpan(productNumColor), 0, productSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // indexOf finds the space before the placeholder, so +1 points at its first letter
                // and +4 spans exactly the four letters of "icon" (indexes 6 to 10 in the
                // example).
                int productTypeStart = productSS.toString().indexOf(" icon") + 1;
                int productTypeEnd = productTypeStart + 4;
                //若礼物id大于0
                if (awardGiftId > 0)
                {
                    // getGiftBaseInfo never returns null, but its URL may be null when neither
                    // catalog knows the id.
                    String producetIconUrl = getGiftBaseInfo(awardGiftId).getPicUrl3();
                    Object iconSpan = MessageUtils.createImageSpan(context, null, producetIconUrl, 0, DisplayUtils.dpToPx(14));

                    productSS.setSpan(iconSpan, productTypeStart, productTypeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    productSS.replace(productTypeStart, productTypeEnd, "");
                }

                result.append(productSS);
                // Mobile rooms get an extra 16 dp icon after each segment, built from
                // Cache.findGiftById instead of the mobile catalog.
                if (LiveCommonData.isMobileType())
                {
                    SpannableStringBuilder iconSpan = GiftUtils.buildGiftIconSpan(context, awardGiftId);
                    result.append(iconSpan);
                }
                count++;
            }
        }


        return result;
    }

    public static BagGiftResult getBagGiftResult()
    {
        return Cache.getBagGiftList();
    }

    public static BellGiftListResult getBellGiftListResult()
    {
        return Cache.getBellGiftList();
    }

    /**
     * 根据礼物id找到礼物
     *
     * @param id 礼物id
     * @return 礼物实体
     */
    public static GiftListResult.Gift findGiftById(long id)
    {
        // Searches the cached catalog first. There is no break, so with duplicate ids the last
        // match wins.
        GiftListResult result = Cache.getGiftList2();
        GiftListResult.Gift find = null;
        if (result != null)
        {
            List<GiftListResult.Gift> giftList = result.getData().getGiftList();
            for (GiftListResult.Gift gift : giftList)
            {
                if (gift.getId() == id)
                {
                    find = gift;
                }
            }
        }

        // On a miss a catalog reload is requested and the room gift map is tried; the result can
        // still be null, so callers must check it.
        if (find == null)
        {
            RequestUtils.loadGiftList();
            find = Cache.getRoomGiftMap().get(id);
        }

        return find;
    }

    /**
     * Resolves an icon URL by trying the mobile gift list, then Cache.findGiftById, then the room
     * gift map, stopping at the first non-empty URL. Errors in the first two steps are swallowed,
     * and the result is an empty string, never null, when nothing matches.
     */
    public static String getGiftPicUrl(long giftId)
    {
        String url = "";
        try
        {
            MobileGiftListResult result = Cache.getMobileGiftList();
            if (result != null)
            {
                List<MobileGiftListResult.MobileGift> giftList = result.getData().getMobileList();
                for (MobileGiftListResult.MobileGift gift : giftList)
                {
                    if (gift.getId() == giftId)
                    {
                        url = gift.getPicUrl();
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        if (TextUtils.isEmpty(url))
        {
            try
            {
                url = Cache.findGiftById(giftId).getPicUrl();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(url))
        {
            Map<Long, GiftListResult.Gift> map = Cache.getRoomGiftMap();
            if (map != null)
            {
                GiftListResult.Gift gift = map.get(giftId);
                if (gift != null)
                {
                    url = gift.getPicUrl();
                }
            }
        }

        return url;
    }

    /**
     * Collects URL, name and price for a gift, preferring the mobile list and falling back to
     * Cache.findGiftById when no URL was found. The fallback overwrites all three fields. A miss
     * or any exception leaves the defaults (null strings, price 0), so the returned object is
     * never null but its fields may be empty.
     */
    public static GiftBaseInfo getGiftBaseInfo(long giftId)
    {
        GiftBaseInfo giftInfo = new GiftBaseInfo();
        try
        {
            MobileGiftListResult result = Cache.getMobileGiftList();
            if (result != null)
            {
                List<MobileGiftListResult.MobileGift> giftList = result.getData().getMobileList();
                for (MobileGiftListResult.MobileGift gift : giftList)
                {
                    if (gift.getId() == giftId)
                    {
                        giftInfo.setPicUrl(gift.getPicUrl());
                        giftInfo.setGiftName(gift.getGiftName());
                        giftInfo.setCoinPrice(gift.getGiftCoinPrice());
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(giftInfo.getPicUrl3()))
        {
            try
            {
                GiftListResult.Gift gift = Cache.findGiftById(giftId);
                giftInfo.setPicUrl(gift.getPicUrl());
                giftInfo.setGiftName(gift.getName());
                giftInfo.setCoinPrice(gift.getCoinPrice());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return giftInfo;
    }

    public static GiftListResult getGiftListResult()
    {
        return Cache.getGiftList2();
    }

    /**
     * Maps a fixed set of five gift ids to display names and returns null for any other id; the
     * map is rebuilt on every call.
     */
    public final static String getSpecialGiftName(long giftId)
    {
        HashMap<Long, String> map = new HashMap<Long, String>(6);
        map.put(240L, "五周年盛典称号");
        map.put(239L, "五周年盛典徽章");
        map.put(819L, "五周年赞票");
        map.put(821L, "盛典烟火");
        map.put(822L, "盛典水晶鞋");
        return map.get(giftId);
    }

    /**
     * Filters the recent-gift list to gifts that can still be sent. Red packets and bell gifts are
     * always kept. Any other gift is dropped when the catalog lacks its id or it is not for sale.
     * Bag entries that are not red packets or bell gifts have their count set to 0, even when they
     * are kept. If the catalog is empty nothing is filtered, and the result may be null.
     */
    public static ArrayList<GiftListResult.Gift> getSendableGifts()
    {
        ArrayList<GiftListResult.Gift> latestGifts = Cache.getLatestUsedGiftList();
        GiftListResult giftListResult = getGiftListResult();
        HashMap<Long, GiftListResult.Gift> giftMap = new HashMap<Long, GiftListResult.Gift>();
        if (giftListResult != null && giftListResult.getData().getGiftList().size() > 0)
        {
            for (GiftListResult.Gift gift : giftListResult.getData().getGiftList())
            {
                giftMap.put(gift.getId(), gift);
            }
        }
        RedPacketListResult redPacketResult = getRedPacketListResult();
        HashMap<Long, GiftListResult.Gift> redPacketMap = new HashMap<Long, GiftListResult.Gift>();
        if (redPacketResult != null && redPacketResult.getListData().size() > 0)
        {
            for (GiftListResult.Gift gift : redPacketResult.getListData())
            {
                redPacketMap.put(gift.getId(), gift);
            }
        }
        BellGiftListResult bellGiftList = getBellGiftListResult();
        HashMap<Long, GiftListResult.Gift> bellGiftMap = new HashMap<Long, GiftListResult.Gift>();
        if (bellGiftList != null && bellGiftList.getListData().size() > 0)
        {
            for (GiftListResult.Gift gift : bellGiftList.getListData())
            {
                bellGiftMap.put(gift.getId(), gift);
            }
        }
        // Removals are collected first and applied after the loop, since removing from latestGifts
        // while iterating over it would throw ConcurrentModificationException.
        ArrayList<GiftListResult.Gift> needToRemoved = new ArrayList<GiftListResult.Gift>();
        if (giftMap.size() > 0 && latestGifts != null && latestGifts.size() > 0)
        {
            for (GiftListResult.Gift gift : latestGifts)
            {
                if (!redPacketMap.containsKey(gift.getId()) && !bellGiftMap.containsKey(gift.getId()))
                {
                    GiftListResult.Gift gift1 = giftMap.get(gift.getId());
                    if (gift1 == null || !gift1.isForSale())
                    {
                        needToRemoved.add(gift);
                    }
                    if (gift instanceof BagGift)
                    {
                        BagGift bagGift = (BagGift) gift;
                        bagGift.setNum(0);
                    }
                }
            }
            for (GiftListResult.Gift gift2 : needToRemoved)
            {
                latestGifts.remove(gift2);
            }
        }
        // The list from Cache is modified in place and returned; this method does not save it
        // back.
        return latestGifts;
    }

    /**
     * Bag list for the panel: cached bag counts joined with the catalog, then with the cat-ear
     * entry merged by addFreeGiftsToBag.
     */
    public static List<BagGift> getBagGiftList()
    {
        return addFreeGiftsToBag(getBagGiftResult() != null ? buildBagGiftList(getBagGiftResult().getData()) : null);
    }

    /**
     * Same lookup as findGiftById but for red packets: last match wins, and a miss requests a
     * reload and returns null.
     */
    public static RedPacketListResult.Gift findRedPacketGift(long id)
    {
        RedPacketListResult result = Cache.getRedPacketList();
        RedPacketListResult.Gift find = null;
        if (result != null)
        {
            List<RedPacketListResult.Gift> giftList = result.getListData();
            for (RedPacketListResult.Gift gift : giftList)
            {
                if (gift.getId() == id)
                {
                    find = gift;
                }
            }
        }

        if (find == null)
        {
            RequestUtils.loadRedPacketList();
        }

        return find;
    }

    public static RedPacketListResult getRedPacketListResult()
    {
        return Cache.getRedPacketList();
    }

    /**
     * Joins bag counts (gift id to count) with the catalog to build bag entries tagged
     * CATEGORY_BAG. Entries with a count of 0 or less, or an id missing from the catalog, are
     * skipped. Returns null, never an empty list, when the catalog or bag data is missing or
     * nothing matched.
     */
    public static List<BagGift> buildBagGiftList(BagGiftResult.Data data)
    {
        List<BagGift> bagGifts = null;
        if (getGiftListResult() != null)
        {
            List<GiftListResult.Gift> giftList = getGiftListResult().getData().getGiftList();
            if (data != null && data.getBagMap() != null)
            {
                ArrayList<BagGift> bagGiftList = new ArrayList<BagGift>();

                for (Map.Entry<Long, Integer> map : data.getBagMap().entrySet())
                {
                    long count = map.getValue();
                    if (count > 0)
                    {
                        for (GiftListResult.Gift gift : giftList)
                        {
                            // The key is a Long already; it is parsed from its string form and
                            // compared as a primitive long.
                            if (gift.getId() == Long.parseLong(map.getKey().toString()))
                            {
                                BagGift e = new BagGift(gift);
                                e.setNum(count);
                                e.getGift().setCategoryId(CATEGORY_BAG);//标记为背包礼物
                                bagGiftList.add(e);
                                e.setDescription(gift.getDescription());
                                break;
                            }
                        }
                    }
                }

                if (bagGiftList.size() > 0)
                {
                    bagGifts = bagGiftList;
                }
            }
        }
        return bagGifts;
    }

    /**
     * Returns " " when no icon is available, or two characters with an image span on the second
     * one when the bitmap loads. The leading space keeps a gap before the icon.
     */
    public static SpannableStringBuilder buildGiftIconSpan(Context context, long giftId)
    {
        SpannableStringBuilder iconSpan = new SpannableStringBuilder(" ");//与icon对应位置加一个占位图片
        GiftListResult.Gift gift = Cache.findGiftById(giftId);
        if (gift != null && gift.getPicUrl() != null)
        {
            Bitmap icon = ImageUtils.loadBitmapWithSize(context, gift.getPicUrl(), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
            if(icon != null) {
                iconSpan.append(" ");//与icon对应位置加一个占位图片
                iconSpan.setSpan(new CenterVerticalImageSpan(context, icon), 1, iconSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return iconSpan;
    }

    /**
     * Validates input in order (gift and icon view first, then a positive count) and shows the
     * first failing prompt. Only valid input sends a paid gift, hides the keyboard of the focused
     * view and dismisses the dialog, so the dialog stays open after a validation error.
     */
    public static void sendLiveGift(BaseDialog dialog, long receiver, GiftListResult.Gift giftItem, int giftCount, ImageView giftIconView)
    {
        if (giftItem == null || giftIconView == null)
        {
            PromptUtils.showToast(R.string.please_select_gift);
        }
        else if (giftCount <= 0)
        {
            PromptUtils.showToast(R.string.please_give_gift_number);
        }
        else
        {
            RequestUtils.sendPaidGift(LiveCommonData.getStarId(), giftItem.getId(), giftItem.getName(), giftItem.getCoinPrice(), receiver, giftCount, dialog.getContext(),
                    giftIconView);
            InputMethodUtils.hideSoftInputForView(dialog.getCurrentFocus());
            dialog.dismiss();
        }
    }

    /**
     * Red-packet variant without a dialog; the listener is called once sendRedPacket returns, and
     * nothing here waits for a server reply.
     */
    public static void sendGiftAndNotify(Context context, GiftListResult.Gift giftItem, int giftCount, int awardFree, int message, ImageView giftIconView,
            OnSendRedPacketListener listener)
    {
        if (giftItem == null)
        {
            PromptUtils.showToast(R.string.please_select_gift);
        }
        else if (giftCount <= 0)
        {
            PromptUtils.showToast(R.string.please_give_gift_number);
        }
        else
        {
            RequestUtils.sendRedPacket(LiveCommonData.getStarId(), giftItem.getId(), giftCount, awardFree, message, context, giftIconView);
            if (listener != null)
            {
                listener.onRedPacketSent();
            }
        }
    }

    /**
     * Red-packet variant for a dialog: the same checks as sendLiveGift except that the icon view
     * is not checked, then it sends, hides the keyboard and dismisses.
     */
    public static void sendGiftFromDialog(BaseDialog dialog, GiftListResult.Gift giftItem, int giftCount, int awardFree, int message, ImageView giftIconView)
    {
        if (giftItem == null)
        {
            PromptUtils.showToast(R.string.please_select_gift);
        }
        else if (giftCount <= 0)
        {
            PromptUtils.showToast(R.string.please_give_gift_number);
        }
        else
        {
            RequestUtils.sendRedPacket(LiveCommonData.getStarId(), giftItem.getId(), giftCount, awardFree, message, dialog.getContext(), giftIconView);
            InputMethodUtils.hideSoftInputForView(dialog.getCurrentFocus());
            dialog.dismiss();
        }

    }

    /**
     * Upper bound on the recent-gift list kept by addRecentGift.
     */
    private static final int MAX_RECENT_GIFTS = 8;

    /**
     * Moves the gift held in Cache's temporary slot to the front of the recent list and saves it.
     * Earlier entries with the same id are replaced, not duplicated. With 8 entries and a new gift
     * the list grows to 9 and the oldest entry at the end is dropped; one trim is enough because
     * each call adds at most one.
     */
    public static void addRecentGift()
    {
        GiftListResult.Gift temporaryGift = Cache.getTemporaryGift();

        if (temporaryGift == null)
        {
            return;
        }
        ArrayList<GiftListResult.Gift> latestUsedGiftList = Cache.getLatestUsedGiftList();
        if (latestUsedGiftList == null)
        {
            latestUsedGiftList = new ArrayList<GiftListResult.Gift>();
        }
        //如果之前已经存在

        GiftListResult.Gift removeGift = null;
        for (GiftListResult.Gift latestGift : latestUsedGiftList)
        {
            if (latestGift.getId() == temporaryGift.getId())
            {
                removeGift = latestGift;

                break;
            }
        }
        // When no entry matched, removeGift is null and remove(null) leaves the list unchanged.
        latestUsedGiftList.remove(removeGift);
        //将该礼物作为latest
        latestUsedGiftList.add(0, temporaryGift);
        //如果超过最大范围
        int size = latestUsedGiftList.size();
        if (size > MAX_RECENT_GIFTS)
        {
            latestUsedGiftList.remove(size - 1);
        }

        Cache.saveLatestUsedGiftList(latestUsedGiftList);
    }


    /**
     * Plain holder filled by getGiftBaseInfo; getPicUrl3 returns the value stored by setPicUrl.
     */
    public static class GiftBaseInfo
    {

        private String picUrl;
        private String giftName;
        private long coinPrice;

        public String getPicUrl3()
        {
            return picUrl;
        }

        public String getGiftName()
        {
            return giftName;
        }

        public long getCoinPrice()
        {
            return coinPrice;
        }

        public void setPicUrl(String picUrl)
        {
            this.picUrl = picUrl;
        }

        public void setGiftName(String giftName)
        {
            this.giftName = giftName;
        }

        public void setCoinPrice(long coinPrice)
        {
            this.coinPrice = coinPrice;
        }
    }

    /**
     * Decides how a gift is sent. Cat-ear bag gifts use the free pool first and the bag pool
     * second, and one pool alone must cover giftCount. Other bag gifts need the cached bag count
     * to be at least giftCount. Paid gifts need a logged-in user with enough coins; when not
     * logged in nothing happens. The whole-mic mode (isMic) is rejected for cat-ear and
     * god-of-wealth gifts and goes to sendAudioRoomGift otherwise. Mobile rooms address the owner
     * id instead of the star id. A count of exactly 10 sends no button view. Example of a
     * shortfall: price 100, count 3 and balance 50 give total 300, and the pay dialog gets (300 -
     * 50) / 100 = 2 by integer division.
     */
    public static void checkAndSendGift(Context context, long receiverId, GiftListResult.Gift giftItem, int giftCount, ImageView sendGiftButton, boolean isMic)
    {
        if (giftItem instanceof BagGift)
        {
            BagGift bagGift = (BagGift) giftItem;
            if (LiveModule.isCatEarGift(bagGift.getId()))
            //如果是猫耳礼物
            {
                if (isMic)
                {
                    PromptUtils.showToast("全麦暂不支持赠送猫儿礼物哦～");
                    return;
                }
                //如果免费礼物有足够数量
                if (LiveModule.freeGiftCont >= giftCount)
                {
                    RequestUtils.sendGiftItem(LiveCommonData.getStarId(), receiverId, giftCount, context, sendGiftButton, giftItem);
                }
                else if (LiveModule.catEarGiftCont >= giftCount)
                //不然背包中的礼物数量足够
                {
                    RequestUtils.sendBagGift(LiveCommonData.getStarId(), giftItem.getId(), giftItem.getName(), receiverId, giftCount, context, sendGiftButton);
                }
                else
                //免费礼物和背包礼物都不够
                {
                    PromptUtils.showToast(R.string.bag_gift_not_enough);
                }
            }
            else
            {
                boolean bagEnough = false;
                BagGiftResult bagGiftList = Cache.getBagGiftList();
                if (bagGiftList != null)
                {
                    Map<Long, Integer> map = bagGiftList.getData().getBagMap();
                    if (map != null && map.get(bagGift.getId()) != null)
                    {
                        if (map.get(bagGift.getId()) >= giftCount)
                        {
                            bagEnough = true;
                        }
                    }
                }

                if (bagEnough)
                {
                    if (isMic)
                    {

                        RequestUtils.sendAudioRoomGift(LiveCommonData.getStarId(), giftItem.getCoinPrice(), giftItem.getId(), giftCount, context, true);
                    }
                    else
                    {
                        RequestUtils.sendBagGift(LiveCommonData.getStarId(), giftItem.getId(), giftItem.getName(), receiverId, giftCount, context, sendGiftButton);
                    }
                }
                else
                {
                    PromptUtils.showToast(R.string.bag_gift_not_enough);
                }
            }
        }
        else
        {
            if (UserUtils.isLoggedIn())
            {
                long totalCoins = giftCount * giftItem.getCoinPrice();
                long userHave = UserUtils.getUserInfoResult().getData().getFinance().getCoinCount();
                if (userHave >= totalCoins)//余额充足
                {

                    // The god-of-wealth gift is recognised by comparing its name with a localized
                    // string resource, not by id.
                    if (context.getString(R.string.god_of_wealth).equals(giftItem.getName()))// 赠送礼物为财神礼物
                    {
                        if (isMic)
                        {
                            PromptUtils.showToast("全麦暂不支持赠送财神礼物哦～");
                        }
                        else
                        {
                            RequestUtils.sendSimpleGift(context, LiveCommonData.isMobileRoom() ? LiveCommonData.getOwnerId() : LiveCommonData.getStarId(), giftItem.getId(),
                                    giftItem.getName(), giftItem.getCoinPrice(), receiverId, giftCount, sendGiftButton);
                        }
                    }
                    else
                    {
                        if (isMic)
                        {
                            RequestUtils.sendAudioRoomGift(LiveCommonData.getStarId(), giftItem.getCoinPrice(), giftItem.getId(), giftCount, context, false);
                        }
                        else
                        {
                            RequestUtils
                                    .sendGiftToRoom(LiveCommonData.isMobileRoom() ? LiveCommonData.getOwnerId() : LiveCommonData.getStarId(), giftItem.getId(), giftItem
                                                    .getName(),
                                            giftItem.getCoinPrice(), receiverId, giftCount, context, giftCount == 10 ? null : sendGiftButton);
                        }
                    }
                }
                else//余额不足
                {
                    // The pay dialog is requested through the shared notification bus, and an
                    // analytics event records the tap made without enough balance.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean((totalCoins - userHave) / 100));

                    MobclickAgent.onEvent(context, "传统直播间_礼物面板_无余额时礼物点击");
                }
            }
        }
    }

    /**
     * Callback for sendGiftAndNotify, called after a red packet has been handed to RequestUtils.
     */
    public interface OnSendRedPacketListener
    {
        void onRedPacketSent();
    }
}
