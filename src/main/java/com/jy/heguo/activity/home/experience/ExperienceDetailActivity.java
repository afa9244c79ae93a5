/*
 * Shows one product experience as a server HTML page inside a WebView and drives the join, share,
 * collect and comment actions around it. onCreate builds the page URL from the experienceId extra
 * and the member id. toLoadData then asks the server whether this member already joined, and only
 * after that answer is the page loaded. Each network call runs on its own thread and sends results
 * back through handler, which hides the progress indicator and updates the page or the join
 * button. Joining takes two steps: toChallenge opens the share panel on success, and onResume
 * submits the share once isShare is set. Page JavaScript reaches the activity through the jsObj
 * bridge, which checks isAppPage first.
 */
package com.jy.heguo.activity.home.experience;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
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

/**
 * 体验详情
 */
public class ExperienceDetailActivity extends BaseActivity {

	/**
	 * Message codes for handler. Each background request posts one of these, and the switch in
	 * handleMessage picks the UI follow-up.
	 */
	private static final int HANDLER_REGIST_SUCCESS = 100;
	private static final int HANDLER_CONN_COLLECT_SUCCESS = 101;
	private static final int HANDLER_CONN_CHALLENGE_SUCCESS = 102;
	private static final int HANDLER_CONN_SUBMIT_CHALLENGE_SUCCESS = 103;
	private static final int HANDLER_CONN_ROBBED = 104;
	private static final int HANDLER_CONN_NOT_ROBBED = 105;
	private static final int HANDLER_NOT_LOGIN = 106;

	private WebView webview;
	private LinearLayout bottomLyout;
	private TextView tipTxt;
	private Button robBtn;

	private MenuUtils menuUtils;// 下拉菜单
	/**
	 * Read from the intent extra, so it is -1 when the extra is absent, and that value still goes
	 * into every URL and request.
	 */
	private int experienceId;
	private String url;
	private String shareURL;
	private String title;
	/**
	 * Written in onPageStarted and read by the JavaScript bridge, which the WebView calls on a
	 * thread of its own, hence volatile.
	 */
	private volatile String currentPageUrl;

