package com.jy.heguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * Shows the page of the "url" extra in a WebView, under a title bar with the "title" extra.
 */
public class CommonWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_activity);

		Intent intent = getIntent();
		TextView titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(intent.getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.web_content);
		// Links open inside this view instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
