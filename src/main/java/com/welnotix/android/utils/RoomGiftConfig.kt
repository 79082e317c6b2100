/*
 * Builds the data of the room gift panel and sends gifts. The gift list and its token are fetched
 * into Cache. The tab builders group the cached categories by name into tabs of gift rows. The bag
 * builder makes one entry per cached bag count, using the room gift map and the unseen counts in
 * the Room database. Local "new" corners come from the isHasLooked flags that markGiftsLooked and
 * clearNewGiftTipRecord set. Sending first runs CheckGiftUtils.checkMultipleGiftLegality on
 * GiftItem receivers. sendMultiRoomGift then treats type giftCheckBagLeft as sending from the bag,
 * picks the request by room type and can resend after a reward limit dialog.
 */
package com.welnotix.android.utils

import com.welnotix.android.activity.mobile.room.RewardManager
import com.welnotix.android.cloudapi.GiftAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.BagGift
import com.welnotix.android.cloudapi.data.GiftUserInfo
import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.cloudapi.result.RoomGiftListResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.RoomGiftType
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.room.AppRoomSqlManager
import com.welnotix.android.framework.storage.room.entity.GiftRedCountEntity
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.getBagCount
import com.welnotix.android.framework.utils.privilegeCatName
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV3Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.GiftTokenResult
import com.welnotix.android.sdk.lib.request.LuckyCritInfoResult
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.dialog.RoomGiftDialog.OnCheckGiftRefreshListener
import com.zallevan.android.R

/**
 * 房间礼物面板配置：礼物 tab、背包、送礼检查和送礼请求
 */

/*
 * 送礼检查的结果。前四个也是礼物面板的送礼模式：单个对象 / 舞台用户 / PK 房间成员 / 按房间类型取对象。
 * canSendGift 收到 giftCheckBagLeft 表示从背包送，giftCheckSendable 表示用柠檬币送；
 * getSendGiftStatus 对引导礼物返回后四个之一。
 */
const val giftCheckSendable: Int = 1
/**
 * Four further modes follow. 2, 3 and 4 are also what modeType maps room types to, so code
 * comparing a mode against these values and code using modeType must agree on them.
 */
const val giftCheckLimited: Int = 2
const val giftCheckNoLimit: Int = 3
const val giftCheckUnlocked: Int = 4
const val giftCheckBagLeft: Int = 5
const val giftCheckNewUser: Int = 6
const val giftCheckAwardPending: Int = 7
const val giftCheckAwardFirst: Int = 8

/**
 * Each getter returns its constant unchanged, so callers using a function and callers reading the
 * constant get the same value.
 */
fun getGiftCheckSendable(): Int = giftCheckSendable

fun getGiftCheckLimited(): Int = giftCheckLimited

fun getGiftCheckNoLimit(): Int = giftCheckNoLimit

fun getGiftCheckUnlocked(): Int = giftCheckUnlocked

fun getGiftCheckBagLeft(): Int = giftCheckBagLeft

fun getGiftCheckNewUser(): Int = giftCheckNewUser

fun getGiftCheckAwardPending(): Int = giftCheckAwardPending

fun getGiftCheckAwardFirst(): Int = giftCheckAwardFirst

/**
 * The same text is the tab label and the page map key in fillGiftTabsPage, and the tabName that
 * isBagEntry checks. Changing it changes all three together.
 */
private const val bagTabName = "背包"

/**
 * Local corner types: a new bag gift and a newly unlocked 特权 gift.
 */
private const val cornerNewBagGift = 4
/**
 * Only these two values are compared against localCornerType. getCornerDrawableRes picks the
 * unlock drawable for 5 and the new bag drawable for any other value, including 4. The bag sort
 * ranks value 4 first.
 */
private const val cornerNewUnlockGift = 5

/**
 * Row type of a bag gift in the gift panel (the gift_type of a bag gift).
 */
private val bagItemType = object : ItemType {
    // Uses the same BagGift value that getSortedBagGifts writes into gift_type, so a row's item
    // type and its gift's gift_type match.
    override fun getItemType(): Int = GiftListResult.Gift.BagGift
}

