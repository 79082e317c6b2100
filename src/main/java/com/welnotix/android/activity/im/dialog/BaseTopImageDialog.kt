/*
 * Generic dialog whose title, message, header image and two buttons are filled in by setters after
 * construction. The layout defaults to dialog_del_message, and any replacement layout must contain
 * the same view ids. Each setter looks its view up again on every call.
 */
package com.welnotix.android.activity.im.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class BaseTopImageDialog(context: Context?, @LayoutRes contentViewId: Int = R.layout.dialog_del_message):
  BaseDialog(context, contentViewId) {

  fun setCancelListener(l:View.OnClickListener){
    // dismiss is called before the caller's listener runs, so the listener does not need to close
    // the dialog itself.
    findViewById<TextView>(R.id.tvCancel).setOnClickListener {
      dismiss()
      l.onClick(it)
    }
  }

  fun setEnterListener(l:View.OnClickListener){
    findViewById<TextView>(R.id.tvEnter).setOnClickListener {
      dismiss()
      l.onClick(it)
    }
  }

  fun setCancelText(text:String){
    findViewById<TextView>(R.id.tvCancel).text = text
  }

  fun setMessageText(text:String){
    findViewById<TextView>(R.id.tvMessage).text = text
  }

  fun setEnterText(text:String){
    findViewById<TextView>(R.id.tvEnter).text = text
  }

  fun setTitleText(text:String){
    findViewById<TextView>(R.id.tvTitle).text = text
  }

  fun setHeaderImage(@DrawableRes resId:Int){
    // The drawable is set as the view's background, not as its image source.
    findViewById<ImageView>(R.id.imgHeader).setBackgroundResource(resId)
  }
}
