/*
 * Submits a withdrawal request for an amount to a payout account. onCreate fetches the saved
 * account from "Consumption/PostGetConsumptionPayaccount" and fills it into the account box
 * through message 100. Confirm copies the amount and account text into fields on the main thread,
 * then a worker thread posts them to "Consumption/PostGetConsumptionWithdrawal". On success,
 * message 1 shows the server's ResultMessage as a toast. Any exception during either request sends
 * code 201 to the base class handler.
 */
package com.jy.heguo.activity.mine.guobi;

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
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 提现界面 */
public class MineGuobiWithdrawsCashActivity extends BaseActivity {
	// ui
	private EditText moneyEt;// 金额输入框
	private EditText accountEt;// 支付宝账号输入框
	
	// data
	private String money;
	private String account;
	
	// handler
	private static final int HANDLER_CONN_LOAD_SUCCESS = 100; // 请求加载数据成功
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
				case HANDLER_CONN_LOAD_SUCCESS: {
					JSONObject rootJson = (JSONObject) msg.obj;
					// Only the account is filled in; the amount box is left empty for the user. A
					// missing field shows "0".
					accountEt.setText(JSONObjectUtils.optString(rootJson, "Payaccount", "0"));
					break;
				}
				case 1:
					JSONObject obj = (JSONObject) msg.obj;
					ToastUtils.showNormalToast(activity, obj.optString("ResultMessage", ""),false);
					// The activity is not closed after the toast, so the user stays on the form
					// after submitting.
					break;
			}
		}
	};
	
	/****************************************** 生命周期 Start *************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_guobi_withdraws_cash_activity);
		
		// 初始化界面
		initViews();
		
		// 加载数据
		toLoadData();
	}

	
	/************************************** 生命周期 end *****************************************************/
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		moneyEt = (EditText) findViewById(R.id.et_money);
		accountEt = (EditText) findViewById(R.id.et_account);
	}
	
	/**
	 * 提交
	 */
	public void toConfirm(View v) {
		// The amount is kept as the typed text and is not parsed as a number here.
		money = moneyEt.getText().toString();
		account = accountEt.getText().toString();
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
						handler.obtainMessage(HANDLER_CONN_LOAD_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					// 连接失败
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}
	
	/**
	 * 确定申请
	 */
	private void toConfirm() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					// The amount and account are sent as the raw strings captured in
					// toConfirm(View), with no check here for empty values.
					params.put("Amount", money);
					params.put("PayAccount", account);
					HashMap<String, Object> resultMap = HttpUtils.post("Consumption/PostGetConsumptionWithdrawal", params, activity);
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

}
