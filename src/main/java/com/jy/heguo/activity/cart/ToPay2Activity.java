/*
 * Confirms payment of an order. It shows the total taken from the "countMoney" extra. On the pay
 * button it posts the order number to the server on a background thread. A successful reply opens
 * PaySuccessActivity with the same order number and closes this page. A refusal or an exception is
 * handed to baseHandler.
 */
package com.jy.heguo.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class ToPay2Activity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.msg3)
	TextView msg3;
	@ViewInject(R.id.pay)
	Button pay;
	private String countMoney;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay2);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		countMoney = getIntent().getStringExtra("countMoney");
		// orderNo is kept so the same value goes both to the server and to the success page.
		orderNo = getIntent().getStringExtra("orderNo");

		msg3.setText("您共需支付： " + countMoney + "果币");
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			toLoadData();
			break;
		}

	}


	private boolean checkParams() {
		boolean flage = true;
		if (TextUtils.isEmpty(orderNo)) {
			ToastUtils.showNormalToast(activity, "获取订单信息异常，支付失败", true);
			flage = false;
		}
		return flage;
	}

	private void toLoadData() {
		// This progress indicator is hidden in handler when HANDLER_CONN_SUCCESS_PAY arrives, or by baseHandler
		// on a refusal or failure.
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("orderNumber", orderNo);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_updateOrderByPo), params, activity);

					// Only a successful response moves on to the success page; a refusal shows the
					// server's msg.
					if (isSuccessResponseCommon(resultMap)) {
						handler.obtainMessage(HANDLER_CONN_SUCCESS_PAY, "").sendToTarget();
					} else {
						// A reply without JSON throws on optString here, which the catch turns
						// into message 201.
						baseHandler.obtainMessage(202, ((JSONObject) resultMap.get("json")).optString("msg")).sendToTarget();
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message this handler gets, ending the progress shown in toLoadData.
			hideProgress();
			switch (msg.what) {
			case HANDLER_CONN_SUCCESS_PAY: {
				Intent intent = new Intent(activity, PaySuccessActivity.class);
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
				// Finishing keeps the paid order's pay page out of the back stack, so it cannot be
				// paid again from here.
				finish();
				break;
			}
			}
		}
	};

	/**
	 * Matches the case in handler. The payment thread posts it on success.
	 */
	protected static final int HANDLER_CONN_SUCCESS_PAY = 0x01;
}
