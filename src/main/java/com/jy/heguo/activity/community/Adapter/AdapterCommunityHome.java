/*
 * Feeds a list with one row per string in names: getCount, getItem and getView all index the same
 * array, and getView writes the string into the TextView that textId finds in the layoutId layout.
 * The public constructor supplies three fixed names and the home row layout, and the protected one
 * lets a subclass change all three.
 */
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
	String[] names;
	private final int layoutId;
	private final int textId;

	public AdapterCommunityHome(Context mcontext) {
		this(mcontext, new String[] { "篮球社", "读书会", "义工社" }, R.layout.item_community_home, R.id.item_community_name);
	}

	/** The same one-text rows with other names, in another layout. */
	protected AdapterCommunityHome(Context mcontext, String[] names, int layoutId, int textId) {
		this.mcontext = mcontext;
		this.names = names;
		this.layoutId = layoutId;
		this.textId = textId;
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
		// A new row is inflated and its text view looked up once. A recycled row brings that view
		// back through its tag, which must hold a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					layoutId, null);
			holder.name = (TextView) convertView
					.findViewById(textId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(names[position]);
		return convertView;
	}

}
