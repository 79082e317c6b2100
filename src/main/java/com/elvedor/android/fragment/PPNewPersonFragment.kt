/*
 * Shows another user's profile: onInitFastData first wires the lists and tag layouts to their
 * adapters, then observes the activity-scoped PPPersonalModel. Each non-null PersonInfoData from
 * personInfoLiveData is stored in data and spread over the sign text, a three-column base-data
 * grid, the interest and tag layouts, and up to three photos. A null value, or any eventLiveData
 * emission, shows the error panel instead. Because the model comes from requireActivity(), other
 * fragments of the same activity share its LiveData. The stored data is read again later by the
 * contact-copy click handler.
 */
package com.elvedor.android.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.elvedor.android.activity.PhotoActivity
import com.elvedor.android.activity.getConstellationMap
import com.elvedor.android.adapter.PPInterestAdapter
import com.elvedor.android.adapter.PPPersonBaseDataAdapter
import com.elvedor.android.adapter.PPPhotoAdapter
import com.elvedor.android.adapter.PPTagsAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.manager.PPPersonalModel
import com.elvedor.android.widget.InterceptLinearLayout
import com.elvedor.android.widget.PPBaseDataItemDecoration
import com.elvedor.android.widget.TagsLayout
import com.zallevan.android.R

/**
 * 个人资料fragment
 */
class PPNewPersonFragment : LocalFragment() {

    companion object {
        /**
         * Sets pickUserId on a fresh instance; within this class it is used only for tracking
         * events and as the photo screen extra, not for loading the profile.
         */
        fun newInstance(pickUserId: Long): PPNewPersonFragment {
            return PPNewPersonFragment().apply {
                this.pickUserId = pickUserId
            }
        }
    }

    /**
     * Lazy and scoped to the host activity, so it must first be read after the fragment is
     * attached; onInitViewModel is its first reader.
     */
    val model: PPPersonalModel by lazy {
        ViewModelProvider(requireActivity())[PPPersonalModel::class.java]
    }

    /**
     * 查看的用户id
     */
    var pickUserId: Long = -1L

    /**
     * 兴趣adapter
     */
    val mInterestAdapter: PPInterestAdapter by lazy {
        PPInterestAdapter(requireContext())
    }

    /**
     * 个人标签adapter
     */
    val mTagsAdapter: PPTagsAdapter by lazy {
        PPTagsAdapter(requireContext())
    }

    /**
     * 相册adapter
     */
    val mPicAdapter: PPPhotoAdapter = PPPhotoAdapter()

    /**
     * 基本资料adapter
     */
    val mBaseDataAdapter: PPPersonBaseDataAdapter = PPPersonBaseDataAdapter()

    /**
     * The last non-null profile received; it stays null until the first emission, which lets the
     * contact click tell loading apart from loaded.
     */
    private var data: PersonInfoData? = null

    /**
     * Builds (key, label, value) rows in a fixed order and replaces the adapter's whole list; each
     * optional field is skipped when null, but the constellation row is always added.
     */
    private fun addBaseData(personInfo: PersonInfoData) {
        val list = ArrayList<Triple<String, String, String>>()

        personInfo.mm_no?.let {
            list.add(Triple("meme_id", "西瓜号", it.toString()))
        }
        // A null constellation is looked up as code 0, and a code missing from the map falls back
        // to the default text, so this row never drops out.
        val constellationStr = getConstellationMap()[personInfo.constellation ?: 0] ?: "保密"
        list.add(Triple("constellation", "星座", constellationStr))
        personInfo.location?.let {
            list.add(Triple("vocation", "城市", it))
        }
        personInfo.vocation?.let {
            list.add(Triple("vocation", "职业", it))
        }
        personInfo.education?.let {
            list.add(Triple("education", "学历", it))
        }
        personInfo.salary?.let {
            list.add(Triple("salary", "年薪", it))
        }
        personInfo.character?.let {
            list.add(Triple("character", "性格", it))
        }
        personInfo.figure?.let {
            list.add(Triple("figure", "身材", it))
        }
        personInfo.weight?.let {
            list.add(Triple("weight", "体重", it))
        }
        personInfo.height?.let {
            list.add(Triple("height", "身高", it))
        }
        personInfo.emotion_status?.let {
            list.add(Triple("emotion_status", "情感状态", it))
        }
        personInfo.accept_dates?.let {
            list.add(Triple("accept_dates", "是否接受约会", it))
        }

        mBaseDataAdapter.setList(list)
    }

