/*
 * Provides helpers for room gift data, all read from Cache: bag counts come from the cached bag
 * gift list's bagMap, and gifts come from the cached room gift map with a tab name attached. Gift
 * objects from that map are changed in place, so callers and later cache reads see the new
 * tabName, extraObj or bagNum.
 */
@file:JvmName("RoomGiftUtilKt")

package com.welnotix.android.framework.utils

import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * Only the category with exactly this name is scanned by saveNewUnlockGifts.
 */
const val privilegeCatName = "特权"

/**
 * A null gift is ignored; otherwise the gift gets result as extraObj and bagNum read from the
 * fixed bagMap key 921, or 0 when the bag list or its map is missing or empty.
 */
fun attachGiftInfo(gift: GiftListResult.Gift?, result: NewUserEnterInfo?) {
    if (gift == null) {
        return
    }
    gift.extraObj = result
    var bagCount = 0
    val bagGiftListResult = Cache.getBagGiftList()
    if (bagGiftListResult != null && !bagGiftListResult.data.bagMap.isNullOrEmpty()) {
        val temp = bagGiftListResult.data.bagMap[921]
        bagCount = temp ?: 0
    }
    gift.bagNum = bagCount.toLong()
}

/**
 * Returns 0 when there is no cached bag list, its map is empty, or the id has no entry.
 */
fun getBagCount(giftId: Long): Int {
    var bagCount = 0
    val bagGiftListResult = Cache.getBagGiftList()
    if (bagGiftListResult != null && !bagGiftListResult.data.bagMap.isNullOrEmpty()) {
        val temp = bagGiftListResult.data.bagMap[giftId]
        bagCount = temp ?: 0
    }
    return bagCount
}

/**
 * 从缓存中获取礼物（需要带上礼物的tab）
 */
fun findGiftWithCachedTab(giftId: Long): GiftListResult.Gift? {
    val map = Cache.getRoomGiftMap()
    val tabMap = Cache.getRoomGiftTabMap()
    val gift = map[giftId]
    val tabName = tabMap[giftId]
    gift?.tabName = tabName
    return gift
}

/**
 * Unlike findGiftWithCachedTab, the tab name comes from the caller rather than the cached tab map.
 */
fun getGiftWithTab(giftId: Long, tabName: String): GiftListResult.Gift? {
    val map = Cache.getRoomGiftMap()
    val gift = map[giftId]
    gift?.tabName = tabName
    return gift
}

/**
 * 根据等级提升情况保存新解锁的礼物
 */
fun saveNewUnlockGifts(oldLevel: Long, newLevel: Long) {
    val roomGiftListResult = Cache.getRoomGiftList()
    val catsBeans = roomGiftListResult?.cats
    val allGiftsMap = Cache.getRoomGiftMap()
    val newUnlockGiftMap = mutableMapOf<Long, GiftListResult.Gift>()
    catsBeans?.forEach { catsBean ->
        if (catsBean.name == privilegeCatName) {
            catsBean.cat_gifts?.forEach { catGiftBean ->
                val gift = allGiftsMap[catGiftBean?.gift_id]
                // A gift counts as newly unlocked when oldLevel < level_limit <= newLevel, e.g.
                // old 5 and new 8 accept limits 6, 7 and 8 but not 5; a missing gift yields limit
                // 0.
                val isNewUnlock = (gift?.level_limit ?: 0L) > oldLevel && (gift?.level_limit ?: 0L) <= newLevel
                LogUtils.error("saveNewUnLockGift", "${isNewUnlock}  ${gift?.level_limit}  $oldLevel   $newLevel")
                if (gift != null && isNewUnlock) {
                    newUnlockGiftMap[gift.id] = gift
                }
            }
        }
    }
    // The map is saved even when empty.
    Cache.saveNewUnlockGift(newUnlockGiftMap)
}
