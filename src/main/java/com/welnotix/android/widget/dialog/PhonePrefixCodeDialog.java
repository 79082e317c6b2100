/*
 * Shows a bottom-anchored, full-width list dialog of country telephone prefixes and reports which
 * one the user picks. The constructor lays out the window, wires both close buttons and the list,
 * then fills the adapter once. It first tries a JSON list cached under the property
 * telephone_prefix_code; otherwise it parses a bundled string array into the same map shape
 * (country, prefixcode, length). Picking a row hands its map to CallBack.onSelectCode and
 * dismisses the dialog. Every dismissal, whether by a row or by a button, ends in
 * CallBack.onDismiss through the dismiss listener.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.adapter.TelephonePrefixCodeListAdapter;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhonePrefixCodeDialog extends BaseDialog implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context mContext;
	private ListView listView;
	private TelephonePrefixCodeListAdapter adapter;
	private CallBack mCallBack;
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_CODE = "prefixcode";
	public static final String KEY_LENGHT = "length";
	public PhonePrefixCodeDialog(Context context,CallBack callBack) {
		super(context, R.layout.phone_prefix_code_dialog,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		//改变默认蒙版
		Window window = this.getWindow();    
		WindowManager.LayoutParams lp=window.getAttributes();    
		// Dims the content behind the dialog to half opacity instead of the window default.
		lp.dimAmount=0.5f;
		window.setAttributes(lp);

		mCallBack = callBack;
		mContext = context;

		findViewById(R.id.Atc019b001).setOnClickListener(this);
		findViewById(R.id.im_close).setOnClickListener(this);
		adapter = new TelephonePrefixCodeListAdapter(context);
		listView = (ListView)findViewById(R.id.list_prefix_code);
		this.listView.setOnItemClickListener(this);
		// The adapter is bound to the list before getPrefixCodeItemList runs, so its setData call
		// refreshes a list that is already attached.
		listView.setAdapter(adapter);
		getPrefixCodeItemList();
		// The listener reads mCallBack at the moment of dismissal, so a callback swapped in later
		// through setCallBack still gets onDismiss; a null callback is skipped.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if(mCallBack != null){
					mCallBack.onDismiss();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getPrefixCodeItemList(){
		// Any missing step falls back to the bundled array: no cached properties, no
		// telephone_prefix_code entry, JSON that parses to null, or no list key. A list that is
		// present but empty is kept as is, which leaves the dialog empty.
		boolean setDefaultData = false;
		Map properties = Cache.getProperties();
		if (properties != null)
		{
			String prefix_code = (String) properties.get("telephone_prefix_code");
			if(prefix_code != null){
				Map<String,Object> fromJson = (Map<String, Object>) JSONUtils.fromJson(prefix_code, new com.google.gson.reflect.TypeToken<Map<String,Object>>(){}.getType());
				if(fromJson != null){
					ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>)fromJson.get("list");
					if(data != null){
						adapter.setData(data);
					}
					else{
						setDefaultData = true;
					}
				}else{
					setDefaultData = true;
				}
			}else{
				setDefaultData = true;
			}
		}else{
			setDefaultData = true;
		}

		if(setDefaultData){
			setdefaultdata();
		}
	}

	/**
	 * Parses each array entry as comma-separated country, prefix and length, all stored as
	 * strings. Entries that do not split into exactly three fields are dropped. For example,
	 * "X,+99,8" becomes a row, but "X,+99" is skipped, and so is "X,+99,", because split removes
	 * the trailing empty field.
	 */
	private void setdefaultdata(){
		String[] country_telephone_prefix_code_array = mContext.getResources().getStringArray(R.array.country_telephone_prefix_code_array);
		ArrayList<Map<String,Object>> data= new ArrayList<Map<String,Object>>();
		for(int i = 0;i < country_telephone_prefix_code_array.length;i++)
		{
			String info = country_telephone_prefix_code_array[i];
			String[] split = info.split(",");
			if(split.length == 3){	
				Map<String,Object> code_info = new HashMap<String,Object>();
				code_info.put(KEY_COUNTRY, split[0]);
				code_info.put(KEY_CODE, split[1]);
				code_info.put(KEY_LENGHT, split[2]);
				data.add(code_info);
			}
		}
		adapter.setData(data);
	}

	public static interface CallBack{
		void onDismiss();
		void onSelectCode(Map<String,Object> code_info);
	}

	public CallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Atc019b001:
			this.dismiss();
			break;
		case R.id.im_close:
			dismiss();
			break;
		}
		// Runs for every clicked view, including views that match neither case.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}
	//Atc019l001
	@SensorsDataInstrumented
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tracking id is "Atc019l" followed by the row position formatted with the pattern
		// "000". A failure while filling the JSON is ignored, so the selection still goes through.
		String s = StringUtils.formatNumber("000", position);
		JSONObject properties = new JSONObject();
		try {
			properties.put("$element_id", "Atc019l"+s);
		}catch (Exception e){
		}
		SensorsAutoTrackUtils.getInstance().setViewProperties(view,properties);
		// The adapter item is passed on unchanged. onSelectCode runs before dismiss, so the
		// callback sees the selection before its onDismiss.
		Map<String,Object> code_info = (Map<String, Object>) adapter.getItem(position);
		if(mCallBack != null){
			mCallBack.onSelectCode(code_info);
		}
		this.dismiss();
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}
}
