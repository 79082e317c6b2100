/*
 * Shows a tappable first-charge tip that becomes visible only when a V5 gift-entry request reports
 * that it should show, filling its text from properties. A tap on the tip posts a JSON payload to
 * the data-change notification bus and then forwards the tap to saleClickListener. All of its
 * requests carry a per-instance TAG, so unregisterRequests and hide cancel only this view's
 * requests.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.ChargeBoxGiftEnterInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.sale_tip_view.view.*
import org.json.JSONObject

/**
 * 首充优惠小浮层
 */
class SaleTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  var TAG = "SaleTipView"
  var saleClickListener: OnClickListener? = null
  /**
   * The initial false goes straight to the backing field without running this setter, so ivClose
   * keeps its layout visibility until the first assignment.
   */
  var showClose = false
    set(value) {
      field = value
      if (value) {
        ivClose?.visibility = View.VISIBLE
      } else {
        ivClose?.visibility = View.GONE
      }
    }

  init {
    LayoutInflater.from(context).inflate(R.layout.sale_tip_view, this)

    // make the request tag unique per instance
    TAG += hashCode()
    // Closing hides the whole view, not just the icon, and leaves tagged requests registered, so a
    // later successful response can make it visible again.
    ivClose.setOnClickListener {
      visibility = View.GONE
    }

    setOnClickListener {
      val data = JSONObject()
      data.put("type", "popupWindow")
      val act2339Flint = PropertiesUtils.getAct2339Flint()
      data.put("url", act2339Flint.user_first_charge)
      // The payload looks like {"type":"popupWindow","url":<user_first_charge>}, with the url read
      // from the act2339Flint properties.
      DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, data.toString())
      saleClickListener?.onClick(it)
    }
  }

  /**
   * Cancels requests tagged with TAG, for example "SaleTipView" followed by this instance's hash
   * code.
   */
  fun unregisterRequests() {
    RetrofitManager.unregister(TAG)
  }

  fun hide() {
    unregisterRequests()
    visibility = View.GONE
  }

  fun loadGiftEnterInfo() {
    RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
        .chargeBoxGiftEnterInfo()
        .setTag(TAG)
        .enqueue(object : RequestCallback<ChargeBoxGiftEnterInfo> {

          override fun onRequestSuccess(result: ChargeBoxGiftEnterInfo?) {
            // A null result, or a null or false isShow, leaves visibility as it is.
            if (result?.isShow == true) {
              tvSaleText?.text = PropertiesUtils.getAndroidFirstRechargeText()
              visibility = View.VISIBLE
            }
          }

          // On failure the view is left unchanged.
          override fun onRequestFailure(result: ChargeBoxGiftEnterInfo?) {
          }
        })
  }
}
