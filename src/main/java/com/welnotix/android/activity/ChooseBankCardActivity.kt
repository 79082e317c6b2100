/*
 * Shows the user's bank cards, fetched from the server, and lets them pick one to go on to
 * ExchangeActivity, add a card, or delete one. onCreate builds the list, the action-bar add
 * button, the verification dialog and a refresh observer. Both onResume and ISSUE_INFO_REFRESH
 * notifications call requestBankCard, which keeps each request so onDestroy can cancel it. A
 * successful load stores the result, and its isSame_person flag decides whether the add button
 * shows, how the adapter renders, and whether tapping a card needs verification first.
 */
package com.welnotix.android.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.user.wealth.ExchangeActivity
import com.welnotix.android.adapter.ChooseBankCardAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BankCardResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.dialog.BankVerifyDialog
import com.welnotix.android.widget.dialog.DelBankCardDialog
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import kotlinx.android.synthetic.main.activity_choose_bank_card.*

@EnableDragToClose()
class ChooseBankCardActivity : ActionBarActivity(),OnDataChangeObserver {
    // Set in onCardClick and read again by the verify dialog's finish listener, so the card sent
    // on after verification is the last one tapped.
    var mSelectItem:BankCardResult.ItemsBean?=null
    lateinit var mAdapter: ChooseBankCardAdapter
    // Assigned only when a request succeeds with a non-null result; the card click and delete
    // handlers index into it, so they rely on a load having succeeded first.
    lateinit var mBankCardResult:BankCardResult
    // Every enqueued card request is added here so onDestroy can cancel any still pending; entries
    // are removed only by cancelRequest.
    lateinit var requestList:ArrayList<RetrofitRequest<out BaseResult>>
    lateinit var mBankVerifyDialog:BankVerifyDialog
    lateinit var mData:ArrayList<BankCardResult>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_bank_card)
        requestList = ArrayList<RetrofitRequest<out BaseResult>>()
        setTitle("\u9009\u62e9\u94f6\u884c\u5361")
        if(mActionBarController!=null){
            mActionBarController!!.rightText="\u6dfb\u52a0"
        }
        // The click listener is attached once here; requestBankCard later toggles this view's
        // visibility after each response.
        if(mActionBarController!=null && mActionBarController!!.rightTextView!=null){
            mActionBarController!!.rightTextView.setOnClickListener {
                toAddBankCardActivity()
            }
        }
        mAdapter = ChooseBankCardAdapter(this)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        bankCard_RecyclerView.layoutManager = mLayoutManager
        bankCard_RecyclerView.adapter = mAdapter
        mAdapter.onCardItemClickListener = object :ChooseBankCardAdapter.OnCardItemClickListener{
            override fun onAddCardClick() {
                toAddBankCardActivity()
            }
            override fun onCardClick(position: Int) {
                mSelectItem = mBankCardResult.items[position]
                // When isSame_person is true the card goes straight to ExchangeActivity; otherwise
                // the dialog is shown first and its onFinish listener continues with mSelectItem.
                if(mBankCardResult.isSame_person){
                    toCashOutActivity(mSelectItem)
                }else{
                    mBankVerifyDialog.showVerify(mBankCardResult.items[position])
                }
            }

            override fun onCardDelete(position: Int) {
                val item = mBankCardResult.items[position]
                if(item!=null){
                    DelBankCardDialog(this@ChooseBankCardActivity).show(item)
                }
            }
        }
        // Created after the adapter listener that refers to it, which works because that listener
        // only runs on a later click.
        mBankVerifyDialog= BankVerifyDialog(this)
        mBankVerifyDialog.onFinishListener = object:BankVerifyDialog.OnFinishListener{
            override fun onFinish() {
                toCashOutActivity(mSelectItem)
            }
        }
        bankCard_RecyclerView.recyclerView.setBackgroundColor(Color.parseColor("#FFFAFAFA"))
        // Paired with removeObserver in onDestroy; each refresh notification reloads the card
        // list.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_INFO_REFRESH,this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (IssueKey.ISSUE_INFO_REFRESH == issue) {
            requestBankCard()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
        cancelRequest()
    }
    // Reloading on every resume means returning from AddBankCardActivity shows the new card.
    override fun onResume() {
        super.onResume()
        requestBankCard()
    }

    // Cancels every tracked request and then empties the list, so no request is cancelled twice.
    fun cancelRequest()
    {
        for (req in requestList) {
            req.cancelAction()
        }
        requestList.clear()
    }

    // Each call adds a new request without cancelling earlier ones, so several may be pending at
    // once.
    fun requestBankCard(){
        val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).requestStarBankCard()
        requestList.add(request)
        request.enqueue(object :RequestCallback<BankCardResult>{
            override fun onRequestSuccess(result: BankCardResult?) {
                if (result != null) {
                    mBankCardResult = result
                }
                // The flag drives both branches: true shows the add button and calls
                // updateCards(items, true), false hides it and passes false.
                if (result!!.isSame_person) {
                    if(mActionBarController!=null && mActionBarController!!.rightTextView!=null){
                        mActionBarController!!.rightTextView.visibility=View.VISIBLE
                    }
                    mAdapter.updateCards(result.items, true)
                } else {
                    if(mActionBarController!=null && mActionBarController!!.rightTextView!=null){
                        mActionBarController!!.rightTextView.visibility=View.GONE
                    }
                    mAdapter.updateCards(result.items, false)
                }
            }

            // On failure the add option is hidden and the adapter receives null instead of a card
            // list.
            override fun onRequestFailure(result: BankCardResult?) {
                if(mActionBarController!=null && mActionBarController!!.rightTextView!=null){
                    mActionBarController!!.rightTextView.visibility=View.GONE
                }
                mAdapter.updateCards(null,false)
            }
        })
    }

    // Starts the exchange screen only when a card has been selected, passing the given item under
    // the key "data_id".
    fun toCashOutActivity(item: BankCardResult.ItemsBean?) {
        if(null!= mSelectItem){
            val intent = Intent(this, ExchangeActivity::class.java)
            intent.putExtra("data_id",item)
            startActivity(intent)
        }
    }

    fun toAddBankCardActivity(){
        val intent = Intent(this, AddBankCardActivity::class.java)
        startActivity(intent)
    }
}
