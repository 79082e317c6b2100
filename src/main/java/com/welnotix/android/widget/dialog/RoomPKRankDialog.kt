/*
 * Shows a dialog with two PK ranking lists, one per side, on tabs over a pager. bindPKId stores
 * both side ids and picks the tab title order; show then fetches the ranks using the cached link
 * status, splits the returned map by those ids, marks at most one MVP and pads each list to five
 * entries. Each list goes to its own RankAdapter, which groups the first three users into one
 * top-three row and shows the rest as normal rows. bindPKId must run before show, because the
 * response is split by the stored ids.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.DataMapResult
import com.welnotix.android.cloudapi.result.LianMaiRankResult
import com.welnotix.android.cloudapi.result.LianMaiRankResult.User
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.Top3Item
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.IndexViewPager
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

class RoomPKRankDialog(context: Context) : BaseDialog(context, R.layout.room_pk_rank_dialog), ScrollableTabGroup.OnTabChangeListener {
    val TAG = "RoomPKRankDialog"
    /**
     * Both ids stay 0 until bindPKId runs; show uses them as string keys into the response map.
     */
    private var selfId: Long = 0
    private var otherId: Long = 0
    val leftArray = arrayOf("我方榜单", "对方榜单")
    /**
     * Same two titles as leftArray in reverse order, used when the bound self id is not the room
     * owner.
     */
    val rightArray = arrayOf("对方榜单", "我方榜单")
    private lateinit var selfAdapter: RankAdapter
    private lateinit var otherAdapter: RankAdapter
    private lateinit var pageAdapter: ViewPagerAdapter

    init {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        selfAdapter = RankAdapter(true)
        otherAdapter = RankAdapter(false)
        // The pager adapter only uses this list for its size, so the two pages exist before any
        // ids are bound.
        pageAdapter = ViewPagerAdapter(arrayListOf(selfId, otherId))
        findViewById<IndexViewPager>(R.id.mViewPager).adapter = pageAdapter
        // Pages change through the tabs, via onTabChanged and selectPageByType.
        findViewById<IndexViewPager>(R.id.mViewPager).setCanScroll(false)
        findViewById<ScrollableTabGroup>(R.id.ScrollableTabGroup).resetTitles(leftArray)
        findViewById<ScrollableTabGroup>(R.id.ScrollableTabGroup).setOnTabChangeListener(this)
    }

    /**
     * Page 0 always shows selfAdapter, so only the title order changes here: owner first uses
     * leftArray, anyone else uses rightArray.
     */
    fun bindPKId(selfId: Long, otherId: Long) {
        this.selfId = selfId
        this.otherId = otherId
        if (selfId == LiveCommonData.getOwnerId()) {
            findViewById<ScrollableTabGroup>(R.id.ScrollableTabGroup).resetTitles(leftArray)
        } else {
            findViewById<ScrollableTabGroup>(R.id.ScrollableTabGroup).resetTitles(rightArray)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Uses the same TAG that show attaches to its rank request.
        RetrofitManager.unregister(TAG)
    }

    override fun show() {
        super.show()
        val lianMaiStatusResult = Cache.getLianMaiStatus()
        // Without a cached link status no request is made, and the adapters keep whatever data
        // they last had.
        if (lianMaiStatusResult != null) {
            val host = APIConfig.getCryoliteBaseUrl()
            val apiHostService = RetrofitManager.getApiService(host, ApiHostService::class.java)

            // Passes the status id and 5; each list is later padded to five entries.
            val retrofitRequest = apiHostService.getLianMaiRank(lianMaiStatusResult.getId(), 5).setTag(TAG)
            retrofitRequest.retry(3).enqueue(object : NetCallBack<DataMapResult<String, ArrayList<User>>>() {
                // On failure each side gets five placeholders, which show as one top-three row of
                // placeholders and two normal rows.
                override fun onRequestFailure(result: DataMapResult<String, ArrayList<User>>?) {
                    val selfList = ArrayList<User>()
                    val otherList = ArrayList<User>()

                    addPlaceHolderData(selfList, 5)
                    addPlaceHolderData(otherList, 5)

                    selfAdapter.setData(selfList)
                    otherAdapter.setData(otherList)
                }

                override fun onRequestSuccess(result: DataMapResult<String, ArrayList<User>>?) {
                    // A null result leaves both adapters unchanged.
                    if (result == null) {
                        return
                    }
                    // The response maps each side's id, as a string, to its ordered user list; a
                    // missing side becomes an empty list.
                    var selfList = result.getMap()[selfId.toString()]
                    var otherList = result.getMap()[otherId.toString()]
                    if (selfList == null) {
                        selfList = ArrayList()
                    }
                    if (otherList == null) {
                        otherList = ArrayList()
                    }
                    var selfMvp: User? = null
                    var otherMvp: User? = null
                    // The first user of each non-empty list is that side's candidate MVP.
                    if (selfList.size > 0) {
                        selfMvp = selfList[0]
                        selfMvp?.isMvp = true
                    }
                    if (otherList.size > 0) {
                        otherMvp = otherList[0]
                        otherMvp?.isMvp = true
                    }
                    // Only one side keeps the MVP flag: the higher score wins and a tie goes to
                    // self. For example, self 120 against other 80 leaves only self marked; 80
                    // against 80 also leaves self marked.
                    if (selfMvp != null && otherMvp != null) {
                        if (selfMvp.score >= otherMvp.score) {
                            selfMvp.isMvp = true
                            otherMvp.isMvp = false
                        } else {
                            otherMvp.isMvp = true
                            selfMvp.isMvp = false
                        }
                    }
                    // Pads to five entries. A list that already has five or more gets nothing,
                    // since the count is zero or negative.
                    addPlaceHolderData(selfList, 5 - selfList.size)
                    addPlaceHolderData(otherList, 5 - otherList.size)

                    // setData removes the first three users from the list it is given, so each
                    // list needs at least three entries, which the padding above ensures.
                    selfAdapter.setData(selfList)
                    otherAdapter.setData(otherList)
                }
            })
        }
    }

    /**
     * Adds n placeholder users; nothing is added when n is zero or negative, or when data is null.
     */
    private fun addPlaceHolderData(data: ArrayList<User>?, n: Int) {
        for (i in 0 until n) {
            val user = User()
            user.isPlaceHolder = true
            data?.add(user)
        }
    }

    /**
     * Keeps the tab and the page in step; true selects index 0, the self list.
     */
    fun selectPageByType(isSelf: Boolean) {
        val item = if (isSelf) 0 else 1
        findViewById<ScrollableTabGroup>(R.id.ScrollableTabGroup).selectTab(item)
        findViewById<IndexViewPager>(R.id.mViewPager).currentItem = item
    }

    override fun onTabChanged(tabGroup: ScrollableTabGroup?, selectedTab: View?, index: Int) {
        // Switches pages without the scroll animation.
        findViewById<IndexViewPager>(R.id.mViewPager).setCurrentItem(index, false)
    }

    inner class ViewPagerAdapter(val pages: ArrayList<Long>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getCount() = pages.size

        /**
         * Each page gets a fresh RecyclerView, but both page 0 and page 1 reuse the dialog's
         * adapters, so data set before or after the page is built shows up.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val pkRoomDialogRecycler = LayoutInflater.from(container.context).inflate(R.layout.room_pk_dialog_recyclerview, null)
            val pkRoomDialogRecyclerView = pkRoomDialogRecycler.findViewById<RecyclerView>(R.id.recyclerView)
            pkRoomDialogRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            if (position == 0) {
                pkRoomDialogRecyclerView.adapter = selfAdapter
            } else {
                pkRoomDialogRecyclerView.adapter = otherAdapter
            }
            container.addView(pkRoomDialogRecycler)
            // The inflated view itself is the page key, which is why isViewFromObject compares the
            // view with the object.
            return pkRoomDialogRecycler
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }


    /**
     * isSelf only decides the rank badge color in the top-three row.
     */
    inner class RankAdapter(var isSelf: Boolean = false) : BaseRecyclerViewAdapter() {
        /**
         * Next free row position while setData fills typeViewList; it is reset to 0 for each new
         * list.
         */
        private var index = 0
        /**
         * Maps each row position, from 0 upward, to its row type and data; row 0 is the top-three
         * row and later rows hold one user each.
         */
        private var typeViewList = SparseArray<TypeViewData>()

        inner class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun isFullItem(type: Int): Boolean {
            // Every row type is treated as a full row.
            return true
        }

        override fun getAdapterItemCount(): Int {
            return typeViewList.size()
        }

        override fun getItemViewType(position: Int): Int {
            return typeViewList[position].type.getItemType()
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val type = getItemViewType(position)
            holder as RankViewHolder
            val itemView = holder.itemView
            when (type) {
                // view type of the top-three row
                8 -> {
                    val data = typeViewList[position].data as ArrayList<User>
                    // This index is the place within the top-three list (0 to 2), not the
                    // adapter's index field.
                    for ((index, user) in data.withIndex()) {
                        when (index) {
                            0 -> {
                                // Only the first place can show the MVP badge, which then replaces
                                // its rank text; places two and three always show theirs.
                                if (user.isMvp) {
                                    itemView.findViewById<ImageView>(R.id.ivMvp).visibility = View.VISIBLE
                                    itemView.findViewById<RoundTextView>(R.id.tvTop1Rank).visibility = View.GONE
                                } else {
                                    itemView.findViewById<ImageView>(R.id.ivMvp).visibility = View.GONE
                                    itemView.findViewById<RoundTextView>(R.id.tvTop1Rank).visibility = View.VISIBLE
                                }
                                val rivTop1 = itemView.findViewById<RoundImageView>(R.id.rivTop1)
                                val tvTop1Name = itemView.findViewById<TextView>(R.id.tvTop1Name)
                                val tvTop1Num = itemView.findViewById<DinNumTextView>(R.id.tvTop1Num)
                                bindCommData(user, rivTop1, tvTop1Name, tvTop1Num)
                                changeColorByType(isSelf, itemView.findViewById<RoundTextView>(R.id.tvTop1Rank))
                            }
                            1 -> {
                                val rivTop2 = itemView.findViewById<RoundImageView>(R.id.rivTop2)
                                val tvTop2Name = itemView.findViewById<TextView>(R.id.tvTop2Name)
                                val tvTop2Num = itemView.findViewById<DinNumTextView>(R.id.tvTop2Num)
                                bindCommData(user, rivTop2, tvTop2Name, tvTop2Num)
                                changeColorByType(isSelf, itemView.findViewById<RoundTextView>(R.id.tvTop2Rank))
                            }
                            2 -> {
                                val rivTop3 = itemView.findViewById<RoundImageView>(R.id.rivTop3)
                                val tvTop3Name = itemView.findViewById<TextView>(R.id.tvTop3Name)
                                val tvTop3Num = itemView.findViewById<DinNumTextView>(R.id.tvTop3Num)
                                bindCommData(user, rivTop3, tvTop3Name, tvTop3Num)
                                changeColorByType(isSelf, itemView.findViewById<RoundTextView>(R.id.tvTop3Rank))
                            }
                        }
                    }
                }
                else -> {
                    val data = typeViewList[position].data as LianMaiRankResult.User
                    val rivHead = itemView.findViewById<RoundImageView>(R.id.rivHead)
                    val tvName = itemView.findViewById<TextView>(R.id.tvNickname)
                    val tvLemon = itemView.findViewById<DinNumTextView>(R.id.tvLemon)
                    val tvRank = itemView.findViewById<DinNumTextView>(R.id.tvRank)
                    bindCommData(data, rivHead, tvName, tvLemon)
                    // Row 0 is the top-three row, so row 1 holds the 4th user: position 1 gives
                    // "4" and position 2 gives "5".
                    tvRank.text = (position + 3).toString()
                }
            }
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Type 8 inflates the top-three layout; every other type, NormalItem or not, gets the
            // normal layout.
            val layoutId = when (viewType) {
                8 -> R.layout.pk_dialog_top3_item
                NormalItem().getItemType() -> R.layout.pk_dialog_normal_item
                else -> R.layout.pk_dialog_normal_item
            }
            return RankViewHolder(LayoutInflater.from(parent!!.context).inflate(layoutId, parent, false))
        }

        /**
         * Rebuilds all rows from scratch and then redraws the whole list.
         */
        fun setData(list: ArrayList<LianMaiRankResult.User>) {
            index = 0
            typeViewList.clear()

            addTop3(list)
            addNormal(list)
            notifyDataSetChanged()
        }

        private fun addTop3(value: ArrayList<User>) {
            val top3List = ArrayList<User>()
            // Each removeAt(0) takes the current head, so these three calls move the list's first
            // three users, in order, into the top-three row and leave the rest for addNormal.
            top3List.add(value.removeAt(0))
            top3List.add(value.removeAt(0))
            top3List.add(value.removeAt(0))
            typeViewList.put(index, TypeViewData(Top3Item(), top3List))
            index++
        }

        private fun addNormal(value: ArrayList<User>) {
            for (user in value) {
                typeViewList.put(index, TypeViewData(NormalItem(), user))
                index++
            }
        }

        /**
         * Placeholders show a fixed text instead of a nickname, and a score of zero or less shows
         * "-" instead of a formatted count; the avatar falls back to a default drawable.
         */
        fun bindCommData(data: User, rivHead: ImageView, tvName: TextView, tvLemon: TextView) {
            ImageUtils.loadUrlWithMaxSize(rivHead, data.avatar, R.drawable.default_room_user)
            tvName.text = if (!data.isPlaceHolder) data.nickname else "虚位以待"
            tvLemon.text = if (data.score > 0) StringUtils.formatCount(data.score) else "-"
        }

        fun changeColorByType(isSelf: Boolean, tvRank: RoundTextView) {
            // The self side and the other side get different colors, applied to both the badge
            // fill and its stroke.
            val color = if (isSelf) "#FFFF3184" else "#FF3A65FF"
            tvRank.delegate.setBackgroundColor(Color.parseColor(color))
            tvRank.delegate.setStrokeColor(Color.parseColor(color))
        }
    }
}
