/*
 * Lets the user pick one favourite category from a server list and returns it to the caller, using
 * the same layout, row view holder and intent keys as AgentSelectActivity. onCreate reads the
 * preselected id, sets up the save button, then initView hides the search box and starts a
 * Retrofit request. That request's success callback sets the list and the preselected row on
 * CategoryAdapter, and the save button reads the chosen row back out through selectPosition.
 */
package com.welnotix.android.activity.mobile.apply

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.FavorCategoryResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class CategorySelectActivity : BaseTitleBarActivity() {
    private val TAG = "CategorySelectActivity"

    var mCategoryList: ArrayList<FavorCategoryResult.FavorCategory>? = null
    var mAdapter: CategoryAdapter = CategoryAdapter()
    /**
     * Preselected category id from the caller, read with the shared category key; -1 means none.
     */
    var selectId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_select)

        selectId = intent.getLongExtra(AgentSelectActivity.getKeyCategoryId(), -1)

        setTitle("意向品类")

        addSaveAction()
        initView()
    }


    private fun addSaveAction() {
        findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        val drawable = resources.getDrawable(R.drawable.icon_start_save)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.tvRight).setCompoundDrawables(drawable, null, null, null)
        findViewById<TextView>(R.id.tvRight).setOnClickListener {
            val intent = Intent()
            mCategoryList?.let {
                // The index is taken from mCategoryList, the same list the adapter shows, because
                // this screen never filters.
                if (mAdapter.selectPosition != -1) {
                    val category = it.get(mAdapter.selectPosition)
                    intent.putExtra(AgentSelectActivity.getKeyCategoryId(), category.get_id())
                    intent.putExtra(AgentSelectActivity.getKeyCategoryName(), category.getName())
                }
            }
            // The result code is the shared category code, and the intent has no extras when
            // nothing is selected.
            setResult(AgentSelectActivity.getRequestCategoryCode(), intent)
            finish()
        }

    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        mAdapter.categoryList = mCategoryList
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        // The shared layout has a search box, but it is hidden here because categories are not
        // filtered.
        findViewById<FrameLayout>(R.id.flSearch).visibility = View.GONE
        requestFavorCategoryList()
    }

    private fun requestFavorCategoryList() {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java).getFavorCategory().setTag(TAG).enqueue(object :RequestCallback<FavorCategoryResult>{
            override fun onRequestFailure(result: FavorCategoryResult) {
                PromptUtils.showToast(R.string.apply_star_favor_fategory_failed)
            }

            override fun onRequestSuccess(result: FavorCategoryResult?) {
                result?.getData()?.let {
                    // Matches on get_id; if the id occurs more than once, the last index wins, and
                    // if there is no match selectPosition stays -1.
                    for (i in 0 until it.size) {
                        if (selectId != -1L) {
                            if (it[i].get_id() == selectId) {
                                mAdapter?.selectPosition = i
                            }
                        }
                    }
                    mCategoryList = it
                    mAdapter?.categoryList = mCategoryList
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Reuses AgentSelectActivity.ListViewHodler so both lists render the same check mark, title
     * and divider.
     */
    class CategoryAdapter : RecyclerView.Adapter<AgentSelectActivity.ListViewHodler>() {
        var categoryList: List<FavorCategoryResult.FavorCategory>? = null

        var selectPosition = -1
        override fun onBindViewHolder(holder: AgentSelectActivity.ListViewHodler, position: Int) {
            val category = categoryList!![position]
            category?.let {
                holder.setSelectedVisible(selectPosition == position)
                holder.setTitle2(category.getName().toString())
                // The divider is hidden only on the final row.
                holder.setDecorationVisible(position < categoryList!!.size - 1)
                // Tapping a row moves the single selection there and rebinds all rows, so the old
                // check mark disappears.
                holder.itemView.setOnClickListener {
                    selectPosition = position
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgentSelectActivity.ListViewHodler {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_star_list_item, parent, false)
            return AgentSelectActivity.ListViewHodler(view)
        }

        override fun getItemCount(): Int {
            return categoryList?.size ?: 0
        }

    }

}
