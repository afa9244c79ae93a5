/*
 * Lets the user pick a province and returns it to the calling screen. It reuses the department
 * layout, relabels its title, and on start asks the area service for the areas under id 1 on a
 * worker thread. The reply is turned into a list of row objects and handed to the UI thread as
 * message 1. A null list hides the ListView; otherwise it becomes dataList and the adapter's data.
 * Tapping a row returns its AreaId and Name under the province keys with result code 4005 and
 * closes the screen.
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

public class MinePersonalProfileEditorProvinceActivity extends BaseActivity {
	private ListView listView;
	private TextView titleTxt;
	
	private ArrayList<JSONObject> dataList;
	MinePersonalAreaListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the department picker, so the list keeps the id list_department.
		setContentView(R.layout.mine_personal_profile_editor_department_activity);

		initViews();
		toLoadData();
	}

	private void initViews(){
		titleTxt = (TextView) findViewById(R.id.txt_title);
		// The shared layout's title is replaced so the screen reads as the province picker.
		titleTxt.setText("省份");
		
		listView = (ListView) findViewById(R.id.list_department);

		listView.setOnItemClickListener(new ProvinceOnItemClickListener());
	}
	
	/** 初始化数据开始 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// A fixed AreaId of 1 is sent; this screen takes nothing from its intent.
					params.put("AreaId", 1);
					HashMap<String, Object> resultMap = HttpUtils
							.post("Area/PostGetAreaList",
									params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Stays null when AreaModelList is missing or JSON null, which hides the
						// list; an empty array shows an empty list.
						ArrayList<JSONObject> dataList = null;
						if (!rootJson.isNull("AreaModelList")) {
							JSONArray areaArray = rootJson.getJSONArray("AreaModelList");
							dataList = new ArrayList<JSONObject>();
							for (int i = 0; i < areaArray.length(); i++) {
								dataList.add(areaArray.getJSONObject(i));
							}
						}
						handler.obtainMessage(1, dataList).sendToTarget();// 处理成功消息
					}
				} catch (Exception e) {
					// Network or parse failures go to the base handler; this activity's handler
					// gets no message.
					baseHandler.sendEmptyMessage(201);// 处理异常信息
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				ArrayList<JSONObject> dataList = (ArrayList<JSONObject>) msg.obj;
				if(dataList == null) {
					listView.setVisibility(View.GONE);
				} else {
					MinePersonalProfileEditorProvinceActivity.this.dataList = dataList;
					listView.setVisibility(View.VISIBLE);
					adapter = new MinePersonalAreaListAdapter(MinePersonalProfileEditorProvinceActivity.this.dataList, activity);
					listView.setAdapter(adapter);
				}
				break;
			}
		}
	};
	/** 初始化数据结束 */
	
	private class ProvinceOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			JSONObject obj = dataList.get(arg2);
			// The row's AreaId becomes provinceId; missing keys give 0 and "".
			int provinceId = JSONObjectUtils.optInt(obj, "AreaId", 0);
			String provinceName = JSONObjectUtils.optString(obj, "Name", "");
			
			Intent intent = new Intent();
			intent.putExtra("provinceId", provinceId);
			intent.putExtra("provinceName", provinceName);
			MinePersonalProfileEditorProvinceActivity.this.setResult(4005, intent);
			MinePersonalProfileEditorProvinceActivity.this.finish();
		}
	}
}
