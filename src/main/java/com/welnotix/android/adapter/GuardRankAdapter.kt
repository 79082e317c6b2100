/*
 * Shows a guard ranking as a flat RecyclerView list held in viewDataList, where each row pairs a
 * type object that supplies the view type with the data it binds. Assigning rankResult clears the
 * list and rebuilds it through appendItems, which wraps each entry as an empty row or a normal row
 * depending on isEmpty(). addFooter can then add an optional footer entry. onExtendCreateView
 * inflates a layout per view type, and onExtendBindView switches on the same view type to fill it,
 * so both must agree with the types the list items report. Neither the setter, appendItems nor
 * addFooter calls a notify method.
 */
package com.welnotix.android.adapter

import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.EmptyItem
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.rank_empty_item.view.*
import kotlinx.android.synthetic.main.rank_footer_item.view.*
import kotlinx.android.synthetic.main.rank_normal_item_new.view.*

class GuardRankAdapter : BaseRecyclerViewAdapter() {

    // Backing list in display order; its size is the item count, and its indices are the adapter
    // positions used by getItemViewType and onExtendBindView.
    private val viewDataList = ArrayList<TypeViewData>()

    // An empty footText adds nothing. The FooterItem serves as both type and data, so the footer
    // bind branch can read its text. Setting rankResult clears the list, so doing it after
    // addFooter drops the footer, and calling appendItems after addFooter places rows below it.
    fun addFooter(footText: String) {
        if (footText.isNotEmpty()) {
            val item = FooterItem()
            item.text = footText
            viewDataList.add(TypeViewData(item, item))
        }
    }

    // The list is cleared and refilled before the field is stored, so during appendItems the
    // property still holds the previous result.
    var rankResult: RoomRankResult = RoomRankResult()
        set(value) {
            viewDataList.clear()
            this.appendItems(value)
            field = value
        }

    // Appends without clearing, so repeated calls extend the ranking; for example, two pages of 20
    // entries give 40 rows. Each ItemsBean is stored as the data, which is what the bind branches
    // test for with is.
    fun appendItems(value: RoomRankResult) {
        val list = value.items
        list.forEach {
            if (it.isEmpty()) {
                viewDataList.add(TypeViewData(EmptyItem(), it))
            } else {
                viewDataList.add(TypeViewData(NormalItem(), it))
            }
        }
    }


    // Every view type reports itself as a full item.
    override fun isFullItem(type: Int): Boolean {
        return true
    }

    override fun totalAdditionalItems(): Int {
        return 0
    }

    override fun getAdapterItemCount(): Int {
        return viewDataList.size
    }

    // The type object decides the view type, so create and bind see the same number for a given
    // position.
    override fun getItemViewType(position: Int): Int {
        return viewDataList[position].type.getItemType()
    }

