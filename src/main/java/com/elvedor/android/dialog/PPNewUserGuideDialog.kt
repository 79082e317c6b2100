/*
 * A full-screen new-user guide dialog that is shown and dismissed through DialogQueueManager. It
 * starts with a pulsing open button over a closed package. Tapping the button splits the package
 * apart and reveals a details panel, whose match area opens the matching web page only if camera
 * and microphone permissions are granted. Otherwise it invokes a caller-supplied listener. setUp
 * runs from init and first bails out through doDismissAction if the activity is finishing, then
 * attaches the shared view model, chooses the details image, fires a network request, starts the
 * pulse and wires the taps. Screen tracking runs as a chain: the show action starts Aftc006, the
 * end of the open animation switches to Aftc007, and the dismiss action ends Aftc007.
 */
package com.elvedor.android.dialog

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.H5Type
import com.zallevan.android.R

/*
* 新人引导-拆盲盒弹窗
*/
class PPNewUserGuideDialog constructor(private val activity: FragmentActivity, private val result: PickParamsResult) : BaseDialog(activity, R.layout.pp_dialog_new_user_guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), DialogQueueManager.DialogController {

    /**
     * These permissions are checked before the matching page opens; if any is missing, the
     * permission listener runs instead.
     */
    private var permissions: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Both animator sets are kept in fields so doDismissAction can strip their listeners.
     */
    var openAnimatorSet: AnimatorSet? = null
    var detailsAnimatorSet: AnimatorSet? = null

    /**
     * Obtained from the activity's scope, so it is the same instance other users of that activity
     * see; dismissal posts to its refresh event.
     */
    var viewModel: RefreshMMCircleViewModel? = null
    //缺少权限时的回调
    private var listener:(()->Unit)? = null


    init {
        setUp()
    }

    fun setUp() {
        // At this point viewModel is still null, so the early doDismissAction skips the refresh
        // post through its safe call.
        if(activity.isFinishing) {
            doDismissAction()
            return
        }
        viewModel = ViewModelProvider(activity).get(RefreshMMCircleViewModel::class.java)
        updateDetailsImage()
        getNewUserActivity()
        startOpenButtonPulse()
        //开启按钮
        this.findViewById<ImageView>(R.id.mIVOpen).setOnClickListener {
            playOpenAnimation()
            SensorsAutoTrackUtils.getInstance().trackEvent("Aftc006b001")
        }
        //立即匹配
        this.findViewById<View>(R.id.mViewClick).setOnClickListener {
            // The tracking event below is also skipped when the activity is finishing.
            if(activity.isFinishing) return@setOnClickListener
            if (hasPermissions(activity, permissions)) {
                CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=new", H5Type.LOT_MATCHING)
                dismiss()
            } else {
                // If no listener was set, a tap without permissions does nothing and the dialog
                // stays open.
                listener?.invoke()
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("Aftc007b001")
        }

    }

    /**
     * This must be called after construction; until then, taps with missing permissions are
     * ignored.
     */
    fun setPermissionListener(listener: () -> Unit) {
        this.listener = listener
    }

    private fun updateDetailsImage() {
        // Only null versus non-null matters here, so a count of 0 still picks the calling image.
        val freePickTimes = result.data?.new_user_gift_bag?.freePickTimes
        if (freePickTimes == null) {
            findViewById<ImageView>(R.id.mIVDetails).setImageResource(R.drawable.pp_icon_guide_package_details_match)
        } else {
            findViewById<ImageView>(R.id.mIVDetails).setImageResource(R.drawable.pp_icon_guide_package_details_calling)
        }
    }

    private fun getNewUserActivity() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .receiveNewUserActivity()
            .enqueue(NewUserActivityCallback())
    }

    private fun startOpenButtonPulse() {
        // Scales from 1 to 1.1 around the view's centre in 400 ms; with REVERSE and INFINITE
        // repeats, one grow-and-shrink cycle takes 800 ms and never stops.
        val openAnimation = AnimationUtils.createScaleAnimation(1f, 1.1f, 1f, 1.1f, 0.5f, 0.5f, 400, 0)
        openAnimation.apply {
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
            interpolator = LinearInterpolator()
            start()
        }
        this.findViewById<ImageView>(R.id.mIVOpen).animation = openAnimation
    }

    private fun playOpenAnimation() {
        // Heights are read at tap time, after layout. The top half slides up by its own height and
        // the bottom half slides down by its own height.
        val animatorTop =
            ObjectAnimator.ofFloat(this.findViewById<ImageView>(R.id.mIVPackageTop), "translationY", 0f, -this.findViewById<ImageView>(R.id.mIVPackageTop).height.toFloat())
                .apply {
                    duration = 400
                }
        val animatorBottom =
            ObjectAnimator.ofFloat(this.findViewById<ImageView>(R.id.mIVPackageBottom), "translationY", 0f, this.findViewById<ImageView>(R.id.mIVPackageBottom).height.toFloat())
                .apply {
                    duration = 400
                }

        // The button moves by the bottom half's height, not its own, so it travels with the bottom
        // half.
        val animatorButton =
            ObjectAnimator.ofFloat(this.findViewById<ImageView>(R.id.mIVOpen), "translationY", 0f, this.findViewById<ImageView>(R.id.mIVPackageBottom).height.toFloat())
                .apply {
                    duration = 400
                }

        this.openAnimatorSet = AnimatorSet().apply {
            // All three animators run together for 400 ms.
            this.play(animatorTop).with(animatorBottom).with(animatorButton)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    this@PPNewUserGuideDialog.findViewById<ConstraintLayout>(R.id.mCLPackageBox)?.visibility = View.GONE
                    this@PPNewUserGuideDialog.findViewById<ConstraintLayout>(R.id.mCLDetails)?.visibility = View.VISIBLE
                    // detailsAnimatorSet is null when start() is called a few lines below, but it
                    // is assigned synchronously before this callback fires 400 ms later.
                    this@PPNewUserGuideDialog.detailsAnimatorSet?.start()
                    SensorsUtils.getSharedInstance().reportScreenEnd("Aftc006")
                    SensorsUtils.getSharedInstance().reportScreenStart("Aftc007")
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
            start()
        }
        val animatorX =
            ObjectAnimator.ofFloat(this.findViewById<ConstraintLayout>(R.id.mCLDetails), "scaleX", 1.15f, 1f).apply {
                duration = 400
            }
        val animatorY =
            ObjectAnimator.ofFloat(this.findViewById<ConstraintLayout>(R.id.mCLDetails), "scaleY", 1.15f, 1f).apply {
                duration = 400
            }
        this.detailsAnimatorSet = AnimatorSet().apply {
            play(animatorX).with(animatorY)
        }
    }

    /**
     * The queue manager uses this to tell whether the dialog is currently displayed.
     */
    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    override fun doDismissAction() {
        // Removing the listeners keeps a pending onAnimationEnd from revealing details and
        // reporting screens after dismissal.
        openAnimatorSet?.removeAllListeners()
        detailsAnimatorSet?.removeAllListeners()
        // Posting null is only a signal to the view model's refresh observers; it carries no
        // payload.
        viewModel?.refreshEvent?.postValue(null)
        dismiss()
        // The Aftc007 end is reported even if the details stage was never reached.
        SensorsUtils.getSharedInstance().reportScreenEnd("Aftc007")
    }

    override fun doShowAction(config: DialogLevelConfig) {
        show()
        // Starts the first tracked screen, which the open animation's end callback later closes.
        SensorsUtils.getSharedInstance().reportScreenStart("Aftc006")
    }

}
