/*
 * Shows a bottom popup of buttons built from a list of maps, each labeled by its "name" entry,
 * plus a cancel button. The popup and its item container are made once in the constructor and
 * reused. Each show call clears the buttons and rebuilds them. Tapping an item dismisses the popup
 * and then reports the caller's tag and the item index to the listener. Cancel, the back key or an
 * outside touch only dismisses it.
 */
package com.jy.heguo.common.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jy.heguo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单选底部菜单：每项显示map中"name"的值，选中后回调 onItemSelected(tag, 位置)
 */
public class NormalActionSheet {

	private Activity activity;
	private PopupWindow popupWindow;
	private LinearLayout itemsLyout;
	private IResultItemSelectedListener itemSelectedListener;

	public NormalActionSheet(Activity activity) {
		this.activity = activity;
		View popView = View.inflate(activity, R.layout.common_normal_action_sheet, null);
		itemsLyout = (LinearLayout) popView.findViewById(R.id.lyout_sheet_items);
		popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set because PopupWindow needs one to be dismissed
		// by outside touches and the back key on older Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setResultItemSelectedListener(IResultItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/**
	 * @param items 每项的"name"为显示文字
	 * @param tag 原样传回onItemSelected，区分是哪个菜单
	 */
	public void show(View parentView, ArrayList<HashMap<String, String>> items, final int tag) {
		itemsLyout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < items.size(); i++) {
			// The index is copied into a final local so that each click handler reports its own
			// position.
			final int pos = i;
			Button itemBtn = (Button) inflater.inflate(R.layout.common_normal_action_sheet_item, itemsLyout, false);
			itemBtn.setText(items.get(i).get("name"));
			itemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (itemSelectedListener != null) {
						itemSelectedListener.onItemSelected(tag, pos);
					}
				}
			});
			itemsLyout.addView(itemBtn);
		}
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	public interface IResultItemSelectedListener {
		public void onItemSelected(int tag, int pos);
	}
}
