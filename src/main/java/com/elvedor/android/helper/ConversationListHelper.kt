/*
 * Filters and decorates instant-messaging conversation rows before they reach a conversation list
 * adapter. At construction, the helper reads a blocked-id list and an unanswered threshold in
 * minutes from the property cache. filter uses these to move some private, zero-intimacy rows out
 * of the returned list and into a companion-level unanswered list, then summarizes that list on
 * the 23393 row. Intimacy comes from a Room table first and a person-info request second, and
 * successful results are stored. homeListFilter runs the lighter filterOne pass on a replaceable
 * main-thread scope and refills the adapter, while both passes fill the 23392 row from a visitor
 * request.
 */
package com.elvedor.android.helper

import android.content.Context
import android.text.SpannableString
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.welnotix.android.activity.im.adapter.MemeConversationListAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.room.PPDataBase
import com.welnotix.android.framework.storage.room.entity.IntimacyLevelModel
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.PPDataTabListUserInfo
import com.elvedor.android.bean.PickStarInfo1
import com.elvedor.android.bean.isPeiPei
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds the adapter only for homeListFilter; filter and filterOne return new lists and leave the
 * adapter untouched.
 */
class ConversationListHelper(private val adapter: MemeConversationListAdapter) {
    private val tag = "ConversationListHelper"

    /**
     * 未回复检测时长（分钟），默认30分钟
     */
    private var unansweredCheckTime = 30
    /**
     * In filter, private rows with these ids are kept before the blacklist, intimacy and
     * unanswered checks run, so blacklisting them has no effect there.
     */
    private val filterUserIds = arrayOf("2339", "23391", "23392", "23393")
    /**
     * Filled from the cache in init; both filter passes drop rows whose target is in it.
     */
    private val blackList = mutableListOf<String>()
    private val intimacyLevelDao = PPDataBase.getInstance().intimacyLevelDao()
    /**
     * Null until homeListFilter first runs and again after cancelScope.
     */
    private var scope: CoroutineScope? = null

    /**
     * Both loaders read the cache synchronously; any failure leaves the field defaults in place.
     */
    init {
        loadBlackList()
        loadUnansweredCheckTime()
    }

    companion object {
        /**
         * 超过设定时长未回复的会话，纳入未回复会话列表
         */
        private val unansweredList = mutableListOf<UIConversation>()
        /**
         * A read-only view of the same list, so callers see later changes made by filter; being in
         * the companion, it is shared by every helper instance.
         */
        private val unansweredListAlias: List<UIConversation> = unansweredList

        fun getUnansweredConversations() = unansweredListAlias
    }

