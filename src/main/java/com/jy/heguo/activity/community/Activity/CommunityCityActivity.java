/*
 * Lets the user tick any number of cities in a list and report the choice in a toast.
 * showCheckBoxListView builds one map per city holding its name and an unticked flag, and hands
 * the list to the adapter. Each row tap toggles that row's checkbox, records the state in the
 * adapter's shared isSelected map and keeps listStr in step. A header row ticks or clears every
 * row at once. The submit button names the rows from the ListView's own checked ids.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Adapter.AdapterCommunityProvince;
import com.jy.heguo.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: CommunityCityActivity  
 * @Description: 选择省
 */
public class CommunityCityActivity extends BaseActivity implements View.OnClickListener{

	CheckBox citycheckboxcb;
	LinearLayout citycomcheckbox;
	TextView citycommunitysubmit;
	AdapterCommunityProvince adapter;
	String[] cities = new String[]{"苏州","南京","长沙","石家庄","秦皇岛","唐山","成都"};
	/**
	 * Names of ticked cities. The list is rebuilt on each select-all or clear, and otherwise
	 * updated one row tap at a time.
	 */
	ArrayList<String> listStr = null;// 已勾选的名称
	private List<HashMap<String,Object>> list = null;//省份信息
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_city);
		showCheckBoxListView();
	}
	/**
	 * 多选listView
	 */
	public void showCheckBoxListView(){
		citycommunitysubmit = (TextView) findViewById(R.id.city_community_submit);
		citycomcheckbox = (LinearLayout) findViewById(R.id.city_com_checkbox);
		citycheckboxcb = (CheckBox) findViewById(R.id.city_checkbox_cb);
		lv = (ListView) findViewById(R.id.city_community_content);
		citycomcheckbox.setOnClickListener(this);
		citycommunitysubmit.setOnClickListener(this);
		list = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < cities.length; i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("province_name", cities[i]);
			map.put("province_checkbox", false);
			list.add(map);
			adapter = new AdapterCommunityProvince(this, list,
					R.layout.item_community_province, new String[] { "province_name", "province_checkbox" }, 
					new int[] {R.id.province_name,R.id.province_checkbox });
			lv.setAdapter(adapter);
			listStr = new ArrayList<String>();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Relies on the adapter having stored a ViewHolder as each row's tag, so the
					// holder gives the tapped row's own checkbox.
					AdapterCommunityProvince.ViewHolder holder = (AdapterCommunityProvince.ViewHolder) view.getTag();
					holder.provincecheckbox.toggle();
					// isSelected is static on the adapter and keyed by position, so every screen
					// writes the same map; the rows show the list's own state.
					AdapterCommunityProvince.isSelected.put(position, holder.provincecheckbox.isChecked());
					if (holder.provincecheckbox.isChecked()) {
						listStr.add(cities[position]);
					} else {
						listStr.remove(cities[position]);
					}
					// Any single-row change clears the select-all box, even when the tap ticks the
					// last unticked row.
					citycheckboxcb.setChecked(false);
				}
			});
		}	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_community_submit://多选listView
			// Each id is used directly as an index into cities, so ids must equal positions. For
			// ids {0, 2} the loop builds ",苏州,长沙", and substring(1) drops the leading comma to
			// give "苏州,长沙".
			long[] checkedIds = lv.getCheckedItemIds();
			String names = "";
			if (checkedIds.length > 0) {
				for (int i = 0; i < checkedIds.length; i++) {
					names += "," + cities[(int) checkedIds[i]];
				}
				names = names.substring(1);
			} else {
				names = "请至少选择一个省！";
			}
			Toast.makeText(this, names, Toast.LENGTH_LONG).show();
			break;
		case R.id.city_com_checkbox:
			// The list starts afresh, so after select-all it holds every city once, in array
			// order.
			listStr = new ArrayList<String>();
			if (!citycheckboxcb.isChecked()) {
				citycheckboxcb.setChecked(true);
				for (int i = 0; i < list.size(); i++) {
					AdapterCommunityProvince.isSelected.put(i, true);
					// setItemChecked updates the ListView's own checked state, which submit later
					// reads. isSelected is the adapter's copy used when drawing the boxes.
					lv.setItemChecked(i, true);
					listStr.add(cities[i]);
				}
				adapter.notifyDataSetChanged();

			} else {
				citycheckboxcb.setChecked(false);
				for (int i = 0; i < list.size(); i++) {
					AdapterCommunityProvince.isSelected.put(i, false);
					lv.setItemChecked(i, false);
					// Removing from the new empty list changes nothing, so after clearing, listStr
					// is empty.
					listStr.remove(cities[i]);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
	}

}
