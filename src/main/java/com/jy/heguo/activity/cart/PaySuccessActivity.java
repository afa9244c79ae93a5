/*
 * Shows the receipt for a paid order. It reads orderNo from the starting intent and queries the
 * server for that order on a background thread. It stores the consignee, mobile, amount and
 * address in fields, then posts message 1 so that handler copies them into the text views on the
 * main thread. The back button returns to the main screen.
 */
package com.jy.heguo.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.money)
	TextView money;
	@ViewInject(R.id.back)
	TextView back;
	private String orderNo;
	protected String consignee;
	protected String consigneeMobile;
	protected String actualAmount; 
	protected String consigneeAdress; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// A missing extra leaves orderNo null, and it is still sent as the order number.
		orderNo = getIntent().getStringExtra("orderNo");
		back.setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("orderNumber", orderNo);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(
							getString(R.string.URL_querySuccessOrder), hashMap,
							PaySuccessActivity.this);

					// On an unsuccessful reply nothing is posted, so the views keep their layout
					// text.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						// getJSONObject throws when "data" is absent, which lands in the catch
						// below. The optString calls that follow give "" for missing keys.
						JSONObject data = json.getJSONObject("data");
						consignee=data.optString("consignee");
						consigneeMobile=data.optString("consigneeMobile");
						actualAmount=data.optString("actualAmount");
						consigneeAdress=data.optString("consigneeAdress");
						
						// The message carries no data. The fields are written before it is sent,
						// so the handler reads the values filled in here.
						handler.obtainMessage(1, "").sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
 				name.setText(consignee);
				phone.setText(consigneeMobile);
				address.setText(consigneeAdress);
				// The amount text is followed by the coin unit, e.g. "12.5" shows as "12.5果币".
				money.setText(actualAmount+"果币");
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Returns to the main screen on tab 3 and finishes, so this page is not left in the
			// back stack. "tab" is read on a new start, "tabs" by onNewIntent of the running one.
			Intent intent = new Intent(activity, MainFragmentActivity.class);
			intent.putExtra("tab", 3);
			intent.putExtra("tabs", 3);
			startActivity(intent);
			finish();
			break;

		}
	}
}
