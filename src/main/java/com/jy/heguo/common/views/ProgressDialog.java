/*
 * A title-less loading dialog from a fixed layout that outside touches don't close; the static
 * show builds one, shows it and returns it so the caller can dismiss it later.
 */
package com.jy.heguo.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.jy.heguo.R;

/**
 * 加载中提示框
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_progress_dialog);
		setCanceledOnTouchOutside(false);
	}

	/** 创建并显示 */
	public static ProgressDialog show(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
