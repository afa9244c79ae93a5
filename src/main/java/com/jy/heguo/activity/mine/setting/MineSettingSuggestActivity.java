/*
 * Sends user feedback. toConfirm(View) rejects blank text, then the private toConfirm shows
 * progress and posts the member id and the text from a worker thread. On success, handler hides
 * progress, shows the server's message or a fixed fallback, sets result 4007 and finishes.
 * Exceptions go to baseHandler as what 201.
 */
package com.jy.heguo.activity.mine.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类名：MineSettingSuggestActivity
 * 功能描述：设置-意见反馈
 */
public class MineSettingSuggestActivity extends BaseActivity {

	/**
	 * Read from suggestEt on the main thread, then sent by the worker thread as Detail.
	 */
	private String suggest;
	private EditText suggestEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_suggest_activity);
		initViews();
	}
	
	
	private void initViews() {
		suggestEt = (EditText)findViewById(R.id.et_suggest) ;
	}
	
	
    Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	hideProgress();
            switch (msg.what) {
			case 1:
				JSONObject rootJson = (JSONObject)msg.obj;
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson, "ResultMessage", "反馈成功!"), false);
				// Sets result 4007 before closing.
				setResult(4007);
				finish();
				break;
            }
        }  
    };
	public void toConfirm(View view) {
		suggest = suggestEt.getText().toString();
		// StringUtils.isBlank decides rejection; a blank entry only shows a toast and nothing is
		// sent.
		if(StringUtils.isBlank(suggest)){
			ToastUtils.showNormalToast(activity, "反馈意见不能为空！", false);
		}else{
			toConfirm();
		}
	}
	
	private void toConfirm(){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try{
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("Detail", suggest);
					HashMap<String, Object> resultMap = HttpUtils.post("Feedback/PostFeedbackModel",params,activity);
					// Only a response that isSuccessResponse accepts reaches handler; an exception
					// while building or posting sends what 201 to baseHandler.
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						handler.obtainMessage(1,rootJson).sendToTarget();
					}
				}catch(Exception e){
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}
	
}
