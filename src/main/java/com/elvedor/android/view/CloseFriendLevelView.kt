/*
 * Displays the intimacy level with one target user and keeps it current from IM tip messages.
 * While attached, a listener keeps only tip messages from the target whose JSON extra has type
 * INTIMACY_LEVEL. It then updates the label, the upgrade gap and the dialog flag, and stores the
 * level in the local database on an IO coroutine. Call setTargetUserId first: while the target is
 * empty, saving is skipped.
 */
package com.elvedor.android.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.welnotix.android.framework.storage.room.PPDataBase
import com.welnotix.android.framework.storage.room.entity.IntimacyLevelModel
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.support.im.message.PPTipMessage
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.framework.utils.UserUtils
import com.zallevan.android.R
import io.rong.imlib.model.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Objects

class CloseFriendLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val root = inflate(context, R.layout.layout_close_friend_level_pp, this)
    private val levelText = root.findViewById<TextView>(R.id.text_level)

    /**
     * 用户id
     */
    private var targetUserId: String = ""

    fun setTargetUserId(targetId: String) {
        targetUserId = targetId
    }

    /**
     * The label text is the source of truth: an empty label reads as 0, and any other text is
     * parsed as an integer.
     */
    var level: Int
        get() {
            return levelText.text.toString().let { text ->
                if (text.isEmpty()) {
                    0
                } else {
                    Integer.parseInt(text)
                }
            }
        }
        set(value) {
            levelText.text = value.toString()
        }

    /**
     * 升级差值
     */
    var levelUpgradeGap: Long = 0L
        private set

    /**
     * 是否显示升级弹窗
     */
    var showUpgradeDialog = false

    /**
     * Consulted when an upgrade arrives; its result is inverted into showUpgradeDialog.
     */
    var showLevelUpgradeDialogListener: (() -> Boolean)? = null

    private val messageListener = object : OnImReceiveMessageListener {
        override fun onReceived(
            message: Message,
            left: Int,
            hasPackage: Boolean,
            offline: Boolean
        ): Boolean {
            try {
                if (!Objects.equals(message.targetId, targetUserId)) {
                    return false
                }
                // Messages from the target of any other kind are ignored.
                if (!Objects.equals(message.objectName, "MM:TipMsg")) {
                    return false
                }
                val content = message.content
                if (content !is PPTipMessage) {
                    return false
                }
                val extra = content.extra
                if (extra.isNullOrEmpty()) {
                    return false
                }
                val jsonObject = JSONObject(extra)
                // All three keys are read before any field is assigned, so a missing key or
                // malformed JSON throws into the catch and leaves the view unchanged.
                if (Objects.equals(jsonObject.getString("type"), "INTIMACY_LEVEL")) {
                    val level = jsonObject.getInt("level")
                    levelUpgradeGap = jsonObject.getLong("level_gap")
                    levelText.text = level.toString()
                    // With no listener the result defaults to true, so the flag becomes false; a
                    // listener returning false sets the flag to true.
                    val showUpgradeDialog = showLevelUpgradeDialogListener?.invoke() ?: true
                    this@CloseFriendLevelView.showUpgradeDialog = !showUpgradeDialog
                    saveIntimacyLevel(level)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returns false on every path, including after handling an update.
            return false
        }
    }

    init {
        setBackgroundResource(R.drawable.bg_close_friend_pp)
        levelText.typeface = TypefaceUtils.getUnnamedRegularFont()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ImHelper.addListener(messageListener)
    }

    override fun onDetachedFromWindow() {
        // Cleared on detach so a later message cannot call back into the host.
        showLevelUpgradeDialogListener = null
        super.onDetachedFromWindow()
        ImHelper.removeListener(messageListener)
    }

    /**
     * 保存亲密度等级
     */
    private fun saveIntimacyLevel(level: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            val userId = UserUtils.getUserId().toString()
            // Read when the coroutine runs, so it is whatever target is set at that moment.
            val targetUserId = this@CloseFriendLevelView.targetUserId
            if (!TextUtils.isEmpty(targetUserId)) {
                PPDataBase.getInstance().intimacyLevelDao.run {
                    // A row keyed by the current user id and the target id is inserted with the
                    // new level each time an update arrives.
                    insert(IntimacyLevelModel(0L, userId, targetUserId, level))
                }
            }
        }
    }
}
