/*
 * Shows three wallet balances through MyRecoderHelper and routes six clickable views to its
 * navigation methods. onViewCreated creates the handler and the helper, draws the balances and
 * registers this fragment as the click listener for each clickable view. Later redraws come from
 * command-map callbacks for user info and user profile results. Each resume posts a user info
 * request through the helper after two seconds, and onDestroyView cancels the request if it is
 * still pending.
 */
package com.welnotix.android.activity.user.my.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.helper.MyRecoderHelper
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import java.lang.reflect.Method

@Deprecated("不区分主播和用户")
class StarPacketFragment : BaseFragment(), View.OnClickListener {

    lateinit var mMyRecoderHelper: MyRecoderHelper
    lateinit var mHandler: Handler

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_star_packet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both fields are set here, before onResume and the command callbacks use them.
        mHandler = Handler()
        mMyRecoderHelper = MyRecoderHelper()
        mMyRecoderHelper.showWalletBalances(
            view.findViewById<DinNumTextView>(R.id.tvVcNum),
            view.findViewById<DinNumTextView>(R.id.tvlemonNum),
            view.findViewById<DinNumTextView>(R.id.tvEquipNum)
        )
        bindClickListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        super.onLoadCommandMap(commandMap)
        // The success and failure of each request map to the same redraw method, named by string,
        // so a renamed callback must be renamed here too.
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.REQUEST_USER_PROFILE_SUCCESS, "getUserProfileSuccess")
            .add(CommandID.REQUEST_USER_PROFILE_FAIL, "getUserProfileFailed")
            .add(CommandID.REQUEST_USER_INFO_SUCCESS, "getUserInfo")
            .add(CommandID.REQUEST_USER_INFO_FAIL, "getUserInfo")
    }

    override fun onResume() {
        super.onResume()

        mMyRecoderHelper.doNothing()
        // Clearing first leaves at most one pending request when the fragment resumes again within
        // two seconds.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                mMyRecoderHelper.requestUserInfo()
            }
        }, 2000)
    }

    private fun bindClickListener() {
        // Each balance has a button and a separate click area, both using this fragment as
        // listener; onClick tells them apart.
        view!!.findViewById<RoundTextView>(R.id.tvVcBut).setOnClickListener(this)
        view!!.findViewById<View>(R.id.vcClickView).setOnClickListener(this)

        view!!.findViewById<RoundTextView>(R.id.tvEquipBut).setOnClickListener(this)
        view!!.findViewById<View>(R.id.equipClickView).setOnClickListener(this)

        view!!.findViewById<RoundTextView>(R.id.tvLemonBut).setOnClickListener(this)
        view!!.findViewById<View>(R.id.lemonClickView).setOnClickListener(this)
    }


    /**
     * Called for both user info success and failure, so all three balances are redrawn from
     * whatever the helper reads, whatever the outcome.
     */
    fun getUserInfo() {
        mMyRecoderHelper.showWalletBalances(
            view!!.findViewById<DinNumTextView>(R.id.tvVcNum),
            view!!.findViewById<DinNumTextView>(R.id.tvlemonNum),
            view!!.findViewById<DinNumTextView>(R.id.tvEquipNum)
        )
    }


    /**
     * Profile failure and success both redraw only the equip count through showFragmentCount.
     */
    fun getUserProfileFailed() {
        mMyRecoderHelper.showFragmentCount(view!!.findViewById<DinNumTextView>(R.id.tvEquipNum))
    }


    fun getUserProfileSuccess() {
        mMyRecoderHelper.showFragmentCount(view!!.findViewById<DinNumTextView>(R.id.tvEquipNum))
    }

    /**
     * Matches the clicked view against views looked up again by id; a button and its click area
     * open different things (tvLemonBut opens personal recharge, lemonClickView opens pay
     * details), and unmatched views do nothing.
     */
    override fun onClick(v: View?) {
        if (v == view!!.findViewById<RoundTextView>(R.id.tvVcBut)) {
            mMyRecoderHelper.openStarApplication(activity)
        } else if (v == view!!.findViewById<View>(R.id.vcClickView)) {
            mMyRecoderHelper.openExchangeDataDetail(activity)
        } else if (v == view!!.findViewById<RoundTextView>(R.id.tvEquipBut)) {
            mMyRecoderHelper.doNothingWithContext(activity)
        } else if (v == view!!.findViewById<View>(R.id.equipClickView)) {
            mMyRecoderHelper.openFragmentDetail(activity)
        } else if (v == view!!.findViewById<RoundTextView>(R.id.tvLemonBut)) {
            mMyRecoderHelper.openPersonalRecharge(activity)
        } else if (v == view!!.findViewById<View>(R.id.lemonClickView)) {
            mMyRecoderHelper.openPayDetail(activity)
        }
    }

}