/**
 * 房间类型对应的送礼模式
 */
val RoomGiftType.modeType: Int
    get() = when (this) {
        // For example, STAGE_ROOM gives 2 and PK_ROOM gives 3. INTERACT_ROOM and SHEN_HAO_ROOM
        // give 4. SINGLE_ROOM, NONE and any other type fall to 1.
        RoomGiftType.STAGE_ROOM -> giftCheckLimited
        RoomGiftType.PK_ROOM -> giftCheckNoLimit
        RoomGiftType.INTERACT_ROOM, RoomGiftType.SHEN_HAO_ROOM -> giftCheckUnlocked
        else -> giftCheckSendable
    }

/**
 * 本地角标的背景
 */
fun GiftListResult.Gift.getCornerDrawableRes(): Int =
    if (localCornerType == cornerNewUnlockGift) R.drawable.gift_corner_unlock else R.drawable.gift_corner_new_bag

/**
 * 加载礼物列表并缓存，随后保存与之对应的礼物 token
 */
fun requestCatGifts() {
    // The request is retried up to three times. A failure or a null result leaves the cached list
    // as it was, and no token request follows.
    RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
        .requestCatGifts()
        .retry(3)
        .enqueue(object : RequestCallback<RoomGiftListResult> {
            override fun onRequestSuccess(result: RoomGiftListResult?) {
                if (result != null) {
                    Cache.saveRoomGiftList(result)
                    // The token is fetched only after the list has been saved, so a token saved
                    // here follows the list it came with.
                    requestCatGiftToken2()
                }
            }

            override fun onRequestFailure(result: RoomGiftListResult?) {}
        })
}

/**
 * 只保存服务器的礼物 token，不做比较；空 token 不保存
 */
fun requestCatGiftToken2() {
    // Unlike requestGiftToken, this request carries no tag and compares nothing, so no listener is
    // told whether the list changed.
    RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
        .requestCatGiftToken()
        .setClass(GiftTokenResult::class.java)
        .retry(3)
        .enqueue(object : RequestCallback<GiftTokenResult> {
            override fun onRequestSuccess(result: GiftTokenResult?) {
                // A null or empty token is dropped, so whatever token was saved before stays
                // cached.
                if (result != null && !result.token.isNullOrEmpty()) {
                    Cache.saveRoomGiftToken(result)
                }
            }

            override fun onRequestFailure(result: GiftTokenResult?) {}
        })
}

/**
 * 比较服务器的礼物 token 与缓存的 token，判断礼物列表是否需要重新加载。
 * Exactly one listener method is called for a non-empty token, onGetTokenFailed on a failed
 * request. The new token is saved after the listener ran, so the comparison sees the old one.
 */
fun requestGiftToken(tag: String, listener: OnCheckGiftRefreshListener?) {
    // The caller's tag is attached to the request. The rest of the chain matches
    // requestCatGiftToken2.
    RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
        .requestCatGiftToken()
        .setTag(tag)
        .setClass(GiftTokenResult::class.java)
        .retry(3)
        .enqueue(object : RequestCallback<GiftTokenResult> {
            override fun onRequestSuccess(result: GiftTokenResult?) {
                val token = result?.token
                // This early return calls no listener and saves nothing, so the caller hears
                // nothing back for an empty token.
                if (result == null || token.isNullOrEmpty()) {
                    return
                }
                // For example, with a cached token A and a server token B, onTokenDifferent(true)
                // is called. With both equal to A it gets false. With no cached token at all,
                // onOldTokenNull is called instead.
                val local = Cache.getRoomGiftToken()
                if (local == null) {
                    listener?.onOldTokenNull()
                } else {
                    listener?.onTokenDifferent(token != local.token)
                }
                Cache.saveRoomGiftToken(result)
            }

            override fun onRequestFailure(result: GiftTokenResult?) {
                // No token is saved on failure, so the next comparison still uses the previously
                // cached token.
                listener?.onGetTokenFailed()
            }
        })
}

