/*
 * Shows up to three recently chatted users, kept in a per-account cache, as pill-shaped text chips
 * that can be selected one at a time. saveRecentUser writes the cached list newest first. It does
 * not redraw anything, so the chips only change when refreshRecentUsers rebuilds them from the
 * cache, storing each To in the chip's tag. applySelectedStyle records selectView. onClick also
 * records selectUser and reports the choice to childClickListener as a ChatUserInfo, or reports
 * null when the same chip is tapped again.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_recent_chat.view.*

/**
 * 最近和主播对话的人
 */
class RecentChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr),View.OnClickListener{

    // Holds the last chip given the selected style, set by either selectChildUser or onClick.
    // deselectUser reads its To tag.
    var selectView: RoundTextView? = null
    // Holds the chip chosen by a tap, which onClick compares against to toggle. selectChildUser
    // never sets it, so a chip selected by id counts as unselected on its next tap.
    var selectUser : View ?=null
    // 内部item的点击监听
    var childClickListener: OnUserClickListener? = null

    init {
        // Attaches the layout to this view. The layout supplies llUsers, the container that every
        // chip method iterates.
        LayoutInflater.from(context).inflate(R.layout.layout_recent_chat, this, true)
    }

    /**
     * 与主播对话的人
     */
    fun saveRecentUser(chatUser: To?){
        if(chatUser != null){
            val cacheList = Cache.getCachedValueSafe(getKey(), ArrayList<To>())
            // 缓存中最新的在前，先恢复为时间顺序
            cacheList.reverse()

            // Finds an existing entry with the same id, so that user is moved rather than listed
            // twice.
            var cacheUser: To? = null
            cacheList.forEach {
                if(it.id == chatUser.id){
                    cacheUser = it
                }
            }
            if(cacheUser != null){
                cacheList.remove(cacheUser)
            }

            cacheList.add(chatUser)

            // Drops only the oldest single entry, so a list of three that grows to four goes back
            // to three.
            if(cacheList.size > 3){
                cacheList.removeAt(0)
            }
            // Example: with cache [C,B,A], saving D gives [A,B,C], then [A,B,C,D]. A is dropped,
            // and [D,C,B] is saved. Saving B instead gives [A,C,B], which is saved as [B,C,A].
            cacheList.reverse()
            Cache.saveObject(getKey(), cacheList)
        }
    }

    /**
     * 根据id将item选中
     */
    fun selectChildUser(id: Long){
        // Only visible chips that carry a tag are matched. The first match gets the selected
        // style, and other chips keep whatever style they had.
        val childCount = llUsers.childCount
        for(index in 0 until childCount){
            val childView = llUsers.getChildAt(index)
            if(childView.visibility == View.VISIBLE && childView.tag != null && id == (childView.tag as To).id){
                applySelectedStyle(childView)
                return
            }
        }
    }

    /**
     * 根据缓存去刷新展示的TextView
     */
    fun refreshRecentUsers(): Boolean {
        // An empty cache hides the whole view and leaves no chips. The return value is true only
        // when at least one user is cached.
        val chatUsers = Cache.getCachedValueSafe(getKey(), ArrayList<To>())
        if(CheckUtils.isEmpty(chatUsers)){
            visibility = View.GONE
        }else{
            visibility = View.VISIBLE
        }
        // Chips are rebuilt in cache order, newest first, all in the normal style. selectView and
        // selectUser are not reset here.
        llUsers.removeAllViews()
        chatUsers.forEach {
            val textView = RoundTextView(getContext())
            textView.text = "@${it.nickName}"
            textView.maxEms = 7
            textView.textSize = 12f
            textView.maxLines = 1
            textView.setSingleLine(true)
            // Selection and deselection match ids against this To, and onClick converts it for the
            // listener.
            textView.tag = it
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextColor(Color.parseColor("#ff666666"))
            //设置圆环背景色，和圆弧半径
            textView.delegate.backgroundColor = Color.parseColor("#FFE6E6E6")
            textView.delegate.setStrokeColor(Color.parseColor("#FFE6E6E6"))
            textView.delegate.cornerRadius = 16
            textView.gravity = Gravity.CENTER
            textView.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)
            val params = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(32))
            params.setMargins(0,DisplayUtils.dpToPx(0),DisplayUtils.dpToPx(12),DisplayUtils.dpToPx(0))
            textView.setOnClickListener(this@RecentChatView)
            llUsers?.addView(textView, params)
            applyNormalStyle(textView)
        }
        // 存在多余的child
        if(chatUsers.size < llUsers.childCount){
            val childCount = llUsers.childCount
            for(i in chatUsers.size until childCount){
                llUsers.getChildAt(i).visibility = View.INVISIBLE
            }
        }
        return visibility == View.VISIBLE
    }

    /**
     * 根据id取消选中状态
     */
    fun deselectUser(id: Long){
        // Acts only when the selected chip's user id matches. The tag cast relies on the chip
        // having been built by refreshRecentUsers.
        if(selectView != null && (selectView!!.tag as To).id == id){
            applyNormalStyle(selectView)
            if(selectUser == selectView) selectUser = null
            selectView = null
        }
    }

    /**
     * 应用选中态
     */
    private fun applySelectedStyle(view: View?){
        if(view is RoundTextView){
            selectView = view
            view.delegate.backgroundColor = Color.parseColor("#0FFE0034")
            view.delegate.setStrokeColor(Color.parseColor("#4DFE0034"))
            view.setTextColor(Color.parseColor("#fffe0034"))
        }
    }

    /**
     * 应用非选中态
     */
    private fun applyNormalStyle(view: View?){
        if(view is RoundTextView) {
            view.delegate.backgroundColor = Color.parseColor("#FFEBEBEB")
            view.delegate.setStrokeColor(Color.parseColor("#FFEBEBEB"))
            view.delegate.setStrokeColor(Color.parseColor("#FFEBEBEB"))
            view.setTextColor(Color.parseColor("#666666"))
        }
    }

    /**
     * 获取缓存key
     */
    private fun getKey(): String {
        // Appending the signed-in user's id gives each account its own cached list.
        return ObjectCacheID.RECENT_CHAT_USER.name + UserUtils.getUserId()
    }

    override fun onClick(view: View?) {
        if (view != null) {
            // Tapping the selected chip again clears selectUser and reports null. selectView keeps
            // its value.
            if(selectUser == view){//取消选中
                applyNormalStyle(view)
                selectUser = null
                childClickListener?.onUserClick(null)
            }else{
                // Every chip is reset first, so only the tapped one keeps the selected style.
                val childCount = llUsers.childCount
                for(index in 0 until childCount){
                    applyNormalStyle(llUsers.getChildAt(index))
                }
                applySelectedStyle(view)
                selectUser = view
                if (view.tag is To) {
                    val user = view.tag as To
                    childClickListener?.onUserClick(AudienceUtils.toChatUserInfo(user))
                }
            }
        }
    }

    fun setChildOnClickListener(l: OnUserClickListener?) {
        childClickListener = l
    }

    interface OnUserClickListener{
        fun onUserClick(user: ChatUserInfo?)
    }
}
