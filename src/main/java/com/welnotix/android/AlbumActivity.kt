/*
 * Shows a paginated grid of a user's photo thumbnails, fetched 30 at a time through
 * PublicAPI.getStarPhotos, and opens a gallery when one is tapped. onCreate and onNewIntent read
 * the user id from the intent and call requestPhotos(true) for page 1. Scrolling to the end calls
 * loadMorePhoto, which requests the page computed by the page getter and merges it into
 * photoListResult. The grid adapter reads photoListResult directly, so each change to it is
 * followed by notifyDataSetChanged. isLoading and isAllLoaded let only one load-more request run
 * at a time, and none after a result reports all data loaded.
 */
package com.welnotix.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.welnotix.android.activity.StarGalleryActivity
import com.welnotix.android.adapter.SimpleBaseAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.StarPhotoListResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.widget.common.CompatibleGridView
import com.welnotix.android.widget.common.SmartScrollView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class AlbumActivity : BaseActivity() {

    private var userId: Long = 0
    private var isMan: Boolean = false
    /**
     * Holds every page loaded so far. It stays null until the first successful response, and the
     * adapter counts that as zero items.
     */
    private var photoListResult: StarPhotoListResult? = null
    /**
     * Copied from the latest response's isAllDataLoaded. Once it is true, loadMorePhoto does
     * nothing until a later result sets it back to false.
     */
    private var isAllLoaded: Boolean = false
    /**
     * Set in loadMorePhoto and cleared only by the callbacks of non-reload requests.
     */
    private var isLoading: Boolean = false

    private val gridAdapter = object : SimpleBaseAdapter() {
        override fun getCount(): Int {
            return if (photoListResult != null) photoListResult!!.dataList!!.size else 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null) {
                convertView = View.inflate(this@AlbumActivity, R.layout.album_photo_item, null)
            }

            // The inflated item layout is used directly as the ImageView, so the layout's root
            // must be an ImageView or this cast fails.
            val imgAlbum = convertView as ImageView?
            val data = photoListResult!!.dataList[position]
            val requestBuilder = GlideApp.with(this@AlbumActivity)
                .load(data.getThumbnail())
                .placeholder(R.drawable.img_default_star_bg)
                .centerCrop()
            requestBuilder.into(imgAlbum!!)

            imgAlbum.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    // Passes the tapped index, the whole loaded list and the user id so the
                    // gallery can open at that photo. If the launch throws, the error is logged
                    // and this screen closes.
                    try {
                        val intent = Intent(this@AlbumActivity, StarGalleryActivity::class.java)
                        intent.putExtra("page_index", position)
                        intent.putExtra("star_photo_list", photoListResult)
                        intent.putExtra("star_id", userId)
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogUtils.logException("exceptionStackTrace", e, true)
                        finish()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

            return convertView!!
        }
    }

    private val page: Int
        get() {
            if (photoListResult != null) {
                // Derives the next page number from the stored page and size. For example, a
                // stored page of 2 with size 30 gives 2*30/30+1 = 3.
                return photoListResult!!.page * photoListResult!!.size / 30 + 1
            }
            return 1
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getIntentData(intent)
        setContentView(R.layout.activity_album)
        val textTitle = findViewById<View>(R.id.tvTitle) as TextView
        textTitle.text = "TA的相册"
        val imgBack = findViewById<View>(R.id.imgBack) as ImageView
        imgBack.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        val albumGridView = findViewById<View>(R.id.albumGridView) as CompatibleGridView
        albumGridView.setAdapter(gridAdapter)
        requestPhotos(true)
        val scrollView = findViewById<View>(R.id.scroll_view) as SmartScrollView
        // SmartScrollView reports its bottom edge through onScrollToTop, so this loads the next
        // page when the grid is scrolled to its end.
        scrollView.setSmartScrollChangedListener(object : SmartScrollView.ISmartScrollChangedListener {
            override fun onScrollToTop() {
                loadMorePhoto()
            }

            override fun onScrollToBottom() {}
        })


    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent may name a different user, so the list is reloaded from page 1 rather than
        // merged.
        getIntentData(intent)
        requestPhotos(true)
    }

    protected fun getIntentData(intent: Intent?) {
        if (intent != null) {
            // When from_user_id is missing or 0, room_id is used as the id instead.
            userId = intent.getLongExtra("from_user_id", 0)
            val sex = intent.getIntExtra("from_user_sex", 0)
            isMan = sex == 1
            if (userId == 0L) {
                userId = intent.getLongExtra("room_id", 0)
            }
        }
    }

    private fun requestPhotos(isReload: Boolean) {
        // A reload always starts at page 1; a load-more uses the page derived from the stored
        // result.
        val pageIndex = if (isReload) 1 else page
        PublicAPI.getStarPhotos(userId, pageIndex, 30).execute(object : RequestCallback<StarPhotoListResult> {
            override fun onRequestSuccess(result: StarPhotoListResult) {
                // Writes the requested page and the fixed size onto the result so that the page
                // getter can compute the following page from it.
                result.page = pageIndex
                result.size = 30
                isAllLoaded = result.isAllDataLoaded
                // Only load-more requests set isLoading, so a reload leaves the flag as it is.
                if (!isReload) {
                    isLoading = false
                }

                if (isReload) {
                    photoListResult = result
                } else {
                    // A load-more merges the new page into the existing list through
                    // ResultUtils.merge; a reload replaces the list instead.
                    photoListResult = ResultUtils.merge(photoListResult, result) as StarPhotoListResult
                }
                gridAdapter.notifyDataSetChanged()
                // With nothing loaded, the grid is hidden and the no-photo view shown; otherwise the grid is shown.
                val view = findViewById<View>(R.id.no_photo_view) as LinearLayout
                val scrollView = findViewById<View>(R.id.scroll_view) as ScrollView
                if (gridAdapter.count == 0) {
                    view.visibility = View.VISIBLE
                    scrollView.visibility = View.GONE
                } else {
                    view.visibility = View.GONE
                    scrollView.visibility = View.VISIBLE
                }

            }

            // On failure the photos already shown stay visible. The empty view appears only if
            // nothing has been loaded.
            override fun onRequestFailure(result: StarPhotoListResult) {
                if (!isReload) {
                    isLoading = false
                }
                if (gridAdapter.count == 0) {
                    val view = findViewById<View>(R.id.no_photo_view) as LinearLayout
                    view.visibility = View.VISIBLE
                    val scrollView = findViewById<View>(R.id.scroll_view) as ScrollView
                    scrollView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Called from the scroll listener. It ignores calls while a load-more is running or after the
     * last page has arrived.
     */
    fun loadMorePhoto() {
        if (!isAllLoaded && !isLoading) {
            isLoading = true
            requestPhotos(false)
        }

    }
}