/**
 * 加载红包礼物列表
 */
fun requestRedPacketGifts() {
    RequestUtils.loadRedPacketList()
}

/**
 * 幸运礼物暴击进度，结果存入缓存后回调
 */
fun requestLuckyCritInfo(callback: RequestCallback<LuckyCritInfoResult>? = null) {
    RetrofitManager.getApiService(APIConfig.getCryoliteApiV3Url(), ApiV3Service::class.java)
        .getLuckyCritInfo()
        .retry(3)
        .enqueue(object : RequestCallback<LuckyCritInfoResult> {
            override fun onRequestSuccess(result: LuckyCritInfoResult?) {
                // The cache is updated before the callback runs, even for a null result, so a
                // callback that reads the cache sees this response.
                Cache.saveLuckyGiftList(result)
                callback?.onRequestSuccess(result)
            }

            override fun onRequestFailure(result: LuckyCritInfoResult?) {
                callback?.onRequestFailure(result)
            }
        })
}

/**
 * 是否红包礼物
 */
fun isInRedPacketGiftList(gift: GiftListResult.Gift?): Boolean {
    gift ?: return false
    // Matching is by id only. No cached red packet list, or a null listData, ends in null, and the
    // == true comparison turns that into false.
    return GiftUtils.getRedPacketListResult()?.listData?.any { it.id == gift.id } == true
}

/**
 * 礼物 tab 对应的活动名，没有活动时为空字符串
 */
fun getActivityName(tabName: String): String {
    // Only categories whose name equals tabName and whose activity_name is non-empty count. The
    // first such one in the cats order wins, so a same-named category without an activity name
    // earlier in the list is passed over.
    val cat = Cache.getRoomGiftList()?.cats?.firstOrNull { it.name == tabName && !it.activity_name.isNullOrEmpty() }
    return cat?.activity_name ?: ""
}

/**
 * 把刚送出的礼物放到最近送出的礼物列表最前面
 */
fun recordRecentSentGift() {
    GiftUtils.addRecentGift()
}

/**
 * 特权 tab 里新解锁的礼物都标记为已查看
 */
fun markGiftsLooked() {
    // Without cached unlock records nothing changes. The flags are set on the cached map's values,
    // and the map is saved back so they persist.
    val unlockGiftMap = Cache.getNewUnlockGift() ?: return
    for (gift in unlockGiftMap.values) {
        gift.isHasLooked = true
    }
    Cache.saveNewUnlockGift(unlockGiftMap)
}

/**
 * 清除背包的新礼物提示：新礼物记录标记为已查看，背包礼物的未查看数量清零。
 * The callback gets the records that were cleared, each with the count it had before.
 */
fun clearNewGiftTipRecord(callBack: ClearRedGiftCallBack?) {
    // Both records are cleared in turn: the new-gift flags kept in Cache, then the per-gift unseen
    // counts in the Room database for the current user.
    val newGiftMap = Cache.getNewGetGift()
    if (newGiftMap != null) {
        for (gift in newGiftMap.values) {
            gift.isHasLooked = true
        }
        Cache.saveNewGetGift(newGiftMap)
    }
    val userId = UserUtils.getUserId()
    val dao = AppRoomSqlManager.getGiftRedCountDao()
    val cleared = mutableListOf<GiftRedCountEntity>()
    val reset = mutableListOf<GiftRedCountEntity>()
    // Only gift ids in the cached bag are visited, so unseen counts of gifts no longer in the bag
    // stay as they are.
    Cache.getBagGiftList()?.data?.bagMap?.keys?.forEach { giftId ->
        val entity = dao.find(userId, giftId)
        // Rows with a zero count, and gifts with no row, are skipped. The cleared list therefore
        // holds only the records that had something to clear.
        if (entity != null && entity.unLookCount > 0) {
            cleared.add(entity)
            // The reset is written as new zero-count rows, not by changing the found entities, so
            // the objects handed to the callback keep their earlier unLookCount.
            reset.add(GiftRedCountEntity(userId, giftId, 0L))
        }
    }
    // insertAll is skipped when nothing needs resetting.
    if (reset.isNotEmpty()) {
        dao.insertAll(reset)
    }
    // The callback always runs, with an empty list when nothing was cleared. The database reads
    // and writes above run on the calling thread before it.
    callBack?.clearSuccess(cleared)
}

