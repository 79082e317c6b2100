/*
 * Keeps a cache of user archives keyed by id string, plus a recent-chat list capped at maxSize
 * users, and reads and writes both back through Cache. Incoming messages become archives for the
 * other party and are saved. getOrCreateUser serves cached archives; on a miss it returns a
 * placeholder while a background fetch saves the real archive later. addChatInfo first merges any
 * pending list stored under the CHAT_LIST_NEW object key, then puts a new user at the front and
 * trims the tail. Recommended phrases are fetched and stored as a cached object.
 */
package com.welnotix.android.framework.support.im

import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.RecommendPhrasesResult
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * 维护聊天消息列表的
 */
object ChatInfoManager {
    /**
     * Upper bound for the chat list; addChatInfo removes at most one entry from the end per call,
     * so the list ends within this bound only if it was at most maxSize before the new user was
     * added.
     */
    val maxSize = 8
    val tag = "ChatInfoManager"
    // 查询到的联系人信息
    var contacts: Map<String, Int> = mutableMapOf()


    /**
     * 获取或创建一个用户数据，缓存中没有时会去远程获取
     * @param userId 用户id
     * @param userName 用户名称
     */
    @JvmStatic
    fun getOrCreateUser(userId: String, userName : String = userId) : UserArchiveResult {
        // On a cache miss with a numeric userId this starts a remote fetch without waiting for it. It returns a
        // placeholder with only the nickname (userName, which defaults to userId) and an id parsed
        // from userId, or 0 if userId is not numeric.
        var user = Cache.getUserList()[userId]
        
        if (user == null) {
            if (userId.toLongOrNull() != null) getRemotoUserInfo(userId)
            user = UserArchiveResult().apply {
                data = UserArchiveResult.Data().apply {
                    nickName = userName
                    try {
                        id = userId.toLong()
                    } catch (e: Exception) {
                        id = 0
                    }
                }
            }
        }
        return user
    }

    /**
     * Fetches the archive for userId. On success with a non-null result it saves the archive into
     * the user cache before calling callback; on failure the callback gets null. userId must be
     * numeric, because toLong throws before any request is sent. A success with a null result
     * neither saves nor calls back.
     */
    fun getRemotoUserInfo(userId: String, callback : UserInfoCallback? = null) {
        UserSystemAPI.getUserArchive(userId.toLong()).execute(object: RequestCallback<UserArchiveResult>{
            override fun onRequestFailure(result: UserArchiveResult?) {
                callback?.onUserInfoLoaded(null)
            }

            override fun onRequestSuccess(result: UserArchiveResult?) {
                result?.apply {
                    saveUserArchive(this)
                    LogUtils.debug(tag, "获取用户信息成功 $userId" )
                    callback?.onUserInfoLoaded(this)
                }
            }

        })
    }

    /**
     * Receives the fetched archive, or null when the request failed.
     */
    interface UserInfoCallback {
        fun onUserInfoLoaded(user: UserArchiveResult?)
    }

    /**
     * @param data 要保存的用户数据
     */
    fun saveUserArchive(data: UserArchiveResult) {
        // The key is the archive's numeric id as a string, so a later archive with the same id
        // replaces the earlier one, and the whole map is written back on every call.
        Cache.getUserList().apply {
            put(data.data.id.toString(), data)
            Cache.saveUserList(this)
        }
    }

    /**
     * 把对象缓存中的聊天列表合并到聊天列表中，并删除该缓存项
     */
    fun loadChatList() {
        // The cached object is cast unchecked to a list of archives and appended after the
        // existing entries with no duplicate check. Removing the key afterwards means each stored
        // list is merged only once.
        Cache.getCachedObject(ObjectCacheID.CHAT_LIST_NEW.name)?.let {
            val list = Cache.getChatListNew()
            list.addAll(it as List<UserArchiveResult>)
            Cache.saveChatListNew(list)
            Cache.removeCacheKey(ObjectCacheID.CHAT_LIST_NEW.name)
        }

    }

    /**
     * 根据用户id获取聊天列表中的位置。
     * @param userId 用户id
     * @return 目前总是返回-1
     */
    fun getUserPosition(userId: String) : Int {
        return -1
    }

    /**
     * 根据等级生成对应消费总额的财富信息
     */
    private fun financeForLevel(level: Int): Finance {
        // Level 0 yields an empty Finance. Any other level indexes USER_LEVELS, clamped to the
        // last entry, and that value becomes the total coin spend; for example, with 10 entries,
        // level 15 uses index 9.
        var finance = Finance()
        if (level != 0) {
            finance = Finance()
            val levels = LevelUtils.USER_LEVELS
            finance.setmCoinSpendTotal(levels[Math.min(level, levels.size - 1)])
            LogUtils.debug(tag, "total = $finance")
        }
        return finance
    }

