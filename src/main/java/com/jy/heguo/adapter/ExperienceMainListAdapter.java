/*
 * Binds a list of JSONObject items to rows made of an image view and a title text view. The title
 * comes from the "Title" key and the image URL from imageKey, and both are read with an empty
 * string as fallback. The public constructor uses the experience row layout and the "Image" key.
 * The protected one lets a subclass choose another layout and key, as long as that layout keeps
 * the img_icon and txt_title ids. Each row's views are cached in a ViewHolder tag.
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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Product-experience rows: picture ("Image") and title ("Title").
 */
public class ExperienceMainListAdapter extends BaseAdapter {

	private ArrayList<JSONObject> dataList;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	private final int layoutId;
	private final String imageKey;

	public ExperienceMainListAdapter(ArrayList<JSONObject> list, Context c) {
		this(list, c, R.layout.cell_experience_main, "Image");
	}

	/** The same row shape in another layout, with the picture under another key. */
	protected ExperienceMainListAdapter(ArrayList<JSONObject> list, Context c, int layoutId, String imageKey) {
		dataList = list;
		inflater = LayoutInflater.from(c);
		imageLoader = ImageLoader.getInstance(c);
		this.layoutId = layoutId;
		this.imageKey = imageKey;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = dataList.get(position);
		holder.titleTxt.setText(JSONObjectUtils.optString(json, "Title", ""));
		// The picture is requested on every bind, so a recycled row is pointed at its new item's
		// URL.
		imageLoader.DisplayImage(JSONObjectUtils.optString(json, imageKey, ""), holder.iconImg);
		return convertView;
	}

	private class ViewHolder {
		ImageView iconImg;
		TextView titleTxt;
	}
}
