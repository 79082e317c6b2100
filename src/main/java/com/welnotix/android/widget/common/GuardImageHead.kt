/*
 * Shows a user's round avatar with an optional animated guard frame around it. setGuardType picks
 * the frame path, shows or hides the frame and sizes the avatar from headSize: larger when there
 * is no frame and smaller when there is one. The frame's animation starts when the view is
 * attached and stops when it is detached.
 */
package com.welnotix.android.widget.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.SvgaUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GuardDressup
import com.zallevan.android.R
import kotlinx.android.synthetic.main.lay_guard_head.view.*

class GuardImageHead @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Read in pixels from the headSize attribute. It stays 0 if that attribute or attrs is absent,
    // which sizes the avatar to 0.
    private var headSize = 0
    var url: String? = null
    var mtype = 0
    var defaultUserHead = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.lay_guard_head, this, true)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.GuardImageHead)
            headSize = a.getDimensionPixelSize(
                R.styleable.GuardImageHead_headSize,
                headSize
            )
            a.recycle()
        }
        // Keeps the loaded frame when the view is detached, so onAttachedToWindow can start it
        // again.
        svgaImage.setClearsAfterDetached(false)
    }

    fun resizeHeadImage(scale: Float) {
        val params = user_header_img.layoutParams
        params.width = (headSize / scale).toInt()
        params.height = (headSize / scale).toInt()
        user_header_img.layoutParams = params
    }

    companion object {
        val TYPE_NONE = 0
        val TYPE_FIRST = 1
        val TYPE_SECOND = 2
        val TYPE_THIRD = 3
        val TAG = "GuardImageHead"

        val SIZE_LARGE = 12f
        val SIZE_SMALL = 11f
        val SIZE_BASE = 15.84f
    }

    fun setGuardType(
        type: Int,
        usrHead: String? = "",
        svgaPath: String = "",
        useGuardFirst: Boolean = true
    ) {
        var svgaUrlT = svgaPath
        this.url = usrHead
        this.mtype = type
        // For guard types 1 to 3, the type's dress-up picture replaces svgaPath when useGuardFirst
        // is true or no path was given. If that dress-up is not cached, the result is "". Other
        // types keep svgaPath.
        if ((useGuardFirst || svgaUrlT.isEmpty()) && this.mtype > 0) {
            svgaUrlT = when (type) {
                TYPE_FIRST -> {
                    Cache.findDressUpById(GuardDressup.level1Ids[0])?.picture ?: ""
                }
                TYPE_SECOND -> {
                    Cache.findDressUpById(GuardDressup.level1Ids[1])?.picture ?: ""
                }
                TYPE_THIRD -> {
                    Cache.findDressUpById(GuardDressup.level1Ids[2])?.picture ?: ""
                }
                else -> {
                    svgaUrlT
                }
            }
        }
        // Any non-empty value without "http" is treated as a dress-up id. It is logged as an
        // exception and replaced by that dress-up's picture, or by "" if it is not cached.
        if(svgaUrlT != "" && !svgaUrlT.contains("http")) {
            val ee = Exception("不要直接传挂件id")
            LogUtils.logException("setGuardType", ee)
            svgaUrlT = Cache.findDressUpById(svgaUrlT)?.picture?:""
        }
        if (svgaUrlT.isNotEmpty()) {
            svgaImage.visibility = View.VISIBLE
            SvgaUtils.loadSvga(svgaUrlT, svgaImage)
        } else {
            svgaImage.visibility = View.GONE
        }
        if (svgaUrlT.isEmpty()) {
            //用大一些的头像
            resizeHeadImage(SIZE_BASE/ SIZE_LARGE)
            user_header_img.setRadius((headSize / SIZE_BASE * SIZE_LARGE).toInt(), (
                    headSize / SIZE_BASE * SIZE_LARGE).toInt())
        } else {
            // With a frame and headSize 60, the scale is 15.84 / 11 = 1.44, so the size becomes 60
            // / 1.44 = 41 px, and both radius arguments are also 41.
            resizeHeadImage(SIZE_BASE/ SIZE_SMALL)
            user_header_img.setRadius((headSize / SIZE_BASE * SIZE_SMALL).toInt(), (
                    headSize / SIZE_BASE * SIZE_SMALL).toInt())
        }
        // A null or empty url shows the default avatar. Otherwise the image loads at a 30 dp
        // square, with the default avatar drawable passed as well.
        if (this.url.isNullOrEmpty()) {
            user_header_img.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.default_room_user, null))
        } else {
            ImageUtils.loadUrlAnimated(user_header_img, this.url, DisplayUtils.dpToPx(30), DisplayUtils
                .dpToPx(30), R.drawable.default_room_user)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        svgaImage?.startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        svgaImage?.stopAnimation()
    }

    // Shows the given drawable at the larger, frameless size and leaves the frame view as it is.
    fun setDefault(drawable: Drawable) {
        resizeHeadImage(SIZE_BASE/ SIZE_LARGE)
        user_header_img.setRadius((headSize / SIZE_BASE * SIZE_LARGE).toInt(), (
                headSize / SIZE_BASE * SIZE_LARGE).toInt())
        user_header_img.visibility = View.VISIBLE
        user_header_img.setImageDrawable(drawable)
    }
}
