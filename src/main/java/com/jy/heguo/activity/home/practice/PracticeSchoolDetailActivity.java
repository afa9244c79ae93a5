/*
 * Shows a detail page for the item whose id arrives as the "elcheeId" extra. The page sits in a
 * WebView under a sign-up button, with a menu to share or collect it and entries to the comment
 * screen. onCreate builds the page and share URLs from that id and the member id, then toLoadData
 * asks the server for the sign-up state on a worker thread. The main-thread handler sets the
 * button label and only then loads the page. Sign-up and collect requests also run on their own
 * threads and report to the same handler, whose first step on any message is to hide the progress
 * indicator.
 */
package com.jy.heguo.activity.home.practice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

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

/**
 * 活动详情、校园大使详情
 */
public class PracticeSchoolDetailActivity extends BaseActivity {

	/**
	 * Handler message codes. A successful sign-up uses the literal code 1 instead, so new codes
	 * must not reuse 1.
	 */
	private static final int HANDLER_CONN_COLLECT_SUCCESS = 100;
	private static final int HANDLER_LOAD_SUCCESS = 101;
	private static final int HANDLER_LOAD_ERROR = 102;
	/**
	 * Defaults to 0 when the extra is absent. It is sent as ObjectId in every request and passed
	 * as experienceId to the comment screen.
	 */
	private int elcheeId;
	private PopupWindow showPopup;
	private Button signBtn;
	private WebView webview;
	private String url;
	private RelativeLayout root;
	private MenuUtils menuUtils;
	private String title;
	private String shareURL;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views that the worker threads must not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			// Sign-up succeeded; obj is the server's ResultMessage, which is an empty string when
			// the field is missing.
			case 1:
				signBtn.setText("已报名");
				ToastUtils.showNormalToast(activity, (String) msg.obj, false);
				break;
			case HANDLER_CONN_COLLECT_SUCCESS:
				JSONObject rootJson = (JSONObject) msg.obj;
				// Falls back to the local success text when the response has no ResultMessage.
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson, "ResultMessage", "收藏成功!"), false);
				break;
			case HANDLER_LOAD_SUCCESS:
				// signUpState is written by the loading thread before it posts this message. Only State
				// 1 counts as already signed up. A missing State (read as 2) or any other value
				// shows the sign-up label.
				if (1 == signUpState) {
					signBtn.setText("已报名");
				} else {
					signBtn.setText("立刻报名");
				}
				initWebView();
				break;
			// A failed load still shows the page, with the button in its not-signed-up state.
			case HANDLER_LOAD_ERROR:
				signBtn.setText("立刻报名");
				initWebView();
				break;
			}
		}
	};
	/**
	 * Written by the loading thread just before it posts HANDLER_LOAD_SUCCESS and read in the
	 * handler. It stays 0 (not signed up) if loading fails.
	 */
	private int signUpState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_school_detail_activity);
		Intent intent = getIntent();
		elcheeId = intent.getIntExtra("elcheeId", 0);
		title = intent.getStringExtra("title");
		// A blank or missing title falls back to the default label, which is later used as the
		// share title.
		if (StringUtils.isBlank(title)) {
			title = "校园大使";
		}
		// Example: elcheeId 5 and member id 12 give server_url +
		// "Pages/Elchee.html?id=5&memberId=12". Both URLs are built once here, so logging in later
		// does not change them for this instance.
		url = getString(R.string.server_url) + "Pages/Elchee.html?id=" + elcheeId + "&memberId=" + UserManager.getMemberId(activity);
		shareURL = "http://share.example/Pages/WxElcheeShare.html?id=" + elcheeId + "&memberId=" + UserManager.getMemberId(activity);
		// Views are looked up before loading starts, so signBtn and webview are set by the time
		// the handler uses them.
		initViews();
		toLoadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		menuUtils = new MenuUtils(this);
		menuUtils.shareBtn.setOnClickListener(new MenuShareOnClickListener());
		menuUtils.collectBtn.setOnClickListener(new MenuCollectOnClickListener());
		signBtn = (Button) findViewById(R.id.btn_sign_up);
		webview = (WebView) findViewById(R.id.webview);
		root = (RelativeLayout) findViewById(R.id.root);
		webview.getSettings().setJavaScriptEnabled(true);// 让webview具有处理js脚本的功能
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Returning true stops the WebView from navigating, and nothing else acts on the URL,
			// so tapping a link inside the page leaves it where it is.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截页面内的所有链接跳转
				return true;

			}
		});
	}

	/**
	 * Called only from the handler, after the sign-up state is known, so the page loads once per
	 * activity after its first load result.
	 */
	private void initWebView() {
		// 加载详情页面
		webview.loadUrl(url);
	}

	public void toShowMenu(View view) {
		menuUtils.toShowMenu();
	}

	/**
	 * Opens the shared comment screen with ObjectTypeId 2. toAddReply below differs only in its
	 * title and hint text.
	 */
	public void toAddComment(View view) {
		Intent intent = new Intent(this, ExperienceAddCommentActivity.class);
		intent.putExtra("title", "评论");
		intent.putExtra("hint", "写下你精彩的评论");
		intent.putExtra("experienceId", elcheeId);
		intent.putExtra("ObjectTypeId", 2);
		startActivity(intent);
	}

	public void toAddReply(View view) {
		Intent intent = new Intent(this, ExperienceAddCommentActivity.class);
		intent.putExtra("title", "回复");
		intent.putExtra("hint", "回复　示例用户　的评论");
		intent.putExtra("experienceId", elcheeId);
		intent.putExtra("ObjectTypeId", 2);
		startActivity(intent);
	}

	/**
	 * A logged-out user is sent to login and no request is made. They must tap again after logging
	 * in.
	 */
	public void toSignUp(View view) {
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			toSignUp();
		}
	}
	
	/**
	 * Posts a registration with ObjectTypeId as the integer 1. On success the handler gets code 1
	 * and relabels the button as signed up.
	 */
	private void toSignUp() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", elcheeId);
					params.put("ObjectTypeId", 1);
					HashMap<String, Object> resultMap = HttpUtils.post("Registration/PostInsertRegistration", params, activity);
					if (!isSuccessResponse(resultMap)) {
					} else {
						JSONObject json = (JSONObject) resultMap.get("json");
						String resultMessage = json.optString("ResultMessage", "");
						handler.obtainMessage(1, resultMessage).sendToTarget();
					}
				} catch (Exception e) {
					// An exception (network, parsing or cast) is passed to the base class through
					// baseHandler with what 201.
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}
	
	/**
	 * Posts a collection for this item with ObjectTypeId as the string "2" and hands the whole
	 * response JSON to the handler for its message.
	 */
	private void toCollect() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", elcheeId);
					params.put("ObjectTypeId", "2");
					HashMap<String, Object> resultMap = HttpUtils.post("Collection/PostInsertRegistration", params, activity);
					if (!isSuccessResponse(resultMap)) {
					} else {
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
	 * Reads the sign-up state. A ResultCode above 0 counts as success and a missing one reads as
	 * -1001. Example: ResultCode 1 with State 1 labels the button as signed up; ResultCode 0 takes
	 * the error path.
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("ObjectId", elcheeId);
					params.put("ObjectTypeId", "1");
					HashMap<String, Object> resultMap = HttpUtils.post("Registration/PostRegistration", params, activity);
					int resultCode = JSONObjectUtils.optInt((JSONObject) resultMap.get("json"), "ResultCode", -1001);
					if (resultCode > 0) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						signUpState = rootJson.optInt("State", 2);
						handler.obtainMessage(HANDLER_LOAD_SUCCESS, rootJson).sendToTarget();
					} else {
						handler.obtainMessage(HANDLER_LOAD_ERROR).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

	/**
	 * Builds a focusable popup from common_info_dialog, as wide as the sign-up button and centred
	 * over root. A new PopupWindow is created on each call and held in showPopup.
	 */
	private void showPopup() {
		showPopup = new PopupWindow(this);
		showPopup.setWidth(signBtn.getWidth());
		showPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		showPopup.setFocusable(true);// 获取焦点，不然捕捉不到返回键
		// 实例化布局
		View view = LayoutInflater.from(this).inflate(R.layout.common_info_dialog, null);
		operateView(view);
		showPopup.setContentView(view);
		showPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!showPopup.isShowing()) {
			calcPopupXY(view, root);
			showPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * The cancel button dismisses whichever popup is stored in showPopup when it is clicked.
	 */
	private void operateView(View parent) {
		Button cancel = (Button) parent.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup.dismiss();
			}
		});
	}

	/**
	 * 计算消息弹窗上下左右位置
	 */
	private int[] calcPopupXY(View popupView, View anchorView) {
		// Measuring with UNSPECIFIED lets the not-yet-shown popup report its natural height.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popupView.measure(w, h);
		int popupHeight = popupView.getMeasuredHeight();

		// 参照物的坐标和宽高
		Rect anchorRect = PracticeSchoolDetailActivity.getViewAbsoluteLocation(anchorView);
		Rect parentRect = PracticeSchoolDetailActivity.getViewAbsoluteLocation(root);
		// x lines up with the anchor's left edge and y puts the popup's bottom at root's top.
		// Example: root top 200 and popup height 150 give y = 50.
		int x = anchorRect.left;
		int y = parentRect.top - popupHeight;
		return new int[] { x, y };

	}

	/**
	 * 获取view的绝对坐标和宽高
	 */
	public static Rect getViewAbsoluteLocation(View view) {
		// A null view yields an all-zero Rect. Width and height come from the last measure pass,
		// so an unmeasured view reports size 0.
		if (null == view) {
			return new Rect();
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		Rect rect = new Rect();
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
		return rect;
	}
	

	/**
	 * Shares the page title and the share URL, then closes the menu.
	 */
	private class MenuShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showUMShare("示例应用", title, shareURL);
			menuUtils.hideMenu();
		}

	}

	private class MenuCollectOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The collect request runs on its own thread, so the menu closes right away, before
			// the result arrives.
			toCollect();
			menuUtils.hideMenu();
		}

	}

}
