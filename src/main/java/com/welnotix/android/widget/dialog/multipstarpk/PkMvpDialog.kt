/*
 * Shows a centered pop-up that can't be cancelled by back or outside taps, with the MVP's avatar,
 * nickname and coin total and up to four supported-star slots. The data comes from a PkMvp that
 * the caller must set through setUserData or data before the view is created. onCreate picks the
 * style, onCreateView inflates the layout, onViewCreated binds the data and both click handlers,
 * and onActivityCreated configures the window. The confirm button asks the observer hub to open a
 * web pop-up and records a tracking event before dismissing, while the close icon only dismisses.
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
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.PkMvp
import com.welnotix.android.cloudapi.data.SupportStar
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R
import org.json.JSONObject

class PkMvpDialog : BaseDialogFragment() {

    /**
     * Read once in onViewCreated; when it is null, only the click handlers and the screen report
     * are set up and the layout keeps its defaults.
     */
    var data : PkMvp? = null

    /**
     * Runs once the dialog exists, so its window can be configured; isCancelable false blocks back
     * presses and outside taps, leaving the close icon and the button as the only exits.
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
     * setStyle has to run here, before the dialog is built, for the no-title style and theme to
     * take effect.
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
        return inflater.inflate(R.layout.dialog_pk_mvp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imClose = requireView().findViewById<ImageView>(R.id.imClose)
        imClose.clickDelay {
            dismiss()
        }

        val btKonw = requireView().findViewById<TextView>(R.id.btKonw)
        btKonw.clickDelay{

            // Builds a message such as {"type":"popupWindow","url":<pkMvpUrl>} and posts it as a
            // string under ISSUE_OPEN_HIBRID_WINDOW, so whichever observer listens for that key
            // opens the page; this dialog holds no web view itself.
            val `object` = JSONObject()
            `object`.put("type", "popupWindow")
            `object`.put("url", PropertiesUtils.getH5_2339Flint().pkMvpUrl)
            DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, `object`.toString())
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b111")
            dismiss()
        }

        data?.let{
            ImageUtils.loadUrlWithMaxSize(
                    requireView().findViewById<RoundImageView>(R.id.imMvp),
                    it.pic, R.drawable.default_user_bg
            )
            val tvName = requireView().findViewById<TextView>(R.id.tvName)
            tvName.text = it.nick_name

            val tvCoinNum = requireView().findViewById<TextView>(R.id.tvCoinNum)
            tvCoinNum.text = it.coin.toString()

            // A coin total of exactly 0 shows the tvNocoin hint; any other value, negative
            // included, hides it, and the number itself is shown either way.
            if (it.coin == 0L){
                val tvNocoin = requireView().findViewById<TextView>(R.id.tvNocoin)
                tvNocoin.visibility = View.VISIBLE
            }else{
                val tvNocoin = requireView().findViewById<TextView>(R.id.tvNocoin)
                tvNocoin.visibility = View.GONE
            }

            // Show one star slot per supported star and size the row to match
            val count = it.support.size
            // The row must hold at least four children in this order; getChildAt past the end
            // gives null and the visibility calls below would then throw.
            val layStars = requireView().findViewById<LinearLayout>(R.id.layStars)
            val tv1 = layStars.getChildAt(0)
            val tv2 = layStars.getChildAt(1)
            val tv3 = layStars.getChildAt(2)
            val tv4 = layStars.getChildAt(3)

            val layoutParams = layStars.layoutParams

            // Widths by count are 1 → 260dp, 2 → 200dp, and 3 or 4 → 260dp. A count of 0 or above
            // 4 matches no branch, so every slot keeps its layout visibility and the width is
            // written back unchanged.
            when (count) {
                1 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.GONE
                    tv3.visibility = View.GONE
                    tv4.visibility = View.GONE
                    // Slots follow list order, so support[0] always lands in the first slot
                    // whatever its rank.
                    setStarInfo(tv1, it.support[0], 1)
                    layoutParams.width = DisplayUtils.dpToPx(260)
                }
                2 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.GONE
                    tv4.visibility = View.GONE
                    setStarInfo(tv1, it.support[0], 1)
                    setStarInfo(tv2, it.support[1], 2)
                    layoutParams.width = DisplayUtils.dpToPx(200)
                }
                3 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.VISIBLE
                    tv4.visibility = View.GONE
                    setStarInfo(tv1, it.support[0], 1)
                    setStarInfo(tv2, it.support[1], 2)
                    setStarInfo(tv3, it.support[2], 3)

                    layoutParams.width = DisplayUtils.dpToPx(260)
                }
                4 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.VISIBLE
                    tv4.visibility = View.VISIBLE
                    setStarInfo(tv1, it.support[0], 1)
                    setStarInfo(tv2, it.support[1], 2)
                    setStarInfo(tv3, it.support[2], 3)
                    setStarInfo(tv4, it.support[3], 4)

                    layoutParams.width = DisplayUtils.dpToPx(260)
                }
            }
            // Reassigning the params, not just mutating them, is what requests a new layout so the
            // width change is applied.
            layStars.layoutParams = layoutParams
        }
        // Reported on every view creation, including when data is null.
        SensorsUtils.currentInstance.reportScreenView("A087b110")
    }

    /**
     * Must be called before the view is created; a later call stores the value but does not
     * refresh the views already bound.
     */
    fun setUserData(data: PkMvp){
        this.data = data
    }

    /**
     * Fills one star slot with its avatar, nickname and rank badge, and returns without changes if
     * parent is not a ViewGroup.
     */
    fun setStarInfo(parent: View, star: SupportStar, index: Int){
        val starLayout = parent as? ViewGroup ?: return
        val imPicUrl = starLayout.findViewById<ImageView>(R.id.imPicUrl)
        val imNumber = starLayout.findViewById<ImageView>(R.id.imNumber)
        val tvNickName = starLayout.findViewById<TextView>(R.id.tvNickName)

        ImageUtils.loadUrlWithMaxSize(imPicUrl, star.pic_url, R.drawable.default_user_bg)
        tvNickName.text = star.nickname

        // Ranks 1 to 3 get their numbered badge and rank 4 a transparent image; any other rank
        // leaves whatever image imNumber already held.
        when (star.rank) {
            1 -> ImageUtils.setImageResourceSafely(imNumber,R.drawable.icon_room_listrank_1)
            2 -> ImageUtils.setImageResourceSafely(imNumber,R.drawable.icon_room_listrank_2)
            3 -> ImageUtils.setImageResourceSafely(imNumber,R.drawable.icon_room_listrank_3)
            4 -> ImageUtils.setImageResourceSafely(imNumber,R.drawable.transparent)
        }
    }
}
