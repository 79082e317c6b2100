/*
 * Builds a search screen as a recycler list. The list's header holds a search box, a back button,
 * a trend title and a tag view, with rank rows beneath. onCreateView inflates and wires the views
 * once and keeps rootView for reuse, then loadData fetches trend tags from the network and reads
 * rank entries from PropertiesUtils. Trend results fill mTagList and show or hide the tag view
 * together with its title, and tapping a tag opens HomePublicActivity with that tag's label and
 * id. initView must run before getRankList and the trend callback, since both use the adapter and
 * header views it creates.
 */
package com.welnotix.android.fragment.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnotix.android.activity.HomePublicActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.SearchRankResult
import com.welnotix.android.cloudapi.result.TrendResult
import com.welnotix.android.fragment.ParentVisibleCallback
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.SearchDialogFragment
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.search.SearchRecommendCategoryView
import com.zallevan.android.R

class SearchFragment : BaseFragment() , ParentVisibleCallback{

    private lateinit  var mUltimateRecyclerView: UltimateRecyclerView
    private lateinit var mHeaderView: View
    private var rootView: View? = null
    private var mSearchEditText: TextView? = null
    private var mSearchRecommendCategoryView: SearchRecommendCategoryView? = null
    private var mSearchPopupWindow: SearchDialogFragment? = null
    private lateinit var mAdapter: SearchRankListAdapter
    /**
     * Rank result last read from PropertiesUtils, replaced on every loadData.
     */
    private var mRankResult: SearchRankResult? = null
    /**
     * Tags built from the trend response; cleared before each request so repeated loads do not
     * stack duplicate tags.
     */
    private val mTagList = arrayListOf<SearchRecommendCategoryView.CategoryItem>()
    private var mLayoutManager: LinearLayoutManager? = null
    private var trend_title: TextView? = null

    companion object {


        fun newInstance(): SearchFragment {
            val fragment = SearchFragment()
            return fragment
        }
    }

