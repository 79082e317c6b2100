/*
 * Shows a level-up dialog with the user's avatar, nickname, level badge and the privileges gained
 * between the old and new level. bindLevelInfo must run before show: it turns the old and new coin
 * totals into level infos and keeps the user results. show fills the header and then asks the
 * server for privileges between the two levels. processData puts earned privileges and locked
 * next-level privileges into the adapter, or hides the privileges section. dismiss cancels the
 * tagged request. The companion holds a show back while a registered ComboClickView is showing and
 * runs it when the combo stops.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lihang.ShadowLayout
import com.welnotix.android.activity.mobile.room.RoomConstant
import com.welnotix.android.activity.user.my.MyPrerogativeActivity
import com.welnotix.android.adapter.LevelUpRightsAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.LevelUpPrivilegeResult
import com.welnotix.android.cloudapi.result.PrivilegeInfo
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.widget.MaxHeightRecyclerView
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.gift_combo.ComboClickView
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R
import java.lang.ref.WeakReference

class DigitalLevelUpDialog(context: Context) : BaseDialog(context, R.layout.dialog_digital_level_up, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {
    /**
     * Used both as the log tag and as the request tag that dismiss cancels.
     */
    var TAG = "DigitalLevelUpDialog"
    /**
     * 旧的等级信息（升级前）
     */
    var oldUserLevelInfo: LevelUtils.UserLevelInfo? = null

    /**
     * 新的等级信息（升级后）
     */
    var newUserLevelInfo: LevelUtils.UserLevelInfo? = null
    var newResult: UserInfoResult? = null
    /**
     * Only oldResult is read, in setInfo, for the nickname and avatar.
     */
    var oldResult: UserInfoResult? = null
    var im_progress_tumb: ImageView? = findViewById<ImageView>(R.id.im_progress_tumb)
    /**
     * Created in init. processData fills it with the merged privilege list.
     */
    var mAdapter: LevelUpRightsAdapter? = null
    /**
     * Returns the dialog itself so show can be chained right after binding.
     */
    fun bindLevelInfo(oldCoin: Long, newCoin: Long, oldResult: UserInfoResult, newResult: UserInfoResult): DigitalLevelUpDialog {
        oldUserLevelInfo = LevelUtils.getLevelInfo(oldCoin)
        newUserLevelInfo = LevelUtils.getLevelInfo(newCoin)
        this.newResult = newResult
        this.oldResult = oldResult
        return this
    }

    override fun show() {
        super.show()
        // super.show() has already run, so with unbound levels the dialog is visible but its info
        // is not filled in and no privileges are requested.
        if (oldUserLevelInfo == null || newUserLevelInfo == null) {
            LogUtils.error(TAG, "oldUserLevelInfo and newUserLevelInfo can't be null,pls check")
            return
        }
        setInfo()
        getRights(oldUserLevelInfo!!.getLevel().toString(), newUserLevelInfo!!.getLevel().toString())
    }

    fun setDataEmpty() {
        val layoutPrivilege = findViewById<LinearLayout>(R.id.lay_right)
        layoutPrivilege.visibility = View.GONE
    }

    fun go2AllRight() {
        context
        context.startActivity(Intent(context, MyPrerogativeActivity::class.java))
    }

    private fun setInfo() {
        oldResult?.let { result ->
            val data = result.data
            val tv_nickname = findViewById<TextView>(R.id.tv_nickname)
            tv_nickname.text = data.nickName
            ImageUtils.loadUrlAnimated(findViewById<RoundImageView>(R.id.im_head),data.picUrl,DisplayUtils.dpToPx(40),DisplayUtils.dpToPx(40),R.drawable.default_user_bg)
        }
        val context = context
        // The level badge comes from UserUtils' current level, not from the bound level infos.
        LevelSpanUtils.setLevelSpan(context, findViewById(R.id.tvLevel), UserUtils.getUserLevel(), 0, UserUtils.getUserLevelBase())
    }

    fun getRights(oldLevel: String, newLevel: String) {
        LogUtils.debug(TAG, "getRights ")
        // Without a network no request is made, so the list keeps what the adapter already holds
        // and lay_right stays visible.
        if (EnvironmentUtils.Network.isAvailable()) {
            // The tag lets dismiss cancel this call through RetrofitManager.cancelWithTag.
            RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java).getPrivileges(oldLevel, newLevel).setTag(TAG)
                    .enqueue(object : NetCallBack<LevelUpPrivilegeResult>() {

                        override fun onRequestSuccess(result: LevelUpPrivilegeResult?) {
                            processData(result)
                            mResult = result
                        }

                        override fun onRequestFailure(result: LevelUpPrivilegeResult?) {
                            LogUtils.error(TAG, "getRights failed")
                            // A toast appears only when a result came back and
                            // AppUtils.handleErrorCode returns false. The server message is
                            // preferred over the generic text.
                            if (result != null && !AppUtils.handleErrorCode(result.code)) {
                                if (!TextUtils.isEmpty(result.serverMsg)) {
                                    PromptUtils.showToast(result.serverMsg)
                                } else {
                                    PromptUtils.showToast("获取失败")
                                }
                            }
                        }
                    })
        }
    }

    var mResult: LevelUpPrivilegeResult? = null
    fun processData(result: LevelUpPrivilegeResult?) {
        // Earned items come first, then next-level items marked locked. Example: got [A, B] and
        // next [C] give [A, B, C(locked)].
        val privilege_list = ArrayList<PrivilegeInfo>()
        result?.let { result ->
            result.got?.let { got ->
                for (item in got) {
                    privilege_list.add(item)
                }
            }
            // privileges of the next levels are shown locked
            result.next?.let { next ->
                for (item in next) {
                    item.locked = true
                    privilege_list.add(item)
                }
            }
            // The server's total decides visibility. With total 0 the section is hidden even if
            // got or next had items.
            if (result.total == 0) {
                setDataEmpty()
                return@processData
            } else {

                // A nonzero total with an adapter present shows the list and keeps the section
                // visible.
                mAdapter?.let {
                    it.setData(privilege_list)

                    return@processData
                }
            }
        }
        // Reached only for a null result or a missing adapter. Any adapter gets the list, which is
        // empty for a null result, and the section is hidden.
        mAdapter?.run {
            setData(privilege_list)
        }
        setDataEmpty()
    }

    fun go2Chat() {
        // Asks observers to switch to the public chat tag first and then announces that the input
        // method opened.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECT_CHAT_TAG, RoomConstant.PUBLIC_CHAT_TAG)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED)
    }

    fun go2PrivateChat() {
        // Same sequence as go2Chat, but selects the star chat tag.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECT_CHAT_TAG, RoomConstant.STAR_CHAT_TAG)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED)
    }

    override fun dismiss() {
        super.dismiss()
        RetrofitManager.cancelWithTag(TAG)
        // Stops any animation still running on lay_light.
        findViewById<FrameLayout>(R.id.lay_light).clearAnimation()
    }

    init {
        findViewById<ShadowLayout>(R.id.lay_isee).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                this@DigitalLevelUpDialog.dismiss()
            }

        })
        mAdapter = LevelUpRightsAdapter()
        mAdapter?.run {
            clickListener = (object: LevelUpRightsAdapter.OnItemClickListener{
                override fun onclick() {
                    // An item click opens the privileges screen and then closes this dialog.
                    go2AllRight()
                    this@DigitalLevelUpDialog.dismiss()
                }
            })
        }
        val rv_rights = findViewById<MaxHeightRecyclerView>(R.id.rv_rights)
        rv_rights.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        rv_rights.setAdapter(mAdapter)
        // Outside touches and back presses can't close it. Only lay_isee or an item click
        // dismisses it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    companion object LevelUpHelper {
        /**
         * Held weakly, so the helper doesn't keep the combo view alive; get() returns null once
         * the view is collected.
         */
        var combView: WeakReference<ComboClickView?> = WeakReference(null)

        // shows a dialog that was held back while a combo was running
        var listener: ComboClickView.OnComboViewListener = object : ComboClickView.OnComboViewListener {
            // Runs the pending show and then resets it to a no-op, so a deferred dialog appears
            // once per combo stop.
            override fun onComboStop() {
                val levelUpHelper = LevelUpHelper
                levelUpHelper.showDialog()
                levelUpHelper.showDialog = {}
            }

            override fun onComboClick(isLongClick: Boolean) {}
        }
        /**
         * Pending show action, a no-op when nothing is waiting.
         */
        var showDialog: ()-> Unit = {}


        /**
         * Deferral only works after this registration. Without it showLevelUpDialog always shows
         * at once.
         */
        fun initLevelUpHelper(mview: ComboClickView) {
            combView = WeakReference(mview)
            mview.addComboListener(listener)
        }

        fun showLevelUpDialog(dialog: DigitalLevelUpDialog) {
            combView.get()?.let { view ->
                val levelUpHelper = LevelUpHelper
                // While the combo view is showing, the dialog's show is stored instead of called.
                // A second call before the combo stops replaces it, so only the latest dialog
                // appears.
                if (levelUpHelper.combView.get()?.isShow?:false) {
                    levelUpHelper.showDialog = {
                        dialog?.show()
                    }
                }else{
                    dialog?.show()
                }
                return@showLevelUpDialog
            }
            // No combo view is registered, or it has been collected, so the dialog shows
            // immediately.
            dialog?.show()

        }
    }

}
