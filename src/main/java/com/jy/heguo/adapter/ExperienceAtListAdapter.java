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

	public ExperienceAtListAdapter(ArrayList<HashMap<String, String>> list, Context c) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_experience_at, null);
		}
		return convertView;
	}
}
