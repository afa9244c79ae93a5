/*
 * Collects a complaint text about one part-time posting and submits it to the server. The public
 * toConfirm(View) rejects blank input with a toast. The private toConfirm then posts the member
 * id, posting id and text on a background thread. The main-thread handler confirms and closes the
 * screen.
 */
package com.jy.heguo.activity.home.practice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PracticeComplainDetailActivity extends BaseActivity {
	
	private int parttimeId;
	private EditText contentEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_complain_detail_activity);	
		
		// Id of the posting being complained about; it is 0 when the intent carries none.
		parttimeId = getIntent().getIntExtra("parttimeId", 0);
		
		initViews();
	}
	
	private void initViews() {
		contentEt = (EditText) findViewById(R.id.et_content);
	}
	
	/**
	 * 提交
	 * @param view
	 */
	public void toConfirm(View view) {
		String content = contentEt.getText().toString();
		// Blank text stops here with a toast, and no request is sent.
		if (StringUtils.isBlank(content)) {
			ToastUtils.showNormalToast(activity, "投诉内容不能为空!", false);
			return;
		}
		
		toConfirm();
	}
	
	private void toConfirm() {
		showProgress();
		
		new Thread() {
			public void run() {
				try {
					// 请求参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", parttimeId);
					params.put("ObjectType", 1);
					// The text is read again from the field here, not taken from the string
					// validated in toConfirm(View).
					params.put("Detail", contentEt.getText().toString());
					
					// 调用接口
					HashMap<String, Object> resultMap = HttpUtils.post("Registration/PostInsertRegistration", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						String resultMessage = rootJson.optString("ResultMessage", "");
						
						// resultMessage travels in msg.obj, but the handler shows a fixed toast
						// and does not read it.
						handler.obtainMessage(1, resultMessage).sendToTarget();
					}
				} catch (Exception e) {
					// Errors go to baseHandler as code 201, and no message 1 is sent, so this
					// screen stays open.
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			
			switch (msg.what) {
			// 投诉成功
			case 1:
				ToastUtils.showNormalToast(activity, "投诉成功!", false);
				
				finish();
				break;
				
			default:
				break;
			}
		}
	};
}