/**
 * 背包礼物：每个背包礼物一份副本，带背包数量和未查看数量。新得到的礼物在前，其余按价格从高到低。
 *
 * @param selectedId 选中的背包礼物 id，0 表示没有
 */
fun getSortedBagGifts(selectedId: Long = 0L): List<GiftListResult.Gift> {
    // With no cached bag the result is empty, and the database is not touched.
    val bagMap = Cache.getBagGiftList()?.data?.bagMap ?: return emptyList()
    val roomGiftMap = Cache.getRoomGiftMap()
    val newGiftMap = Cache.getNewGetGift()
    val userId = UserUtils.getUserId()
    val dao = AppRoomSqlManager.getGiftRedCountDao()
    val bagGifts = mutableListOf<GiftListResult.Gift>()
    for ((giftId, count) in bagMap) {
        // Bag ids with no cached room gift are skipped, as are counts of zero or below, so each
        // returned entry has a known gift and a positive count.
        val gift = roomGiftMap[giftId] ?: continue
        if (count <= 0) {
            continue
        }
        val bagGift = BagGift(gift)
        // num and bagNum both start at the bag count. getBagGiftCount prefers bagNum, so for bag
        // entries it reports this count without a lookup.
        bagGift.num = count.toLong()
        bagGift.bagNum = count.toLong()
        bagGift.gift_type = GiftListResult.Gift.BagGift
        bagGift.tabName = bagTabName
        bagGift.isClick = true
        bagGift.isChecked = giftId == selectedId
        // With no database row the unseen count is 0.
        bagGift.unLookedCount = dao.find(userId, giftId)?.unLookCount ?: 0L
        val newGift = newGiftMap?.get(giftId)
        // Only a new gift not yet looked at gets the corner, so after clearNewGiftTipRecord these
        // entries lose it.
        if (newGift != null && !newGift.isHasLooked) {
            markLocalCorner(bagGift, cornerNewBagGift, "新")
        }
        bagGifts.add(bagGift)
    }
    // The sort is stable. For example, take A with 2 unseen at price 10, B unmarked at 100, and C
    // with the new corner at 5. The order is A, C, B: marked entries first, then each group by
    // price descending.
    return bagGifts.sortedWith(
        compareByDescending<GiftListResult.Gift> { it.unLookedCount > 0 || it.localCornerType == cornerNewBagGift }
            .thenByDescending { it.coinPrice }
    )
}

/**
 * 背包 tab 的列表项
 *
 * @param bagId 选中的背包礼物 id，0 表示没有
 */
fun buildBagTypeViewData(bagId: Long): MutableList<TypeViewData> {
    // Every row shares bagItemType, and bagId marks at most the matching entry as checked.
    return getSortedBagGifts(bagId).map { TypeViewData(bagItemType, it) }.toMutableList()
}

/**
 * 按 tab 填充礼物：tab 名、tab id（分类 id），以及每个 tab 的礼物。
 * Categories with the same name form one tab, in category order. Gifts in disabledIds and gifts
 * of another room are left out. A gift listed in several tabs is copied for the later tabs, so
 * each entry keeps its own tab name.
 *
 * @param builder 房间 id（0 时为当前房间）
 */
