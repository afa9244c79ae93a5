package com.jy.heguo.activity.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Multi-select rows (a name and a CheckBox), SimpleAdapter-shaped: from[0] is the key of the name
 * shown in to[0], to[1] is the CheckBox, which shows the list's own checked state of the position
 * (what submit reads). The static isSelected map is written by the province and city screens.
 */
public class AdapterCommunityProvince extends BaseAdapter {

	public static HashMap<Integer, Boolean> isSelected;

	private Context mcontext;
	private List<HashMap<String, Object>> data;
	private int resource;
	private String[] from;
	private int[] to;

	public AdapterCommunityProvince(Context context,
			List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to) {
		this.mcontext = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static class ViewHolder {
		public TextView name;
		public CheckBox provincecheckbox;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(resource, null);
			holder.name = (TextView) convertView.findViewById(to[0]);
			holder.provincecheckbox = (CheckBox) convertView.findViewById(to[1]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText((String) data.get(position).get(from[0]));
		holder.provincecheckbox.setChecked(((ListView) parent).isItemChecked(position));
		return convertView;
	}

}