    private fun loadBlackList() {
        try {
            val json = Cache.getProperties().get("pp_im_list_filter")
            // A missing or empty value keeps the current entries, and a parse error throws before
            // clear, so old entries survive that case too.
            if (json.isNullOrEmpty()) return

            val list: List<String> = JSONUtils.fromJson(json, object : TypeToken<List<String>>() {}.type)
            blackList.clear()
            blackList.addAll(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeFromUnanswered(target: String) {
        // Removes every entry for the target, not just the first, using the iterator so removal
        // during traversal is allowed.
        if (unansweredList.isEmpty()) return

        val iterator = unansweredList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().conversationTargetId == target) {
                iterator.remove()
            }
        }
    }

    /**
     * 加载未回复检测时长（分钟）
     */
    private fun loadUnansweredCheckTime() {
        try {
            val time = Cache.getProperties().get("unanswered_conversation_check_time")
            LogUtils.info("UnansweredCheck", "time:$time")
            if (time.isNullOrEmpty()) return
            // A non-numeric value throws here and is caught, so the default of 30 stays.
            unansweredCheckTime = time.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 过滤会话列表，超时未回复的会话移入未回复列表
     * @param mConversationList 原始会话列表
     */
    suspend fun filter(mConversationList: List<UIConversation>): List<UIConversation> = withContext(Dispatchers.IO) {
        // Holds the 23393 row so its summary can be written after every row has been classified.
        var pdConversation: UIConversation? = null
        val normalList = mutableListOf<UIConversation>()
        for (index in mConversationList.indices) {
            val item = mConversationList[index]

            var friendHelperPair: Pair<Int, PickStarInfo1?>? = null
            // The 23393 row is not skipped: it falls through and reaches the returned list, either
            // by the non-private check or because its id is in filterUserIds.
            if (item.conversationTargetId == "23393") {
                pdConversation = item
            } else if (item.conversationTargetId == "23392") {
                // One visitor request per 23392 row; a failed request yields (0, null), giving an
                // unread count of 0 and empty content.
                friendHelperPair = this@ConversationListHelper.requestVisitorCount()
                // 把未读数和会话内容设置为访客数和最新访客
                item.unReadMessageCount = friendHelperPair.first
                val nickname = friendHelperPair.second?.nickname ?: ""
                item.conversationContent = SpannableString(if (nickname.isEmpty()) "" else "$nickname 看了你")
                normalList.add(item)
                continue
            }

            Log.i(tag, "filter index:$index, conversationType:${item.conversationType}")
            if (item.conversationType != Conversation.ConversationType.PRIVATE) {
                normalList.add(item)
                continue
            }

            if (filterUserIds.contains(item.conversationTargetId)) {
                normalList.add(item)
                continue
            }

            // Blacklisted private rows are dropped completely, going neither to the result nor to
            // the unanswered list.
            if (blackList.contains(item.conversationTargetId)) continue

            val target = item.conversationTargetId
            val intimacyLevel = getIntimacyLevel(target)
            Log.i(tag, "filter index:$index, target:$target, intimacyLevel:$intimacyLevel")
            // 默认亲密度大于0的都是亲密好友
            if (intimacyLevel > 0) {
                normalList.add(item)
                continue
            }
            // When isPeiPei() is true, this is true if someone other than the target sent the last
            // message; otherwise it is true only if the target sent it.
            val ppLastSend = if (isPeiPei()) {
                item.conversationSenderId != target
            } else {
                item.conversationSenderId == target
            }

            Log.i(tag, "ppLastSend:$ppLastSend")
            // With the default 30 the threshold is 30*60*1000 = 1,800,000 ms, so a row last active
            // 31 minutes ago passes and one 29 minutes ago does not.
            val checkTime = System.currentTimeMillis() - item.uiConversationTime > this@ConversationListHelper.unansweredCheckTime * 60 * 1000
            Log.i(tag, "time:$checkTime, ${item.uiConversationTime}")
            if (ppLastSend && checkTime) {
                Log.i(tag, "filter -> $index, item:$target")
                // Replacing an existing entry in place keeps one entry per target at its old
                // position while refreshing its content and counts.
                val held = unansweredList.indexOfFirst { it.conversationTargetId == target }
                if (held >= 0) unansweredList[held] = item else unansweredList.add(item)
            }
            else {
                normalList.add(item)
                // A row that no longer qualifies, for example after a message within the
                // threshold, also leaves the shared unanswered list.
                removeFromUnanswered(target)
            }
        }

        // Shadows the companion list with its read-only view, which also holds entries kept from
        // earlier calls.
        val unansweredList = getUnansweredConversations()
        pdConversation?.let { item ->
            if (unansweredList.isEmpty()) {
                item.unReadMessageCount = 0
                item.conversationContent = SpannableString("")
            } else {
                // Sums unread counts across the unanswered entries, so entries with 2 and 3 give
                // 5; the preview comes from the entry held longest.
                item.unReadMessageCount = unansweredList.sumBy { it.unReadMessageCount }
                item.conversationContent = unansweredList[0].conversationContent
            }
        }

        normalList
    }

    /**
     * 过滤黑名单会话，并更新访客会话
     */
    suspend fun filterOne(list: List<UIConversation>): List<UIConversation> = withContext(Dispatchers.IO) {
        val dstList = mutableListOf<UIConversation>()
        for(item in list) {
            val target = item.conversationTargetId
            // The blacklist check runs first, so a blacklisted 23392 row is dropped too.
            if (blackList.contains(target)) continue

            var friendHelperPair: Pair<Int, PickStarInfo1?>? = null
            // Unlike filter, this pass always drops the 23393 row.
            if (target == "23393") continue
            else if (target == "23392") {
                friendHelperPair = requestVisitorCount()
                item.unReadMessageCount = friendHelperPair.first
                val nickname = friendHelperPair.second?.nickname ?: ""
                item.conversationContent = SpannableString(if (nickname.isEmpty()) "" else "$nickname 看了你")

                val time = friendHelperPair.second?.timestamp
                // A missing or non-positive timestamp keeps the row's existing time.
                if (time != null && time > 0) {
                    item.uiConversationTime = time
                }
            }

            dstList.add(item)
        }
        dstList
    }

    /**
     * 获取会话列表
     * @param context
     */
    suspend fun getConversationList(context: Context) = suspendCoroutine<List<UIConversation>?> { cont ->
        RongIM.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                // An empty result and an error both resume with null, so callers cannot tell them
                // apart.
                if (conversations.isNullOrEmpty()) {
                    cont.resume(null)
                    return
                }

                val tmpList = ArrayList<UIConversation>(conversations.size)
                for (item in conversations) {
                    // Rows are converted in the order the client returned them, and the
                    // continuation receives a read-only copy.
                    val uiConversation = UIConversation.obtain(context, item, false)
                    tmpList.add(uiConversation)
                }
                cont.resume(tmpList.toList())
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                cont.resume(null)
            }
        })
    }