fun fillGiftTabs(
    result: RoomGiftListResult,
    pageMap: MutableMap<String, List<GiftListResult.Gift>>,
    tabList: MutableList<String>,
    idList: MutableList<String>,
    disabledIds: List<Long>,
    builder: SendGiftBuilder
) {
    // A builder room id of zero or below means the current star's room. Exclusive gifts of that
    // room stay and others' are dropped.
    val roomId = if (builder.roomId > 0) builder.roomId else LiveCommonData.getStarId()
    val usedIds = HashSet<Long>()
    for ((tabName, cats) in groupCatsByTab(result)) {
        val gifts = mutableListOf<GiftListResult.Gift>()
        for (cat in cats) {
            for (gift in catGifts(result, cat, roomId)) {
                // Disabled gifts are skipped before the id is recorded, so a disabled gift never
                // makes a later copy happen.
                if (disabledIds.contains(gift.id)) {
                    continue
                }
                // The first time an id appears, the object from result.gifts itself is used, so
                // prepareTabGift changes the object held in result. Only later occurrences get a
                // new Gift.
                val entry = if (usedIds.add(gift.id)) gift else GiftListResult.Gift(gift)
                prepareTabGift(entry, tabName)
                gifts.add(entry)
            }
        }
        tabList.add(tabName)
        // cats is never empty, because groupCatsByTab creates a list only when adding to it. The
        // tab id is therefore the id of the lowest-order category with that name.
        idList.add(cats[0].id.toString())
        pageMap[tabName] = gifts
    }
}

/**
 * 按 tab 填充礼物面板的列表项：第一个 tab 是背包，其后是各礼物 tab。
 */
fun fillGiftTabsPage(
    result: RoomGiftListResult,
    tabList: MutableList<String?>,
    pageMap: MutableMap<String?, MutableList<TypeViewData>?>,
    idList: MutableList<String?>
) {
    // The bag tab always comes first, with an empty id and no gift selected. The gift tabs follow
    // in category order.
    tabList.add(bagTabName)
    idList.add("")
    pageMap[bagTabName] = buildBagTypeViewData(0L)
    for ((tabName, cats) in groupCatsByTab(result)) {
        tabList.add(tabName)
        idList.add(cats[0].id.toString())
        // Unlike fillGiftTabs, these rows use the current room and no disabled list, and every
        // gift is rebuilt per row.
        pageMap[tabName] = buildTabViewData(result, tabName, cats)
    }
}

/**
 * 从缓存的礼物列表重建一个 tab 的列表项；没有缓存或没有这个 tab 时为 null
 */
fun buildTabViewData(tabName: String): MutableList<TypeViewData>? {
    val result = Cache.getRoomGiftList() ?: return null
    // Returns null both when nothing is cached and when no category has this name.
    val cats = groupCatsByTab(result)[tabName] ?: return null
    return buildTabViewData(result, tabName, cats)
}

/**
 * Rows of one tab. A tab with an activity starts with a head row (the activity page and its
 * first gifts); a category with a sub group starts with a title row. A 特权 gift is locked while
 * the user level is below its level limit.
 */
private fun buildTabViewData(
    result: RoomGiftListResult,
    tabName: String,
    cats: List<RoomGiftListResult.CatsBean>
): MutableList<TypeViewData> {
    // Rows always use the current star's room, so gifts exclusive to another room are left out.
    val roomId = LiveCommonData.getStarId()
    val rows = mutableListOf<TypeViewData>()
    val userLevel = UserUtils.getUserLevel()
    for (cat in cats) {
        val giftRows = catGifts(result, cat, roomId).map { gift ->
            val entry = GiftListResult.Gift(gift)
            prepareTabGift(entry, tabName)
            if (tabName == privilegeCatName) {
                // For example, level_limit 10 with user level 9 is locked, while level 10 is not.
                // Other tabs never set isLocked here.
                entry.isLocked = entry.level_limit > userLevel
            }
            TypeViewData(NormalItem(), entry)
        }
        if (!cat.sub_group.isNullOrEmpty()) {
            // The title row is added even when the category has no gifts left after filtering.
            rows.add(TypeViewData(TitleItem(), cat.sub_group))
        }
        rows.addAll(giftRows)
    }
    if (getActivityName(tabName).isNotEmpty()) {
        // For example, 10 rows give a head of 6 followed by the other 4. With 3 rows all of them
        // go into the head, leaving just the head row. Title rows count toward the six.
        val headCount = minOf(6, rows.size)
        // The head is copied before the range is cleared, because subList is a view of rows and
        // clearing it would empty an uncopied head too.
        val head = rows.subList(0, headCount).toMutableList()
        rows.subList(0, headCount).clear()
        rows.add(0, TypeViewData(HeadItem(), head))
    }
    return rows
}

