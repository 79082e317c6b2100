/*
 * Shows a screen of interest tags in five categories and lets the user toggle them, then sends the
 * checked tags to the user-profile endpoint. Any incoming JSON selection marks tags as checked
 * first. Each category then gets a wrapping flexbox RecyclerView whose items flip on click. On
 * save, the checked items of every adapter are gathered into a map from category key to tag list.
 * That map is sent as the interest field of a PersonInfoData update, and the screen closes only
 * when the request succeeds.
 */
package com.elvedor.android.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.effective.android.panel.utils.DisplayUtil
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.reflect.TypeToken
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPSelectInterestAdapter
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.bean.PairInfo
import com.elvedor.android.widget.PPTagSelectItemDecoration
import com.zallevan.android.R

import java.lang.reflect.Type

class PPInterestActivity : LocalActivity() {
    /**
     * Previous selection passed in the intent under "data", expected as a JSON object mapping a
     * category key to a list of tag strings; read lazily on first access in onInitData.
     */
    val data: String? by lazy {
        intent?.getStringExtra("data")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_p_p_interest
    }

    /**
     * One adapter per category, each built with the same literal key that onInitData matches and
     * saveData writes under.
     */
    val mExerciseAdapter = PPSelectInterestAdapter("运动")
    val mFoodAdapter = PPSelectInterestAdapter("美食")
    val mMusicAdapter = PPSelectInterestAdapter("音乐")
    val mBookAdapter = PPSelectInterestAdapter("书籍")
    val mVideoAdapter = PPSelectInterestAdapter("影视")


    /**
     * PairInfo.first is the checked flag and PairInfo.second the tag text shown and sent; every
     * category list starts with all tags unchecked.
     */
    val mExerciseData = arrayListOf(
        PairInfo(false, "跑步"),
        PairInfo(false, "球类"),
        PairInfo(false, "游泳"),
        PairInfo(false, "武术"),
        PairInfo(false, "爬山"),
        PairInfo(false, "滑冰"),
        PairInfo(false, "钓鱼"),
        PairInfo(false, "麻将"),
        PairInfo(false, "王者"),
        PairInfo(false, "吃鸡"),
        PairInfo(false, "健美操"),
        PairInfo(false, "自行车")
    )

    val mFoodData = arrayListOf(
        PairInfo(false, "炒菜"),
        PairInfo(false, "凉菜"),
        PairInfo(false, "烧烤"),
        PairInfo(false, "炸串"),
        PairInfo(false, "卤味"),
        PairInfo(false, "火锅"),
        PairInfo(false, "快餐"),
        PairInfo(false, "西餐"),
        PairInfo(false, "甜点"),
        PairInfo(false, "烘焙"),
        PairInfo(false, "沙拉"),
        PairInfo(false, "面食")
    )

    val mMusicData = arrayListOf(
        PairInfo(false, "说唱"),
        PairInfo(false, "古风"),
        PairInfo(false, "民谣"),
        PairInfo(false, "喊麦"),
        PairInfo(false, "摇滚"),
        PairInfo(false, "日语歌"),
        PairInfo(false, "英文歌"),
        PairInfo(false, "流行歌曲"),
        PairInfo(false, "原创曲目"),
        PairInfo(false, "网络歌曲"),
        PairInfo(false, "经典曲目")
    )

    val mBookData = arrayListOf(
        PairInfo(false, "小说"),
        PairInfo(false, "文学"),
        PairInfo(false, "两性"),
        PairInfo(false, "军事"),
        PairInfo(false, "家居"),
        PairInfo(false, "时尚"),
        PairInfo(false, "传记"),
        PairInfo(false, "艺术"),
        PairInfo(false, "管理"),
        PairInfo(false, "经济"),
        PairInfo(false, "法律"),
        PairInfo(false, "哲学")
    )

    val mVideoData = arrayListOf(
        PairInfo(false, "爱情片"),
        PairInfo(false, "惊悚片"),
        PairInfo(false, "喜剧片"),
        PairInfo(false, "恐怖片"),
        PairInfo(false, "悬疑片"),
        PairInfo(false, "科幻片"),
        PairInfo(false, "纪录片"),
        PairInfo(false, "文艺片"),
        PairInfo(false, "动作片")
    )


    override fun initViews() {

        // Runs before any setData call, so the lists already carry the incoming checked flags when
        // each adapter receives them.
        onInitData()
        onInitRV(findViewById(R.id.mRVExercise), mExerciseAdapter)
        setData(mExerciseData, mExerciseAdapter)
        onInitClick(mExerciseAdapter)

        onInitRV(findViewById(R.id.mRVFood), mFoodAdapter)
        setData(mFoodData, mFoodAdapter)
        onInitClick(mFoodAdapter)

        onInitRV(findViewById(R.id.mRVMusic), mMusicAdapter)
        setData(mMusicData, mMusicAdapter)
        onInitClick(mMusicAdapter)

        onInitRV(findViewById(R.id.mRVBook), mBookAdapter)
        setData(mBookData, mBookAdapter)
        onInitClick(mBookAdapter)

        onInitRV(findViewById(R.id.mRVVideo), mVideoAdapter)
        setData(mVideoData, mVideoAdapter)
        onInitClick(mVideoAdapter)

        findViewById<TextView>(R.id.tev_save).setOnClickListener {
            saveData()
        }

        findViewById<ImageView>(R.id.img_back_other).setOnClickListener {
            finish()
        }

    }

