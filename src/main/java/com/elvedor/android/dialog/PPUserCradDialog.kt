/*
 * Shows a popup card with one person's profile, sized to its content. All views are filled once in
 * init from the optional PersonInfoData. Nothing refreshes them later, so a new person needs a new
 * dialog. The close icon is the only control, and it just dismisses.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundImageView
import com.elvedor.android.view.SexAgeTextView
import com.zallevan.android.R

class PPUserCradDialog(context: Context, userData:PersonInfoData?): BaseDialog(context, R.layout.dialog_pp_user_card, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) {

    init {
        findViewById<ImageView>(R.id.img_close)?.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tev_name)?.setText(userData?.nickname)
        findViewById<TextView>(R.id.tev_location)?.setText(userData?.location)
        // Kotlin string templates print null as text, so with no user data or no level this line
        // reads "Lv null". The number line below behaves the same way.
        findViewById<TextView>(R.id.tev_leval)?.setText("Lv ${userData?.level}")
        findViewById<SexAgeTextView>(R.id.tev_age)?.setSex(userData?.sex)
        findViewById<SexAgeTextView>(R.id.tev_age)?.setAge(userData?.age)
        findViewById<TextView>(R.id.tev_mm_no).setText("西瓜号：${userData?.mm_no}")
        // The fallback is used only when userData or its autograph is null. An empty autograph is
        // kept and shows an empty signature.
        val slogan = userData?.autograph ?: "我很神秘，但我还是想和你交个朋友~"
        findViewById<TextView>(R.id.tev_slogen).setText("签名：${slogan}")

        // Glide loads the picture into the round cover view asynchronously and shows default_img
        // while it loads.
        GlideApp.with(context)
            .load(userData?.pic)
            .placeholder(R.drawable.default_img)
            .fitCenter()
            .into(findViewById<RoundImageView>(R.id.img_cover))
    }
}
