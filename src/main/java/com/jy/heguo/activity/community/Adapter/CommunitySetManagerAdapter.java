/*
 * Binds a list of MemberBean to item_set_manager rows, one row per member, and shows each member's
 * name, school and role in three text views. getView caches the three views in a ViewHolder kept
 * as the row's tag, so recycled rows skip the lookups.
 */
package com.jy.heguo.activity.community.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.bean.MemberBean;

import java.util.List;

/**
 * Member rows of the set-administrator screen: name, school and role.
 */
public class CommunitySetManagerAdapter extends BaseAdapter {

	Context mcontext;
	List<MemberBean> list;

	public CommunitySetManagerAdapter(Context mcontext, List<MemberBean> list) {
		this.mcontext = mcontext;
		this.list = list;
	}

	public class ViewHolder {
		TextView name;
		TextView school;
		TextView role;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list does not reach getItem or getView, which both
		// index the list directly.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_set_manager, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_member_name);
			holder.school = (TextView) convertView.findViewById(R.id.item_member_school);
			holder.role = (TextView) convertView.findViewById(R.id.item_member_role);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still shows the member it held
		// before.
		MemberBean bean = list.get(position);
		holder.name.setText(bean.getName());
		holder.school.setText(bean.getSchool());
		holder.role.setText(bean.getRole());
		return convertView;
	}

}
