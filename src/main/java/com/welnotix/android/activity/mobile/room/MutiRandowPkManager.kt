/*
 * Runs the multi-person random PK flow. It reacts to data-change notifications, calls the v5 API
 * to join matching, cancel matching, cancel an invite or answer an invite, and keeps the latest
 * participation state in mutiPkInfo. Most successful calls end in fetchParticipateInfo, which
 * stores the new state and broadcasts a refresh issue for other listeners. Only one MutiPkDialog
 * and one MutiPkInfoDialog are held at a time, and opening one dismisses the one held before it.
 * registerObservers must run before onDataChanged receives anything, and unregisterObservers
 * undoes it.
 */
package com.welnotix.android.activity.mobile.room

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.cloudapi.result.MutiPkInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.widget.dialog.lianmai.RoomLianMaiSelectDialog
import com.umeng.commonsdk.statistics.common.MLog

/**
 * 多人随机PK控制器
 */
object MutiRandowPkManager : OnDataChangeObserver {

    /**
     * Every request is tagged with this value, so RetrofitManager.unregister(tag) in
     * unregisterObservers covers them all; it is also the log tag.
     */
    val tag = "MutiRandowPkManager"

    var mutiPkDialog: MutiPkDialog? = null
    var mutiPkInfoDialog: MutiPkInfoDialog? = null
    /**
     * Last result of fetchParticipateInfo; it stays null until the first fetch succeeds, and
     * checkCanStartPk branches on its type.
     */
    var mutiPkInfo: MutiPkInfo? = null

