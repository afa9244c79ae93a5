/*
 * Lets a logged-in user leave a message about the product given by the "productId" extra, while a
 * counter shows how many of 200 characters remain. ViewUtils.inject fills the annotated limit and
 * content fields, so it must run before either is used. toSave checks login and non-empty text,
 * then posts the message from a worker thread. The handler closes the screen on success or shows a
 * failure toast.
 */
package com.jy.heguo.activity.home.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.limit_tv)
	TextView limit;
	@ViewInject(R.id.content)
	EditText content;
	private String productId;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				JSONObject rootJson = (JSONObject) msg.obj;
				// Only result 1 counts as success; any other value, or a missing field read as 0,
				// shows the failure toast and keeps the screen open.
				if (rootJson.optInt("result") == 1) {
					ToastUtils.showDataErrorToast(MessageActivity.this, "留言成功");
					finish();
				} else {
					ToastUtils.showDataErrorToast(MessageActivity.this, "留言失敗");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		// Must come before the next line, which reads both injected views.
		ViewUtils.inject(MessageActivity.this);

		// The counter starts from the current text, so an empty box shows 200.
		String tvLimit = String.format(getString(R.string.text_word_limit), 200 - content.getText().toString().length());
		limit.setText(tvLimit);

		productId = getIntent().getStringExtra("productId");

		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Counts characters from 200 downward and goes negative past the limit, e.g. 205
				// characters shows -5.
				int strLength = 200 - s.length();
				String tvLimit = String.format(getString(R.string.text_word_limit), strLength);
				limit.setText(tvLimit);
			}

		});

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A logged-out user is sent to login and the text is not sent; blank text only shows a toast.
	 */
	public void toSave(View view) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			final String msg = content.getText().toString();
			if (!TextUtils.isEmpty(msg)) {
				showProgress();
				isShowProgress = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							// The member id is sent as a string, built by concatenation.
							hashMap.put("userID", UserManager.getMemberId(activity) + "");
							hashMap.put("productID", MessageActivity.this.productId);
							hashMap.put("question", msg);
							HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addMessage)
									, hashMap, MessageActivity.this);

							if (isSuccessResponseCommon(resultMap)) {
								JSONObject rootJson = (JSONObject) resultMap.get("json");
								handler.obtainMessage(1, rootJson).sendToTarget();
							}
						} catch (Exception e) {
							// Any exception during the request or parsing is passed to the base
							// class through baseHandler with what 201.
							baseHandler.sendEmptyMessage(201);
						}
					}
				}).start();
			} else {
				ToastUtils.showDataErrorToast(this, "留言内容不能为空");
			}
		}
	}

}
