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

	CheckBox provincecheckboxcb;
	LinearLayout provincecomcheckbox;
	TextView provincecommunitysubmit;
	AdapterCommunityProvince adapter;
	/**
	 * Positions and the ids from getCheckedItemIds are used as indexes into this array.
	 */
	String[] authors = new String[]{"苏州","南京","长沙","石家庄","秦皇岛","唐山","成都"};
	/**
	 * Holds names in the order they were checked. remove drops the first equal entry.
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
		provincecommunitysubmit = (TextView) findViewById(R.id.city_community_submit);
		provincecomcheckbox = (LinearLayout) findViewById(R.id.city_com_checkbox);
		provincecheckboxcb = (CheckBox) findViewById(R.id.city_checkbox_cb);
		lv = (ListView) findViewById(R.id.city_community_content);
		provincecomcheckbox.setOnClickListener(this);
		provincecommunitysubmit.setOnClickListener(this);
		list = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < authors.length; i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("province_name", authors[i]);
			map.put("province_checkbox", false);
			list.add(map);
			adapter = new AdapterCommunityProvince(this, list,
					R.layout.item_community_province, new String[] { "province_name", "province_checkbox" }, 
					new int[] {R.id.province_name,R.id.province_checkbox });
			lv.setAdapter(adapter);
			listStr = new ArrayList<String>();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// Expects each row's tag to hold an AdapterCommunityProvince.ViewHolder; the
					// cast fails otherwise.
					AdapterCommunityProvince.ViewHolder holder = (AdapterCommunityProvince.ViewHolder) view.getTag();
					holder.provincecheckbox.toggle();
					// isSelected is static on the adapter and keyed by position, so every screen
					// writes the same map; the rows show the list's own state.
					AdapterCommunityProvince.isSelected.put(position, holder.provincecheckbox.isChecked());
					if (holder.provincecheckbox.isChecked()) {
						listStr.add(authors[position]);
					} else {
						listStr.remove(authors[position]);
					}
					// Any single toggle clears the select-all box, even when every row ends up
					// checked.
					provincecheckboxcb.setChecked(false);
				}
			});
		}	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_community_submit://多选listView
			// Each id is used directly as an index into authors, so ids must equal positions. For
			// ids {0, 2} the loop builds ",苏州,长沙", and substring(1) drops the leading comma to
			// give "苏州,长沙".
			long[] authorsId = lv.getCheckedItemIds();
			String betweenTime = "";
			if (authorsId.length > 0) {
				for (int i = 0; i < authorsId.length; i++) {
					betweenTime += "," + authors[(int) authorsId[i]];
				}
				betweenTime = betweenTime.substring(1);
			} else {
				betweenTime = "请至少选择一个省！";
			}
			Toast.makeText(this, betweenTime, Toast.LENGTH_LONG).show();
			break;
		case R.id.city_com_checkbox:
			// listStr is rebuilt here. Select-all marks every row in isSelected and in the
			// ListView; clearing unmarks them. notifyDataSetChanged redraws the rows. With seven
			// names, checking adds all seven.
			listStr = new ArrayList<String>();
			if (!provincecheckboxcb.isChecked()) {
				provincecheckboxcb.setChecked(true);
				for (int i = 0; i < list.size(); i++) {
					AdapterCommunityProvince.isSelected.put(i, true);
					lv.setItemChecked(i, true);
					listStr.add(authors[i]);
				}
				adapter.notifyDataSetChanged();

			} else {
				provincecheckboxcb.setChecked(false);
				for (int i = 0; i < list.size(); i++) {
					AdapterCommunityProvince.isSelected.put(i, false);
					lv.setItemChecked(i, false);
					listStr.remove(authors[i]);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
	}

}
