/*
 * Renders a price string as a row of single-character text cells.
 */
package com.jy.heguo.common.utils;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;

/**
 * 价格栏：每个字符一格
 */
public class PriceLyoutUtils {

	/** 清空priceLayout后按price的每个字符各加一个格子，列表行复用时也会重新填充 */
	public static void initViews(LinearLayout priceLayout, String price) {
		priceLayout.removeAllViews();
		if (price == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(priceLayout.getContext());
		for (int i = 0; i < price.length(); i++) {
			// Inflating with the parent but attach false applies the cell's layout params without
			// adding the view twice; "12.5" yields four cells: "1", "2", "." and "5".
			TextView digitTxt = (TextView) inflater.inflate(R.layout.common_price_digit, priceLayout, false);
			digitTxt.setText(String.valueOf(price.charAt(i)));
			priceLayout.addView(digitTxt);
		}
	}
}
