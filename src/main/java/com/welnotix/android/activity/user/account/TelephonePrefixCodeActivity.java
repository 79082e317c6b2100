/*
 * Picker list of international dialing prefixes that returns the chosen entry to its caller.
 * onCreate sets up the list and adapter, then getPrefixCodeItemList fills it from the cached
 * "telephone_prefix_code" property JSON. It falls back to a bundled string array when that cache,
 * its JSON or its "list" entry is missing. Each row is a map with country, prefixcode and length
 * keys, and tapping one returns the three values as string extras and finishes.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.TelephonePrefixCodeListAdapter;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 国际区号列表。
 */
@EnableDragToClose()
public class TelephonePrefixCodeActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Passed to setResult as the result code, so the caller receives 1000 as resultCode together
	 * with the extras.
	 */
	public static final int REQUEST_CODE = 1000;
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_CODE = "prefixcode";
	/**
	 * These keys name the row map entries and the intent extras alike; onItemClick reads rows with
	 * the same literal strings.
	 */
	public static final String KEY_LENGHT = "length";
	private ListView listView;
	private TelephonePrefixCodeListAdapter adapter;

	private void getPrefixCodeItemList() {
		// Stays true unless a parsed list reaches the adapter, so a failure at any step falls back
		// to the bundled defaults.
		boolean is_default_list = true;
		final Map<?, ?> allCache = Cache.getProperties();
		if (allCache != null) {
			Object item = allCache.get("telephone_prefix_code");
			if (item != null) {
				String jsonInfo = (String) item;
				Map<String, Object> objList = JSONUtils
						.fromJson(jsonInfo, new TypeToken<Map<String, Object>>() {
						}.getType());
				if (objList != null) {
					Object listItem = objList.get("list");
					if (listItem != null) {
						// Gson turns a JSON array held in an Object-typed map value into an
						// ArrayList whose JSON objects become maps, so this cast holds for an
						// array of objects.
						ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) listItem;
						adapter.setData(list);
						is_default_list = false;
					}
				}
			}
		}
		if (is_default_list == true) {
			setdefaultdata();
		}
	}

	/**
	 * Each array item is split on commas and must have exactly three fields: country, prefix code
	 * and length. For example, "A,B,C" gives country A, prefixcode B, length C, while items with
	 * more or fewer fields are skipped.
	 */
	private void setdefaultdata() {
		String[] default_array = getResources().getStringArray(R.array.country_telephone_prefix_code_array);
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < default_array.length; i++) {
			String item = default_array[i];
			String[] itemarray = item.split(",");
			if (itemarray.length != 3)
				continue;
			Map<String, Object> obj = new HashMap<>();
			obj.put(KEY_COUNTRY, itemarray[0]);
			obj.put(KEY_CODE, itemarray[1]);
			obj.put(KEY_LENGHT, itemarray[2]);

			list.add(obj);
		}
		adapter.setData(list);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_telephone_prefix_code);
		// The adapter is created before getPrefixCodeItemList runs, since both data paths call
		// setData on it.
		adapter = new TelephonePrefixCodeListAdapter(getApplicationContext());
		listView = (ListView) findViewById(R.id.list_view_country_prefix_code);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		getPrefixCodeItemList();
	}

	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = (Map<String, Object>) adapter
				.getItem(position);

		String country = "";
		String prefixcode = "";
		String lenght = "";

		// A missing key throws on toString and is caught. The fields read so far are kept and the
		// rest stay "". For example, a row without "length" returns its country and prefixcode
		// with an empty length.
		try {
			country = map.get("country").toString();
			prefixcode = map.get("prefixcode").toString();
			lenght = map.get("length").toString();
		} catch (Exception e) {

		}

		Intent intent = new Intent();
		intent.putExtra(KEY_COUNTRY, country);
		intent.putExtra(KEY_CODE, prefixcode);
		intent.putExtra(KEY_LENGHT, lenght);

		setResult(REQUEST_CODE, intent);
		this.finish();
		// finish() only schedules closing, so the analytics call after it still runs.
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}
}
