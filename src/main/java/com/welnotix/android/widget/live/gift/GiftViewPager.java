/*
 * Builds a ViewPager of NestedGiftPage grids from the gift data held by GiftUtils. The latest-sent
 * page comes first, then one or more pages for each category, then the bag pages last. reloadPages
 * rebuilds everything: it splits each list into pages of eight and records each category's gift
 * count in categoryGiftCounts. It also merges red-packet and bell gifts into their category ahead
 * of the ordinary gifts. selectGift uses those counts and each page's category id to find the page
 * holding a gift, and reloadPages calls it to restore the previous selection.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.utils.GiftUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GiftViewPager extends ViewPager {

    /**
     * Added to the category count in reloadPages. Slot 0 is the latest page and the last slot is
     * the bag page, so 5 categories give 7 slots.
     */
    private final int EXTRA_PAGE_COUNT = 2; // 额外的最新、背包两个分页

    /**
     * Gifts per grid page, matching the literal 8 used wherever a list is split into pages.
     */
    private final int PAGE_SIZE = 8;
    /**
     * Read by NestedGiftPage for its grid column count; with eight gifts per page this gives two
     * rows of four.
     */
    public static final int GRID_COLUMNS = 4;

    // 礼物分页,每页对应一组礼物
    private List<NestedGiftPage> pages;
    // 记录各个类型对应的礼物数量
    private HashMap<Long, Integer> categoryGiftCounts;

    private int currentIndex;
    private OnGiftTypeSwitchedListener typeSwitchedListener;
    private ViewPagerAdapter pagerAdapter;
    // 背包礼物总数
    private int bagGiftCount = 0;

    // 红包礼物id列表
    private List<Long> redPacketGiftIds;

    /**
     * Pages are built at construction, so the pager is already filled if GiftUtils holds gift
     * data.
     */
    public GiftViewPager(Context context) {
        super(context);
        initPages();
    }

    public GiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }

    /**
     * 合并铃铛礼物列表
     */
    private List<GiftListResult.Gift> mergeBellGifts(final List<GiftListResult.Gift> gifts, List<BellGiftListResult.Gift> bellGifts) {
        // A null or empty category list returns null, so bell gifts alone never fill a category
        // that has no ordinary gifts.
        if (gifts != null && gifts.size() > 0) {
            // order排序
            int start = 0;
            // Red-packet gifts already merged at the front are skipped, so only the ordinary gifts
            // after them are reordered. This relies on mergeRedPacketGifts having run first and
            // filled redPacketGiftIds.
            while (start < gifts.size() && isRedPacketGift(gifts.get(start).getId())) {
                start++;
            }
            // Sorting the subList view reorders the tail of gifts in place, ascending by order;
            // for example orders 3, 1, 2 become 1, 2, 3.
            Collections.sort(gifts.subList(start, gifts.size()), new Comparator<GiftListResult.Gift>() {
                @Override
                public int compare(GiftListResult.Gift lhs, GiftListResult.Gift rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            // 铃铛礼物列表
            if (bellGifts != null && bellGifts.size() > 0) {
                // order排序
                Collections.sort(bellGifts, new Comparator<BellGiftListResult.Gift>() {

                    @Override
                    public int compare(BellGiftListResult.Gift lhs, BellGiftListResult.Gift rhs) {
                        return lhs.getOrder() - rhs.getOrder();
                    }
                });
                //铃铛礼物放到普通礼物前边
                gifts.addAll(0, bellGifts);
            }

            return gifts;
        } else {
            return null;
        }
    }

    /**
     * 合并红包礼物列表
     */
    private List<GiftListResult.Gift> mergeRedPacketGifts(final List<GiftListResult.Gift> gifts, List<RedPacketListResult.Gift> redPacketGifts) {
        // Same null rule as the bell merge. Here the whole list is sorted, because no red-packet
        // gifts are in it yet.
        if (gifts != null && gifts.size() > 0) {
            // order排序
            Collections.sort(gifts, new Comparator<GiftListResult.Gift>() {
                @Override
                public int compare(GiftListResult.Gift lhs, GiftListResult.Gift rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            // 红包礼物列表
            if (redPacketGifts != null && redPacketGifts.size() > 0) {
                // order排序
                Collections.sort(redPacketGifts, new Comparator<RedPacketListResult.Gift>() {

                    @Override
                    public int compare(RedPacketListResult.Gift lhs, RedPacketListResult.Gift rhs) {
                        return lhs.getOrder() - rhs.getOrder();
                    }
                });
                //红包礼物放到普通礼物前边
                gifts.addAll(0, redPacketGifts);
                // Replaced only when red packet gifts exist. Otherwise the ids stay cleared by
                // reloadPages.
                redPacketGiftIds = new ArrayList<>();
                // These ids let isRedPacketGift recognise red packets, both in mergeBellGifts and
                // when a grid cell is clicked in NestedGiftPage.
                for (RedPacketListResult.Gift gift : redPacketGifts) {
                    redPacketGiftIds.add(new Long(gift.getId()));
                }
            }
            return gifts;
        } else {
            return null;
        }
    }

    /**
     * 根据某种类型返回其在pages列表中的起始位
     */
    private int indexOfCategory(long category) {
        // Linear scan for the first page whose category matches; a category with no page yields 0,
        // the latest page.
        int count = getPageCount();
        int pos = 0;
        for (int i = 0; i < count; i++) {
            NestedGiftPage page = getPage(i);
            if (page.getCategoryId() == category) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 收集某一类型礼物
     */
    private List<GiftListResult.Gift> collectCategoryGifts(GiftListResult.Category category) {

        // Without loaded gift data there is nothing to collect, and the caller shows an empty
        // category page.
        if (GiftUtils.getGiftListResult() == null) {
            return null;
        }

        List<GiftListResult.Gift> list = new ArrayList<GiftListResult.Gift>();
        for (GiftListResult.Gift gift : GiftUtils.getGiftListResult().getData().getGiftList()) {
            // Only gifts of this category that are for sale qualify; the room check below then
            // keeps site-wide gifts (room 0) and gifts for the current star's room.
            if (gift.getCategoryId() == category.getId() && gift.isForSale()) {

                // 只有房间礼物或全站礼物将被收集
                if (gift.getmRoomId() == 0) {
                    list.add(gift);
                } else if (gift.getmRoomId() == LiveCommonData.getStarId()) {
                    list.add(gift);
                }
            }
        }
        // An empty result is returned as null, which reloadPages turns into a single empty
        // category page.
        if (list.size() > 0) {
            Collections.sort(list, new Comparator<GiftListResult.Gift>() {

                @Override
                public int compare(GiftListResult.Gift lhs, GiftListResult.Gift rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            return list;
        }
        return null;
    }

    private void initPages() {
        // The collections are created before reloadPages runs, because it returns early while
        // pages is null.
        pages = new ArrayList<NestedGiftPage>();
        categoryGiftCounts = new HashMap<Long, Integer>();

        // 分页变化事件，用于切换礼物类型
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the new page position is forwarded; onGiftTypeSelected is not called here.
                if (typeSwitchedListener != null) {
                    typeSwitchedListener.onGiftPageSelected(position);
                }
            }
        });

        reloadPages();
    }

    /**
     * 清除未选中分页的选中状态
     */
    public void refreshUnselectedPages() {
        // Keeps a selection only on the page currently shown, so at most one page stays
        // highlighted.
        for (int i = 0; i < pages.size(); i++) {
            if (getCurrentItem() != i) {
                pages.get(i).clearSelection();
            }
        }
    }

    /**
     * 计算某类型礼物占的页数
     */
    public int pageCountOfCategory(long giftType) {
        // A category with no recorded count is treated as having zero gifts, and so zero pages.
        Object obj = categoryGiftCounts.get(giftType);
        int count = 0;
        if (obj != null && obj instanceof Integer) {
            count = (Integer) obj;
        }
        // Adding 7 before dividing by 8 rounds up: 9 gifts give 16 / 8 = 2 pages, and 8 gifts give
        // 15 / 8 = 1 page.
        count += 8 - 1;
        return count / PAGE_SIZE;
    }

    public int getPageCount() {
        return pages.size();
    }

    public GiftListResult.Gift getSelectedGift() {
        // The selection is read from the page currently shown, and an empty pager yields null.
        return pages.size() > 0 ? pages.get(getCurrentItem()).getSelectedGift() : null;
    }

    public View getSelectedGiftView() {
        return pages.size() > 0 ? pages.get(getCurrentItem()).getSelectedView() : null;
    }

    public NestedGiftPage getPage(int pos) {
        // Positions at or past the end return null instead of throwing.
        return pages.size() > pos ? pages.get(pos) : null;
    }

    public boolean isRedPacketGift(long giftId) {
        // This stays null until a reload merges red-packet gifts, and until then every id counts
        // as not a red packet.
        if (redPacketGiftIds == null) {
            return false;
        }
        for (Long item : redPacketGiftIds) {
            if (item.longValue() == giftId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search starts at the category's first page and covers pageCountOfCategory pages. If the
     * gift is not found, pos stays at that first page. For example, a bag gift found on the second
     * bag page moves the pager there.
     */
    public void selectGift(long category, long giftId) {

        //类型起始页
        int pos = indexOfCategory(category);
        //某类型礼物占的页数
        int pageCount = pageCountOfCategory(category);

        // 找到该礼物所处页
        for (int i = pos; i < pos + pageCount; i++) {
            NestedGiftPage page = getPage(i);
            if (page.containsGift(giftId)) {
                pos = i;
                break;
            }
        }

        if (category == 0 || giftId <= 0 || pos < 0 || pos >= pages.size()) { // 选择第一个礼物类别分页
            pos = 1;
        }

        setCurrentItem(pos, true);

        // 选中礼物
        if (giftId > 0) {
            NestedGiftPage page = getPage(pos);
            if (page != null) {
                page.setSelectGift(giftId);
            }
        }
    }

    /**
     * Rebuilds every page from GiftUtils data and installs a new adapter; it is run by initPages
     * and, as a fallback, by refreshBagPages.
     */
    public void reloadPages() {
        if (GiftUtils.getGiftListResult() == null || pages == null) {
            return;
        }

        // 记录上次选中的礼物
        GiftListResult.Gift current = getSelectedGift();

        // 清除所有的pages
        pages.clear();
        categoryGiftCounts.clear();
        // Cleared so that isRedPacketGift reflects only the red packets merged in this pass.
        redPacketGiftIds = null;

        List<GiftListResult.Category> categories = GiftUtils.getGiftListResult().getData().getCategoryList();
        // With no categories, size is 2, so only the latest and bag pages are built.
        int catsSize = categories != null ? categories.size() : 0;
        int size = catsSize + EXTRA_PAGE_COUNT;
        List<RedPacketListResult.Gift> redPacketgifts = null;
        List<BellGiftListResult.Gift> bellGifts = null;
        // Zero means no red-packet or bell gifts. The merge checks below require a positive id, so
        // no category is then merged.
        long categoryId = 0;
        long bellId = 0;

        // 普通分类礼物与红包礼物合并,红包礼物在前
        if (GiftUtils.getRedPacketListResult() != null) {
            redPacketgifts = GiftUtils.getRedPacketListResult().getListData();

            if (redPacketgifts != null && redPacketgifts.size() > 0) {
                // All red-packet gifts go into the category of the first one; the same holds for
                // bell gifts below.
                categoryId = redPacketgifts.get(0).getCategoryId();
            }
        }

        // 普通分类礼物与铃铛礼物合并,铃铛礼物在前
        if (GiftUtils.getBellGiftListResult() != null) {
            bellGifts = GiftUtils.getBellGiftListResult().getListData();

            if (bellGifts != null && bellGifts.size() > 0) {
                bellId = bellGifts.get(0).getCategoryId();
            }
        }


        for (int i = 0; i < size; i++) {
            NestedGiftPage page;
            if (i == 0) { // 最新派送的礼物
                page = (NestedGiftPage) View.inflate(getContext(), R.layout.nested_gift_page, null);

                ArrayList<GiftListResult.Gift> list = GiftUtils.getSendableGifts();
                if (list != null) {
                    // -2 marks the latest page. Its count stays unset when there is no sendable
                    // list, so pageCountOfCategory gives 0 for it.
                    categoryGiftCounts.put(-2l, list.size());
                }

                page.setData(list);
                page.setCategoryId(-2l);
                page.setOffsetOfPage(0);
                page.setEmptyViewText(getContext().getString(R.string.latest_gift_list_empty));
                pages.add(page);
            } else if (i == size - 1) {// 背包礼物
                List<BagGift> list = null;
                if (GiftUtils.getBagGiftResult() != null) {
                    list = GiftUtils.buildBagGiftList(GiftUtils.getBagGiftResult().getData());
                }
			
				// Applied whether or not bag data exists. Its result decides between paged bag
				// gifts and the single empty bag page.
				list = GiftUtils.addFreeGiftsToBag(list);
				
                if (list != null) {
                    // -1 marks bag pages. bagGiftCount keeps this size so refreshBagPages can tell
                    // whether an in-place update still fits the existing pages.
                    categoryGiftCounts.put(-1l, list.size());
                    bagGiftCount = list.size();
                    List<BagGift> sublist = null;
                    int offset = 0;
                    // Fills chunks of eight: 19 gifts give pages of 8, 8 and 3 with offsets 0, 1
                    // and 2.
                    for (BagGift gift : list) {
                        if (sublist == null) {
                            sublist = new ArrayList<BagGift>();
                        }
                        sublist.add(gift);
                        if (sublist.size() >= 8) {
                            page = (NestedGiftPage) View.inflate(getContext(),
                                    R.layout.nested_gift_page, null);
                            pages.add(page);

                            page.setData(sublist);
                            page.setCategoryId(-1l);
                            page.setOffsetOfPage(offset++);
                            sublist = null;
                        }
                    }
                    if (sublist != null && sublist.size() > 0) {
                        page = (NestedGiftPage) View.inflate(getContext(),
                                R.layout.nested_gift_page, null);
                        page.setData(sublist);
                        page.setCategoryId(-1l);
                        page.setOffsetOfPage(offset++);
                        pages.add(page);
                    }
                } else {
                    // A single empty bag page keeps the bag slot present, so refreshBagPages can
                    // find it by category -1.
                    categoryGiftCounts.put(-1l, 0);
                    page = (NestedGiftPage) View.inflate(getContext(),
                            R.layout.nested_gift_page, null);
                    pages.add(page);
                    page.setData(null);
                    page.setCategoryId(-1l);
                }
            } else {// 分类礼物
                // Category pages start at slot 1, so slot i uses category i - 1.
                GiftListResult.Category category = categories.get(i - 1);
                List<GiftListResult.Gift> list = collectCategoryGifts(category);
                // Red packets are merged before bell gifts, so that mergeBellGifts can skip the
                // red-packet prefix when it sorts.
                if (categoryId > 0 && categoryId == category.getId()) { // 合并红包礼物
                    list = mergeRedPacketGifts(list, redPacketgifts);
                }
                if (bellId > 0 && bellId == category.getId()) { // 合并铃铛礼物
                    list = mergeBellGifts(list, bellGifts);
                }
                if (list != null) {
                    // The count is replaced after the mobile-room skip below, so it excludes the
                    // skipped gifts.
                    categoryGiftCounts.put(category.getId(), list.size());
                }

                if (null != list && list.size() > 0) {
                    List<GiftListResult.Gift> sublist = null;

                    int offset = 0;
                    for (GiftListResult.Gift gift : list) {
                        if (sublist == null) {
                            sublist = new ArrayList<GiftListResult.Gift>();
                        }
                        if (LiveCommonData.isMobileRoom()) { // 手机直播间跳过这两个礼物
                            if (gift.getId() == 500 || gift.getId() == 283) {
                                continue;
                            }
                        }
                        sublist.add(gift);
                        if (sublist.size() >= 8) {
                            page = (NestedGiftPage) View.inflate(getContext(),
                                    R.layout.nested_gift_page, null);
                            page.setEmptyViewText(getContext().getString(R.string.no_gift_for_this_category));
                            page.setData(sublist);
                            page.setCategoryId(category.getId());
                            page.setOffsetOfPage(offset++);

                            pages.add(page);
                            sublist = null;
                        }
                    }
                    // For example, 10 gifts in a mobile room with both skipped ids present leave
                    // one full page (offset 1) and nothing left over, so the count becomes 8.
                    categoryGiftCounts.put(category.getId(), offset * PAGE_SIZE + (sublist != null ? sublist.size() : 0));
                    if (sublist != null && sublist.size() > 0) {
                        page = (NestedGiftPage) View.inflate(getContext(),
                                R.layout.nested_gift_page, null);
                        page.setEmptyViewText(getContext().getString(R.string.no_gift_for_this_category));
                        page.setData(sublist);
                        page.setCategoryId(category.getId());
                        page.setOffsetOfPage(offset++);
                        pages.add(page);
                    }
                } else {
                    // An empty category still gets one page, so its slot stays in place and shows
                    // the empty text.
                    page = (NestedGiftPage) View.inflate(getContext(),
                            R.layout.nested_gift_page, null);
                    page.setEmptyViewText(getContext().getString(R.string.no_gift_for_this_category));
                    page.setData(null);
                    page.setCategoryId(category.getId());
                    page.setOffsetOfPage(0);
                    pages.add(page);
                }
            }
        }

        // A new adapter is created because the pages list was rebuilt in place.
        pagerAdapter = new ViewPagerAdapter(pages);
        setAdapter(pagerAdapter);

        // 恢复分页与礼物
        if (current != null) {
            // The previous gift is searched for by id among the new pages. If it is gone, the
            // pager lands on its category's first page.
            selectGift(current.getCategoryId(), current.getId());
        }
    }

    /**
     * 刷新背包礼物
     */
    public void refreshBagPages() {
        if (pages == null) {
            return;
        }
        // count is the total page count. Bag pages are last, so the range from bagPageStart to
        // count covers exactly the bag pages.
        int count = pages.size();
        List<BagGift> list = null;
		if (GiftUtils.getBagGiftResult() != null) {
			list = GiftUtils.buildBagGiftList(GiftUtils.getBagGiftResult().getData());
		}

		list = GiftUtils.addFreeGiftsToBag(list);

        // Without a bag list the whole pager is rebuilt, which produces the single empty bag page.
        if (list == null) {
            reloadPages();
            return;
        }

        // 所有背包礼物占用页
        int bagpageCount = list.size() / 8;
        if (list.size() % 8 > 0) {
            bagpageCount++;
        }

        int bagPageStart = -1;
        int bagPages = 0;
        // Bag pages carry category -1 and sit together at the end of pages.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getCategoryId() == -1) {
                bagPages++;
                if (bagPageStart < 0) {
                    bagPageStart = i;
                }
            }
        }

        // A bag that fits on one page, where exactly one bag page exists, is updated in place.
        if (bagpageCount <= 1 && bagPages == 1) { // 背包礼物只占1页
            pages.get(bagPageStart).setGifts(list);
        } else { // 背包礼物占多页
            // An unchanged gift count means an unchanged page count, so each existing page can
            // take its slice of eight.
            if (list.size() == bagGiftCount) {
                for (int i = bagPageStart; i < count; i++) { // 逐页更新
                    List<BagGift> sublist = new ArrayList<BagGift>();
                    // Page k takes items 8k to 8k + 7; for example, the second page of 12 gifts
                    // gets items 8 to 11.
                    for (int j = (i - bagPageStart) * 8; j < list.size(); j++) {
                        sublist.add(list.get(j));
                        if (sublist.size() >= 8) {
                            break;
                        }
                    }
                    pages.get(i).setGifts(sublist);
                }
            } else {
                // A changed count may change the number of bag pages, so the whole pager is
                // rebuilt.
                reloadPages();
            }
        }
    }

    public void refreshLatestPage() {
        // Page 0 is updated in place, and the old list is kept when none is available. setGifts
        // keeps the current selection index.
        ArrayList<GiftListResult.Gift> list = GiftUtils.getSendableGifts();
        if (list != null) {
            pages.get(0).setGifts(list);
        }
    }

    public void setOnGiftTypeSwitched(OnGiftTypeSwitchedListener switchedListener) {
        this.typeSwitchedListener = switchedListener;
    }

}
