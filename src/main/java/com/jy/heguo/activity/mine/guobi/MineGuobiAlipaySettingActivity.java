/*
 * Lets the member view and change the payout account and the account holder's name. onCreate only
 * opens the screen when the launching intent carries "fromSetting" as true. It then loads the
 * current values from "Consumption/PostGetConsumptionPayaccount" and shows them through message 1.
 * Confirm copies both text fields into alipayAccount and alipayName on the main thread. A worker
 * thread then posts those values to "Consumption/PostPayaccount", and on success message 101 shows
 * the server's ResultMessage and closes the screen.
 */
package com.jy.heguo.activity.mine.guobi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 支付宝设置界面 */
public class MineGuobiAlipaySettingActivity extends BaseActivity {
	// ui
	private TextView alipayAccountTxt;// 支付宝账号输入文本框
	private TextView alipayNameTxt;// 支付宝账号姓名输入文本框
	
	// data
	private String alipayAccount;// 支付宝账号
	private String alipayName;// 支付宝账号姓名
	
	// handler
	private static final int HANDLER_CONN_CONFIRM_SUCCESS = 101; // 请求确定成功
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
				case 1: {
					JSONObject rootJson = (JSONObject) msg.obj;
					// When either field is missing from the response, the screen shows "0", the
					// default passed in.
					alipayAccountTxt.setText(JSONObjectUtils.optString(rootJson, "Payaccount","0"));
					alipayNameTxt.setText(JSONObjectUtils.optString(rootJson, "PayaccountName", "0"));
					break;
				}
				case HANDLER_CONN_CONFIRM_SUCCESS:// 请求确定成功！
					JSONObject obj = (JSONObject) msg.obj;
					// When ResultMessage is missing, the toast shows an empty string.
					ToastUtils.showNormalToast(activity, obj.optString("ResultMessage", ""),false);
					// After a successful save the activity closes and the user returns to
					// whichever screen launched it.
					finish();
					break;
			}
		}
	};
	
	/****************************************** 生命周期 Start *************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to false, so an intent without it finishes the activity before any
		// layout is set or any request is made. The else branch keeps initViews() from running on
		// that path.
		if (!getIntent().getBooleanExtra("fromSetting", false)) {
			finish();
		}else {
			setContentView(R.layout.mine_guobi_alipay_setting_activity);
			
			// 初始化界面
			initViews();
			
			// 加载数据
			toLoadData();
		}
	}

	
	/************************************** 生命周期 end *****************************************************/
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		alipayAccountTxt = (TextView) findViewById(R.id.txt_alipay_account);
		alipayNameTxt = (TextView) findViewById(R.id.txt_alipay_name);
	}
	
	/**
	 * 提交
	 */
	public void toConfirm(View v) {
		// 获取输入
		alipayAccount = alipayAccountTxt.getText().toString();
		// The text is read here on the main thread into fields, so the worker thread in
		// toConfirm() reads plain strings and never touches the views.
		alipayName = alipayNameTxt.getText().toString();
		
		// 提交设置
		toConfirm();
	}
	
	
	/*********************************************** 异步加载数据 *******************************************************/
	
	/**
	 * 加载数据
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					HashMap<String, Object> resultMap = HttpUtils.post("Consumption/PostGetConsumptionPayaccount", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(1, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					// 连接失败
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}
	

	/**
	 * 设置支付宝账号
	 */
	private void toConfirm() {
		// This private no-argument overload does the network request, while toConfirm(View) is the
		// click target that fills the fields first.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					// The account and name are sent exactly as typed, with no check here for empty
					// values.
					params.put("Payaccount", alipayAccount);
					params.put("PayaccountName", alipayName);
					HashMap<String, Object> resultMap = HttpUtils.post("Consumption/PostPayaccount", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(HANDLER_CONN_CONFIRM_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					// 连接失败
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}

	}
