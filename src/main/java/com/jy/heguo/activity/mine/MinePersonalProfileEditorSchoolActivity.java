/*
 * Lets the user search for a school and pick one, then returns it to the caller. onCreate reads
 * the area id and loads the unfiltered list. After that, each edit of the keyword box calls
 * toLoadData with the current text. Each call bumps searchCount on the UI thread and starts a
 * worker that posts the area and name filter, parses SchoolModelList and sends it to handler as
 * message 1, tagged with its search number in arg1. The handler drops replies that are no longer
 * the latest, shows either the list or the tip text, and keeps the rows in dataList for the click
 * listener, which returns the chosen school with result code 4003.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.adapter.MinePersonalSchoolListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinePersonalProfileEditorSchoolActivity extends BaseActivity {
	private EditText keywordsEt;
	private TextView tipTxt;
	private ListView listView;
	
	/**
	 * A string extra that is null if the caller did not send one, and is posted as-is.
	 */
	private String areaId;
	private ArrayList<JSONObject> dataList;
	MinePersonalSchoolListAdapter adapter = null;
	// Counts the searches started; only the reply to the latest one is shown.
	private int searchCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_personal_profile_editor_school_activity);
		
		areaId = getIntent().getStringExtra("areaId");

		initViews();
		// An empty filter is used for the first load.
		toLoadData("");
	}

	private void initViews(){
		keywordsEt = (EditText) findViewById(R.id.et_keywords);
		tipTxt = (TextView) findViewById(R.id.txt_tip);
		listView = (ListView) findViewById(R.id.list_school);

		listView.setOnItemClickListener(new SchoolOnItemClickListener());
		keywordsEt.addTextChangedListener(new KeywordsTextWatcher());
	}
	
	private class KeywordsTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts its own request thread. Replies are not ordered, so the handler
			// shows only the reply to the latest search, the one for the current text.
			toLoadData(s.toString());
		} 
	}
	
	/** 初始化数据开始 */
	private void toLoadData(final String filter) {
		showProgress();
		// searchCount is only changed and read on the UI thread, here and in the handler; the
		// worker gets its own final copy. Example: typing "a" then "ab" starts searches 1 and 2.
		// If reply 1 comes last, its arg1 is 1 while searchCount is 2, so it is dropped.
		final int search = ++searchCount;
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("AreaId", areaId);
					params.put("Name", filter);
					HashMap<String, Object> resultMap = HttpUtils
							.post("Member/PostGetSchoolList",
									params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Stays null when SchoolModelList is missing, which shows the tip instead
						// of the list.
						ArrayList<JSONObject> dataList = null;
						if (!rootJson.isNull("SchoolModelList")) {
							JSONArray schoolArray = rootJson.getJSONArray("SchoolModelList");
							dataList = new ArrayList<JSONObject>();
							for (int i = 0; i < schoolArray.length(); i++) {
								dataList.add(schoolArray.getJSONObject(i));
							}
						}
						handler.obtainMessage(1, search, 0, dataList).sendToTarget();// 处理成功消息
					}
				} catch (Exception e) {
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
				if (msg.arg1 != searchCount) {
					break;
				}
				ArrayList<JSONObject> dataList = (ArrayList<JSONObject>) msg.obj;
				// A missing list shows tipTxt in place of the ListView; a non-null empty list
				// shows an empty list and hides the tip.
				if(dataList == null) {
					listView.setVisibility(View.GONE);
					tipTxt.setVisibility(View.VISIBLE);
				} else {
					MinePersonalProfileEditorSchoolActivity.this.dataList = dataList;
					listView.setVisibility(View.VISIBLE);
					tipTxt.setVisibility(View.GONE);
					adapter = new MinePersonalSchoolListAdapter(MinePersonalProfileEditorSchoolActivity.this.dataList, activity);
					listView.setAdapter(adapter);
				}
				break;
			}
		}
	};
	/** 初始化数据结束 */
	
	private class SchoolOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Rows come from the list the handler last accepted, which is the one the adapter
			// shows.
			JSONObject obj = dataList.get(arg2);
			int schoolId = JSONObjectUtils.optInt(obj, "SchoolId", 0);
			String schoolName = JSONObjectUtils.optString(obj, "Name", "");
			
			Intent intent = new Intent();
			intent.putExtra("schoolId", schoolId);
			intent.putExtra("schoolName", schoolName);
			MinePersonalProfileEditorSchoolActivity.this.setResult(4003, intent);
			MinePersonalProfileEditorSchoolActivity.this.finish();
		}
	}
}
