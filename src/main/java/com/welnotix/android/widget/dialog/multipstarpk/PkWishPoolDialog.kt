/*
 * Shows a centered pop-up that can't be cancelled by back or outside taps. As soon as its view is
 * created, it stores a preference flag marking it as shown. It offers two exits: the close icon
 * just dismisses, and the confirm button posts a request through the observer hub to open the rule
 * page, then dismisses. Window setup and style follow the same order as PkMvpDialog.
 */
package com.welnotix.android.widget.dialog.multipstarpk

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.clickDelay
import com.zallevan.android.R
import org.json.JSONObject

class PkWishPoolDialog : BaseDialogFragment() {

    /**
     * isCancelable false leaves the close icon and the button as the only ways to close the
     * dialog.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        val window: Window? = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setDimAmount(0.5f)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The style must be set before the dialog is created, which is why it happens in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            com.xiaoneng.xnchatui.R.style.DialogFragmentDimen
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pk_wish, container, false)
    }

    /**
     * Writes the shown flag first, with apply so the save is asynchronous, then wires the
     * handlers, so the flag is stored even if the user closes at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Remember that this dialog has been shown
        Preferences.currentEditor().putString("HAS_SHOW_PK_WISH", "show").apply()

        val imClose = requireView().findViewById<ImageView>(R.id.imClose)
        imClose.clickDelay {
            dismiss()
        }

        val btKonw = requireView().findViewById<TextView>(R.id.btKonw)
        btKonw.clickDelay{

            // Same message shape as the MVP dialog but carrying pkMvpRule; observers registered
            // under ISSUE_OPEN_HIBRID_WINDOW receive it as a JSON string.
            val `object` = JSONObject()
            `object`.put("type", "popupWindow")
            `object`.put("url", PropertiesUtils.getH5_2339Flint().pkMvpRule)
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, `object`.toString())
            dismiss()
        }
    }
}
