/*
 * Changes the password. toConfirm(View) validates the three fields on the main thread. The private
 * toConfirm then posts the member id with MD5 digests of the old and new passwords from a worker
 * thread. On success, handler shows the server's message, sets result 4011 and finishes;
 * MineSettingActivity responds to 4011 by logging out. Progress is shown before the request and
 * hidden when handler receives a message.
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
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类名：MineSettingModifyPwdActivity
 * 功能描述：设置-修改密码
 */
public class MineSettingModifyPwdActivity extends BaseActivity {
	private EditText oldPwdEt;
	private EditText newPwdEt;
	private EditText confirmPwdEt;
	/**
	 * Copied from the fields on the main thread before the worker thread reads them.
	 */
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_modify_pwd_activity);
		initViews();
	}
	
	private void initViews() {
		oldPwdEt = (EditText)findViewById(R.id.et_pwd_old);
		newPwdEt = (EditText)findViewById(R.id.et_pwd_new);
		confirmPwdEt = (EditText)findViewById(R.id.et_pwd_new_confirm);
	}
	

    Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	hideProgress();
            switch (msg.what) {
			case 1:
				JSONObject rootJson = (JSONObject)msg.obj;
				// Falls back to the fixed success text when the JSON has no ResultMessage.
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson, "ResultMessage", "修改成功!"), false);
				setResult(4011);
				finish();
				break;
            }
        }  
    };

	
	public void toConfirm(View view) {
		oldPwd = oldPwdEt.getText().toString();
		newPwd = newPwdEt.getText().toString();
		confirmPwd = confirmPwdEt.getText().toString();
		// Checks run in order: length 6 to 15 inclusive, different from the old password, equal to
		// the confirmation; for example, a 5-character password fails the first check even if the
		// confirmation matches.
		if (newPwd.length() >= 6 && newPwd.length() <= 15) {
			if(oldPwd.equals(newPwd)){
				ToastUtils.showNormalToast(activity, "新密码不能和旧密码相同!", false);
			}else if (!newPwd.equals(confirmPwd)) {
				ToastUtils.showNormalToast(activity, "两次输入的密码不相同!", false);
			} else {
				toConfirm();
			}
		} else {
			ToastUtils.showNormalToast(activity, "请输入6-15位新密码!", false);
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
					// Both passwords are sent as MD5 hex digests; the confirmation is not sent.
					params.put("OldPassword", CodeUtils.md5Hex(oldPwd));
					params.put("Password", CodeUtils.md5Hex(newPwd));
					HashMap<String, Object> resultMap = HttpUtils.post("Member/PostUpdatePassword",params,activity);
					// Only a response that isSuccessResponse accepts reaches handler; an exception
					// while building or posting the request sends what 201 to baseHandler instead.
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
