/*
 * Shows rows of a coin bill from JSON objects: title from "Detail", date from "Created", signed
 * amount from "Amount" and a type label from "ConsumptionType". Missing keys fall back to empty
 * strings or zero through JSONObjectUtils. Each row's views are looked up once and cached in a
 * holder kept as the row's tag.
 */
package com.jy.heguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.utils.JSONObjectUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MineGuobiBillDetailAdapter extends BaseAdapter {

	private ArrayList<JSONObject> dataList;
	private LayoutInflater inflater;

	public MineGuobiBillDetailAdapter(ArrayList<JSONObject> list, Context c) {
		dataList = list;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads it.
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

			convertView = inflater.inflate(R.layout.cell_style_14, null);
			holder.titleTxt = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.dateTxt = (TextView) convertView.findViewById(R.id.txt_date);
			holder.moneyTxt = (TextView) convertView
					.findViewById(R.id.txt_money);
			holder.stateTxt = (TextView) convertView
					.findViewById(R.id.txt_state);

			// The holder on the tag lets a recycled row skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = dataList.get(position);
		holder.titleTxt.setText(JSONObjectUtils.optString(obj, "Detail", ""));
		holder.dateTxt.setText(JSONObjectUtils.optString(obj, "Created", ""));
		// A missing Amount reads as 0; only positive values get a plus sign, e.g. 50 shows "+50",
		// -20 keeps its own minus as "-20", and 0 shows "0".
		int money = JSONObjectUtils.optInt(obj, "Amount", 0);
		if (money > 0) {
			holder.moneyTxt.setText("+" + money);
		} else {
			// Concatenating with "" makes a string; passing the bare int to setText would be taken
			// as a resource id.
			holder.moneyTxt.setText(money + "");
		}
		holder.stateTxt.setText(JSONObjectUtils.optString(obj,
				"ConsumptionType", ""));

		return convertView;
	}

	private class ViewHolder {
		private TextView titleTxt;
		private TextView dateTxt;
		private TextView moneyTxt;
		private TextView stateTxt;
	}

}
