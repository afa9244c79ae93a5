package com.jy.heguo.activity.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jy.heguo.R;

/**
 * Activity list below the header of the community detail screen. The rows are held here, in the
 * UI.
 */
public class AdapterCommunityDatails extends BaseAdapter {

	Context mcontext;
	String[] titles = { "社团活动一", "社团活动二", "社团活动三" };

	public AdapterCommunityDatails(Context mcontext) {
		this.mcontext = mcontext;
	}

	public class ViewHolder {
		TextView title;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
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
					R.layout.item_community_details, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_details_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(titles[position]);
		return convertView;
	}

}
