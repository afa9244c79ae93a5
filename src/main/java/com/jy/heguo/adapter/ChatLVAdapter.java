/*
 * Renders a LinkedList of AssitListBean messages as chat rows and picks one of two row layouts for
 * each message from its type. getViewTypeCount and getItemViewType tell the list there are two
 * kinds of row, so a recycled view given to getView comes from a row of the same kind and its
 * ViewHolder matches. setList only swaps the reference; the caller must call notifyDataSetChanged
 * before the list redraws.
 */
package com.jy.heguo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.bean.AssitListBean;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;

import java.util.LinkedList;

/**
 * Chat rows of the 小秘书 screen: the user's own messages (type 1) on the right, incoming ones on
 * the left.
 */
public class ChatLVAdapter extends BaseAdapter {
	private static final int TYPE_FROM = 0;
	private static final int TYPE_TO = 1;

	private LinkedList<AssitListBean> list;
	private LayoutInflater inflater;

	public ChatLVAdapter(Context c, LinkedList<AssitListBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(c);
	}

	public void setList(LinkedList<AssitListBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the number of distinct results of getItemViewType, which are 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type other than 1 counts as incoming. For example, type 0 and type 2 both use the
		// cell_chat_from layout.
		return list.get(position).getType() == 1 ? TYPE_TO : TYPE_FROM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == TYPE_TO) {
				convertView = inflater.inflate(R.layout.cell_chat_to, null);
			} else {
				convertView = inflater.inflate(R.layout.cell_chat_from, null);
			}
			holder.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
			holder.headImg = (ImageView) convertView.findViewById(R.id.img_head);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AssitListBean bean = list.get(position);
		holder.timeTxt.setText(bean.getCreateTime());
		holder.contentTxt.setText(bean.getSend_Content());
		// A null or empty head photo URL skips loading and leaves the image view as it is.
		if (!TextUtils.isEmpty(bean.getHeadPhoto())) {
			ImageLoaderUtils.DisplayImageDefault80(bean.getHeadPhoto(), holder.headImg);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView timeTxt;
		ImageView headImg;
		TextView contentTxt;
	}
}
