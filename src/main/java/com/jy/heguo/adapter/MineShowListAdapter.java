/*
 * Builds rows from two layouts: position 0 always inflates a fresh header layout, and every other
 * position inflates or reuses a body layout. The list only sets the row count; no data is bound
 * into either layout.
 */
package com.jy.heguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jy.heguo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MineShowListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList;
	private LayoutInflater inflater;

	public MineShowListAdapter(ArrayList<HashMap<String, String>> list, Context c) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// The header view gets no holder tag, so if it is recycled for a later position the check
		// below rejects it and inflates a body row.
		if (position == 0) {
			convertView = inflater.inflate(R.layout.cell_style_16, null);
		} else {
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.cell_style_17, null);
				// The keyed tag is stored separately from the plain tag, so the setTag(holder)
				// that follows does not overwrite it.
				convertView.setTag(R.id.tag_key_1, 1);
				convertView.setTag(holder);
			}
		}

		return convertView;
	}

	/**
	 * Has no fields; being set as the tag only marks a view as a reusable body row.
	 */
	private class ViewHolder {
	}
}
