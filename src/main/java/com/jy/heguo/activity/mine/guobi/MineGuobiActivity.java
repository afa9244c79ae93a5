/*
 * Shows the member's coin balance and sends button taps to the bill detail, payout account, help
 * page, recharge and withdrawal screens. onCreate sets the layout, looks up the balance view, then
 * starts a worker thread that posts the member id to "Gold/PostGold". A successful JSON result
 * goes to the handler as message 1, and the handler writes the "Gold" value into the text view on
 * the main thread. An exception during the request sends code 201 to the base class handler
 * instead.
 */
package com.jy.heguo.activity.mine.guobi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 我的果币界面 */
public class MineGuobiActivity extends BaseActivity {
	// ui
	private TextView guobiTxt;// 果币余额文本框
	
	// handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden before the switch, so it clears for any message this handler
			// receives, including codes the switch ignores.
			hideProgress();
			switch (msg.what) {
				case 1: {
					JSONObject rootJson = (JSONObject) msg.obj;
					// 更新果币余额
					int guobi = JSONObjectUtils.optInt(rootJson, "Gold", 0);
					guobiTxt.setText(String.valueOf(guobi));
					break;
				}
			}
		}
	};
	
	/****************************************** 生命周期 Start *************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews(), because findViewById only finds views from
		// the current content view.
		setContentView(R.layout.mine_guobi_activity);
		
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
		guobiTxt = (TextView) findViewById(R.id.txt_guobi);
	}
	
	
	
	/**
	 * 跳转果币账单明细
	 */
	public void toDetailBill(View v) {
		Intent intent = new Intent(this, MineGuobiBillDetailActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * 支付宝设置
	 */
	public void toAlipaySetting(View v) {
		Intent intent = new Intent(this, MineGuobiAlipaySettingActivity.class);
		// The account setting screen finishes at once unless this extra is true, so every route
		// into it has to set it.
		intent.putExtra("fromSetting", true);
    	startActivity(intent);
	}
	
	/**
	 * 果币使用说明
	 */
	public void toUseGuide(View v) {
		Intent intent = new Intent(this, CommonWebActivity.class);
		intent.putExtra("title", "果币使用说明");
		// The help page address is the server base URL resource followed by a fixed page path.
		intent.putExtra("url", getString(R.string.server_url) + "Pages/GoldHelper.html");
    	startActivity(intent);
	}
	
	/**
	 * 充值果币
	 */
	public void toRecharge(View v) {
		Intent intent = new Intent(this, MineGuobiRechargeActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * 提现
	 */
	public void toWithdrawsCash(View v) {
		Intent intent = new Intent(this, MineGuobiWithdrawsCashActivity.class);
    	startActivity(intent);
	}
	
	
	/*********************************************** 异步加载数据 *******************************************************/
	
	/**
	 * 加载数据
	 */
	private void toLoadData() {
		// The spinner is hidden in handleMessage when the result message arrives.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					HashMap<String, Object> resultMap = HttpUtils.post("Gold/PostGold", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Handing the JSON to the handler moves the view update onto the main
						// thread, because views must not be changed from this worker thread.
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
