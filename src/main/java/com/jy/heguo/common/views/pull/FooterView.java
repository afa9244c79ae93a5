/*
 * A list footer that inflates its own layout and takes every tap on itself. In status 1 it shows
 * "加载更多" and forwards the tap to the listener. Any other status shows "没有更多了", and the tap does
 * nothing.
 */
package com.jy.heguo.common.views.pull;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;

/**
 * 列表底部：状态1显示"加载更多"，点击回调监听；状态0显示"没有更多了"，点击无反应
 */
public class FooterView extends LinearLayout {

	private static final int STATUS_MORE = 1;

	private TextView footerTxt;
	private View.OnClickListener footerClickListener;
	private int status = STATUS_MORE;

	public FooterView(Context context) {
		super(context);
		inflate(context, R.layout.common_footer_view, this);
		footerTxt = (TextView) findViewById(R.id.txt_footer);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status and listener are read at tap time, so a listener set after construction
				// still works.
				if (status == STATUS_MORE && footerClickListener != null) {
					footerClickListener.onClick(v);
				}
			}
		});
		setStatus(STATUS_MORE);
	}

	/** 点击"加载更多"时调用 */
	public void setOnFooterViewClickListener(View.OnClickListener listener) {
		footerClickListener = listener;
	}

	/** 1：还有更多；0：已全部加载 */
	public void setStatus(int status) {
		this.status = status;
		if (status == STATUS_MORE) {
			footerTxt.setText("加载更多");
		} else {
			// 仍消费点击，避免落到列表的条目点击上
			footerTxt.setText("没有更多了");
		}
	}
}
