/*
 * Runs a baseball mini-game full screen inside a dialog and hands its score on to
 * BaseBallResultDialog. showGame2 asks the server for a coefficient and falls back to
 * DEFAULT_COEFFICIENT when the request fails or the result is null. openGame then opens the dialog
 * only when the game resources are ready. showGame stores the coefficient and gift, starts the
 * engine view and announces that a hybrid window has opened. The game script reaches the dialog
 * through the registered bridge name and ends the game via removeGame. dismiss announces the close
 * and stops the view.
 */
package com.welnotix.android.game

import android.content.Context
import android.view.ViewGroup
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BaseBallInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.report.GAME_START_FAIL
import com.welnotix.android.framework.utils.report.GAME_STATUS
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.game.callback.BaseGameCallback
import com.welnotix.android.game.util.GameResManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.dorviria.xeengine.IXEngine
import com.dorviria.xeengine.XEnginePreferences
import com.dorviria.xeengine.game.XEGameView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_pay_baseball.*
import org.json.JSONObject

class PlayBaseballDialog constructor(context: Context?, layoutResID: Int = R.layout.dialog_pay_baseball) : BaseDialog(context, layoutResID, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
    /**
     * showGame sets these fields and removeGame reads them when it sends the result, so they must
     * be set before the game starts.
     */
    var mSelectedGift: GiftListResult.Gift? = null
    var license: String = ""
    var mCoefficient:Float = 0f

    init {
        // Back presses and outside touches cannot close the dialog; it closes only through
        // removeGame, a failed start, or a direct dismiss call.
        setCancelable(false)
        license = PropertiesUtils.getMmAndroidLicense()
        mCoefficient = DEFAULT_COEFFICIENT
    }

    private fun initGame(coefficient: Float) {
        // The context and license are set on the engine preferences before gameView.start at the
        // end of this method, which starts the engine and leads to the callbacks below.
        XEnginePreferences.setApplicationContext(context.applicationContext)
        XEnginePreferences.setLicense(license)
        gameView?.setRenderViewType(XEGameView.TYPE_TEXTURE_VIEW)
        gameView?.setRenderScale(1f)
        gameView?.setCallback(object : BaseGameCallback() {
            override fun onStartFailed(msg: String?) {
                super.onStartFailed(msg)
                MemeReporter.instance.reportEvent(GAME_STATUS, GAME_START_FAIL,"")
                // The dismiss is posted to the view's queue so that it runs on the UI thread
                // rather than on the thread that reported the failure.
                gameView?.post { this@PlayBaseballDialog.dismiss() }
            }

            override fun onStart(engine: IXEngine?) {
                super.onStart(engine)
                engine?.addLibraryPath(GameResManager.getGameResDir())
                // The script bridge exposes this dialog under the name LiveGameHandler, which lets
                // the game script reach methods such as removeGame.
                engine?.scriptEngine?.scriptBridge?.regist(this@PlayBaseballDialog, "LiveGameHandler")
                // The coefficient reaches the script as a JSON string; for example, 0.8 becomes
                // {"coefficient":0.8}.
                engine?.scriptEngine?.startGameScriptFile("app", "{\"coefficient\":$coefficient}")
                engine?.logger?.setErrorPrinter { msg -> LogUtils.error("[XENGINE]", msg) }
            }
        })
        gameView?.start()
    }


    /**
     * Each close sends ISSUE_CLOSE_H5_POP_WINDOW, matching the open notice sent in showGame, and
     * stops the game view.
     */
    override fun dismiss() {
        super.dismiss()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_H5_POP_WINDOW)
        gameView?.stop()
    }

    /**
     * msg should be JSON with a score field, and optString yields "" when that field is missing. A
     * null, empty or malformed msg skips sending the result, but the dialog still closes. The
     * method always returns null.
     */
    fun removeGame(msg: String?): String? {
        LogUtils.info("game", "removeGame: $msg")
        if (!msg.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(msg)
                val score = jsonObject.optString("score")
                BaseBallResultDialog.sendResult(score, context, mCoefficient, mSelectedGift)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dismiss()
        return null
    }

    /**
     * The coefficient and gift are stored before initGame starts the engine, because removeGame
     * needs them once the script finishes.
     */
    fun showGame(coefficient: Float, mSelectedGift: GiftListResult.Gift?) {
        super.show()
        this.mCoefficient = coefficient
        this.mSelectedGift = mSelectedGift
        initGame(coefficient)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW)
    }

    companion object {
        val DEFAULT_COEFFICIENT = 0.8f

        /**
         * 打开游戏
         *
         * @param coefficient 游戏系数
         * @param gift        礼物
         */
        private fun openGame(context: Context, coefficient: Float, gift: GiftListResult.Gift?) {
            // When the resources are not ready, only a toast is shown and no dialog is created;
            // the caller has to try again later.
            if (!GameResManager.checkGameResReady()) {
                PromptUtils.showToast("游戏资源正在下载中...")
                return
            }
            PlayBaseballDialog(context).showGame(coefficient, gift)
        }

        /**
         * For example, when the request fails the game opens with a coefficient of 0.8, and when
         * it succeeds with a non-null result the game uses result.coefficient.
         */
        fun showGame2(context: Context, mSelectedGift: GiftListResult.Gift?) {
            RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV1Url(),
                ApiV1SerVice::class.java
            ).baseballParam().enqueue(object :
                RequestCallback<BaseBallInfo?> {
                override fun onRequestFailure(errorResult: BaseBallInfo?) {
                    openGame(context, DEFAULT_COEFFICIENT, mSelectedGift)
                }

                override fun onRequestSuccess(result: BaseBallInfo?) {
                    if (result == null) {
                        openGame(context, DEFAULT_COEFFICIENT, mSelectedGift)
                        return
                    }
                    openGame(context, result.coefficient, mSelectedGift)
                }
            })
        }
    }
}