	/**
	 * Built with the no-argument constructor while the activity is being created on the main
	 * thread, so handleMessage runs there and may touch views even though the messages come from
	 * worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every code, so any message, even one the switch ignores, closes the spinner
			// shown by the request that sent it.
			hideProgress();
			switch (msg.what) {
			case HANDLER_REGIST_SUCCESS:
				finish();
				break;
			case HANDLER_CONN_COLLECT_SUCCESS:
				JSONObject rootJson = (JSONObject) msg.obj;
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson, "ResultMessage", "收藏成功!"), false);
				break;
			case HANDLER_CONN_CHALLENGE_SUCCESS:
				toUMShare(robBtn);
				break;
			case HANDLER_CONN_SUBMIT_CHALLENGE_SUCCESS:
				JSONObject rootJson1 = (JSONObject) msg.obj;
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson1, "ResultMessage", "收藏成功!"), false);
				robBtn.setText("已参加");
				robBtn.setEnabled(false);
				break;
			// The server reports that this member already joined, so the page is loaded and the
			// button is locked against a second join.
			case HANDLER_CONN_ROBBED:
				webview.loadUrl(url);
				robBtn.setText("已参加");
				robBtn.setEnabled(false);
				break;
			case HANDLER_CONN_NOT_ROBBED:
				webview.loadUrl(url);
				break;
			case HANDLER_NOT_LOGIN:
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience_detail_activity);
		experienceId = getIntent().getIntExtra("experienceId", -1);
		title = getIntent().getStringExtra("title");
		if (StringUtils.isBlank(title)) {
			title = "活动详情";
		}
		// The member id is read once here, so after a login this field keeps the old id;
		// onActivityResult rebuilds the URL instead of reusing url.
		url = getString(R.string.server_url) + "Pages/ProductExperienceDetail.html?id=" + experienceId + "&memberId=" + UserManager.getMemberId(activity);
		shareURL = "http://share.example/Pages/WxProductExperienceDetailShare.html?id=" + experienceId + "&memberId=" + UserManager.getMemberId(activity);
		initViews();
		toLoadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isShare is inherited state. It is cleared before submitting so that later resumes do not
		// post the share again. This is the second half of joining, after toChallenge opened the
		// share panel.
		if (isShare) {
			isShare = false;
			toSubmitChallenge();
		}
	}

	private void initViews() {
		tipTxt = (TextView) findViewById(R.id.txt_share_tip);
		robBtn = (Button) findViewById(R.id.btn_rob);
		bottomLyout = (LinearLayout) findViewById(R.id.lyout_bottom);
		menuUtils = new MenuUtils(this, false);
		menuUtils.shareBtn.setOnClickListener(new MenuShareOnClickListener());
		menuUtils.collectBtn.setOnClickListener(new MenuCollectOnClickListener());
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgress();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded when a page starts loading, so HtmlcallJava checks the origin of the
				// page now in the view.
				currentPageUrl = url;
				showProgress();
			}

			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				// tel: links go to the system through ACTION_VIEW, which opens the dialer.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return false;
				} else if (url.indexOf("experiencerule.html") > 0) {
					Intent intent = new Intent(activity, CommonWebActivity.class);
					intent.putExtra("title", "产品体验规则及说明");
					intent.putExtra("url", url);
					startActivity(intent);
					return true;
				} else {
					// Any other link leaves the detail page, so the bottom join bar is hidden and
					// the link loads in this WebView.
					bottomLyout.setVisibility(View.GONE);
					view.loadUrl(url);
					return false;
				}

			}
		});
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存内容
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void HtmlcallJava(String type, String id) {
				// Calls from pages of another origin are dropped; see isAppPage.
				if (!isAppPage(currentPageUrl)) {
					return;
				}
				if ("WriteComments".equals(type)) {
					// Request code 3012 makes onActivityResult reload the page after login,
					// whatever the login screen returns.
					if (UserManager.isNotLogined(activity)) {
						ToastUtils.showNormalToast(activity, "您还没有登录!", false);
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivityForResult(intent, 3012);
					} else {
						Intent intent = new Intent(activity, ExperienceAddCommentActivity.class);
						intent.putExtra("title", "评论");
						intent.putExtra("hint", "写下你精彩的评论");
						intent.putExtra("experienceId", experienceId);
						// The id from the page goes on as the member being replied to. Request
						// code 3011 reloads the page when the comment screen returns 4009.
						intent.putExtra("ReplyMemberId", id);
						startActivityForResult(intent, 3011);
					}

				} else if ("EnlargePhoto".equals(type)) {

				} else if ("EnlargePhoto".equals(type)) {

				}
			}
		}, "jsObj");
	}

	private boolean isAppPage(String pageUrl) {
		if (pageUrl == null || url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(url);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
				&& page.getPort() == base.getPort();
	}

	private void initWebView() {
		webview.getSettings().setJavaScriptEnabled(true);
		// 设置WebView 加载网页优先级
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 根据cache-control决定是否从网络上取数据
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置支持DomStorage ,
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// 设置Application缓存API可用
		String cachePath = getFilesDir().getAbsolutePath() + "aa";
		webview.getSettings().setDatabasePath(cachePath);
		webview.getSettings().setAppCachePath(cachePath);
		webview.getSettings().setAppCacheEnabled(true);
	}

	/**
	 * 显示分享菜单
	 * 
	 * @param view
	 */
	public void toShowMenu(View view) {
		menuUtils.toShowMenu();
	}

