/*
 * Lets the user pick a city within the province given by the "provinceId" extra. A background
 * thread posts that id to Area/PostGetAreaList and turns the AreaModelList array into a list of
 * JSON objects. The handler shows that list, or hides the list view when the array is absent.
 * Tapping an entry returns its AreaId and Name as cityId and cityName with result code 4006.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.adapter.MinePersonalAreaListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinePersonalProfileEditorCityActivity extends BaseActivity {
	private TextView titleTxt;
	private ListView listView;
	private ArrayList<JSONObject> dataList;
	MinePersonalAreaListAdapter adapter = null;
	private int provinceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the department picker layout. Only the title text changes, to "城市".
		setContentView(R.layout.mine_personal_profile_editor_department_activity);
		
		// Defaults to 0 when the caller passes no "provinceId".
		provinceId = getIntent().getIntExtra("provinceId", 0);
		initViews();
		toLoadData();
	}
	
	private void initViews() {
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText("城市");
		
		listView = (ListView) findViewById(R.id.list_department);
		listView.setOnItemClickListener(new CityOnItemClickListener());
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgress();
			
			switch(msg.what) {
			case 1:// 刷新数据
				// Null means the response had no AreaModelList, so the list is hidden instead of
				// being shown empty.
				if (msg.obj == null) {
					listView.setVisibility(View.GONE);
				} else {
					// The `dataList` field is set only here. The click listener indexes into it,
					// so positions always match the rows the adapter shows.
					dataList = (ArrayList<JSONObject>) msg.obj;
					listView.setVisibility(View.VISIBLE);
					adapter = new MinePersonalAreaListAdapter(dataList, activity);
					listView.setAdapter(adapter);
				}
				break;
			}
		};
	};
	
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("AreaId", provinceId);
					HashMap<String, Object> resultMap = HttpUtils.post("Area/PostGetAreaList", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// This local list shadows the field. It is built off the main thread and
						// reaches the field only through the message.
						ArrayList<JSONObject> dataList = null;
						// `isNull` is true both for a missing key and for a JSON null. In either
						// case `dataList` stays null.
						if (!rootJson.isNull("AreaModelList")) {
							JSONArray areaArray = rootJson.getJSONArray("AreaModelList");
							dataList = new ArrayList<JSONObject>();
							for (int i = 0; i < areaArray.length(); i++) {
								dataList.add(areaArray.getJSONObject(i));
							}
						}
						handler.obtainMessage(1, dataList).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}
	
	private class CityOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// `arg2` is the tapped row's position in `dataList`.
			JSONObject obj = dataList.get(arg2);
			
			// A missing AreaId returns 0, and a missing Name returns an empty string.
			int cityId = JSONObjectUtils.optInt(obj, "AreaId", 0);
			String cityName = JSONObjectUtils.optString(obj, "Name", "");
			
			Intent intent = new Intent();
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			setResult(4006, intent);
			finish();
		}
		
	}
}
