/*
 * Queues dialogs and popup windows per activity name and shows them one at a time, lowest level
 * number first. Callers register an activity with ensureActivity and then enqueue with addQueue.
 * The inner listener classes turn a dismissal into a posted remove message. handleMessage then
 * drops that entry, and showNext schedules the next show on the main-thread handler. Pending
 * messages are tracked per activity, so clearActivity can cancel them and dismiss whatever is
 * still showing.
 */
package com.welnotix.android.utils

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.PopupWindow
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.sdk.lib.util.LogUtils
import java.util.TreeMap

/**
 * 弹窗 队列管理 加入队列的Dialog Popupwindow 必须实现 DialogController
 */
class DialogQueueManager private constructor() : Handler.Callback {

    /**
     * Handler 消息类型：显示 / 移除
     */
    val showMessageWhat = 1
    val removeMessageWhat = 2


    /**
     * Bound to the main looper, so doShowAction and the removal of finished entries run on the UI
     * thread whatever thread posted them; the manager itself is the callback.
     */
    private val mHandler = Handler(Looper.getMainLooper(), this)

    /**
     * Per activity name, the queued entries keyed by level, one entry per level; TreeMap keeps
     * keys ascending, so with levels 5 and 2 queued, level 2 is firstKey and shows first.
     */
    private val activityMap = LinkedHashMap<String, TreeMap<Int, DialogSub>>()
    /**
     * Messages posted but not yet handled, per activity; handleMessage drops each one it handles,
     * and clearActivity uses what is left to cancel them.
     */
    private val messageMap = mutableMapOf<String, MutableList<Message>>()

    /**
     * 包装原有的 OnDismissListener，关闭时通知队列移除对应弹窗
     */
    inner class DialogDismissListener(
        var config: DialogLevelConfig,
        var dismissListener: DialogInterface.OnDismissListener?
    ) : DialogInterface.OnDismissListener {
        // Runs the wrapped listener first, then queues removal of this config's entry so the next
        // dialog can show.
        override fun onDismiss(dialog: DialogInterface?) {
            dismissListener?.onDismiss(dialog)
            dismissDialog(config)
        }
    }

