/*
 * Loads and claims a sign-in task for the current member. On start, a background thread posts
 * SignIn/PostSignInNumber and sends the result as message 1, which writes the coin count onto the
 * button. toTask posts SignIn/PostSignIn and sends message 100, which shows a toast. Both threads
 * send exceptions to baseHandler as 201. Every path calls showProgress, and this handler calls
 * hideProgress.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的任务
 *
 */
public class MineTaskActivity extends BaseActivity {

	/**
	 * 立即领取
	 */
	private Button taskBtn;
	/*
	 * handler what定义
	 */
	private static final int HANDLER_CONN_TASK_SUCCESS = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_task_activity);
		// taskBtn must be found before toLoadData, because message 1 writes its text.
		initViews();

		// 加载数据
		toLoadData();
	}

	private void initViews() {
		// 立即领取
		taskBtn = (Button) findViewById(R.id.btn_task);
	}

	/**
	 * 领取 任务
	 * @param view
	 */
	public void toTask(View view) {
		// 领取
		toTask();
	}

	/**
	 * 邀请好友
	 * @param view
	 */
	public void toInvite(View view) {
		// Opens the invite screen without extras.
		Intent intent = new Intent(MineTaskActivity.this,
				MineTaskInviteActivity.class);
		startActivity(intent);
	}
	/**
	 * 加载数据
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					// 接口参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 用户id
					params.put("MemberId",
							UserManager.getMemberId(activity));
					// 执行的接口方法
					HashMap<String, Object> resultMap = HttpUtils.post(
							"SignIn/PostSignInNumber", params,activity);
					// Only a response that passes isSuccessResponse is forwarded, with its "json"
					// entry as the message object.
					if (isSuccessResponse(resultMap)) {
						// 根节点
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(1, rootJson).sendToTarget();

					}
				} catch (Exception e) {
					// Any exception, including a failed cast of the "json" entry, becomes code 201
					// for the base class's handler.
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}


	/**
	 * 领取
	 */
	private void toTask() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					// 接口参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					// 用户id
					params.put("MemberId",
							UserManager.getMemberId(activity));
					// 执行的接口方法
					HashMap<String, Object> resultMap = HttpUtils.post(
							"SignIn/PostSignIn", params,activity);
					if (isSuccessResponse(resultMap)) {
						// 根节点
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Uses 100 rather than 1, so a claim result is told apart from the initial
						// count load.
						handler.obtainMessage(HANDLER_CONN_TASK_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

	/**
	 * 事件
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message before the switch, closing the progress opened by either
			// request.
			hideProgress();
			switch (msg.what) {
			// 加载数据
				case 1:
					// 根节点
					JSONObject rootJson = (JSONObject) msg.obj;
					// Example: {"Number":5} gives "签到\n+5 果币" on two lines; a missing Number gives
					// 0.
					taskBtn.setText("签到\n+"+rootJson.optInt("Number",0)+" 果币");
					break;
				// 签到成功
				case HANDLER_CONN_TASK_SUCCESS:
					ToastUtils.showNormalToast(activity, "签到成功", false);
					break;
			}
		}
	};

}
