/*
 * A one- or two-line hint dialog that cannot be closed by touching outside it; the constructors
 * fill in the title lines, and callers wire up the positive button and an optional cancel button.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.R;

public class CommHintDialog extends BaseDialog{

	public CommHintDialog(Context context) {
		super(context, R.layout.layout_comm_hint);
		// Overrides the base default of true, so only a button can close this dialog.
		this.setCanceledOnTouchOutside(false);
	}

	public void showCancelButton(View.OnClickListener l){
		findViewById(R.id.id_cancel_button).setOnClickListener(l);
		findViewById(R.id.id_cancel_button).setVisibility(View.VISIBLE);
	}
	
	public void setPositiveButtonClickListener(View.OnClickListener l){
		findViewById(R.id.id_positive_button).setOnClickListener(l);
	}
	
	public void setPositiveButtonText(String positiveButtonText){
		((TextView)findViewById(R.id.id_positive_button)).setText(positiveButtonText);
	}
	
	public CommHintDialog(Context context, String title, String userId) {
		this(context);
		((TextView)findViewById(R.id.id_title1)).setText(title);
		((TextView)findViewById(R.id.id_title2)).setText("您的西瓜ID：" + userId);
	}
	
	public CommHintDialog(Context context, String title) {
		this (context);
		((TextView)findViewById(R.id.id_title1)).setText(title);
		// With only a title, the second line is removed from layout.
		findViewById(R.id.id_title2).setVisibility(View.GONE);
	}

}