    /**
     * Same wrapping as DialogDismissListener, for PopupWindow, whose listener gets no dialog
     * argument.
     */
    inner class PopupWindowDismissListener(
        var config: DialogLevelConfig,
        var dismissListener: PopupWindow.OnDismissListener?
    ) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            dismissListener?.onDismiss()
            dismissDialog(config)
        }
    }


    /**
     * One shared instance, created on first access under a lock.
     */
    companion object {
        @JvmStatic
        val instance: DialogQueueManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogQueueManager()
        }
    }

    val tag = "DialogQueueManager"

    /**
     * Does nothing when ensureActivity has not created the list for this activity.
     */
    private
    fun addMessage(activityName: String, message: Message) {
        messageMap[activityName]?.add(message)
    }

    /**
     * Null when the activity is unknown or the level is not queued.
     */
    private
    fun findSub(activityName: String, level: Int): DialogSub? {
        return activityMap[activityName]?.get(level)
    }

    private
    fun removeMessage(activityName: String, message: Message) {
        messageMap[activityName]?.remove(message)
    }

    /**
     * Requires ensureActivity(activityName) first: otherwise levelMap is null, the put is skipped
     * and nothing shows. An empty activity name is ignored. A level that is already queued is also
     * ignored, so the first controller registered for a level keeps it.
     */
    fun addQueue(dialogController: DialogController, dialogLevelConfig: DialogLevelConfig) {
        LogUtils.error(tag, "addQueue  ${dialogLevelConfig.level}")
        if (dialogLevelConfig.activityName.isEmpty()) {
            return
        }
        val levelMap: TreeMap<Int, DialogSub>? = activityMap[dialogLevelConfig.activityName]
        if (levelMap?.containsKey(dialogLevelConfig.level) == true) {
            //存在 Level 不再加入队列
            LogUtils.error(tag, "addQueue  包含${dialogLevelConfig.level}：不再加入")
            return
        }
        val dialogSub = DialogSub().apply {
            this.dialogController = dialogController
            this.config = dialogLevelConfig
        }
        levelMap?.put(dialogLevelConfig.level, dialogSub)
        // Shows at once if nothing for this activity is showing; otherwise the entry waits until a
        // dismissal reaches showNext.
        showNext(dialogLevelConfig.activityName)
    }

    /**
     * 检测是否有正在显示的弹窗
     * 没有 取出第一个显示
     */
    fun showNext(activityName: String) {
        val levelMap: TreeMap<Int, DialogSub>? = activityMap[activityName]
        if (levelMap != null) {
            // Any showing entry blocks the queue; the return leaves showNext without posting.
            levelMap.forEach { (_, dialogSub) ->
                if (dialogSub.dialogController.checkIsShowing()) {
                    return
                }
            }
            if (levelMap.isNotEmpty()) {
                val first = levelMap[levelMap.firstKey()]
                val message = Message.obtain().apply {
                    what = showMessageWhat
                    obj = first
                }
                addMessage(activityName, message)
                // Delays by config.duration milliseconds, for example 500 gives half a second. The
                // message is recorded before sending so clearActivity can cancel it.
                mHandler.sendMessageDelayed(message, first?.config?.duration ?: 0)
            }
        }
    }

    /**
     * Show messages check checkIsShowing again, because the controller may have been shown after
     * the message was posted. Remove messages dequeue the level and schedule the next one.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            showMessageWhat -> {
                // A null obj, posted when postRemove found no entry, is skipped.
                msg.obj?.run {
                    val dialogSub: DialogSub = this as DialogSub
                    if (!dialogSub.dialogController.checkIsShowing()) {
                        dialogSub.dialogController.doShowAction(dialogSub.config)
                    }
                    removeMessage(dialogSub.config.activityName, msg)
                }
            }

            removeMessageWhat -> {
                msg.obj?.run {
                    val dialogSub: DialogSub = this as DialogSub
                    //出队列 显示下一个
                    removeAndShowNext(dialogSub.config.activityName, dialogSub.config.level)
                    removeMessage(dialogSub.config.activityName, msg)
                }
            }

            else -> {
            }
        }
        // Returning false lets the Handler's default handleMessage run too, which does nothing.
        return false
    }

    /**
     * The level is removed before showNext; otherwise the dismissed entry would still be firstKey
     * and be shown again.
     */
    fun removeAndShowNext(activityName: String, level: Int) {
        removeSub(activityName, level)
        showNext(activityName)
    }

    fun dismissDialog(config: DialogLevelConfig) {
        postRemove(config.activityName, config.level)
    }

    /**
     * Posting defers removal until the current dismiss callback returns.
     */
    fun postRemove(activityName: String, level: Int) {
        val dialogSub = findSub(activityName, level)
        val message = Message.obtain().apply {
            obj = dialogSub
            what = removeMessageWhat
        }
        addMessage(activityName, message)
        mHandler.sendMessage(message)
    }

    /**
     * Repeated calls keep the existing queue and message list.
     */
    fun ensureActivity(activityName: String) {
        if (!activityMap.containsKey(activityName)) {
            activityMap[activityName] = TreeMap()
        }
        if (!messageMap.containsKey(activityName)) {
            messageMap[activityName] = mutableListOf()
        }
    }

    fun removeSub(activityName: String, level: Int) {
        activityMap[activityName]?.also { map ->
            map.remove(level)
        }
    }

    /**
     * Each message's DialogSub serves as the token, cancelling every pending message that carries
     * that entry. Both maps are cleared before dismissing, so removals posted by the dismiss
     * listeners find no entry and show nothing further.
     */
    fun clearActivity(activityName: String) {
        if (messageMap.containsKey(activityName)) {
            messageMap[activityName]?.onEach { message ->
                message.obj?.let { mHandler.removeCallbacksAndMessages(it) }
            }
            messageMap.remove(activityName)
        }

        if (activityMap.containsKey(activityName)) {
            val remove = activityMap[activityName]
            activityMap.remove(activityName)
            remove?.forEach { (_, dialogSub) ->
                if (dialogSub.dialogController.checkIsShowing()) {
                    dialogSub.dialogController.doDismissAction()
                }
            }
        }
    }

    /**
     * checkIsShowing gates the queue and doShowAction receives the entry's config; in this class
     * doDismissAction is called only from clearActivity.
     */
    interface DialogController {
        fun checkIsShowing(): Boolean

        fun doShowAction(config: DialogLevelConfig)

        fun doDismissAction()
    }

    /**
     * Both lateinit fields are set in addQueue before the entry enters the map; the instance also
     * serves as Message.obj and cancel token.
     */
    private inner class DialogSub {
        lateinit var dialogController: DialogController
        lateinit var config: DialogLevelConfig
    }
}