    /**
     * Appends every value under type as a (type, value) pair; a missing or empty entry adds
     * nothing, so categories keep the order in which setTagData calls this.
     */
    private fun addInterest(
        type: String,
        map: HashMap<String, ArrayList<String>>,
        interestList: ArrayList<Pair<String, String>>,
    ) {
        val list = map[type]
        if (list.isNullOrEmpty()) {
            return
        }
        for (item in list) {
            interestList.add(Pair(type, item))
        }
    }

    /**
     * Must run while the view exists, since every lookup goes through requireView().
     */
    private fun onInitData(personInfo: PersonInfoData) {

        //个人资料
        requireView().findViewById<TextView>(R.id.mTVSign).text =
            personInfo.autograph ?: "我很神秘，但我还是想和你交个朋友~"
        this.addBaseData(personInfo)

        //兴趣与标签
        val interest: HashMap<String, ArrayList<String>>? = personInfo.interest
        val tags: ArrayList<String>? = personInfo.label
        // The whole tag section is hidden only when both interests and labels are empty; otherwise
        // each half is shown or hidden on its own, and visibility is set both ways because a later
        // emission may differ from the previous one.
        if ((interest.isNullOrEmpty()) && (tags.isNullOrEmpty())) {
            requireView().findViewById<LinearLayout>(R.id.mLLTagContent).visibility = View.GONE
        } else {
            if (interest.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.mTVInterest).visibility = View.GONE
                requireView().findViewById<TagsLayout>(R.id.mInterest).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.mTVInterest).visibility = View.VISIBLE
                requireView().findViewById<TagsLayout>(R.id.mInterest).visibility = View.VISIBLE
                setTagData(interest)
            }
            if (tags.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.mTVTags).visibility = View.GONE
                requireView().findViewById<TagsLayout>(R.id.mTags).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.mTVTags).visibility = View.VISIBLE
                requireView().findViewById<TagsLayout>(R.id.mTags).visibility = View.VISIBLE
                mTagsAdapter.setDataAndNotify(tags)
            }
        }

        //相册
        val list: ArrayList<Photo> = arrayListOf()
        // Uses let rather than ?.let, so a null photo or a null item list still reaches the block
        // and is hidden by isNullOrEmpty, which also smart-casts items to non-null below.
        personInfo.photo?.items.let { items ->
            if (items.isNullOrEmpty()) {
                requireView().findViewById<InterceptLinearLayout>(R.id.mLLPhoto).visibility =
                    View.GONE
            } else {
                requireView().findViewById<InterceptLinearLayout>(R.id.mLLPhoto).visibility =
                    View.VISIBLE
                val size = items.size
                // Only the first three photos are shown, one row of the three-column grid; for
                // example 5 items give subList(0, 3), items 0, 1 and 2.
                if (size > 3) {
                    list.addAll(items.subList(0, 3))
                } else {
                    list.addAll(items)
                }
                mPicAdapter.setList(list)
            }
        }
        // The title count comes from album_num, not from the list size, so it can be larger than
        // three; a null count shows 0.
        requireView().findViewById<TextView>(R.id.mTVPhoto).text =
            "个人相册(${personInfo.album_num ?: 0})"
    }

    /**
     * Both observers use this fragment as lifecycle owner, so they only receive values while the
     * fragment is at least started.
     */
    private fun onInitViewModel() {
        model.personInfoLiveData.observe(this, object : Observer<PersonInfoData> {
            override fun onChanged(personInfo: PersonInfoData?) {
                if (personInfo == null) {
                    onShowEmpty()
                } else {
                    data = personInfo
                    onInitData(personInfo)
                }
            }
        })
        // Every event, whatever its value, switches to the error view; data is left as it was.
        model.eventLiveData.observe(this, object : Observer<Void?> {
            override fun onChanged(t: Void?) {
                onShowEmpty()
            }
        })
    }

    private fun onInitViews() {
        requireView().findViewById<RecyclerView>(R.id.mRVData).run {
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(PPBaseDataItemDecoration(DisplayUtils.dpToPx(16), 3))
            // Registers mTVContact as a clickable child so the listener below receives taps on it.
            mBaseDataAdapter.addChildClickViewIds(R.id.mTVContact)
            adapter = mBaseDataAdapter
        }
        requireView().findViewById<TagsLayout>(R.id.mInterest).run {
            setSpacingOrientationV(
                DisplayUtil.dip2px(
                    requireContext(), 8f
                )
            )
            setSpacingOrientationH(
                DisplayUtil.dip2px(
                    requireContext(), 6f
                )
            )
            adapter = mInterestAdapter
        }
        requireView().findViewById<TagsLayout>(R.id.mTags).run {
            setSpacingOrientationH(
                DisplayUtil.dip2px(
                    requireContext(), 8f
                )
            )
            adapter = mTagsAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.mRVPhoto).run {
            layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
            adapter = mPicAdapter
        }

        //监听
        mBaseDataAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
            ) {
                // Copies the number only after a profile has arrived; before that a toast reports
                // that it is still loading.
                if (view.id == R.id.mTVContact) {
                    if (data == null) {
                        PromptUtils.showToast("正在加载信息")
                        return
                    }
                    //复制号码
                    SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b003", pickUserId)
                    val cm =
                        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // mm_no is read from the stored profile; when it is null, the clip gets null
                    // text.
                    val mClipData = ClipData.newPlainText("Label", data?.mm_no?.toString())
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData)
                    PromptUtils.showToast("复制成功")
                }
            }
        })
        requireView().findViewById<InterceptLinearLayout>(R.id.mLLPhoto)
            .interceptTouchEvent = true
        // A tap on the photo container logs an event and opens PhotoActivity for pickUserId.
        requireView().findViewById<InterceptLinearLayout>(R.id.mLLPhoto)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    toPhotoActivity()
                }
            })
    }

    /**
     * Shows the error include with a fixed image and message, and hides mLLControl.
     */
    private fun onShowEmpty() {
        requireView().findViewById<View>(R.id.mIncludeError).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.mIVCover)
            .setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_friends_no_network)
        requireView().findViewById<TextView>(R.id.mTVHint).text = "网络开小差啦"
        requireView().findViewById<LinearLayout>(R.id.mLLControl).visibility = View.GONE
    }

    /**
     * Views first, then observers, so adapters and decorations are attached before LiveData
     * delivers its current value.
     */
    override fun onInitFastData() {
        onInitViews()
        onInitViewModel()
    }

    /**
     * Nothing is deferred; all loading is driven by the model's LiveData.
     */
    override fun onInitLazyData() {
    }

    /**
     * Flattens interests in a fixed category order; categories under any key other than these five
     * are never shown.
     */
    private fun setTagData(datas: HashMap<String, ArrayList<String>>) {
        val list = arrayListOf<Pair<String, String>>()
        addInterest("运动", datas, list)
        addInterest("美食", datas, list)
        addInterest("音乐", datas, list)
        addInterest("书籍", datas, list)
        addInterest("影视", datas, list)
        mInterestAdapter.updateTags(list)
    }

    /**
     * Logs a tracking event, then opens PhotoActivity with pickUserId under "EXTRA_USER_ID".
     */
    private fun toPhotoActivity() {
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b004", pickUserId)
        val intent = Intent(requireContext(), PhotoActivity::class.java)
        intent.putExtra("EXTRA_USER_ID", pickUserId)
        startActivity(intent)
    }

    /**
     * The returned layout must contain every view id this class looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_new_personal
    }

}
