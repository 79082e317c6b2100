/*
 * Shows the outcome of a recharge. It reads the pay status and coin count from the intent extras,
 * defaulting to false and 0. A success puts PaySuccessFragment with the coin count into
 * container_layout; anything else puts PayFailFragment there. Only the lateinit field for the
 * chosen fragment is ever set.
 */
package com.welnotix.android.pay_platform

import android.content.Intent
import android.os.Bundle
import com.welnotix.android.activity.user.my.fragment.PayFailFragment
import com.welnotix.android.activity.user.my.fragment.PaySuccessFragment
import com.welnotix.android.framework.base.BaseActivity
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class PayResultActivity : BaseActivity() {
    private var payStatus = false
    private var mRechargeCoinNum: Long = 0
    private lateinit var paySuccessFragment: PaySuccessFragment
    private lateinit var payFailFragment: PayFailFragment
    companion object{
        /**
         * Callers must use these keys; a missing status extra shows the failure page.
         */
        const val PAY_STATUS_KEY = "pay_status"
        const val RECHARGE_COIN_NUM_KEY = "recharge_coin_num"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent=getIntent()
        if(intent!=null){
            payStatus = intent.getBooleanExtra(PAY_STATUS_KEY,false)
            mRechargeCoinNum = intent.getLongExtra(RECHARGE_COIN_NUM_KEY,0)
        }
        setContentView(R.layout.activity_pay_result_layout)
        if(payStatus)
        {
            // The coin count given to the fragment is the recharge_coin_num extra, or 0 when it is
            // absent.
            paySuccessFragment=PaySuccessFragment.newInstance(mRechargeCoinNum)
            var transaction=supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container_layout,paySuccessFragment).commit()
        }
        else
        {
            payFailFragment=PayFailFragment()
            var transaction=supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container_layout,payFailFragment).commit()
        }
    }
}
