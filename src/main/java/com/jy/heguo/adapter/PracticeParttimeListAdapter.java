/*
 * Renders part-time job rows from JSON objects: title from "Position", icon loaded by ImageLoader
 * from "LoginUrl", date from the "Create" timestamp, location from "CityName" and "AreaName", and
 * daily pay from "Money". Each row's views are found once and cached in a holder on the row's tag.
 * A single static date formatter is shared by every instance.
 */
package com.jy.heguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PracticeParttimeListAdapter extends BaseAdapter {

	private ArrayList<JSONObject> dataList;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	/**
	 * SimpleDateFormat is not synchronized, so this shared instance must only be used from one
	 * thread; here only getView uses it. It formats in the device's default time zone.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy.MM.dd");

	public PracticeParttimeListAdapter(ArrayList<JSONObject> list, Context c) {
		dataList = list;
		inflater = LayoutInflater.from(c);
		imageLoader = ImageLoader.getInstance(c);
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

			convertView = inflater.inflate(R.layout.cell_style_13, null);
			holder.iconImg = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.titleTxt = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.dateTxt = (TextView) convertView.findViewById(R.id.txt_date);
			holder.locationTxt = (TextView) convertView
					.findViewById(R.id.txt_location);
			holder.priceTxt = (TextView) convertView
					.findViewById(R.id.txt_price);
			holder.stateTxt = (TextView) convertView
					.findViewById(R.id.txt_state);

			// The holder on the tag lets a recycled row skip the six findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = dataList.get(position);
		holder.titleTxt.setText(json.optString("Position", ""));
		// Reset on every bind so a recycled row's icon is replaced by this row's image.
		imageLoader.DisplayImage(json.optString("LoginUrl", ""),
				holder.iconImg);
		// "Create" is in seconds
		holder.dateTxt.setText(SDF.format(new Date(json.optLong("Create")
				* 1000L)));
		// Missing parts become empty strings, so a row with neither name shows a single space.
		holder.locationTxt.setText(JSONObjectUtils.optString(json, "CityName",
				"") + " " + JSONObjectUtils.optString(json, "AreaName", ""));
		// A missing or unreadable Money shows as 0 with the per-day suffix.
		holder.priceTxt.setText(JSONObjectUtils.optInt(json, "Money", 0) + " 元/天");
		return convertView;
	}

	private class ViewHolder {
		ImageView iconImg;
		TextView titleTxt;
		TextView dateTxt;
		TextView locationTxt;
		TextView priceTxt;
		TextView stateTxt;
	}

}
