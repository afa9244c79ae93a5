/*
 * Lets the user pick a department of one school and hands the choice back to the calling screen.
 * onCreate reads the school id, wires the list, then toLoadData posts the id to the server on a
 * worker thread. The parsed rows come back to the UI thread through handler as message 1, which
 * shows or hides the list and stores the rows in dataList. A tap on a row reads that row's id and
 * name, sets them as the result and closes the screen.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.adapter.MinePersonalDepartmentListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinePersonalProfileEditorDepartmentActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Read from the "schoolId" extra; it is 0 when the caller sent none, and is posted to the
	 * server as-is.
	 */
	private int schoolId;
	
	/**
	 * Rows of the last successful load. Item positions index into it, since the same list is
	 * handed to the adapter.
	 */
	private ArrayList<JSONObject> dataList;
	MinePersonalDepartmentListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_personal_profile_editor_department_activity);
		
		schoolId = getIntent().getIntExtra("schoolId", 0);

		initViews();
		toLoadData();
	}

	private void initViews(){
		listView = (ListView) findViewById(R.id.list_department);

		listView.setOnItemClickListener(new DepartmentOnItemClickListener());
	}
	
	/** 初始化数据开始 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("SchoolId", schoolId);
					HashMap<String, Object> resultMap = HttpUtils
							.post("Member/PostGetDepartmentList",
									params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Stays null when the reply has no DepartmentModelList, and the handler
						// hides the list in that case; an empty array instead gives a visible,
						// empty list.
						ArrayList<JSONObject> dataList = null;
						if (!rootJson.isNull("DepartmentModelList")) {
							JSONArray departmentArray = rootJson.getJSONArray("DepartmentModelList");
							dataList = new ArrayList<JSONObject>();
							for (int i = 0; i < departmentArray.length(); i++) {
								dataList.add(departmentArray.getJSONObject(i));
							}
						}
						handler.obtainMessage(1, dataList).sendToTarget();// 处理成功消息
					}
				} catch (Exception e) {
					// Any failure in the request or in parsing, such as a non-object array entry,
					// goes to the base handler instead of this one.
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
					// Assigned together with the adapter, so any row click sees the list the
					// adapter shows.
					MinePersonalProfileEditorDepartmentActivity.this.dataList = dataList;
					listView.setVisibility(View.VISIBLE);
					adapter = new MinePersonalDepartmentListAdapter(MinePersonalProfileEditorDepartmentActivity.this.dataList, activity);
					listView.setAdapter(adapter);
				}
				break;
			}
		}
	};
	/** 初始化数据结束 */
	
	private class DepartmentOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			JSONObject obj = dataList.get(arg2);
			// Missing keys fall back to 0 and "" rather than failing.
			int departmentId = JSONObjectUtils.optInt(obj, "DepartmentId", 0);
			String departmentName = JSONObjectUtils.optString(obj, "Name", "");
			
			Intent intent = new Intent();
			intent.putExtra("departmentId", departmentId);
			intent.putExtra("departmentName", departmentName);
			// Result code 4004 plus the two extras are all the caller gets back; finish() then
			// returns to it.
			MinePersonalProfileEditorDepartmentActivity.this.setResult(4004, intent);
			MinePersonalProfileEditorDepartmentActivity.this.finish();
		}
	}
}
