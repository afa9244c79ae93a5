/*
 * Binds auction rows whose count comes from the supplied list of string maps, but each row's
 * content is chosen without reading that list: every row gets the same literal price, and its
 * state label and badge depend only on its position. Each row layout is inflated once, and its
 * views are cached in a holder stored as the row's tag.
 */
package com.jy.heguo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.utils.PriceLyoutUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AuctionMainListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList;
	private LayoutInflater inflater;

	public AuctionMainListAdapter(
			ArrayList<HashMap<String, String>> list, Context c) {
		dataList = list;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never called and the getItem lookups on the
		// null list are not reached.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.cell_style_12, null);
			holder.subTitleTxt = (TextView) convertView
					.findViewById(R.id.txt_sub_title);
			// The strike-through flag is set only at inflation, so it stays on the paint when the
			// row is recycled.
			holder.subTitleTxt.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.priceLyout = (LinearLayout) convertView
					.findViewById(R.id.lyout_price);
			holder.stateTxt = (TextView) convertView
					.findViewById(R.id.txt_auction_state);

			convertView.setTag(holder);
		} else {
			// Any recycled convertView was created in the branch above, so its tag is always a
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		// Every position passes the same literal string, so all rows show an identical price
		// regardless of dataList.
		PriceLyoutUtils.initViews(holder.priceLyout, "76890");
		// Text and background are both reset on every call so a recycled row never keeps the
		// previous row's state: position 0 and 1 get their own labels on red, and 2, 5 or any
		// later position get the third label on gray.
		if (position == 0) {
			holder.stateTxt.setText("报名中");
			holder.stateTxt.setBackgroundResource(R.drawable.bg_red_left_corner);
		} else if (position == 1) {
			holder.stateTxt.setText("进行中");
			holder.stateTxt.setBackgroundResource(R.drawable.bg_red_left_corner);
		} else {
			holder.stateTxt.setText("已结束");
			holder.stateTxt.setBackgroundResource(R.drawable.bg_gray_left_corner);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView subTitleTxt;
		LinearLayout priceLyout;
		TextView stateTxt;
	}
}
