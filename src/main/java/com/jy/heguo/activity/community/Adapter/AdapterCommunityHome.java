package com.jy.heguo.activity.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jy.heguo.R;

/**
 * Community list of the community home screen. The communities are held here, in the UI.
 */
public class AdapterCommunityHome extends BaseAdapter {

	Context mcontext;
	String[] names = { "篮球社", "读书会", "义工社" };

	public AdapterCommunityHome(Context mcontext) {
		this.mcontext = mcontext;
	}

	public class ViewHolder {
		TextView name;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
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
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_community_home, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_community_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(names[position]);
		return convertView;
	}

}