/**
 * 分类按 order 排序后按名字合成 tab，保持顺序
 */
private fun groupCatsByTab(result: RoomGiftListResult): LinkedHashMap<String, MutableList<RoomGiftListResult.CatsBean>> {
    val tabs = LinkedHashMap<String, MutableList<RoomGiftListResult.CatsBean>>()
    // sortedBy is stable, so categories with equal order keep the server's order. Categories with
    // a null name are dropped.
    for (cat in result.cats.sortedBy { it.order }) {
        val name = cat.name ?: continue
        // LinkedHashMap keeps tabs in the order each name first appears, and each tab's categories
        // in ascending order.
        tabs.getOrPut(name) { mutableListOf() }.add(cat)
    }
    return tabs
}

/**
 * 一个分类的礼物，按分类里的 order 排序；其他房间的专属礼物不在内
 */
private fun catGifts(result: RoomGiftListResult, cat: RoomGiftListResult.CatsBean, roomId: Long): List<GiftListResult.Gift> {
    // The map is rebuilt on every call. With duplicate gift ids, associateBy keeps the last one.
    val giftMap = result.gifts.associateBy { it.id }
    // Entries whose gift_id is not in the gift list are dropped. Gifts are kept when their room id
    // is 0 or equals roomId.
    return cat.cat_gifts.sortedBy { it.order }
        .mapNotNull { giftMap[it.gift_id] }
        .filter { it.getmRoomId() == 0L || it.getmRoomId() == roomId }
}

/**
 * 设置 tab 名、可点击（敬请期待的礼物不可点击），特权 tab 里新解锁的礼物加本地角标
 */
private fun prepareTabGift(gift: GiftListResult.Gift, tabName: String) {
    gift.tabName = tabName
    // Only the exact price -100 is not clickable. Every other price, including 0, is clickable.
    gift.isClick = gift.coinPrice != -100L
    if (tabName == privilegeCatName) {
        val unlockGift = Cache.getNewUnlockGift()?.get(gift.id)
        if (unlockGift != null && !unlockGift.isHasLooked) {
            markLocalCorner(gift, cornerNewUnlockGift, "新解锁")
        }
    }
}

/**
 * Both local corner kinds share text color, position and enabling. Only the type, which picks the
 * drawable, and the text differ.
 */
private fun markLocalCorner(gift: GiftListResult.Gift, cornerType: Int, text: String) {
    gift.localCornerType = cornerType
    gift.local_corner_text = text
    gift.local_corner_color = "#FFFFFF"
    gift.local_corner_pos = 1
    gift.isCorner_enabled = true
}

/**
 * 引导礼物的送礼状态：背包里还有时为 giftCheckBagLeft；否则按新用户领取信息（礼物上带的，或缓存的）
 * 为可领（第一天）、还有可领取的、或今日已领。
 */
fun getSendGiftStatus(gift: GiftListResult.Gift): Int {
    // The bag is checked first, so a gift with stock in the bag returns giftCheckBagLeft whatever
    // its new-user information says.
    if (gift.bagNum > 0 || getBagCount(gift.id) > 0) {
        return giftCheckBagLeft
    }
    // An extraObj of another type, or a missing one, falls back to the cached information.
    val info = gift.extraObj as? NewUserEnterInfo ?: Cache.getNewUserEnterInfo()
    return when {
        // For example, no information or index 0 gives giftCheckNewUser. Index 2 with isHas_award
        // gives giftCheckAwardPending. Index 2 without it gives giftCheckAwardFirst.
        info == null || info.index == 0 -> giftCheckNewUser
        info.isHas_award -> giftCheckAwardPending
        else -> giftCheckAwardFirst
    }
}

/**
 * 背包礼物（背包 tab 里的礼物）
 */
internal fun isBagEntry(gift: GiftListResult.Gift): Boolean =
    gift is BagGift || gift.tabName == bagTabName