    /**
     * Builds an archive for whichever party in msg is not the current user and saves it into the
     * user cache. If from is someone else, from is used; otherwise to is used if it is someone
     * else. A message where both sides are the current user saves nothing. In either case the
     * level carried on msg sets the Finance.
     */
    fun onReceiveMessage(msg: Message.ReceiveModel) {
        var user: UserArchiveResult? = null
        // 判断下from是自己还是对方
        if (msg.from.id != UserUtils.getUserId()) {
            user = UserArchiveResult()
            user!!.data = UserArchiveResult.Data().apply {
                nickName = msg.from.nickName
                id = msg.from.id
                family = msg.from.family
                mFinance = financeForLevel(msg.level.toInt())
                mCuteNum = msg.from.cuteNum
                vipType = msg.from.vipType
                picUrl = msg.from.pic
                type = msg.from.type
                mMVip = msg.from.mVip
            }
            saveUserArchive(user!!)
        } else if (msg.to.id != UserUtils.getUserId()){
            user = UserArchiveResult()
            user!!.data = UserArchiveResult.Data().apply {
                nickName = msg.to.nickName
                id = msg.to.id
                family = msg.to.family
                mFinance = financeForLevel(msg.level.toInt())
                mCuteNum = msg.to.cuteNum
                vipType = msg.to.vipType
                picUrl = msg.to.pic
                type = msg.to.type
                mMVip = msg.to.mVip
            }
            saveUserArchive(user)
        }
    }

    /**
     * Replaces the whole contacts map rather than merging into it.
     */
    fun updateContacts(ids: Map<String, Int>) {
        LogUtils.debug(tag, "查询到联系人信息 = $ids")
        contacts = ids
    }

    /**
     * Returns the recent-chat list as read from Cache; unlike addChatInfo it does not merge the
     * pending list first.
     */
    fun getChatInfo(userId : String) : ArrayList<UserArchiveResult>? {
        val list = Cache.getChatListNew()
        LogUtils.debug(tag, "getChatInfo chatinfo = " + list.toString() + " size = " + list.size)
        return list
    }

    fun addChatInfo(data: UserArchiveResult, roomId: String = (LiveCommonData.getStarId()).toString()) {
        // Pending entries are merged first so that the duplicate check and trimming below see
        // them.
        loadChatList()

        // The current user is never added to their own chat list.
        if (UserUtils.getUserId() == data.data.id) {
            return
        }

        val chatList = Cache.getChatListNew()
        // 已经存在就不需要再添加了
        var userInList = findInChatList(data, chatList)

        // 不在列表中就加到最前面(最新)
        if (userInList == null) {
            chatList.add(0, data)
        }

        // 超过最大数量时去掉最后一个
        if (chatList.size > maxSize) {
            chatList.removeAt(chatList.size - 1)
        }

        LogUtils.debug(tag, "add chatinfo = " + data.toString() + " size = " + chatList.size)
        // The list is saved even when nothing changed; a user already present keeps its position
        // and its stored entry is not replaced by data.
        Cache.saveChatListNew(chatList)
    }

    /**
     * Removes only the first entry whose id string equals userId, and saves the list whether or
     * not anything was removed.
     */
    fun removeChatInfo(userId : String, roomId: String = (LiveCommonData.getStarId()).toString()) {
        val chatList = Cache.getChatListNew()
        if (chatList != null) {
            var archiveResult : UserArchiveResult? = null
            chatList.firstOrNull {
                it.data.id.toString() == userId
            }?.apply {
                archiveResult = this
            }

            if (archiveResult != null) chatList.remove(archiveResult)
        }
        Cache.saveChatListNew(chatList)
    }

    /**
     * 找到列表里面id相同的元素
     * @param user 目标元素
     * @param chatList 列表
     */
    private fun findInChatList(user: UserArchiveResult, chatList: ArrayList<UserArchiveResult>): UserArchiveResult? {
        // Entries match by numeric id only; an empty list returns null without looping.
        if (CheckUtils.isEmpty(chatList)) {
            return null
        }

        var index = 0
        for (data in chatList) {
            if (data.data.id == user.data.id) {
                return chatList[index]
            }
            index++
        }

        return null
    }

    /**
     * 主动请求推荐话语信息
     */
    fun requestRecommendPhrases() {
        // Failures are ignored, and a null or empty item list leaves any previously cached phrases
        // in place.
        PublicAPI.getRecommendPhrases().execute(object : RequestCallback<RecommendPhrasesResult>{
            override fun onRequestFailure(result: RecommendPhrasesResult?) {
            }

            override fun onRequestSuccess(result: RecommendPhrasesResult?) {
                result?.items?.let {
                    if (!CheckUtils.isEmpty(it)) {
                        Cache.saveObject(ObjectCacheID.RECOMMEND_PHRASES.name, it)
                    }
                }
            }
        })
    }
}
