/*
 * Lists the given strings as rows and marks one selected position with a different background.
 * setSelection only records the position and getView reads it, so the caller must refresh the list
 * after changing it for the new highlight to appear.
 */
package com.jy.heguo.activity.community.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jy.heguo.R;

@SuppressLint("InflateParams")
public class AdapterCommunityAdd extends BaseAdapter {

	Context mcontext;
	String[] text;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelection is called.
	 */
	private int selectedPosition = -1;

	public AdapterCommunityAdd(Context mcontext, String[] text) {
		this.mcontext = mcontext;
		this.text = text;

	}

	public void setSelection(int position) {
		selectedPosition = position;
	}

	public class ViewHolder {
		TextView st_name;
	}

	@Override
	public int getCount() {

		return text.length;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row carries its ViewHolder as its tag, so the text view is looked up only
		// once for each inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_community_add, null);
			holder.st_name = (TextView) convertView
					.findViewById(R.id.item_add_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.st_name.setText(text[position]);

		// The selected row gets background st_logo4 and also shows its text in a long toast each
		// time it is drawn, for example when scrolled back into view. Every other row gets
		// st_logo3.
		if (selectedPosition == position) {
			holder.st_name.setBackgroundResource(R.drawable.st_logo4);
			Toast.makeText(mcontext, text[position], Toast.LENGTH_LONG).show();
		} else {
			holder.st_name.setBackgroundResource(R.drawable.st_logo3);
		}

		return convertView;
	}

}
