/*
 * Holds process-wide state and helpers for PK room flows. It records how the user arrived in a
 * room (fromType), shows alert and invite dialogs, opens the PK room picker and starts
 * BroadCastRoomActivity. startBroadCastRoom writes fromType and needShowEndSelectRoomDialog later
 * reads it, so the order of these calls decides whether the end-of-PK room selection is offered.
 * The two AIDL interfaces are fetched from RemoteBinderPool on first use and cached in fields.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welnotix.android.IMainAidlInterface
import com.welnotix.android.IToolsAidlInterface
import com.welnotix.android.activity.mobile.room.view.MultipStarInviteInfotDialog
import com.welnotix.android.aidl.RemoteBinderPool
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.dialog.multipstarpk.EnterPkRoomDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xiaoneng.xnchatui.R

object PKRoomDialogManager {

    /**
     * 0 is the value before any caller sets it, and needShowEndSelectRoomDialog treats it like
     * fromTypeOne and fromTypeThree.
     */
    var fromType = 0

    /**
     * The var already generates JVM methods getFromType and setFromType, so these explicit ones
     * are renamed to avoid a signature clash; Java callers see them as changeFromType and
     * readFromType.
     */
    @JvmName("changeFromType")
    fun setFromType(type: Int) {
        fromType = type
    }

    @JvmName("readFromType")
    fun getFromType(): Int = fromType

    val fromTypeOne = 1

    val fromTypeTwo = 2

    val fromTypeThree = 3

    val fromTypeFour = 4

    /**
     * enterPkRoom keeps the open picker here so it can refuse to stack a second one; the dialog's
     * dismiss listener clears it.
     */
    var enterPkRoomDialog: EnterPkRoomDialog? = null

    fun needShowEndSelectRoomDialog(): Boolean {
        // True for 0, 1 and 3; false for 2, 4 and any other value.
        val needShowEndSelectRoomDialog = fromType == 0 || fromType == fromTypeOne || fromType == fromTypeThree
        LogUtils.debug("pkjump", "needShowEndSelectRoomDialog: "+needShowEndSelectRoomDialog + " fromType:" + fromType)
        return needShowEndSelectRoomDialog
    }

    /**
     * The button only dismisses the dialog and reports the click to Sensors analytics.
     */
    fun showErrorHint(context: Context,title: String?,msg: String = "今天参与多人PK已达到3次\n明天再来吧~") {
        val dialog = UiAlertDialog(context)
                .setMessage(msg)
                .setPositiveButton("我知道了") { dialog, which -> dialog?.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(dialog,which)}
                .showPositiveButtonOnlyCentered()
        // A null title leaves the dialog's own title text unchanged.
        title?.let { dialog.setTitleText(it) }
        dialog.show()
    }

    var mainAidl: IMainAidlInterface? = null
    /**
     * Looked up once and then reused from the field; the !! throws if RemoteBinderPool returns no
     * instance for the application.
     */
    fun obtainMainAidl(): IMainAidlInterface {
        if (mainAidl == null) {
            // binder code 2: main process interface
            mainAidl = IMainAidlInterface.Stub.asInterface(RemoteBinderPool
                    .getInstance(BaseApplication.application)!!
                    .queryBinder(2))
        }
        return mainAidl!!
    }

    var toolsAidl: IToolsAidlInterface? = null
    /**
     * Uses the same lazy caching as obtainMainAidl, with a different binder code.
     */
    fun obtainToolsAidl(): IToolsAidlInterface {
        if (toolsAidl == null) {
            // binder code 1: tools process interface
            toolsAidl = IToolsAidlInterface.Stub.asInterface(RemoteBinderPool
                    .getInstance(BaseApplication.application)!!
                    .queryBinder(1))
        }
        return toolsAidl!!
    }

    fun showPKEnd(context: Context,countDown: Int) {
        val dialog = UiAlertDialog(context)
                .setTitleText("惩罚结束")
                .setMessage("你有"+countDown+"s告别时间，倒计时结束后均将 \n回到自己的直播间内")
                .setPositiveButton("我知道了(3s)") { dialog, which -> dialog?.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(dialog,which)}
                .showPositiveButtonOnlyCentered()

        // Counts down 3000 ms in 1000 ms ticks. countDown only fills the message text, so the
        // timer length does not follow it.
        val countDownWorker = object : CountDownWorker((3 * 1000).toLong(), 1000) {
            override fun onFinish() {
                dialog.dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {
                val textView = dialog.findViewById<TextView>(R.id.tvPositiveBut)!!
                // Shows whole seconds left, rounded down: 2400 ms left gives 2.
                textView.text = "我知道了(" + millisUntilFinished / 1000 + "s）"
            }
        }
        dialog.show()
        // Cancelling on dismiss stops later ticks from writing to a dialog the user already closed
        // with the button.
        dialog.setOnDismissListener { countDownWorker.cancel() }
        countDownWorker.start()
    }

    /**
     * A fragment manager is needed, so a plain Context gets null. The returned dialog lets the
     * caller dismiss it later.
     */
    fun showCancelInviteDialog(context: Context, data: InvitePKData):MultipStarInviteInfotDialog? {
        return if (context is FragmentActivity){
            MultipStarInviteInfotDialog().apply {
                this.showCancel(data,context.supportFragmentManager)
            }
        }else{
            null
        }
    }

    fun showInviteDialog(context: Context, data: InvitePKData):MultipStarInviteInfotDialog? {
        return if (context is FragmentActivity){
            MultipStarInviteInfotDialog().apply {
                this.showInvite(data,context.supportFragmentManager)
            }
        }else{
            null
        }
    }

    fun enterPkRoom(context: Context,fromRoomId:Long,channel: String = "Aj066") {

        // This is set before the activity checks, so the channel is recorded even when no picker
        // is shown.
        SensorsConfig.enterPkRoomChannel = channel

        (ActivityManager.getActivity(context) as? FragmentActivity)?.let {
            val fm = it.supportFragmentManager
            if(fm==null)return
            // A picker already on screen wins, and this call's fromRoomId is ignored.
            if(enterPkRoomDialog!=null && enterPkRoomDialog!!.isShowing){
                return
            }
            enterPkRoomDialog = EnterPkRoomDialog.newInstance(fromRoomId)
            enterPkRoomDialog?.show(fm,"showToPkRoomDialog")

            enterPkRoomDialog?.setOnDismissListener {
                enterPkRoomDialog = null
            }
        }

    }

    fun startBroadCastRoom(context: Context,roomId:Long,fromType: Int= -1){

        // -1 means keep the current fromType.
        if (fromType!=-1){
            this.fromType = fromType
        }

        val intent = Intent(context, BroadCastRoomActivity::class.java)
        intent.putExtra("room_id", roomId)
        // The target room id is sent under both keys. from_room_id_key and SourceRoomTag carry the
        // star id of the room being left, read from LiveCommonData.
        intent.putExtra("star_id", roomId)
        intent.putExtra("from_room_id_key", LiveCommonData.getStarId())
        SensorsConfig.SourceRoomTag = LiveCommonData.getStarId().toString()
        intent.putExtra("extension_type", 3)
        context.startActivity(intent)
    }

}
