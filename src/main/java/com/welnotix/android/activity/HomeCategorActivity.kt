/*
 * Shows a screen of tabs over a swipeable pager, with one room-list page per category entity. The
 * categories come from the Serializable "data" intent extra, or from the cached plaza data when
 * that extra is absent. The activity closes if neither source has any. Each entity adds a tab
 * title, a tab subtitle and a RoomListFragment at the same position, so those lists stay aligned.
 * The "index" extra picks the starting page. Listeners on both widgets keep the tab group and the
 * pager on the same position.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.result.CategorieResult
import com.welnotix.android.fragment.main.RoomListFragment
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.modules.rank.RoomListType
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.utils.BaseOnPageChangeListener
import com.welnotix.android.widget.common.NestedViewPager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R
import java.io.Serializable
import kotlin.jvm.JvmField

class HomeCategorActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys: "index" holds the starting page position and "data" holds the
         * category list.
         */
        @JvmField val index = "index"
        @JvmField val data = "data"
    }

    lateinit var data: List<CategorieResult.CategorieEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_categor)

        findViewById<ImageView>(R.id.imgBack)?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A139b001")
            finish()
        }
        // The companion key is qualified because the instance property named data shadows it
        // inside the class.
        val serializable: Serializable? = intent.getSerializableExtra(HomeCategorActivity.data)

        if (serializable == null) {
            val listCategorie = Cache.getPlazaData()?.categorieResult
            // If the cache has no category data either, the activity finishes before any view is
            // wired, and nothing below runs.
            if (listCategorie?.data == null) {
                finish()
                return
            }
            val categorieEntityList: List<CategorieResult.CategorieEntity> = listCategorie.data
            data = categorieEntityList
        } else {
            data = serializable as List<CategorieResult.CategorieEntity>
        }

        val titles = arrayListOf<String>()
        val subTitles = arrayListOf<String>()
        // When the extra is missing the first page is shown; for example, index 2 opens the third
        // category.
        val position = intent.getIntExtra(HomeCategorActivity.index, 0)
        val mFragmentsList: MutableList<Fragment> = mutableListOf()
        for ((index, entity) in data.withIndex()) {
            titles.add(entity.name)
            // The subtitle is built from the entity id, so id 12 gives "A139n12".
            subTitles.add("A139n${entity.id}")
            val fragment = RoomListFragment.newInstance()
            fragment.setRoomType(RoomListType.HOME_CATEGORY)
            fragment.setLableId(entity.id)
            fragment.setLableName(entity.name)
            // Inserting at the loop index keeps fragment i paired with titles[i] and subTitles[i].
            mFragmentsList.add(index, fragment)
        }
        findViewById<ScrollableTabGroup>(R.id.tabNavigation)?.apply {
            setTabTextBg(R.drawable.bg_home_tab_no_select)
            setSelectedTabTextBg(R.drawable.bg_home_tab_selected)
            resetTitlesAndSubtitles(titles.toTypedArray(), subTitles.toTypedArray())
        }
        // The limit equals the page count, so every category fragment stays loaded while swiping
        // instead of being rebuilt.
        findViewById<NestedViewPager>(R.id.categorViewPager).setOffscreenPageLimit(mFragmentsList.size)
        findViewById<NestedViewPager>(R.id.categorViewPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, titles.toTypedArray(), mFragmentsList)
        // Swiping the pager moves the tab highlight; the tab listener below does the reverse,
        // giving a two-way link.
        findViewById<NestedViewPager>(R.id.categorViewPager).addOnPageChangeListener(object : BaseOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<ScrollableTabGroup>(R.id.tabNavigation)?.selectTab(position)
            }
        })
        findViewById<ScrollableTabGroup>(R.id.tabNavigation).setOnTabChangeListener { _, _, index -> findViewById<NestedViewPager>(R.id.categorViewPager)?.currentItem = index }
        findViewById<NestedViewPager>(R.id.categorViewPager).currentItem = position
        // Selects the starting tab again through the shared handler 50 ms later, after onCreate
        // has returned, so the tab group ends on the same position as the pager.
        Manager.getInstance().handler.postDelayed(Runnable { findViewById<ScrollableTabGroup>(R.id.tabNavigation)?.selectTab(position) }, 50)
    }
}
