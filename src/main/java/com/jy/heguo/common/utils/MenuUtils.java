/*
 * Builds one PopupWindow from the common menu layout and keeps it for the object's lifetime.
 * Callers attach listeners to shareBtn and collectBtn, toShowMenu toggles the menu under the title
 * bar, and hideMenu closes it.
 */
package com.jy.heguo.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jy.heguo.R;

/**
 * 详情页右上角的下拉菜单（分享、收藏）
 */
public class MenuUtils {

	/** 分享 */
	public View shareBtn;
	/** 收藏 */
	public View collectBtn;

	private Activity activity;
	private PopupWindow popupWindow;

	public MenuUtils(Activity activity) {
		this(activity, true);
	}

	/**
	 * @param dismissOnOutside true时点菜单外或按返回键即收起；false时菜单只由hideMenu或再次toShowMenu收起
	 */
	public MenuUtils(Activity activity, boolean dismissOnOutside) {
		this.activity = activity;
		View menuView = View.inflate(activity, R.layout.common_menu_popup, null);
		shareBtn = menuView.findViewById(R.id.btn_menu_share);
		collectBtn = menuView.findViewById(R.id.btn_menu_collect);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the window react to outside touches and the back key; color 0
		// keeps that background transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(dismissOnOutside);
		popupWindow.setOutsideTouchable(dismissOnOutside);
	}

	/** 显示菜单；已显示时收起 */
	public void toShowMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		View decorView = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		decorView.getWindowVisibleDisplayFrame(frame);
		// x is 8dp in from the right edge, and y is the top of the visible frame plus 48dp; for
		// example, at density 2 with a 50px status bar, y is 50 + 96 = 146px.
		UnitUtils unit = UnitUtils.getInstance(activity);
		// 状态栏下方、标题栏（48dp）下沿，靠右
		popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.RIGHT,
				unit.dip2px(8), frame.top + unit.dip2px(48));
	}

	public void hideMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
