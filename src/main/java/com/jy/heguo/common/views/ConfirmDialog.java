/*
 * A title-less dialog shows an HTML-formatted message with confirm and cancel buttons. Touching
 * outside never closes it, and the back key closes it only when cancelable is true. Each button
 * dismisses the dialog first and then calls the listener if one is set, so anything the listener
 * opens appears after this dialog is gone.
 */
package com.jy.heguo.common.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jy.heguo.R;

/**
 * 确认对话框：消息可含HTML（如font标签）；点确定或取消都会先关闭对话框，再回调监听
 */
public class ConfirmDialog extends Dialog {

	private ClickListenerInterface clickListener;

	/**
	 * @param htmlMsg 消息，按HTML显示
	 * @param cancelable 能否用返回键关闭
	 */
	public ConfirmDialog(Context context, String htmlMsg, boolean cancelable) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_confirm_dialog);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);

		TextView msgTxt = (TextView) findViewById(R.id.txt_dialog_msg);
		// A null message is shown as empty text.
		msgTxt.setText(Html.fromHtml(htmlMsg == null ? "" : htmlMsg));

		Button confirmBtn = (Button) findViewById(R.id.btn_dialog_confirm);
		Button cancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (clickListener != null) {
					clickListener.doConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (clickListener != null) {
					clickListener.doCancel();
				}
			}
		});
	}

	/** 可在show()之后设置，按钮点击时才读取 */
	public void setClicklistener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}

	public interface ClickListenerInterface {
		public void doConfirm();

		public void doCancel();
	}
}
