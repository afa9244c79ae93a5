/*
 * Shows one part-time job, whose id comes from the parttimeId extra, as a server page in a
 * WebView. A sign-up button is kept in step with the member's registration state. Requests for the
 * state, for signing up and for collecting run on background threads and report to the main-thread
 * handler through message codes. A successful sign-up fetches the state again, so the button label
 * follows the server. Sign-up and complaint first send a member who is not logged in to the login
 * screen.
 */
package com.jy.heguo.activity.home.practice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.experience.ExperienceAddCommentActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.MenuUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PracticeParttimeDetailActivity extends BaseActivity {

	private int parttimeId;
	private String url;
	private String title;
	private String shareURL;
	private Button signBtn;
	private WebView webview;
	/**
	 * Message codes for the handler. Code 1, used for a successful sign-up, has no constant.
	 */
	private static final int HANDLER_CONN_COLLECT_SUCCESS = 100;
	private static final int HANDLER_LOAD_SUCCESS = 101;
	private static final int HANDLER_LOAD_ERROR = 102;
	private MenuUtils menuUtils;

	/**
	 * Runs on the main thread and hides the progress indicator for every message before
	 * dispatching.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_CONN_COLLECT_SUCCESS:
				JSONObject rootJson = (JSONObject) msg.obj;
				// Shows the server's ResultMessage, or the built-in text when it is absent.
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson, "ResultMessage", "收藏成功!"), false);
				break;
			case 1:
				signBtn.setText("已报名");
				// Re-fetches the registration state after signing up, so HANDLER_LOAD_SUCCESS sets
				// the label again from the server's answer.
				toLoadData();
				ToastUtils.showNormalToast(activity, (String) msg.obj, false);
				break;
			case HANDLER_LOAD_SUCCESS:
				// signUpState was written on the request thread before this message was sent. 1 is
				// the only value shown as signed up.
				if (1 == signUpState) {
					signBtn.setText("已报名");
				} else {
					signBtn.setText("立刻报名");
				}
				break;
			case HANDLER_LOAD_ERROR:
				signBtn.setText("立刻报名");
				break;
			}

		};
	};

	/**
	 * Registration state from the server's State field; 2 when the field is missing.
	 */
	private int signUpState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_parttime_detail_activity);

		Intent intent = getIntent();
		parttimeId = intent.getIntExtra("parttimeId", 0);
		title = intent.getStringExtra("title");
		// A blank or missing title extra falls back to a default heading.
		if (StringUtils.isBlank(title)) {
			title = "职位详情";
		}

		// The page address and the share link both embed the job id and the current member id,
		// read once at creation.
		url = getString(R.string.server_url) + "Pages/parttimejob.html?id=" + parttimeId + "&memberId=" + UserManager.getMemberId(activity);
		shareURL = "http://app.example/Pages/WxparttimejobShare.html?id=" + parttimeId + "&memberId=" + UserManager.getMemberId(activity);
		initViews();
		toLoadData();

	}

	private void initViews() {
		menuUtils = new MenuUtils(this);
		menuUtils.shareBtn.setOnClickListener(new MenuShareOnClickListener());
		menuUtils.collectBtn.setOnClickListener(new MenuCollectOnClickListener());

		signBtn = (Button) findViewById(R.id.btn_sign_up);
		webview = (WebView) findViewById(R.id.webview);
		initWebView();
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					if (url.startsWith("heguo://")) {
						// app scheme links are not loaded
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
		webview.loadUrl(url);

	}

	private void initWebView() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// The database and the app cache share this one path.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "aa";
		webview.getSettings().setDatabasePath(cacheDirPath);
		webview.getSettings().setAppCachePath(cacheDirPath);
		webview.getSettings().setAppCacheEnabled(true);
	}

	private class MenuCollectOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			toCollect();
			menuUtils.hideMenu();
		}

	}

	private class MenuShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showUMShare("合果", "免费产品体验，超赞实践机会，这个APP实用又好玩！", shareURL);
			menuUtils.hideMenu();
		}

	}

	/**
	 * Public methods taking a single View have the signature Android requires for layout onClick
	 * handlers.
	 */
	public void toShowMenu(View view) {
		menuUtils.toShowMenu();
	}

	public void toAddComment(View view) {
		Intent intent = new Intent(this, ExperienceAddCommentActivity.class);
		intent.putExtra("title", "评论");
		intent.putExtra("hint", "写下你精彩的评论");
		// The job id travels under the experienceId key with ObjectTypeId 3.
		intent.putExtra("experienceId", parttimeId);
		intent.putExtra("ObjectTypeId", 3);
		startActivity(intent);
	}

	/**
	 * Same extras as toAddComment except the title and hint.
	 */
	public void toAddReply(View view) {
		Intent intent = new Intent(this, ExperienceAddCommentActivity.class);
		intent.putExtra("title", "回复");
		intent.putExtra("hint", "回复　示例用户　的评论");
		intent.putExtra("experienceId", parttimeId);
		intent.putExtra("ObjectTypeId", 3);
		startActivity(intent);
	}

	public void toComplaint(View view) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(activity, PracticeComplainDetailActivity.class);
			intent.putExtra("parttimeId", parttimeId);
			startActivity(intent);
		}

	}

	/**
	 * A logged-out member is sent to login, and this call does not go on to sign up.
	 */
	public void toSignUp(View view) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			toSignUp();
		}

	}

	private void toSignUp() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					// MemberId用户id，ObjectId兼职id,ObjectTypeId为2
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", parttimeId);
					params.put("ObjectTypeId", 2);

					HashMap<String, Object> resultMap = HttpUtils.post("Registration/PostInsertRegistration", params, activity);
					// Only a success response posts message 1; any other reply posts nothing.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						String resultMessage = rootJson.optString("ResultMessage", "");
						handler.obtainMessage(1, resultMessage).sendToTarget();
					}

				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}

			};

		}.start();
	}

	private void toCollect() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					// MemberId用户id，ObjectId兼职id,ObjectTypeId为3
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", parttimeId);
					// Collections use ObjectTypeId 3, sent here as a string.
					params.put("ObjectTypeId", "3");

					HashMap<String, Object> resultMap = HttpUtils.post("Collection/PostInsertRegistration", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(HANDLER_CONN_COLLECT_SUCCESS, rootJson).sendToTarget();
					}

				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}

			};

		}.start();
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", parttimeId);
					params.put("ObjectTypeId", "2");

					HashMap<String, Object> resultMap = HttpUtils.post("Registration/PostRegistration", params, activity);
					// Checks ResultCode directly instead of isSuccessResponse. A missing code
					// falls back to -1001, which takes the error branch, and any positive code
					// counts as success.
					int resultCode = JSONObjectUtils.optInt((JSONObject) resultMap.get("json"), "ResultCode", -1001);
					if (resultCode > 0) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						signUpState = rootJson.optInt("State", 2);
						handler.obtainMessage(HANDLER_LOAD_SUCCESS, rootJson).sendToTarget();
					} else {
						handler.obtainMessage(HANDLER_LOAD_ERROR).sendToTarget();
					}

				} catch (Exception e) {
					// An exception posts only to baseHandler, not to this activity's handler.
					baseHandler.sendEmptyMessage(201);
				}

			};

		}.start();
	}

}
