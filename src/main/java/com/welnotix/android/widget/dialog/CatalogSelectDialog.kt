/*
 * Shows a full-screen dialog anchored to the top of the screen, with a four-column grid of catalog
 * categories to pick from. When the view is created, it loads categories from the plaza cache and
 * falls back to stored categories. It puts a default entry in front when needed and highlights the
 * item at currentFragmentIndex. If neither source has data, it requests tags through
 * DataChangeNotification and reloads when the success issue arrives with true. A tap clears the
 * old highlight, sends a tracking event and broadcasts the tapped position as ISSUE_SELECT_TAGS,
 * then dismisses the dialog 100 ms later.
 */
package com.welnotix.android.widget.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.adapter.CatalogSelectAdapter
import com.welnotix.android.cloudapi.result.CategorieResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

class CatalogSelectDialog : BaseDialogFragment() ,OnDataChangeObserver {

    var categoryAdapter: CatalogSelectAdapter? = null
    /**
     * This is a position in the adapter list, not a category id. It must be set before
     * onViewCreated for the first load to highlight the right item.
     */
    var currentFragmentIndex: Int = 0 //当前选中的index
    /**
     * It is created in onViewCreated, so closeDialog called before then posts nothing and never
     * dismisses.
     */
    var hander: Handler? = null;
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.catalog_dialog, container, false)

        // Registration starts here and is removed in onDestroyView, so success notifications reach
        // the dialog only while its view exists.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REQUEST_MAIN_TAGS_SUCCESS, this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categoryAdapter = CatalogSelectAdapter()
        hander = Handler()
        // This must run after the view exists, because initRv looks up the RecyclerView through
        // requireView.
        getCatalogData()
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColorTransform(com.xiaoneng.xnchatui.R.color.white)
                .navigationBarColor(com.faceunity.R.color.transparent).init()
        val imClose = requireView().findViewById<ImageView>(R.id.imClose)
        imClose.clickDelay {
            closeDialog()
        }
        requireView().findViewById<ImageView>(R.id.spceClose).clickDelay {
            closeDialog()
        }
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        alphaAnimation.duration = 250
        alphaAnimation.repeatCount = 1

        // The lower close area appears 350 ms after view creation, and hideBackground hides it
        // again on close.
        hander?.postDelayed({
            requireView().findViewById<ImageView>(R.id.spceClose).visibility = View.VISIBLE
        }, 350)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window is configured here because the dialog's window exists by now.
        isCancelable = true
        val dialog = dialog
        val window = dialog?.window

        window?.setGravity(Gravity.TOP)
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(resources.getColor(com.faceunity.R.color.transparent)))
        // There is no dim and the background is transparent, so the window fills the screen and
        // only the dialog's own layout is visible.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.Animation_dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, so it is called in onCreate.
        setStyle(STYLE_NO_TITLE, com.xiaoneng.xnchatui.R.style.FullScreenDialog)
    }

    fun getCatalogData() {

        categoryAdapter?.data?.clear()
        val plazaData = Cache.getPlazaData()
        var categorieResult = plazaData?.categorieResult
        if (categorieResult == null) {
            categorieResult = Cache.getPlazaCategories()
            LogUtils.debug("addNewTab", "没有缓存重新本地获取")
        }
        val mTitleStrings = resources.getStringArray(R.array.plaza_tab_text).toList()
        val observableLists = ArrayList<String>(mTitleStrings)
        // 如果没有返回精选，那么自己填充
        val qinxuan = if (observableLists.size >= 1) observableLists[0] else "精选"
        if (categorieResult != null) {
            // This runs when the list is empty or its first name differs. For example, [A, B]
            // becomes [qinxuan(id 1), A, B]. The list is changed in place, so a later load of the
            // same object finds the name already first and does not insert it twice.
            if((categorieResult.data.size > 0 && categorieResult.data[0].name != qinxuan) || categorieResult.data.size==0)
            {
                val categoryEntity = CategorieResult.CategorieEntity()
                categoryEntity.id=1
                categoryEntity.name=qinxuan
                categorieResult.data.add(0,categoryEntity)
            }
            initRv()
            categoryAdapter?.replaceData(categorieResult.data)
            updateSelectState()
        }else{
            // This runs when both sources are null. The answer comes back through onDataChanged.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REQUEST_MAIN_TAGS)
        }
    }

    override fun onDataChanged(issue: IssueKey?, any: Any?) {
        when(issue){
            IssueKey.ISSUE_REQUEST_MAIN_TAGS_SUCCESS-> {
                (any as? Boolean)?.let {
                    if (it) {
                        getCatalogData()
                    } else {
                        PromptUtils.showToast("请求标签数据失败。。。")
                    }
                }

            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending visibility and dismiss callbacks are dropped so they do not run after
        // destruction.
        hander?.removeCallbacksAndMessages(null)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    fun closeDialog(){
       hideBackground()
        hander?.postDelayed({
            dismiss()
        }, 100)

    }
    fun  hideBackground(){
        val window = dialog?.window
            window?.setDimAmount(0f) //设置背景变暗程度
            window?.setBackgroundDrawable(ColorDrawable(resources.getColor(com.faceunity.R.color.transparent)))
            requireView().findViewById<ImageView>(R.id.spceClose).visibility = View.GONE
    }
     fun initRv() {
        // The layout has four columns, filled top to bottom.
        val mLayoutManager = NoScrollStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)

        // The layout manager, adapter and click listener are set again on every load.
        requireView().findViewById<RecyclerView>(R.id.rvCatalog)!!.layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvCatalog)!!.adapter = categoryAdapter
        categoryAdapter?.notifyDataSetChanged()

        categoryAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // 处理当前选中的Tab颜色为选中色

                unSelectData()
                // Both the fallback and id 0 give "001". Other ids go through formatIndex(id - 1),
                // so id 3 passes index 2.
                var code = "001";
               (adapter.data[position] as? CategorieResult.CategorieEntity)?.apply {
                    this.isSelected = true
                    val index=this.id.toInt()-1
                    code = if(this.id==0L){
                        "001"
                    }else{
                        StringUtils.formatIndex(index)
                    }
                   SensorsAutoTrackUtils.getInstance().trackEvent("Atc129b"+code);

                }
                // The stored value is the tapped position; when the default entry was inserted,
                // position 0 is that entry.
                currentFragmentIndex = position
                // 通知标签进行切换
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECT_TAGS, position)
                categoryAdapter?.notifyDataSetChanged()
                closeDialog()
            }
        })
    }

    private fun unSelectData() {
        val size = categoryAdapter?.data?.size ?: 0
        // When the stored index is out of range, every item is cleared. Otherwise only that item
        // is cleared, which relies on updateSelectState leaving at most one item selected.
        if (currentFragmentIndex < 0 || size <= currentFragmentIndex) {
            categoryAdapter?.data?.let { items ->
                items.forEach {
                    it.isSelected = false
                }
            }
        } else {
            categoryAdapter?.data?.get(currentFragmentIndex)?.isSelected = false

        }
    }

    /**
     * This only stores the value. The grid does not change until getCatalogData runs.
     */
    fun setCurrentIndex(index: Int) {
        currentFragmentIndex = index
    }
    private fun updateSelectState() {
        categoryAdapter?.data?.let { items ->
            items.forEachIndexed { index, any ->
                any.isSelected = index == currentFragmentIndex
            }
        }
        categoryAdapter?.notifyDataSetChanged()
    }
}
