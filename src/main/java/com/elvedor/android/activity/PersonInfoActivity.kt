/*
 * Shows a personal-info page for one user id from a list passed in the intent and lets the user
 * step to the next or previous id. initViews reads the start index, styles the system bars, hosts
 * the info fragment for the id at that index, then wires the arrow buttons. Each arrow moves the
 * shared position counter, undoes the move with a toast at the list ends, and otherwise shows a
 * progress dialog, tracks an event and posts the new id to the ViewModel's countLiveData.
 */
package com.elvedor.android.activity

import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.fragment.PPPersonalInfoFragment
import com.elvedor.android.manager.PPPersonalModel
import com.zallevan.android.R
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.pp_activity_person_info1.*

/**
 * 个人信息页
 */
class PersonInfoActivity : LocalActivity() {

    // Scoped to this activity, so anything that obtains it with this activity as owner shares the
    // same countLiveData.
    val model by lazy { ViewModelProvider(this)[PPPersonalModel::class.java] }

    // Index into pickUserIdList of the user being shown; toNext and toLast change it before any
    // bounds check, so the click handlers must restore it when it leaves range.
    var position = 0
    val pickUserIdList by lazy {
        intent.getStringArrayListExtra("EXTRA_USER_ID")
    }

    val dataSize by lazy {
        pickUserIdList.size
    }

    //是否有顶部广告
    val topIsAD by lazy {
        intent?.getBooleanExtra("LIST_TOP_IS_AD", false) ?: false
    }

    /**
     * 请求类型
     */
    val from by lazy { intent?.getIntExtra("EXTRA_USER_FROM", 0) ?: 0 }

    override fun getLayoutId(): Int {
        return R.layout.pp_activity_person_info1
    }

    override fun initViews() {
        // Must be set before onInitTab, which reads the id at this index.
        position = intent.getIntExtra("POSITION", 0)
        // 显示
        ImmersionBar.with(this)
            .navigationBarColor(R.color.black)
            .statusBarColor(R.color.transparent).statusBarDarkFont(true, 0.2f)
            .navigationBarDarkIcon(true, 0.2f)
            .init()
        onInitTab()
        onInitClick()
    }

    private fun onInitClick() {
        // A single id leaves nothing to step to, so both arrows are hidden.
        if (dataSize == 1) {
            mIVNext.visibility = View.GONE
            mIVLast.visibility = View.GONE
        } else {
            mIVNext.visibility = View.VISIBLE
            mIVLast.visibility = View.VISIBLE
        }
        mIVNext.setOnClickListener {
            val toNext = toNext()
            // Example: size 3, position 2; toNext makes it 3, which is clamped back to 2 with a
            // toast and no request.
            if (position>=dataSize){
                position = dataSize -1
                PromptUtils.showToast("已经到底了")
                return@setOnClickListener
            }
            PromptUtils.showProgressDialog(this, "正在加载下一个")
            val pickUserId = pickUserIdList[toNext].toLong()
            SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af004b026", pickUserId)
            model.countLiveData.value = pickUserId
        }

        mIVLast.setOnClickListener {
            val toLast = toLast()
            //第一条
            if (position < 0 || toLast == 0 && topIsAD) {
                position = toLast + 1
                PromptUtils.showToast("已经是第一条了")
                return@setOnClickListener
            }
            PromptUtils.showProgressDialog(this, "正在加载上一个")
            val pickUserId = pickUserIdList[toLast].toLong()
            SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af004b025", pickUserId)
            model.countLiveData.value = pickUserId

        }
    }

    private fun toNext(): Int {
        return ++position
    }

    private fun toLast(): Int {
        return --position
    }

    private fun onInitTab() {
        // 增加Fragment
        val beginTransaction = supportFragmentManager.beginTransaction()
        val pickUserId = pickUserIdList[position].toLong()
        beginTransaction.replace(
            R.id.mFMControl,
            PPPersonalInfoFragment.newInstance(pickUserId, from),
        )
        beginTransaction.commit()
    }

}