    /**
     * Applies the incoming selection to the five tag lists; a null or empty extra, unparsable JSON
     * or an empty map leaves every tag unchecked.
     */
    private fun onInitData() {

        if (TextUtils.isEmpty(data)) {
            return
        }

        // The TypeToken keeps the generic map type at runtime so the parser can build a HashMap of
        // String to List<String>.
        val type: Type = object : TypeToken<HashMap<String, List<String>>>() {}.type

        val hashMap: HashMap<String, List<String>> = JSONUtils.fromJson(data, type) ?: return

        if (hashMap.isEmpty()) {
            return
        }

        val iterator = hashMap.entries.iterator()

        while (iterator.hasNext()) {
            val map = iterator.next()
            val msg = map.key
            val values = map.value

            // Keys matching none of the five categories are skipped, and a category missing from
            // the map keeps all its tags unchecked. Tag strings that are not among the fixed lists
            // are dropped, so they are not sent again on save.
            when (msg) {
                "运动" -> {
                    // Each tag is checked exactly when its text appears in the incoming list, e.g.
                    // a list holding only the second and third exercise tags checks those two and
                    // no others.
                    mExerciseData.forEach {
                        it.first = values.contains(it.second)
                    }
                }
                "美食" -> {
                    mFoodData.forEach {
                        it.first = values.contains(it.second)
                    }
                }
                "音乐" -> {
                    mMusicData.forEach {
                        it.first = values.contains(it.second)
                    }
                }
                "书籍" -> {
                    mBookData.forEach {
                        it.first = values.contains(it.second)
                    }
                }
                "影视" -> {
                    mVideoData.forEach {
                        it.first = values.contains(it.second)
                    }
                }

            }

        }

    }

    /**
     * Clicking an item flips its checked flag in the adapter's own list, which saveData reads
     * later. notifyItemChanged rebinds only that row so its look matches the new flag.
     */
    private fun onInitClick(mAdapter: BaseQuickAdapter<PairInfo, BaseViewHolder>) {
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = (adapter.data as ArrayList<PairInfo>)[position]
            item.first = !item.first
            adapter.notifyItemChanged(position)
        }
    }

    private fun onInitRV(
        mRVTag: RecyclerView,
        mAdapter: BaseQuickAdapter<PairInfo, BaseViewHolder>
    ) {
        // Row direction with wrapping lets tags of different widths flow onto new lines, starting
        // from the left edge.
        val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        layoutManager.alignItems = AlignItems.STRETCH
        layoutManager.justifyContent = JustifyContent.FLEX_START
        mRVTag.layoutManager = layoutManager
        // Spacing between tags is given in dp (6 and 12) and converted to pixels for the current
        // screen density.
        val decoration = PPTagSelectItemDecoration(
            DisplayUtil.dip2px(this, 6f),
            DisplayUtil.dip2px(this, 12f)
        )
        mRVTag.addItemDecoration(decoration)
        mRVTag.adapter = mAdapter
    }

    private fun setData(
        list: ArrayList<PairInfo>,
        mAdapter: BaseQuickAdapter<PairInfo, BaseViewHolder>
    ) {
        mAdapter.setList(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        needFixStatueBar = true
        orientation()
        super.onCreate(savedInstanceState)
    }

    /**
     * Orientation requests are dropped while isRequestedOrientation() returns true; otherwise they
     * pass through to the platform.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (isRequestedOrientation()) return
        super.setRequestedOrientation(requestedOrientation)
    }

    private fun saveData() {

        // Categories with no checked tags get no entry at all, so this map can be empty when
        // nothing is checked, and the update is still sent.
        val params = HashMap<String, ArrayList<String>>()
        saveData("运动", params, mExerciseAdapter)
        saveData("美食", params, mFoodAdapter)
        saveData("音乐", params, mMusicAdapter)
        saveData("书籍", params, mBookAdapter)
        saveData("影视", params, mVideoAdapter)

        val personInfoData = PersonInfoData().apply {
            interest = params
        }
        // Success closes the screen; failure keeps it open with the selections intact so the user
        // can retry.
        updatePPUserInfo(personInfoData, "兴趣爱好", object : RequestCallback<BaseResult?> {
            override fun onRequestSuccess(result: BaseResult?) {
                finish()
            }

            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.showToast("修改兴趣标签失败")
            }

        })
    }

    /**
     * 提交用户资料，并按操作名提示修改结果
     */
    private fun updatePPUserInfo(
        ppUserRequest: PersonInfoData,
        action: String,
        callback: RequestCallback<BaseResult?>?
    ) {
        // Sends the profile update to the configured API base URL and parses the reply as
        // BaseResult.
        RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(), PPAPIService::class.java
        ).updateUser(ppUserRequest)
            .setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult) {
                    // The caller's callback runs before this method's own toast. On failure the
                    // caller's toast is followed by a second one here.
                    callback?.onRequestSuccess(result)
                    PromptUtils.showToast(action + "修改成功")
                }

                override fun onRequestFailure(result: BaseResult) {
                    callback?.onRequestFailure(result)
                    // Prefers the server's message and falls back to the action name plus a fixed
                    // failure suffix when the server sends none.
                    PromptUtils.showToast(if (result.getServerMsg() == null) action + "修改失败" else result.getServerMsg())
                }
            })
    }

    /**
     * Collects the texts of checked tags from the adapter's current data, which reflects both the
     * preset flags and later clicks. Example: if only the first and third items are checked,
     * allData gets key mapped to those two texts in list order.
     */
    private fun saveData(
        key: String,
        allData: HashMap<String, ArrayList<String>>,
        mAdapter: BaseQuickAdapter<PairInfo, BaseViewHolder>
    ) {

        val list = arrayListOf<String>()

        mAdapter.data.forEach {
            if (it.first) {
                list.add(it.second)
            }
        }
        // An empty category is left out instead of being stored as an empty list.
        if (list.isEmpty()) {
            return
        }
        allData.put(key, list)
    }
}
