/*
 * Hosts one of two exchange fragments in the layoutWithdraw container, chosen by whether
 * UserUtils.isStar() reports the current user as a star. Star users need a
 * BankCardResult.ItemsBean passed as a serializable extra under DATA_ID. Without that extra a
 * toast is shown and the activity finishes. Tapping the root layout and destroying the activity
 * both hide the soft keyboard.
 */
package com.welnotix.android.activity.user.wealth

import android.os.Bundle
import android.widget.RelativeLayout
import com.welnotix.android.activity.user.my.fragment.StarExchangeFragment
import com.welnotix.android.activity.user.my.fragment.UserExchangeFragment
import com.welnotix.android.cloudapi.result.BankCardResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class ExchangeActivity : BaseActivity() {

    private var starExchangeFragment: StarExchangeFragment? = null
    private var userExchangeFragment: UserExchangeFragment? = null
    /**
     * Set only when the star branch receives a valid card extra; for every other user it stays
     * null.
     */
    private var mBankCardInfo: BankCardResult.ItemsBean?=null

    companion object {
        const val DATA_ID: String = "data_id"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the flag is already in place while the base class
        // runs its own onCreate.
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_exchange_coin)
        val data = intent.getSerializableExtra(DATA_ID)
        if (UserUtils.isStar()) {
            // The is check also rejects null, so an absent or wrongly typed extra falls through to
            // the toast-and-finish branch.
            if (null != data&&data is BankCardResult.ItemsBean) {
                mBankCardInfo= data
                starExchangeFragment = StarExchangeFragment.newInstance(data)
                supportFragmentManager.beginTransaction().replace(R.id.layoutWithdraw, starExchangeFragment!!).commit()
            }else{
                PromptUtils.showToast("无效信息")
                finish()
            }
        } else {
            userExchangeFragment = UserExchangeFragment()
            supportFragmentManager.beginTransaction().replace(R.id.layoutWithdraw, userExchangeFragment!!).commit()
        }
        // Clicking the root layout outside its child views dismisses the soft keyboard.
        findViewById<RelativeLayout>(R.id.rootLayout).setOnClickListener {
            InputMethodUtils.hideSoftInputForActivity(this)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        InputMethodUtils.hideSoftInputForActivity(this)
    }


}