    /**
     * Sends type 1 to accept or 0 to decline the invite from uid. There is no setClass, and the
     * success callback is empty, so mutiPkInfo is not refreshed here.
     */
    fun acceptMutiPkInvite(accept: Boolean = true, uid: Long) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).handleMutiPkInvite(
            PostJsonHelper()
                .put("uid", uid)
                .put("type", if (accept) 1 else 0)
                .create()
        )
            .setTag(tag)
            .retry(3)
            .enqueue({

            })
    }

    /**
     * Leaves matching, then reloads state on success.
     */
    fun cancelMutiPk() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).cancelMatch()
            .setTag(tag)
            .setClass(BaseResult::class.java)
            .retry(3)
            .enqueue({
                fetchParticipateInfo()
            })
    }

    /**
     * host_id comes from the stored invite; it falls back to 0 when mutiPkInfo or invite_info is
     * null.
     */
    fun cancelInvite() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(),ApiV5Service::class.java).cancelMutiPkInvite(
            PostJsonHelper().put("host_id",mutiPkInfo?.invite_info?.uid?:0L).create()
        ).setTag(tag).setClass(BaseResult::class.java).retry(3).enqueue({
            fetchParticipateInfo()
        })
    }

    /**
     * Returns true when this manager has handled the request, so the caller should not start
     * another PK. For example, type -1 with invite_info shows the info dialog and returns true,
     * while type -1 without it returns false and shows nothing. A null mutiPkInfo, or a type other
     * than -1, 0 or 3, also returns false.
     */
    fun checkCanStartPk(): Boolean {
        if (RoomLianMaiSelectDialog.getLianmaiMode() == "friend_pk"
            || RoomLianMaiSelectDialog.getLianmaiMode() == "match_pk"
            || RoomLianMaiSelectDialog.getLianmaiMode() == "freedom_pk"
        ) {
            PromptUtils.showToast("已在PK中，暂不支持发起新PK")
            return true
        }
        // Type 0 reopens the matching dialog, and type 3 always shows the info dialog.
        when (mutiPkInfo?.type) {
            -1 -> {
                if (mutiPkInfo?.invite_info != null){
                    showMutiPkInfoDialog()
                }
                return mutiPkInfo?.invite_info != null
            }
            0 -> {
                showEnterPkDialog()
                return true
            }
            3 -> {
                showMutiPkInfoDialog()
                return true
            }
        }
        return false
    }

    /**
     * Reverses registerObservers.
     */
    fun unregisterObservers() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.unregister(tag)
    }

    fun fetchParticipateInfo() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        )
            .getParticipateInfo()
            .setTag(tag)
            .setClass(MutiPkInfo::class.java)
            .retry(3)
            .enqueue({
                // Stored before the broadcast, so listeners that read mutiPkInfo on the refresh
                // issue see the new value.
                mutiPkInfo = it
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS)
            })
    }

    /**
     * Only a positive button is set; confirming cancels the invite and closes the info dialog.
     */
    fun showCancelDialog() {
        UiAlertDialog(ActivityManager.getInstance().getCurrentActivity()).run {
            setMessage("是否退出PK")
            setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
                cancelInvite()
                mutiPkInfoDialog?.dismiss()
            }
            show()
        }
    }

    /**
     * Handles the five issues added in registerObservers; invite issues whose payload is not
     * InvitePKData are ignored.
     */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.ISSUE_CLICK_MUTI_PK -> {
                showStartMutiPkDialog()
            }
            IssueKey.ISSUE_SHOW_MUTI_PK_INVITE_DIALOG -> {
                if (o is InvitePKData) {
                    showPkInviteDialog(o)
                }
            }
            IssueKey.ISSUE_MUTI_PK_INVITE_CANCEL -> {
                if (o is InvitePKData) {
                    showMutiPkInviteCancelDialog(o)
                    fetchParticipateInfo()
                }
            }
            IssueKey.ISSUE_MUTI_PK_STATUE_CHANGE -> {
                fetchParticipateInfo()
            }
            // When the host times out, the user is put straight back into matching.
            IssueKey.ISSUE_MULTI_PK_INVITE_TIME_OUT -> {
                PromptUtils.showToast("主持人超时未开启PK")
                startMutiPk()
            }
            else -> {}
        }
    }

    /**
     * The first callback asks for confirmation and then calls cancelMutiPk, unlike
     * showCancelDialog, which calls cancelInvite; the second callback is empty.
     */
    fun showEnterPkDialog() {
        mutiPkDialog?.dismiss()
        mutiPkDialog = MutiPkDialog()
        showDialog(mutiPkDialog) {
            mutiPkDialog?.setDialogInfo(MutiPkDialog.TYPE_START_MATCHING, {
                UiAlertDialog(ActivityManager.getInstance().getCurrentActivity()).run {
                    setMessage("是否退出PK")
                    setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                        dialog?.dismiss()
                        cancelMutiPk()
                        mutiPkInfoDialog?.dismiss()
                    }
                    show()
                }
            }, {})
        }
    }

    /**
     * Dismisses both held dialogs, stores mdialog, and runs dialogInfo so the dialog is configured
     * before show. If the current activity is not a FragmentActivity, only an error is logged and
     * the dialog is kept in mutiPkDialog without being shown.
     */
    fun showDialog(mdialog: MutiPkDialog?, dialogInfo: () -> Unit) {
        mutiPkInfoDialog?.dismiss()
        mutiPkDialog?.dismiss()
        mutiPkDialog = mdialog
        dialogInfo()
        (ActivityManager.getInstance().getCurrentActivity() as? FragmentActivity)?.let {
            mutiPkDialog?.show(it.supportFragmentManager, "MutiPkDialg")
        } ?: MLog.e(tag, "dialog cannot show")
    }

    /**
     * Unlike showDialog, a missing FragmentActivity is not logged here.
     */
    fun showMutiPkInfoDialog() {
        mutiPkInfoDialog?.dismiss()
        mutiPkInfoDialog = MutiPkInfoDialog()
        (ActivityManager.getInstance().getCurrentActivity() as? FragmentActivity)?.let {
            mutiPkInfoDialog?.show(it.supportFragmentManager, "MutiPkInfoDialog")
        }
    }

    /**
     * Notice for a cancelled invite: the first callback cancels matching and the second rejoins
     * it, with data passed for display.
     */
    fun showMutiPkInviteCancelDialog(data: InvitePKData) {
        mutiPkDialog?.dismiss()
        mutiPkDialog = MutiPkDialog()
        showDialog(mutiPkDialog) {
            mutiPkDialog?.setDialogInfo(
                MutiPkDialog.TYPE_NOTI_CANCLE, {
                    cancelMutiPk()
                }, {
                    startMutiPk()
                }, data
            )
        }
    }

    /**
     * The first callback declines the invite from data.uid; the second accepts it and tracks the
     * event.
     */
    fun showPkInviteDialog(data: InvitePKData) {
        mutiPkDialog?.dismiss()
        mutiPkDialog = MutiPkDialog()
        showDialog(mutiPkDialog) {
            mutiPkDialog?.setDialogInfo(
                MutiPkDialog.TYPE_RECE_INVITE, {
                    acceptMutiPkInvite(false, data.uid)
                }, {
                    acceptMutiPkInvite(true, data.uid)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b102")
                }, data
            )
        }
    }

    /**
     * Only the confirm callback acts: it joins matching and tracks the event.
     */
    fun showStartMutiPkDialog() {
        mutiPkDialog?.dismiss()
        mutiPkDialog = MutiPkDialog()
        showDialog(mutiPkDialog) {
            mutiPkDialog?.setDialogInfo(MutiPkDialog.TYPE_START_PK, {}, {
                startMutiPk()
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b101")
            })
        }
    }

    /**
     * Each addObserver returns the notifier, so the five issues are chained; the initial state is
     * then fetched.
     */
    fun registerObservers() {
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_CLICK_MUTI_PK, this)
            .addObserver(IssueKey.ISSUE_SHOW_MUTI_PK_INVITE_DIALOG, this)
            .addObserver(IssueKey.ISSUE_MUTI_PK_INVITE_CANCEL, this)
            .addObserver(IssueKey.ISSUE_MUTI_PK_STATUE_CHANGE, this)
            .addObserver(IssueKey.ISSUE_MULTI_PK_INVITE_TIME_OUT, this)
        fetchParticipateInfo()
    }

    /**
     * Joins the matching queue and reloads state on success.
     */
    fun startMutiPk() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        )
            .joinMatch()
            .setTag(tag)
            .setClass(BaseResult::class.java)
            .retry(3)
            .enqueue({
                fetchParticipateInfo()
            })
    }
}
