/*
 * Binds a list of JSONObject areas to cell_personal_area rows and writes each object's "Name"
 * value into txt_name, with an empty string as fallback. A null list shows no rows. A ViewHolder
 * stored as the row's tag keeps the text view, so recycled rows are rebound without another
 * lookup. The school and department adapters reuse this unchanged.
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

/**
 * One row per area (province or city), showing its "Name" in cell_personal_area.
 */
public class MinePersonalAreaListAdapter extends BaseAdapter {

	private ArrayList<JSONObject> dataList;
	private LayoutInflater inflater;

	public MinePersonalAreaListAdapter(ArrayList<JSONObject> list, Context c) {
		dataList = list;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.cell_personal_area, null);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTxt.setText(JSONObjectUtils.optString(dataList.get(position), "Name", ""));

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTxt;
	}

}