    /**
     * Keeps only entries whose platform is "all" or contains "android", so platforms "all", "ios"
     * and "android,ios" keep the first and third. The adapter is updated only when the stored list
     * exists and is non-empty, so otherwise the rows already shown stay in place.
     */
    private fun getRankList() {
        mRankResult = PropertiesUtils.getSearchRankResult()
        if (null != mRankResult) {
            val lists = mRankResult!!.lists
            val newList = ArrayList<SearchRankResult.RankInfo>()
            if (null != lists) {
                if (!lists.isEmpty()) {

                    for (rankInfo in lists) {
                        val platform = rankInfo!!.platform
                        if ("all" == platform || (!platform.isNullOrEmpty() && platform.contains("android"))) {
                            newList.add(rankInfo)
                        }
                    }
                    mAdapter.setRankList(newList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Each trend item becomes a tag with its id in count and its name in label. A null, empty or
     * failed response hides both the tag view and its title.
     */
    private fun getSearchCategoryConfig() {
        mTagList.clear()
        PublicAPI.getTrendList().execute(object : RequestCallback<TrendResult> {

            override fun onRequestSuccess(result: TrendResult?) {
                if (null != result && null != result.list && !result.list.isEmpty()) {
                    for (item in result.list) {
                        val mCategoryItem = SearchRecommendCategoryView.CategoryItem()
                        mCategoryItem.count = item!!.id.toLong()
                        mCategoryItem.label = item!!.name
                        mTagList.add(mCategoryItem)
                    }
                    mSearchRecommendCategoryView!!.setCategories(mTagList)
                    mSearchRecommendCategoryView!!.setCategoryCollapsed(true)
                    mSearchRecommendCategoryView!!.setVisibility(View.VISIBLE)
                    trend_title!!.setVisibility(View.VISIBLE)

                }else{
                    mSearchRecommendCategoryView!!.setVisibility(View.GONE)
                    trend_title!!.setVisibility(View.GONE)
                }
            }

            override fun onRequestFailure(result: TrendResult) {
                mSearchRecommendCategoryView!!.setVisibility(View.GONE)
                trend_title!!.setVisibility(View.GONE)
            }

        })
    }


    /**
     * The header is inflated on its own and attached with setNormalHeader, so its views are looked
     * up on mHeaderView rather than on the root. Refresh and load-more are turned off, leaving
     * only the header and the rank rows.
     */
    private fun initView(mView: View, inflater: LayoutInflater) {
        mUltimateRecyclerView = mView?.findViewById<View>(R.id.recycler_view) as UltimateRecyclerView
        mUltimateRecyclerView?.setHasFixedSize(false)
        mUltimateRecyclerView?.setRecylerViewBackgroundColor(
            resources
                .getColor(com.xiaoneng.xnchatui.R.color.white)
        )
        mLayoutManager = LinearLayoutManager(context)
        mUltimateRecyclerView?.setLayoutManager(mLayoutManager)

        mHeaderView = inflater.inflate(R.layout.search_fragment_header, null)
        mSearchEditText = mHeaderView?.findViewById<View>(R.id.A014t01b001) as TextView
        mHeaderView?.findViewById<View>(com.xiaoneng.xnchatui.R.id.imgBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Back finishes the hosting activity rather than popping this fragment.
                activity!!.finish();

            }
        })
        mHeaderView?.findViewById<View>(R.id.tvSearch)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showSearchPopWindow()
            }
        })
        trend_title=mHeaderView?.findViewById<View>(R.id.trend_title) as TextView

        mSearchEditText!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showSearchPopWindow()
            }
        })
        mSearchRecommendCategoryView = mHeaderView?.findViewById<View>(R.id.id_recomm_category_view) as SearchRecommendCategoryView
        mSearchRecommendCategoryView?.setOnItemClickListener(object : SearchRecommendCategoryView.OnItemClickListener {

            // The tag's count field carries the trend id set in getSearchCategoryConfig, and the
            // label is passed as the trend title.
            override fun onCategoryItemClick(item: SearchRecommendCategoryView.CategoryItem) {
                val intent = Intent(context, HomePublicActivity::class.java)
                intent.putExtra("intent_id", 8)
                intent.putExtra("trend_title", item.label)
                intent.putExtra("trend_id", item.count)
                startActivity(intent)

            }
        })
        mAdapter = SearchRankListAdapter(context)
        mUltimateRecyclerView?.setNormalHeader(mHeaderView)
        mUltimateRecyclerView?.setEnableRefresh(false)
        mUltimateRecyclerView?.disableLoadMore()
        mUltimateRecyclerView?.setAdapter(mAdapter)
    }

    /**
     * Works as a toggle. The dialog fragment is created once and reused: if its dialog is showing,
     * this call dismisses it and returns; otherwise it is shown on the child fragment manager when
     * not already added. Its dismiss listener hides the soft keyboard.
     */
    private fun showSearchPopWindow() {
        if (null == mSearchPopupWindow) {
            mSearchPopupWindow = SearchDialogFragment()
        }
        val dialog = mSearchPopupWindow!!.dialog
        if (null != dialog && dialog!!.isShowing) {
            dialog.dismiss()
            return
        }
        mSearchPopupWindow!!.setListener(object : SearchDialogFragment.OnWindowDismissListener {
            override fun onWindowDismiss(isDismiss: Boolean) {
                InputMethodUtils.hideSoftInputForActivity(activity)
            }
        })
        if (mSearchPopupWindow != null && !mSearchPopupWindow!!.isAdded()) {
            mSearchPopupWindow!!.dismiss()
            mSearchPopupWindow!!.show(childFragmentManager, "SearchDialogFragment")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On later calls the cached rootView is returned and a fresh LinearLayoutManager is
        // attached with resetState, instead of running initView again and rebuilding the header
        // and listeners.
        if (rootView == null) {
            rootView = inflater!!.inflate(R.layout.search_fragment, null)
            initView(rootView!!, inflater);
        } else {
            mLayoutManager = LinearLayoutManager(context)
            mUltimateRecyclerView?.setLayoutManager(mLayoutManager)
            mUltimateRecyclerView?.resetState()
        }
        setAutoTrack()
        // Data reloads on every onCreateView, including when the cached view is reused.
        loadData();
        return rootView
    }

    /**
     * Only a visible parent is forwarded; a hidden parent never sets the hint back to false.
     */
    override fun onParentVisible(isVisibile: Boolean) {
        if(isVisibile) {
            setUserVisibleHint(isVisibile);
        }
    }

    override fun loadData() {
        getSearchCategoryConfig();
        getRankList();
    }
    override fun onResume() {
        super.onResume()

    }
}
