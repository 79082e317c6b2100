/*
 * Shows a share poster built from the PPPosterInfo passed to newInstance. onInitFastData loads the
 * poster picture and avatar into the layout and draws a QR code for a share link that carries the
 * current user id. captureView then renders the mCLRootView layout onto a white bitmap, so it
 * works only after the view exists and has been laid out. zoomImage is a separate helper that
 * stretches a bitmap to a given size.
 */
package com.elvedor.android.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPPosterInfo
import com.elvedor.android.utils.ZXingUtils
import com.zallevan.android.R

class PPPosterFragment: LocalFragment() {
    companion object{
        fun newInstance(item: PPPosterInfo):PPPosterFragment{
            val fragment = PPPosterFragment()
            // Kept in the arguments, so a fragment the system recreates shows the same poster.
            fragment.arguments = bundleOf("item" to item)
            return fragment
        }
    }

    /**
     * Read once on first access and then cached; null when there are no arguments or the stored
     * value is not a PPPosterInfo.
     */
    val item: PPPosterInfo? by lazy {
        arguments?.getSerializable("item") as? PPPosterInfo
    }

    /**
     * The root layout must already have a nonzero width and height, because Bitmap.createBitmap
     * throws when either size is zero.
     */
    fun captureView(): Bitmap{
        val width = view!!.findViewById<ConstraintLayout>(R.id.mCLRootView).width
        val height = view!!.findViewById<ConstraintLayout>(R.id.mCLRootView).height
        val bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The canvas is filled first, so parts of the layout that are transparent come out white
        // in the captured bitmap.
        canvas.drawColor(Color.WHITE)
        view!!.findViewById<ConstraintLayout>(R.id.mCLRootView).draw(canvas)

        return bitmap
    }

    fun getCaptureView(): View {
        return  view!!.findViewById<ConstraintLayout>(R.id.mCLRootView)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_share_poster
    }

    override fun onInitLazyData() {
    }

    override fun onInitFastData() {
        ImageUtils.loadUrlWithMaxSize(view!!.findViewById<RoundedImageView>(R.id.mIVPoster), item?.pic, R.drawable.img_room_def)
        ImageUtils.loadUrlWithMaxSize(view!!.findViewById<RoundedImageView>(R.id.mRIVAvatar), item?.avatar, com.xiaoneng.xnchatui.R.drawable.app_icon)


        // The QR side is 80% of the screen width times 0.2329, cut to an Int; for a 1080 px
        // screen, 1080 * 0.8 = 864 and 864 * 0.2329 = 201.2, so the code is 201 by 201 px.
        val len = (DisplayUtils.getScreenWidth() * 0.8 * 0.2329).toInt()
        // The link is the download share URL with the current user id appended as the userId query
        // parameter.
        val qrImage = ZXingUtils.generateQrCode("${PPConstant.downloadShareUrl}?userId=${UserUtils.getUserId()}", len, len, "UTF-8", "H", "0", Color.BLACK, Color.WHITE)

        view!!.findViewById<ImageView>(R.id.mIVMark).setImageBitmap(qrImage)

    }

    /**
     * The matrix scales bgimage so the result is newWidth by newHeight.
     */
    fun zoomImage(bgimage: Bitmap, newWidth: Double,
                  newHeight: Double): Bitmap? {
        // 获取这个图片的宽和高
        val width = bgimage.width
        val height = bgimage.height
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // Each axis gets its own factor, so the aspect ratio can change; scaling 200x100 to 400x50
        // gives 2.0 across and 0.5 down.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        matrix.postScale(scaleWidth, scaleHeight)
        // 创建新的图片
        return Bitmap.createBitmap(bgimage, 0, 0, width, height,
                matrix, true)
    }
}
