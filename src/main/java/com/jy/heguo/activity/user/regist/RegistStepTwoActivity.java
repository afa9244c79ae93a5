/*
 * Second step of registration: takes the phone number and SMS code passed from step one, checks
 * the password, its confirmation and an optional invite code, and then posts the registration on a
 * background thread. On a successful response the returned member fields are saved through
 * UserManager, and handler is signalled to leave for the main screen on the main thread. An
 * exception goes to baseHandler as message 201.
 */
package com.jy.heguo.activity.user.regist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistStepTwoActivity extends BaseActivity {
	/** 注册成功 */
	private static final int HANDLER_REGIST_SUCCESS = 100;
	
	private EditText pwdEt;
	private EditText pwdConfirmEt;
	private EditText inviteIdEt;
	
	// 手机号
	private String mobile;
	// 短信验证码
	private String vcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_step_two_activity);
		
		Intent intent = getIntent();
		// The keys match the extras put by RegistStepOneActivity.toNext.
		mobile = intent.getStringExtra("mobile");
		vcode = intent.getStringExtra("vcode");
		
		initViews();
	}
	
	/** 初始化视图内容 */
	private void initViews(){
		pwdEt = (EditText) findViewById(R.id.et_pwd);
		pwdConfirmEt = (EditText) findViewById(R.id.et_pwd_confirm);
		inviteIdEt = (EditText) findViewById(R.id.et_invite_id);
	}
	
	/**
	 * 确认注册
	 * @param view
	 */
	public void toConfirm(View view){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		
		String pwd = pwdEt.getText().toString();
		if(!StringUtils.isCorrectPwd(pwd)){
			ToastUtils.showNormalToast(this, "请输入6-15位密码！", false);
		}else{
			String pwdConfirm = pwdConfirmEt.getText().toString();
			if(!pwd.equals(pwdConfirm)){
				ToastUtils.showNormalToast(this, "两次输入的密码不相同！", false);
			}else{
				String inviteId = inviteIdEt.getText().toString();
				// The invite code is optional: "" passes, "12345678" passes, "1234567" is
				// rejected.
				if(StringUtils.isNotBlank(inviteId) && inviteId.length() != 8){
					ToastUtils.showNormalToast(this, "请输入8位邀请码！", false);
				}else{
					toRegist(pwd, inviteId);
				}
			}
		}
	}
	
	private void toRegist(final String pwd, final String inviteId){
		// The progress indicator shown here is hidden only in handler.handleMessage.
		showProgress();
		
		new Thread(){
			
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 手机号后附加手机号与盐值的SHA1签名
					params.put("Mobile", mobile + Sha1Util.SHA1(mobile + "YOUR_REGISTER_SALT"));
					params.put("Password", CodeUtils.md5Hex(pwd));
					// An empty invite code is still sent, as an empty string.
					params.put("InviteCode", inviteId);
					params.put("ValidateCode", vcode);
					
					HashMap<String, Object> resultMap = HttpUtils.post("Member/PostRegister", params, activity);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						
						// Missing fields fall back to MemberId -1000, Sex 1 and empty strings, and
						// are stored like that.
						int memberId = rootJson.optInt("MemberId", -1000);
						String nickName = rootJson.optString("NickName", "");
						String token = rootJson.optString("Token", "");
						String headPhoto = rootJson.optString("HeadPhoto", "");
						int sex = rootJson.optInt("Sex", 1);
						
						// User info is saved before the message is sent, so it is in place when
						// the success branch moves to the main screen.
						UserManager.setUserInfo(activity, memberId, nickName, token, headPhoto, sex);
						handler.sendEmptyMessage(HANDLER_REGIST_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, such as a network error or a failed cast, is reported as what
					// 201 on baseHandler; this class's handler never gets it.
					baseHandler.sendEmptyMessage(201);
				}
			}
			
		}.start();
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message before the switch, so progress is hidden whatever the message
			// code.
			hideProgress();
			switch (msg.what) {
			case HANDLER_REGIST_SUCCESS:
				ToastUtils.showNormalToast(activity, "注册成功!", false);
				finishToActivity(MainFragmentActivity.class);
				break;
			}
		}
		
	};
	
}
