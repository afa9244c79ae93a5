/*
 * Lets the user pick an internship city from a server list and returns the choice to the calling
 * screen. toLoadData fetches the list on a background thread and passes the JSON objects to the
 * main-thread handler. The handler stores them in dataList and binds a new adapter. A row tap
 * reads AreaId and Name from the matching dataList entry and finishes with result code 4008.
 */
package com.jy.heguo.activity.home.practice;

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

public class PracticeCityActivity extends BaseActivity {

	/**
	 * Set only by the handler; the item listener indexes it by row position, which matches the
	 * adapter built from the same list.
	 */
	private ArrayList<JSONObject> dataList;
	private ListView listView;
	// ListView的数据适配器Adapter
	MinePersonalAreaListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_personal_profile_editor_department_activity);
		
		initViews();
		
		toLoadData();
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.list_department);
		listView.setOnItemClickListener(new CityOnItemClickListener());
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("选择城市");
	}
	
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					// 请求参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 调用接口
					HashMap<String, Object> resultMap = HttpUtils.post("InternShip/PostGetInternshipCityList", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// This local shadows the field, which the handler fills later. It stays
						// null when InternshipCityList is missing or JSON null, and the handler
						// then hides the list.
						ArrayList<JSONObject> dataList = null;
						if (!rootJson.isNull("InternshipCityList")) {
							JSONArray areaArray = rootJson.getJSONArray("InternshipCityList");
							dataList = new ArrayList<JSONObject>();
							for (int i = 0; i < areaArray.length(); i++) {
								JSONObject areaObj = areaArray.getJSONObject(i);
								dataList.add(areaObj);
							}
						}
						// The message is sent only when isSuccessResponse passes; otherwise
						// nothing reaches the handler.
						handler.obtainMessage(1, dataList).sendToTarget();
					}
				} catch (Exception e) {
					// Any request or JSON error is reported to baseHandler with code 201.
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}
	
	
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			hideProgress();
			
			switch (msg.what) {
			// 获取城市数据
			case 1:
				if (msg.obj == null) {
					listView.setVisibility(View.GONE);
				} else {
					dataList = (ArrayList<JSONObject>) msg.obj;
					listView.setVisibility(View.VISIBLE);
					// 绑定listView
					adapter = new MinePersonalAreaListAdapter(dataList, activity);
					// A fresh adapter is built for each loaded list rather than updating the old
					// one.
					listView.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private class CityOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			JSONObject obj = dataList.get(position);
			// Missing fields fall back to id 0 and an empty name.
			int cityId = JSONObjectUtils.optInt(obj, "AreaId", 0);
			String cityName = JSONObjectUtils.optString(obj, "Name", "");
			
			Intent intent = new Intent();
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			// The result code is 4008 rather than RESULT_OK, so the caller has to check for 4008
			// before reading cityId and cityName.
			setResult(4008, intent);
			
			finish();
		}
	}
}