    // Any view type other than the two listed falls back to the normal row layout, and every
    // layout gets the same holder class.
    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val v = when (viewType) {
            // empty rank row
            10 -> {
                LayoutInflater.from(parent?.context).inflate(R.layout.rank_empty_item, parent, false)
            }
            // footer
            11 -> {
                LayoutInflater.from(parent?.context).inflate(R.layout.rank_footer_item, parent, false)
            }
            else -> {
                LayoutInflater.from(parent?.context).inflate(R.layout.rank_normal_item_new, parent, false)
            }
        }
        return LiveSupportDetailViewHolder(v)
    }

    // View types outside the three branches bind nothing; the cast assumes the holder came from
    // onExtendCreateView.
    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val holder = viewHolder as LiveSupportDetailViewHolder
        val itemView = holder.itemView
        when (viewDataList[position].type.getItemType()) {
            // footer
            11 -> {
                itemView.apply {
                    val d = viewDataList[position].data
                    // The data is checked with is, so a footer whose data is not a FooterItem
                    // keeps the previous text.
                    if (d is FooterItem) tvRankFoot.text = d.text
                }
            }
            // empty rank row
            10 -> {
                itemView.apply {
                    val d = viewDataList[position].data
                    if (d is RoomRankResult.ItemsBean) {
                        // The image is hidden and the rank number shown on every bind; for
                        // example, rank 15 shows the text 15.
                        ivRankEmpty.visibility = View.GONE
                        val dinNumTextView = tvRankEmpty
                        dinNumTextView.visibility = View.VISIBLE
                        dinNumTextView.text = "${d.rank}"
                    }
                }
            }
            // normal rank row
            6 -> {
                itemView.apply {
                    val data = viewDataList[position].data
                    if (data is RoomRankResult.ItemsBean) {
                        val d = data

                        // Ranks 1 to 3 get a medal drawable as background and no text. Any other
                        // rank, including 0 or a negative one, shows the formatted number over a
                        // transparent background. For example, rank 2 uses icon_room_listrank_2,
                        // while rank 7 shows formatRank(7). Both branches set a background, so a
                        // recycled row never keeps the other look.
                        if (1 <= d.rank && 3 >= d.rank) {
                            val dinNumTextView = tvRank
                            dinNumTextView.text = ""
                            when (d.rank) {
                                1 -> {
                                    tvRank.setBackgroundResource(R.drawable.icon_room_listrank_1)
                                }
                                2 -> {
                                    tvRank.setBackgroundResource(R.drawable.icon_room_listrank_2)
                                }
                                3 -> {
                                    tvRank.setBackgroundResource(R.drawable.icon_room_listrank_3)
                                }
                            }
                        } else {
                            val dinNumTextView = tvRank
                            dinNumTextView.setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
                            dinNumTextView.text = StringUtils.formatRank(d.rank)
                            dinNumTextView.setBackgroundColor(ContextCompat.getColor(itemView.context, com.faceunity.R.color.transparent))
                        }

                        val levelDin = tvLemonNum
                        levelDin.setTypefaceRaw(TypefaceUtils.getDinProMediumFont())

                        // Opens the user panel for this row's ItemsBean; the listener is replaced
                        // on each bind.
                        setOnClickListener {
                            UserInfoDialogNew(context).showOperatePanel(data)
                        }

                        tvNickName.text = StringUtils.truncate(d.nickname, 12)


                        val attrs = d.getAttrs()

                        // Non-null attrs make this a guard entry whose guard_type drives the head
                        // frame, row background and badge icon. Without attrs the row is drawn as
                        // guard type 0, with the badge and group label hidden.
                        if (null != attrs) {
                            val span = LevelSpanUtils.createGuardLevelSpan(
                                context,
                                attrs.group_level,
                                DisplayUtils.dpToPx(18),
                                8,
                                attrs.group_name,
                                attrs.guard_type.toInt()
                            )

                            val curr_ornaments = d.decorator.curr_ornaments
                            // A null ornament id is looked up as an empty string, and a missing
                            // entry or picture gives an empty headgear URL.
                            val headgearUrl = Cache.findDressUpById(curr_ornaments ?: "")?.picture?:""

                            rivHead.setGuardType(attrs.guard_type.toInt(), d.avatar, headgearUrl)

                            if (span != null) {
                                // The leading space stays outside the span, which covers index 1
                                // to the end.
                                val ssb = SpannableString(" loveGroup")
                                ssb.setSpan(span, 1, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                tvLoveGroup.text = ssb
                                tvLoveGroup.visibility = View.VISIBLE
                                layLoveGroup.visibility = View.VISIBLE
                            } else {
                                // Only the container is hidden here; tvLoveGroup keeps its
                                // previous visibility.
                                layLoveGroup.visibility = View.GONE
                            }
                            imGuardType.visibility = View.VISIBLE
                            LiveAudienceAdapter.applyGuardBackground(bgParent,attrs.guard_type.toInt())
                            // A guard type matching none of these constants leaves the badge image
                            // from the previous bind.
                            when (attrs.guard_type.toInt()) {
                                GuardImageHead.TYPE_NONE -> {
                                    imGuardType.setImageResource(com.xiaoneng.xnchatui.R.drawable.transparent)
                                }
                                GuardImageHead.TYPE_FIRST -> {
                                    imGuardType.setImageResource(R.drawable.bg_rank_img_star)
                                }
                                GuardImageHead.TYPE_SECOND -> {
                                    imGuardType.setImageResource(R.drawable.bg_rank_img_king)
                                }
                                GuardImageHead.TYPE_THIRD -> {
                                    imGuardType.setImageResource(R.drawable.bg_rank_img_god)
                                }
                            }
                        } else {
                            tvLoveGroup.visibility = View.GONE
                            layLoveGroup.visibility = View.GONE

                            val curr_ornaments = d.decorator.curr_ornaments
                            val url = Cache.findDressUpById(curr_ornaments ?: "")?.picture ?: ""
                            // Unlike the guard branch, this call also passes
                            // ornaments_guard_first.
                            rivHead.setGuardType(0, d.avatar, url, d.decorator.ornaments_guard_first)
                            imGuardType.visibility = View.GONE
                            LiveAudienceAdapter.applyGuardBackground(bgParent,0)
                        }
                    }
                }
            }
        }
    }

    inner class LiveSupportDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
