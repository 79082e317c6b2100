/*
 * Shows the payment failure layout; its close button starts PayActivity and then finishes the
 * hosting activity, so the user gets a new payment screen in place of this one.
 */
package com.welnotix.android.activity.user.my.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnotix.android.pay_platform.PayActivity
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class PayFailFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pay_fail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RoundTextView>(R.id.tvCloseBut).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    PayActivity::class.java
                )
            )

            // Runs after startActivity so the failure screen leaves the back stack; the ?. call
            // skips finishing when there is no host activity.
            activity?.finish()
        }
    }
}