/**
 * 背包里这个礼物的数量：背包礼物自带的数量，没有时取缓存的背包
 */
internal fun getBagGiftCount(gift: GiftListResult.Gift): Long =
    if (gift.bagNum > 0) gift.bagNum else getBagCount(gift.id).toLong()

/**
 * 单个对象送礼前的检查
 *
 * @param toId 送礼对象
 */
fun checkGiftSendability(toId: Long, gift: GiftListResult.Gift, count: Long, listener: OnCheckGiftSendListener) {
    // A single receiver is checked as one SINGLE_ROOM item.
    val items = listOf(GiftItem(GiftUserInfo(toId), count, RoomGiftType.SINGLE_ROOM))
    CheckGiftUtils.checkMultipleGiftLegality(gift, items, object : OnMultipleCheckGiftSendListener {
        // Sensor reporting is always enabled for single checks.
        override fun sensorReportEnable(): Boolean = true

        // The room type is dropped in each callback, since a single check has only one.
        override fun onNoEnoughBagCount(roomType: RoomGiftType) {
            listener.onNoEnoughBagCount()
        }

        override fun onNoEnoughMoney(needMoney: Double, roomType: RoomGiftType) {
            listener.onNoEnoughMoney(needMoney)
        }

        override fun canSendGift(type: Int, roomType: RoomGiftType) {
            listener.canSendGift(type)
        }
    })
}

/**
 * 多个对象送礼前的检查，每个对象送 count 个
 */
fun checkMultipleGiftSendability(
    users: List<GiftUserInterface>,
    gift: GiftListResult.Gift,
    count: Long,
    roomType: RoomGiftType,
    listener: OnMultipleCheckGiftSendListener
) {
    // Every user gets the same count and room type.
    CheckGiftUtils.checkMultipleGiftLegality(gift, users.map { GiftItem(it, count, roomType) }, listener)
}

/**
 * 给一个对象送礼（当前房间）：检查通过后送出，余额不足时弹出充值，背包不足时提示。
 */
fun sendSingleGift(toId: Long, gift: GiftListResult.Gift?, count: Long, callback: RequestCallback<in BaseResult>?) {
    // A missing gift only shows a prompt, and the callback is never called.
    if (gift == null) {
        PromptUtils.showToast(R.string.please_select_gift)
        return
    }
    val builder = SendGiftBuilder()
    // A mobile room sends with the owner id, any other room with the star id.
    builder.roomId = if (LiveCommonData.isMobileRoom()) LiveCommonData.getOwnerId() else LiveCommonData.getStarId()
    val items = listOf(GiftItem(GiftUserInfo(toId), count, RoomGiftType.SINGLE_ROOM))
    // A null callback is replaced with an empty one, so the sending path always has a callback.
    sendMultipleRoomGift(builder, callback ?: object : RequestCallback<BaseResult> {
        override fun onRequestSuccess(result: BaseResult?) {}

        override fun onRequestFailure(result: BaseResult?) {}
    }, items, gift, builder.roomId)
}

/**
 * 给多个对象送礼，每个对象送 count 个。The room id is taken from the builder; isPPZhibo only
 * changes how the caller chose that room.
 */
fun sendMultipleRoomGift(
    users: List<GiftUserInterface>,
    gift: GiftListResult.Gift,
    count: Long,
    roomType: RoomGiftType,
    builder: SendGiftBuilder,
    callback: RequestCallback<BaseResult>,
    isPPZhibo: Boolean? = false
) {
    // The room id comes from builder.roomId. isPPZhibo is not passed on.
    sendMultipleRoomGift(builder, callback, users.map { GiftItem(it, count, roomType) }, gift, builder.roomId)
}

/**
 * 发出送礼请求。
 * A single room sends to the one receiver; PK rooms use the cross-room requests; other rooms
 * send to all receivers with the room type's multi type. type giftCheckBagLeft sends from the
 * bag. limitStatus is the reward limit status the user confirmed. When the server answers with a
 * reward limit code, its dialog opens and continuing resends with the new status (the PK
 * requests are not resent).
 */
