/*
 * Shows the member's invite code, QR image and reward, and shares an invite link. onCreate finds
 * the views, then a background thread posts Invitation/PostInvitation and sends the JSON root to
 * the main-thread handler as message 1. That message fills the views and sets linkURL. toInvite
 * opens the share dialog only after linkURL holds text.
 */
package com.jy.heguo.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.image.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邀请好友
 *
 */
public class MineTaskInviteActivity extends BaseActivity {

	/**
	 * 邀请链接
	 */
	private String linkURL;
	/**
	 * 用户id
	 */
	private TextView mineIdTxt;
	private ImageView qrCodeImg;
	private TextView rewardGuobiTxt;
	private ImageLoader imgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_task_invite_activity);
		// The views must be found first, since message 1 writes to all three.
		initViews();

		// 加载数据
		toLoadData();
	}

	private void initViews() {
		// 用户id
		mineIdTxt = (TextView) findViewById(R.id.txt_mine_id);
		qrCodeImg = (ImageView) findViewById(R.id.img_ewm);
		rewardGuobiTxt = (TextView) findViewById(R.id.txt_guo_bi_jia);
	}

	/**
	 * 邀请
	 */
	public void toInvite(View view) {
		// linkURL stays null until the load result arrives; until then a tap shares nothing.
		if (StringUtils.isBlank(linkURL)) {
			return;
		}
		// Title and text are fixed; only the link comes from the server response.
		showUMShare("合果", "免费产品体验，超赞实践机会，这个APP实用又好玩！",
				linkURL);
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
					params.put("MemberId", UserManager.getMemberId(activity));
					// 执行的接口方法
					HashMap<String, Object> resultMap = HttpUtils.post(
							"Invitation/PostInvitation", params, activity);
					if (isSuccessResponse(resultMap)) {
						// 根节点
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Only a successful response is forwarded; otherwise no message 1 arrives,
						// and linkURL stays unset.
						handler.obtainMessage(1, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					// Exceptions go to the base class as code 201.
					baseHandler
							.sendEmptyMessage(201);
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
			// Clears the progress that toLoadData showed before handling any case.
			hideProgress();
			switch (msg.what) {
				// 加载数据
				case 1:
					// 根节点
					JSONObject rootJson = (JSONObject) msg.obj;
					// The loader is fetched on each message, so imgLoader is null until the first
					// result.
					imgLoader = ImageLoader.getInstance(activity);
					imgLoader.DisplayImage(rootJson.optString("QrCodeUrl"), qrCodeImg);
					mineIdTxt.setText("我的专属邀请ID:"+JSONObjectUtils.optString(rootJson, "InviteCode",""));
					// A missing LinkUrl gives "", which the isBlank check in toInvite still treats
					// as nothing to share.
					linkURL = JSONObjectUtils.optString(rootJson,"LinkUrl","");
					// Example: GoldNumber 20 shows "+20"; a missing key shows "+0".
					rewardGuobiTxt.setText("+"+JSONObjectUtils.optString(rootJson, "GoldNumber","0"));
					break;
			}
		}
	};

}
