/*
 * Shows one row per map in the list by inflating the layoutId layout, with no data bound into it,
 * so only the list's size matters. The protected constructor lets subclasses reuse this with
 * another layout. getView inflates only when there is no view to recycle; otherwise it returns the
 * recycled view unchanged.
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

/**
 * Rows of the 体验提醒 list. The items carry no data; only the list size is used.
 */
public class ExperienceAtListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList;
	private LayoutInflater inflater;
	private final int layoutId;

	public ExperienceAtListAdapter(ArrayList<HashMap<String, String>> list, Context c) {
		this(list, c, R.layout.cell_experience_at);
	}

	/** The same data-less rows in another layout. */
	protected ExperienceAtListAdapter(ArrayList<HashMap<String, String>> list, Context c, int layoutId) {
		dataList = list;
		inflater = LayoutInflater.from(c);
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}
		return convertView;
	}
}
