/*
 * First step of registration: checks the phone number, asks the server for an SMS code, and hands
 * the number and typed code to RegistStepTwoActivity. A 60-second resend countdown is kept as an
 * absolute deadline in the default SharedPreferences. toGetSMS writes that deadline and posts
 * runnable, which calls updateLastSMSTimeButton once a second until the deadline passes.
 * removeCountdown then resets the button and deletes the key. Because the deadline is stored,
 * onStart can pick up a countdown that is still running, and a failed SMS request cancels it
 * through the main-thread handler.
 */
package com.jy.heguo.activity.user.regist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistStepOneActivity extends BaseActivity {
	/** 处理获取手机验证码失败 */
	private static final int HANDLER_GET_SMS_ERROR = 100;
	
	// SharedPreferences文件操作
	private SharedPreferences preferences;
	
	private EditText mobileEt;
	private EditText vcodeEt;
	/**
	 * Its text, clickability and background are driven only by the countdown methods below.
	 */
	private Button smsBtn;
	private CheckBox protocolCHK;
	/**
	 * Enabled and recoloured by ProtocolOnCheckedChangeListener, so it follows the agreement
	 * checkbox.
	 */
	private Button confirmBtn;
	
	// 验证码
	private String valCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_step_one_activity);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posting at once makes a stored deadline resume its countdown; with no deadline the gap
		// computes to 0 and the button resets.
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the runnable cannot touch views after the activity is destroyed.
		handler.removeCallbacks(runnable);
	}

	/** 初始化视图内容 */
	private void initViews(){
		mobileEt = (EditText)findViewById(R.id.et_mobile);
		vcodeEt = (EditText)findViewById(R.id.et_vcode);
		smsBtn = (Button)findViewById(R.id.btn_sms);
		protocolCHK = (CheckBox)findViewById(R.id.chk_protocol);
		protocolCHK.setOnCheckedChangeListener(new ProtocolOnCheckedChangeListener());
		confirmBtn = (Button)findViewById(R.id.btn_confirm);
	}
	
	/**
	 * 获取手机验证码
	 * @param view
	 */
	public void toGetSMS(View view){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		
		String mobile = mobileEt.getText().toString();
		if(!StringUtils.isMobile(mobile)){
			ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
		}else{
			long curTime = System.currentTimeMillis();
			
			SharedPreferences.Editor editor = preferences.edit();
			// The deadline is absolute: with now = 1,000,000 ms it stores 1,060,000, so any later
			// tick works out the remaining time itself.
			editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime + 60000);
			editor.commit();
			
			// The countdown starts before the request, so the button locks at once; a failed
			// request unlocks it through HANDLER_GET_SMS_ERROR.
			handler.postDelayed(runnable, 0);
			toRequestSMSCode(mobile);
		}
	}
	
	/**
	 * 跳转到下一个页面
	 * @param view
	 */
	public void toNext(View view){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		
		String mobile = mobileEt.getText().toString();
		if(!StringUtils.isMobile(mobile)){
			ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
		}else{
			String vcode = vcodeEt.getText().toString();
			// Only emptiness is checked here; the typed code is forwarded to step two as entered.
			if(StringUtils.isBlank(vcode)){
				ToastUtils.showNormalToast(this, "验证码不能为空！", false);
			}else if(!protocolCHK.isChecked()){
				ToastUtils.showNormalToast(this, "请先阅读并同意协议！", false);
			}else{
				Intent intent = new Intent(this, RegistStepTwoActivity.class);
				// These extra keys are the ones RegistStepTwoActivity.onCreate reads back.
				intent.putExtra("mobile", mobile);
				intent.putExtra("vcode", vcode);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 显示用户使用协议
	 * @param view
	 */
	public void toShowProtocol(View view){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		
		Intent intent = new Intent(this, CommonWebActivity.class);
		intent.putExtra("title", "合果用户协议");
		intent.putExtra("url", getString(R.string.server_url) + "Pages/Instructions.html");
		startActivity(intent);
	}
	
	
	/**
	 * 调用网络请求接口，更新验证码
	 */
	private void toRequestSMSCode(final String mobile){
		// The request runs off the main thread, so any UI change has to go back through handler.
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("Mobile", mobile);
					params.put("Type", 1);		// 验证码类型
					
					HashMap<String, Object> resultMap = HttpUtils.post("Member/PostSendVerificationCode", params, activity);
					
					if(isSuccessResponse(resultMap)){
						JSONObject json = (JSONObject) resultMap.get("json");
						int resultCode = json.optInt("ResultCode", -1001);
						// A missing ResultCode falls back to -1001, so only a positive value is
						// stored, and valCode gets the same field as text, e.g. 482913 becomes
						// "482913".
						if(resultCode > 0){
							valCode = json.optString("ResultCode", "");
						}
					}else{
						// removeCountdown changes views, so the error is posted to the main-thread
						// handler and not handled on this worker thread.
						handler.obtainMessage(HANDLER_GET_SMS_ERROR).sendToTarget();
					}
					
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	
	/**
	 * Built with no Looper argument during activity construction, it binds to the main thread's
	 * looper.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_GET_SMS_ERROR:
				removeCountdown();
				break;
			default:
				break;
			}
		}
	};
	
	
	/** 获取验证码倒计时 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// While isActive is false a tick does nothing and does not repost, so the countdown
			// pauses until onStart or toGetSMS posts it again.
			if(isActive){
				updateLastSMSTimeButton();
			}
		}
	};
	
	/** 开启验证码倒计时 */
	private void updateLastSMSTimeButton() {
		long curTime = System.currentTimeMillis();
		// With no stored deadline the default equals curTime, so the gap is 0 and the else branch
		// resets the button.
		long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		
		long gap = lastTime - curTime;
		if(gap > 0){
			// Seconds are truncated: a gap of 59,400 ms shows "(59)", and 999 ms shows "(0)" for
			// one more greyed-out tick.
			smsBtn.setText("重新发送 (" + (gap/1000) + ")");
			smsBtn.setClickable(false);
			smsBtn.setBackgroundResource(R.drawable.btn_gray_bg);
			// Each tick recomputes from the stored deadline, so delayed ticks do not build up
			// drift.
			handler.postDelayed(runnable, 1000);
		}else{
			removeCountdown();
		}
	}
	
	/** 移除验证码倒计时 */
	private void removeCountdown(){
		// Removing the key also stops a later onStart from resuming an old countdown.
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);
		smsBtn.setBackgroundResource(R.drawable.btn_blue_bg);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}
	
	
	/** 协议复选框监听事件 */
	private class ProtocolOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps the confirm button usable only while the agreement is checked.
			if(isChecked){
				confirmBtn.setBackgroundResource(R.drawable.btn_blue_bg);
				confirmBtn.setEnabled(true);
			}else{
				confirmBtn.setBackgroundResource(R.drawable.btn_gray_bg);
				confirmBtn.setEnabled(false);
			}
		}
		
	}
	
}
