/*
 * Shows one auction's detail page: a price row filled through PriceLyoutUtils with the fixed value
 * "15200", a countdown line, and a menu opened through MenuUtils. initViews must run before
 * toLoadData, because toLoadData writes into the TextView that initViews looks up.
 */
package com.jy.heguo.activity.home.auction;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.MenuUtils;
import com.jy.heguo.common.utils.PriceLyoutUtils;

public class AuctionDetailActivity extends BaseActivity {

	private LinearLayout priceLyout;
	private TextView auctionTimeTxt;
	
	private MenuUtils menuUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_detail_activity);
		
		initViews();
		toLoadData();
	}

	private void initViews() {
		priceLyout = (LinearLayout)findViewById(R.id.lyout_price);
		PriceLyoutUtils.initViews(priceLyout, "15200");
		
		auctionTimeTxt = (TextView)findViewById(R.id.txt_auction_time);
		menuUtils = new MenuUtils(this);
	}

	private void toLoadData() {
		// Html.fromHtml turns the font tags into colored spans, so only the digit groups of this
		// fixed time text get the highlight color.
		auctionTimeTxt.setText(Html.fromHtml("本次竞拍时间<font color=\"#66CCFF\">00</font>天<font color=\"#66CCFF\">00</font>时<font color=\"#66CCFF\">05</font>分<font color=\"#66CCFF\">00</font>秒"));
	}
	
	public void toShowMenu(View v){
		menuUtils.toShowMenu();
	}
}
