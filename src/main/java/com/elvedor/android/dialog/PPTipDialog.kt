/*
 * Builds a confirmation dialog sized to 0.7866 of the screen width, with its height wrapping its
 * content. It is configured by a DialogCharacterSteps instance: DialogStepBuilder.createSteps
 * starts a fluent chain, and build passes the steps object into the dialog. The dialog's init
 * block copies titles, texts, visibility, checkbox state and content layout from the steps once.
 * Each button dismisses the dialog and then calls the matching listener with the checkbox state.
 * It also implements DialogQueueManager.DialogController, so a queue can show and dismiss it
 * through the three overrides at the end.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.DialogQueueManager
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_pp_tip.*

class PPTipDialog(var mContext: Context?, var steps: DialogCharacterSteps) : BaseDialog(mContext, R.layout.dialog_pp_tip, (DisplayUtils.getScreenWidth() * 0.7866).toInt(),ViewGroup.LayoutParams.WRAP_CONTENT), DialogQueueManager.DialogController {

    init {
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the title view.
        if (TextUtils.isEmpty(steps.title)) {
            tev_title?.visibility = View.GONE
        } else {
            tev_title?.visibility = View.VISIBLE
            tev_title?.text = steps.title
        }

        // When content is present, only the text is set. Visibility is not forced to VISIBLE, so
        // it keeps whatever the layout declares.
        if (TextUtils.isEmpty(steps.content)) {
            tev_tip_content?.visibility = View.GONE
        } else {
            tev_tip_content?.text = steps.content
        }
        // When isShowCheckBox is false, the checkbox keeps its layout visibility. The checked
        // state below is applied either way.
        if (steps.isShowCheckBox) {
            check_box?.visibility = View.VISIBLE
            check_box?.text = steps.checkBoxText
        }
        check_box?.isChecked = steps.isChecked

        // Single-button mode shows only the centred button, which uses confirmText and
        // confirmListener. Otherwise cancel and confirm are shown side by side.
        if (steps.isOnlyOne) {
            tev_cancel?.visibility= View.GONE
            tev_confirm?.visibility = View.GONE
            tev_center_confirm?.visibility = View.VISIBLE
            tev_center_confirm?.text = steps.confirmText
        } else {
            tev_cancel?.visibility= View.VISIBLE
            tev_confirm?.visibility = View.VISIBLE
            tev_center_confirm?.visibility = View.GONE
            tev_cancel?.text = steps.cancelText
            tev_confirm?.text = steps.confirmText
        }

        // Each handler dismisses first and then reads the listener from steps at click time. A
        // listener set on the steps after build is therefore still used. If the checkbox view is
        // absent, false is reported.
        tev_cancel?.setOnClickListener {
            dismiss()
            steps.cancelListener?.let {
                it(check_box?.isChecked?:false)
            }
        }
        tev_center_confirm?.setOnClickListener {
            dismiss()
            steps.confirmListener?.let {
                it(check_box?.isChecked?:false)
            }
        }
        tev_confirm?.setOnClickListener {
            dismiss()
            steps.confirmListener?.let { it(check_box?.isChecked?:false) }
        }

        // The defaults are Gravity.CENTER, an extra spacing of 0 and a multiplier of 1. With these
        // values the content keeps plain spacing unless the caller changes them.
        tev_tip_content.setGravity(steps.gravity)
        tev_tip_content.setLineSpacing(steps.lineSpacingAdd, steps.lineSpacingMultiplier)
    }

    // This class implements every step interface, so each override returns the same object and the
    // chain can continue on it. Properties have private setters, so only the methods below change
    // them.
    class DialogCharacterSteps : InjectContext, InjectContent, OnShowCheckBox, OnSetCheckBoxText, OnIsOnlyOneButton, InjectTitle, OnCancelButtonText,
        OnConfirmButtonText, OnCheckBoxIsCheck, OnContentGravity, OnContentLineSpacingMultiplier, com.elvedor.android.dialog.OnCancelListener,
        OnConfirmListener, DialogBuildStep {
        var context: Context? = null
            private set
        var title: CharSequence? = null
            private set
        var content: CharSequence? = null
            private set
        var isShowCheckBox = false
            private set
        var isChecked = false
            private set
        var checkBoxText: CharSequence? = null
            private set
        /**
         * These default labels are used when setCancelText or setConfirmText is never called.
         */
        var cancelText: CharSequence = "取消"
            private set
        var confirmText: CharSequence = "确定"
            private set
        var isOnlyOne = false
            private set
        var gravity:Int = Gravity.CENTER
            private set
        var lineSpacingAdd:Float = 0.0f
            private set
        var lineSpacingMultiplier: Float = 1.0f
            private set

        /**
         * A null listener means the button only dismisses the dialog.
         */
        var cancelListener: ((isChecked:Boolean) -> Unit)? = null
            private set

        var confirmListener: ((isChecked:Boolean) -> Unit)? = null
            private set

        /**
         * The setters with a 2 suffix, and the plain setters without a return value, write the
         * same fields as the chaining overrides but return nothing.
         */
        fun setContext2(context: Context?) {
            this.context = context
        }

        fun setTitleText(text: CharSequence?) {
            title = text
        }

        fun setContent2(content: CharSequence?) {
            this.content = content
        }

        fun setShowCheckBox(showCheckBox: Boolean) {
            isShowCheckBox = showCheckBox
        }

        fun setChecked(checked: Boolean) {
            isChecked = checked
        }

        fun setCheckBoxText2(checkBoxText: CharSequence?) {
            this.checkBoxText = checkBoxText
        }

        fun setCancelText2(cancelText: CharSequence) {
            this.cancelText = cancelText
        }

        fun setConfirmText2(confirmText: CharSequence) {
            this.confirmText = confirmText
        }

        fun setOnlyOne(onlyOne: Boolean) {
            this.isOnlyOne = onlyOne
        }

        fun setGravity(gravity: Int) {
            this.gravity = gravity
        }

        fun setLineSpacingAdd(lineSpacingAdd: Float) {
            this.lineSpacingAdd = lineSpacingAdd
        }

        fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) {
            this.lineSpacingMultiplier = lineSpacingMultiplier
        }

        fun setCancelListener2(cancelListener: ((isChecked:Boolean) -> Unit)?) {
            this.cancelListener = cancelListener
        }

        fun setConfirmListener2(confirmListener: ((isChecked:Boolean) -> Unit)?) {
            this.confirmListener = confirmListener
        }

        override fun setContext(context: Context?): DialogCharacterSteps {
            this.context = context
            return this
        }

        override fun setTitle(title: CharSequence?): DialogCharacterSteps {
            this.title = title
            return this
        }

        override fun setContent(content: CharSequence?): DialogCharacterSteps {
            this.content = content
            return this
        }

        override fun setCheckBoxText(checkBoxText: CharSequence?): DialogCharacterSteps {
            this.checkBoxText = checkBoxText
            return this
        }

        override fun isShowCheckBox(show: Boolean): DialogCharacterSteps {
            this.isShowCheckBox = show
            return this
        }

        override fun isChecked(isChecked: Boolean): DialogCharacterSteps {
            this.isChecked = isChecked
            return this
        }

        override fun setCancelText(cancelText: CharSequence): DialogCharacterSteps {
            this.cancelText = cancelText
            return this
        }

        override fun setConfirmText(confirmText: CharSequence): DialogCharacterSteps  {
            this.confirmText = confirmText
            return this
        }

        override fun isOnlyShowOneButton(isOnlyOne: Boolean): DialogCharacterSteps {
            this.isOnlyOne = isOnlyOne
            return this
        }

        override fun setContentGravity(gravity: Int): DialogCharacterSteps {
            this.gravity = gravity
            return this
        }

        /**
         * Both values are written only when either one differs. For example, calling (4f, 1.2f) on
         * the defaults (0f, 1f) stores both new values, while (0f, 1f) leaves them untouched. The
         * result is the same either way.
         */
        override fun setContentLineSpacingMultiplier(add:Float, mult: Float): DialogCharacterSteps {
            if (this.lineSpacingAdd != add || this.lineSpacingMultiplier != mult) {
                this.lineSpacingAdd = add
                this.lineSpacingMultiplier = mult
            }
            return this
        }

        override fun setCancelListener(listener: ((isChecked:Boolean) -> Unit)?): DialogCharacterSteps  {
            this.cancelListener = listener
            return this
        }

        override fun setConfirmListener(listener: ((isChecked:Boolean) -> Unit)?): DialogCharacterSteps {
            this.confirmListener = listener
            return this
        }

        /**
         * Text, visibility and spacing are read once in the dialog's init, so later changes to
         * these steps do not update a dialog that has already been built.
         */
        override fun build(): PPTipDialog {
            return PPTipDialog(context, this)
        }

    }

    class DialogStepBuilder {
        companion object {
            /**
             * The steps are returned typed as InjectContext, so a caller's chain starts from the
             * setContext step.
             */
            fun createSteps(): InjectContext {
                return DialogCharacterSteps()
            }
        }
    }

    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    // The queue's config argument is ignored. The dialog is simply shown.
    override fun doShowAction(config: DialogLevelConfig) {
        show()
    }

    override fun doDismissAction() {
        dismiss()
    }

}
