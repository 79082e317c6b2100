/*
 * Keeps a registry of bridge actions keyed by the name each action returns from getActionName, so
 * that an incoming call name can be resolved to the object that handles it. The constructor fills
 * the registry in two steps. First comes an inline action that lists every registered name, then
 * the fixed set of system actions. Callers look up a handler with findAction and then invoke its
 * call method. addAction, removeAction and clearAllAction change the same map afterwards, and the
 * listing action reads that map each time it runs, so its answer follows those changes.
 */
package com.welnotix.android.hybrid.dsbridge.action

import com.welnotix.android.hybrid.dsbridge.action.system.AddLogAction
import com.welnotix.android.hybrid.dsbridge.action.system.AnimationPlayAction
import com.welnotix.android.hybrid.dsbridge.action.system.CommCountDownAction
import com.welnotix.android.hybrid.dsbridge.action.system.DownLoadAction
import com.welnotix.android.hybrid.dsbridge.action.system.DrawNewUserGiftAction
import com.welnotix.android.hybrid.dsbridge.action.system.DrawPkGiftAction
import com.welnotix.android.hybrid.dsbridge.action.system.FreeBoxCountDownAction
import com.welnotix.android.hybrid.dsbridge.action.system.GameBagAction
import com.welnotix.android.hybrid.dsbridge.action.system.GetFreeBoxAction
import com.welnotix.android.hybrid.dsbridge.action.system.GetItemAction
import com.welnotix.android.hybrid.dsbridge.action.system.GetLogAction
import com.welnotix.android.hybrid.dsbridge.action.system.NewUserGiftOpenAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenChatDialogAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenChatPopupAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenDialogAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenFreeBoxAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenGiftDialogAction
import com.welnotix.android.hybrid.dsbridge.action.system.OpenUserTaskAction
import com.welnotix.android.hybrid.dsbridge.action.system.PayAction
import com.welnotix.android.hybrid.dsbridge.action.system.PayRmbAction
import com.welnotix.android.hybrid.dsbridge.action.system.PublishAction
import com.welnotix.android.hybrid.dsbridge.action.system.RemoveItemAction
import com.welnotix.android.hybrid.dsbridge.action.system.RemoveLogAction
import com.welnotix.android.hybrid.dsbridge.action.system.RoomInfoAction
import com.welnotix.android.hybrid.dsbridge.action.system.SetItemAction
import com.welnotix.android.hybrid.dsbridge.action.system.ShareH5Action
import com.welnotix.android.hybrid.dsbridge.action.system.ShareMiniProgramAction
import com.welnotix.android.hybrid.dsbridge.action.system.ShowNewsGiftGuideAction
import com.welnotix.android.hybrid.dsbridge.action.system.ShowTaskEntryTipAction
import com.welnotix.android.hybrid.dsbridge.action.system.SwitchTabAction
import com.welnotix.android.hybrid.dsbridge.action.system.SystemInfoAction
import com.welnotix.android.hybrid.dsbridge.action.system.TaskActiveGiftAction
import com.welnotix.android.hybrid.dsbridge.action.system.TestNativeCallJsAction
import com.welnotix.android.hybrid.dsbridge.action.system.ToastAction
import com.welnotix.android.hybrid.dsbridge.action.system.UserInfoAction
import com.welnotix.android.hybrid.dsbridge.action.system.VerMoblieAction
import com.welnotix.android.hybrid.dsbridge.action.system.VibrateAction
import com.welnotix.android.hybrid.dsbridge.action.system.VolumeControlAction
import com.welnotix.android.hybrid.dsbridge.action.system.WebStatueBarAction
import com.welnotix.android.hybrid.dsbridge.action.system.WebViewLevelAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * @description action管理类
 */
class ActionManager {

    /**
     * Created by mutableMapOf, which keeps insertion order, so names are listed in the order they
     * were registered. Replacing an existing key keeps that key's original position.
     */
    private val supportActions = mutableMapOf<String, BaseAction>()

    /**
     * Registers the listing action before the others. Because it reads supportActions only when
     * called, its reply still includes every action added below, and its own name too.
     */
    init {
        //添加一个查询此sdk支持的所有action的action
        object : BaseAction {
            override fun call(callData: CallData<*>): CallData<*> {
                (callData as CallData<Any?>).data = mapOf("items" to supportActions.keys.toList())
                callData.code = 0
                return callData
            }

            override fun getActionName(): String {
                return "lib.getAllActions"
            }
        }.also { action -> addAction(action) }
        addAction(SystemInfoAction())
        addAction(SwitchTabAction())
        addAction(UserInfoAction())
        addAction(RoomInfoAction())
        addAction(OpenAction())
        addAction(OpenDialogAction())
        addAction(GetItemAction())
        addAction(SetItemAction())
        addAction(RemoveItemAction())
        addAction(ToastAction())
        addAction(PublishAction())
        addAction(WebViewLevelAction())
        addAction(PayAction())
        addAction(OpenUserTaskAction())
        addAction(OpenFreeBoxAction())
        addAction(TestNativeCallJsAction())
        addAction(GetFreeBoxAction())
        // 添加log
        addAction(AddLogAction())
        addAction(RemoveLogAction())
        addAction(GetLogAction())
        addAction(ShareMiniProgramAction())
        addAction(ShareH5Action())
        addAction(DrawPkGiftAction())
        addAction(WebStatueBarAction())
        addAction(DrawNewUserGiftAction())
        addAction(VerMoblieAction())
        addAction(NewUserGiftOpenAction())
        addAction(OpenChatDialogAction())
        addAction(OpenGiftDialogAction())
        addAction(VibrateAction())
        addAction(DownLoadAction())
        addAction(ShowNewsGiftGuideAction())
        addAction(ShowTaskEntryTipAction())
        addAction(FreeBoxCountDownAction())
        addAction(PayRmbAction())
        addAction(AnimationPlayAction())
        addAction(VolumeControlAction())
        addAction(CommCountDownAction())
        addAction(OpenChatPopupAction())
        addAction(TaskActiveGiftAction())
        addAction(GameBagAction())
    }

    /**
     * @description 添加action，以action名称为键，同名的会被覆盖
     * @param supportAction action
     */
    fun addAction(supportAction: BaseAction){
        // A second action reporting the same name replaces the first. For example, adding another
        // action named testing.log.addRecord makes findAction return the new one.
        supportActions[supportAction.getActionName()] = supportAction
    }

    /**
     * @description 清除所有action
     */
    fun clearAllAction(){
        // Also removes lib.getAllActions, so after this call no name resolves until actions are
        // added again.
        supportActions.clear()
    }

    /**
     * @description 查找action
     * @param action action名字
     */
    fun findAction(action: String?): BaseAction? {
        // A null name yields null without touching the map, and an unknown name also yields null.
        return if (action != null) supportActions[action] else null
    }

    /**
     * @description 删除一个action
     */
    fun removeAction(action: String){
        // Removing a name that is not registered leaves the map unchanged.
        supportActions.remove(action)
    }

}
