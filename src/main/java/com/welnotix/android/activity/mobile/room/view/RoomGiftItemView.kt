/*
 * Renders one gift cell of a room gift list. The view inflates item_room_gift into itself, and
 * bind fills the name, price, picture, corner badges, bag count, dimming and click handlers from a
 * GiftListResult.Gift. Child views are reached through findCachedView, which keeps findViewById
 * results keyed by id until clearViewCache empties them. A click on an unlocked gift first drops
 * the gift from the matching Cache map, which can switch off its corner badge, then passes the
 * adapter, holder and position from bind to the listener.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.adapter.RoomGiftAdapter
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import java.util.HashMap

class RoomGiftItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Created on the first findCachedView call and filled with child views keyed by resource id.
     */
    private var viewCache: HashMap<Int, View>? = null
    init {
        LayoutInflater.from(context).inflate(R.layout.item_room_gift, this, true)
    }

    fun bind(viewType: Int, data: GiftListResult.Gift, adapter: RoomGiftAdapter, viewHolder: RecyclerView.ViewHolder, position: Int, onGiftItemTouchListener: RoomGiftAdapter.OnGiftItemTouchListener?) {
        // Both picture URLs are preloaded on every bind, whichever one is displayed below.
        ImageUtils.preloadImage(findCachedView(R.id.ivGiftPic)!!.context, data.picPreUrl)
        ImageUtils.preloadImage(findCachedView(R.id.ivGiftPic)!!.context, data.picUrl)
        (findCachedView(R.id.tvGiftName) as TextView).text = data.name
        // A price of zero or less hides the coin icon and shows the fixed free text in place of a
        // formatted count.
        if (data.coinPrice > 0) {
            (findCachedView(R.id.ivLemonIcon) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.tvGiftPrice) as DinNumTextView).text = StringUtils.formatCount(data.coinPrice)
        } else {
            (findCachedView(R.id.ivLemonIcon) as ImageView).visibility = View.GONE
            (findCachedView(R.id.tvGiftPrice) as DinNumTextView).text = "免费"
        }

        // A checked gift shows picPreUrl without animation when it has one, otherwise picUrl with
        // the looping scale animation; the unchecked branch clears any animation left on this
        // reused view by an earlier bind.
        if (data.isChecked) {
            if (!TextUtils.isEmpty(data.picPreUrl)) {
                (findCachedView(R.id.ivGiftPic) as ImageView).clearAnimation()
                ImageUtils.loadUrlWithMaxSize(findCachedView(R.id.ivGiftPic) as ImageView, data.picPreUrl, -1)
            } else {
                ImageUtils.loadUrlWithMaxSize(findCachedView(R.id.ivGiftPic) as ImageView, data.picUrl, -1)
                (findCachedView(R.id.ivGiftPic) as ImageView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.unlimited_scale))
            }
            setBackgroundResource(R.drawable.room_gift_select_bg)
        } else {
            (findCachedView(R.id.ivGiftPic) as ImageView).clearAnimation()
            setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.transparent)
            ImageUtils.loadUrlWithMaxSize(findCachedView(R.id.ivGiftPic) as ImageView, data.picUrl, R.drawable.default_room_gift)
        }

        // Both corners are hidden before either is shown so a reused view keeps no stale badge;
        // the local corner is bound second, so when both use the same position the local binding
        // wins on that view.
        if (data.isCorner_enabled) {
            (findCachedView(R.id.leftCorner) as RoomCornerView).visibility = View.GONE
            (findCachedView(R.id.rightCorner) as RoomCornerView).visibility = View.GONE
            if (!TextUtils.isEmpty(data.corner_text)) {
                showCorner(false, data)
            }
            if (!TextUtils.isEmpty(data.local_corner_text)) {
                showCorner(true, data)
            }
        } else {
            (findCachedView(R.id.leftCorner) as RoomCornerView).visibility = View.GONE
            (findCachedView(R.id.rightCorner) as RoomCornerView).visibility = View.GONE
        }

        // The count is capped for display, e.g. 150000 shows "99999+" and 42 shows "x42".
        if (viewType == 13) {
            (findCachedView(R.id.tvBagNum) as RoundTextView).visibility = View.VISIBLE
            if (data.bagNum > 99999) {
                (findCachedView(R.id.tvBagNum) as RoundTextView).text = "99999+"
            } else {
                (findCachedView(R.id.tvBagNum) as RoundTextView).text = "x" + data.bagNum
            }
        } else {
            (findCachedView(R.id.tvBagNum) as RoundTextView).visibility = View.GONE
        }

        // Locked gifts are dimmed here, and both touch handlers below ignore them.
        if (data.isLocked) {
            alpha = 0.36f
        } else {
            alpha = 1f
        }

        // The listeners are replaced on each bind, so they act on this bind's data and position.
        setOnClickListener {
            if (!data.isLocked) {
                removeFromBagCache(data)
                removeFromSpecialCache(data)
                onGiftItemTouchListener?.onItemClick(adapter, viewHolder, position)
            }
        }

        // The long press returns true even when it is ignored (locked, or view type 13), so it is
        // always consumed.
        setOnLongClickListener {
            if (!data.isLocked) {
                if (viewType != 13) {
                    removeFromBagCache(data)
                    removeFromSpecialCache(data)
                    onGiftItemTouchListener?.onItemLongClick(adapter, viewHolder, position)
                }
            }
            true
        }
    }



    /**
     * This acts only when tabName equals the bag tab literal and the id is in the getNewGetGift
     * map. With localCornerType 4 it also clears isCorner_enabled, so the next bind hides both
     * corners; nothing here rebinds the view.
     */
    private fun removeFromBagCache(selectedGift: GiftListResult.Gift) {
        if (selectedGift.tabName == "背包") {
            val giftMap = Cache.getNewGetGift()
            if (giftMap != null) {
                giftMap[selectedGift.id]?.let {
                    giftMap.remove(selectedGift.id)
                    if (selectedGift.localCornerType == 4) {
                        selectedGift.isCorner_enabled = false
                    }
                }
            }
        }
    }

    /**
     * Mirrors removeFromBagCache for the privilege tab literal, the getNewUnlockGift map and
     * localCornerType 5.
     */
    private fun removeFromSpecialCache(selectedGift: GiftListResult.Gift) {
        if (selectedGift.tabName == "特权") {
            val giftMap = Cache.getNewUnlockGift()
            if (giftMap != null) {
                giftMap[selectedGift.id]?.let {
                    giftMap.remove(selectedGift.id)
                    if (selectedGift.localCornerType == 5) {
                        selectedGift.isCorner_enabled = false
                    }
                }
            }
        }
    }

    /**
     * Position 1 binds the left corner and 2 the right; any other value leaves both hidden as bind
     * set them.
     */
    private fun showCorner(isLocal: Boolean, data: GiftListResult.Gift) {
        var pos = data.corner_pos
        if (isLocal) {
            pos = data.local_corner_pos
        }
        when (pos) {
            1 -> {
                (findCachedView(R.id.leftCorner) as RoomCornerView).visibility = View.VISIBLE
                (findCachedView(R.id.leftCorner) as RoomCornerView).bindCorner(isLocal, data)
            }
            2 -> {
                (findCachedView(R.id.rightCorner) as RoomCornerView).visibility = View.VISIBLE
                (findCachedView(R.id.rightCorner) as RoomCornerView).bindCorner(isLocal, data)
            }
        }
    }


    /**
     * Later lookups query the layout again and refill the map.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(i: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap<Int, View>()
            viewCache = cache
        }
        val view = cache[i]
        if (view != null) {
            return view
        }
        // A null result is not stored, so a missing id is searched for on every call, and the
        // casts in bind then throw.
        return findViewById<View>(i)?.also { cache[i] = it }
    }

}