	/**
	 * 写评论
	 * 
	 * @param view
	 */
	public void toAddComment(View view) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(ExperienceDetailActivity.this, ExperienceAddCommentActivity.class);
			intent.putExtra("title", "评论");
			intent.putExtra("hint", "写下你精彩的评论");
			intent.putExtra("experienceId", experienceId);
			startActivityForResult(intent, 3011);
		}
	}

	/**
	 * 写回复
	 * 
	 * @param view
	 */
	public void toAddReply(View view) {
		Intent intent = new Intent(ExperienceDetailActivity.this, ExperienceAddCommentActivity.class);
		intent.putExtra("title", "回复");
		intent.putExtra("hint", "回复　我不是猪　的评论");
		intent.putExtra("experienceId", experienceId);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 4009 from the comment screen reloads. Any result from the login screen
		// reloads, so the new member id reaches the page.
		if (requestCode == 3011 && resultCode == 4009) {
			webview.loadUrl(getString(R.string.server_url) + "Pages/ProductExperienceDetail.html?id=" + experienceId + "&memberId=" + UserManager.getMemberId(activity));
		} else if (requestCode == 3012) {
			webview.loadUrl(getString(R.string.server_url) + "Pages/ProductExperienceDetail.html?id=" + experienceId + "&memberId=" + UserManager.getMemberId(activity));
		}
	}

	/**
	 * 参加体验 底部按钮
	 * 
	 * @param view
	 */
	public void toChallenge(View view) {

		// When not logged in, login opens without a request code, so the join is not retried after
		// login.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			toChallenge();
		}
	}

	public void toSubmitChallenge(View view) {

	}

	/**
	 * 参加体验 底部按钮
	 */
	private void toChallenge() {
		// Shows the spinner. handler hides it on success, while failures go to baseHandler as code
		// 201.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", experienceId);
					HashMap<String, Object> resultMap = HttpUtils.post("ProductExperience/PostGoToRob", params, activity);
					// On success the share panel opens via HANDLER_CONN_CHALLENGE_SUCCESS. The
					// join itself is recorded later by toSubmitChallenge when the activity
					// resumes.
					if (isSuccessResponse(resultMap)) {
						handler.obtainMessage(HANDLER_CONN_CHALLENGE_SUCCESS).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

	/**
	 * 提交参加体验
	 * 
	 */
	private void toSubmitChallenge() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", experienceId);
					// shareSite is inherited state, read at the moment this thread runs.
					params.put("ShareDetail", shareSite);
					params.put("ObjectTypeId", 1);
					HashMap<String, Object> resultMap = HttpUtils.post("Share/PostInsertShare", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// The response JSON travels in msg.obj so the toast can show its
						// ResultMessage.
						handler.obtainMessage(HANDLER_CONN_SUBMIT_CHALLENGE_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

	/**
	 * 点击分享按钮
	 * 
	 * @param v
	 */
	private void toUMShare(View v) {
		// Hands the title and shareURL to the inherited share helper.
		showUMShare("合果", title, shareURL);
	}

	@Override
	public void toShowTip() {
		tipTxt.setVisibility(View.VISIBLE);
	}

	@Override
	public void toHideTip() {
		tipTxt.setVisibility(View.GONE);
	}

	/**
	 * 收藏
	 */
	private void toCollect() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", experienceId);
					params.put("ObjectTypeId", "1");
					HashMap<String, Object> resultMap = HttpUtils.post("Collection/PostInsertRegistration", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(HANDLER_CONN_COLLECT_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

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
					params.put("ObjectId", experienceId);
					HashMap<String, Object> resultMap = HttpUtils.post("ProductExperience/PostGoOrToRob", params, activity);
					JSONObject rootJson = (JSONObject) resultMap.get("json");
					// ResultCode decides the button state. A positive code or -9999 means not yet
					// joined; anything else means already joined, including the default -1001 used
					// when ResultCode is missing. Example: 1 loads the page with the button
					// enabled, and 0 loads it with the button locked.
					int code = JSONObjectUtils.optInt(rootJson, "ResultCode", -1001);
					if (code > 0 || code == -9999) {
						handler.obtainMessage(HANDLER_CONN_NOT_ROBBED).sendToTarget();
					} else {
						handler.obtainMessage(HANDLER_CONN_ROBBED).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

	/**
	 * 收藏
	 */
	private class MenuCollectOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (UserManager.isNotLogined(activity)) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			} else {
				toCollect();
				// The menu closes only on the logged-in path; the login path leaves it open.
				menuUtils.hideMenu();
			}
		}
	}

	/**
	 * 分享
	 */
	private class MenuShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sharing from the menu skips the login check that collecting has.
			toUMShare(v);
			menuUtils.hideMenu();
		}
	}
}