@Suppress("UNCHECKED_CAST")
fun sendMultiRoomGift(
    limitStatus: Int,
    type: Int,
    items: List<GiftItem>,
    gift: GiftListResult.Gift,
    roomId: Long,
    roomType: RoomGiftType,
    builder: SendGiftBuilder,
    callback: RequestCallback<*>
) {
    val token = UserUtils.getTokenKey()
    // Without items or a login token the call returns without a request and without calling the
    // callback.
    if (items.isEmpty() || token.isNullOrEmpty()) {
        return
    }
    val users = items.map { it.user }
    // Only the first item's count is sent, so callers are expected to give every item the same
    // count, as the helpers above do.
    val count = items[0].count
    val fromBag = type == giftCheckBagLeft
    val marquee = !ShowConfig.isMarqueeEnabled()
    val request: Request<out BaseResult> = when (roomType) {
        RoomGiftType.SINGLE_ROOM, RoomGiftType.NONE ->
            if (fromBag) {
                // Single rooms, and NONE, use only the first user as receiver.
                GiftAPI.sendBagGift(builder.count, token, gift.id, roomId, users[0].giftUserId, count, marquee)
            } else {
                GiftAPI.sendGift(builder.count, token, roomId, gift.id, users[0].giftUserId, count, marquee, false)
            }
        RoomGiftType.PK_ROOM ->
            if (fromBag) {
                // PK rooms pass all users to the cross-room requests, without builder.count and
                // without a multi type.
                GiftAPI.sendMultiPkGift(token, users, gift.id, count, roomId)
            } else {
                GiftAPI.sendMultiPkReceiverGift(token, users, gift.id, count, roomId)
            }
        else ->
            if (fromBag) {
                // Other room types send to all users, with the room type's giftMultipleType.
                GiftAPI.sendMultiGift(builder.count, token, users, gift.id, count, roomId, roomType.giftMultipleType)
            } else {
                GiftAPI.sendMultiReceiverGift(builder.count, token, users, gift.id, count, roomId, roomType.giftMultipleType)
            }
    }
    // The unchecked cast is what lets the typed success and failure calls below reach a callback
    // passed in as RequestCallback<*>.
    val resultCallback = callback as RequestCallback<BaseResult>
    // The temporary gift is saved before the request runs, while saveLastSentGift runs only on
    // success.
    Cache.saveTemporaryGift(gift)
    (request as Request<BaseResult>).addParam("limit_status", limitStatus)
        .execute(token, object : RequestCallback<BaseResult> {
            override fun onRequestSuccess(result: BaseResult?) {
                Cache.saveLastSentGift(gift)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED)
                if (fromBag) {
                    // The bag is reloaded only after a bag send, so cached bag counts catch up
                    // with the server.
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
                }
                resultCallback.onRequestSuccess(result)
            }

            override fun onRequestFailure(result: BaseResult?) {
                // A null result is treated as code 0.
                val code = result?.code ?: 0
                if (!RewardManager.isOtherDialogType(code)) {
                    when {
                        // A resend reuses the same items, type, room and callback with the status
                        // chosen in the dialog, so another limit code opens the dialog again.
                        roomType != RoomGiftType.PK_ROOM -> RewardManager.showLimitDialog(code) { status ->
                            sendMultiRoomGift(status, type, items, gift, roomId, roomType, builder, callback)
                        }
                        // PK sends get a dialog with a fixed handler chosen by bag or coin, and no
                        // resend.
                        fromBag -> RewardManager.showLimitDialog(code, MultiplePkBagGiftNoResend)
                        else -> RewardManager.showLimitDialog(code, MultiplePkGiftNoResend)
                    }
                } else if (!result?.serverMsg.isNullOrEmpty()) {
                    PromptUtils.showToast(result?.serverMsg)
                } else {
                    PromptUtils.showToast(R.string.send_gift_failure)
                }
                // The caller's failure callback runs in every branch, including the one whose
                // dialog may later lead to a resend.
                resultCallback.onRequestFailure(result)
            }
        })
}