    /**
     * 释放协程
     */
    fun cancelScope() {
        scope?.cancel()
        scope = null
    }

    /**
     * 请求亲密度等级
     */
    suspend fun getIntimacyLevel(targetId: String): Int {
        val userId = UserUtils.getUserId().toString()
        // A stored row returns its level without any request.
        val intimacyLevelModel = intimacyLevelDao.findByUserAndTarget(userId, targetId)
        Log.i(tag, "intimacyLevel dao query:$intimacyLevelModel")
        if (intimacyLevelModel != null) return intimacyLevelModel.level

        var targetIdNumber = 0L
        var intimacyLevel = 0
        try {
            // A non-numeric id throws before the request; the exception is caught and 0 is
            // returned without storing it.
            targetIdNumber = targetId.toLong()
            // A failed request gives null: 0 is returned but not stored, so the next call asks again.
            val netLevel = requestPersonInfo(targetIdNumber)
            Log.i(tag, "intimacyLevel net:$netLevel")
            if (netLevel != null) {
                intimacyLevel = netLevel
                // A successful response with no level arrives as 0 and is stored, so that target
                // is not requested again.
                intimacyLevelDao.insert(IntimacyLevelModel(0L, userId, targetId, intimacyLevel))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return intimacyLevel
    }

    /**
     * 在新的协程中过滤首页会话列表
     */
    fun homeListFilter(mList: List<UIConversation>, context: Context) {
        // Cancels any earlier run so a slower older pass cannot overwrite the adapter after a
        // newer one; MainScope keeps adapter updates on the main thread, while filterOne moves its
        // own work to IO.
        scope?.cancel()
        scope = MainScope()
        scope?.launch {
            val list = filterOne(mList)
            Log.i(tag, "source:${mList.size}, dst:${list.size}")
            // The filtered list is the one shown; the visitor row shows its new count.
            while (adapter.count > 0) adapter.remove(0)
            list.forEach { adapter.add(it) }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Resumes with the intimacy level, with 0 when a successful response lacks it, or with null on
     * failure; cancelling the waiting coroutine cancels the request.
     */
    suspend fun requestPersonInfo(targetId: Long) = suspendCancellableCoroutine<Int?> { cont ->
        val requestHandler = RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getPersonInfo(UserUtils.getTokenKey(), targetId)
                .setClass(PersonInfoResult::class.java)
        requestHandler.enqueue(object : RequestCallback<PersonInfoResult> {
            override fun onRequestFailure(result: PersonInfoResult?) {
                cont.resume(null)
            }

            override fun onRequestSuccess(result: PersonInfoResult?) {
                cont.resume(result?.data?.intimacy_level ?: 0)
            }
        })

        cont.invokeOnCancellation {
            requestHandler.cancelAction()
        }
    }

    /**
     * Resumes with the pending visitor count and the first visitor, or with (0, null) on failure;
     * cancellation also cancels the request.
     */
    suspend fun requestVisitorCount() = suspendCancellableCoroutine<Pair<Int, PickStarInfo1?>> { cont ->
        val requestHandler = RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getVisitorList(1, 5)
                .setClass(PPDataTabListUserInfo::class.java)
        requestHandler.enqueue(object : RequestCallback<PPDataTabListUserInfo> {
            override fun onRequestFailure(result: PPDataTabListUserInfo?) {
                cont.resume(Pair(0, null))
            }

            override fun onRequestSuccess(result: PPDataTabListUserInfo?) {
                val visitorNumber = result?.data?.pending_read_num ?: 0
                val userInfo = result?.data?.list
                // A missing or empty visitor list gives null as the second value.
                cont.resume(Pair(visitorNumber, if (userInfo.isNullOrEmpty()) null else userInfo[0]))
            }
        })

        cont.invokeOnCancellation {
            requestHandler.cancelAction()
        }
    }
}
