/*
 * Lets the user pick provinces from a fixed array of seven names and then opens a city screen.
 * showCheckBoxListView builds one map per province, holding its name and an unchecked flag, and
 * binds the maps to rows through AdapterCommunityProvince. Row clicks update the adapter's static
 * isSelected map and listStr. The select-all box also sets the ListView's checked state. Submit
 * reads only the ListView's checked ids.
 */
package com.jy.heguo.activity.community.Activity;

import android.content.Intent;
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

public class CommunityProvinceActivity extends BaseActivity implements
		View.OnClickListener {
	TextView provincecommunitysubmit;
	LinearLayout provincecomcheckbox;
	CheckBox provincecheckboxcb;
	ListView lv;
	AdapterCommunityProvince adapter;
	/**
	 * Order matters, because row positions and submitted ids both index this array.
	 */
	String[] provinces = { "浙江省", "江苏省", "安徽省", "湖南省", "北京", "河北省", "四川省" };
	ArrayList<String> listStr=null;	
	private List<HashMap<String, Object>> list=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_province);
		
		showCheckBoxListView();
	}

	// 多选菜单ListView
	public void showCheckBoxListView() {
		provincecommunitysubmit = (TextView) findViewById(R.id.province_community_submit);
		provincecomcheckbox = (LinearLayout)findViewById(R.id.province_com_checkbox);
		provincecheckboxcb = (CheckBox)findViewById(R.id.province_checkbox_cb);
		
		lv = (ListView) findViewById(R.id.province_community_content);
		provincecomcheckbox.setOnClickListener(this);
		provincecommunitysubmit.setOnClickListener(this);
		list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < provinces.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// These keys match the from array given to the adapter, which pairs each value with a
			// row view id.
			map.put("province_name", provinces[i]);
			map.put("province_checkbox", false);
			list.add(map);
			// 自定义适配器，将list中的值绑定到条目布局的控件上
			adapter = new AdapterCommunityProvince(this, list,
					R.layout.item_community_province, new String[] {
							"province_name", "province_checkbox" }, new int[] {
							R.id.province_name, R.id.province_checkbox });

		// This line and the steps through the item listener sit inside the loop, so they run once
		// per province; the adapter left on lv is the seventh one, built over the full list, and
		// listStr ends as a fresh empty list.
		lv.setAdapter(adapter);
		listStr=new ArrayList<String>();
		
			
		
		// 设置listView的点击事件，注意第三个参数view这个就是当前你点击的条目
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
				// Reads the holder that the adapter stored as the row's tag.
				AdapterCommunityProvince.ViewHolder holder = (AdapterCommunityProvince.ViewHolder) view.getTag();
				// 先让Checkbox反选，再根据当前状态设置是否选中，并且改变map中的数据
				holder.provincecheckbox.toggle();
				AdapterCommunityProvince.isSelected.put(position, holder.provincecheckbox.isChecked());
					
				if(holder.provincecheckbox.isChecked()==true){
					
					listStr.add(provinces[position]);
				}else{
					// ArrayList.remove drops the first matching name, so unchecking undoes the
					// earlier add.
					listStr.remove(provinces[position]);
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
		case R.id.province_community_submit:
			
			// ListView returns an empty array here unless a choice mode is set and the adapter has
			// stable ids. The ids are used directly as indexes into provinces.
			long[] checkedIds = lv.getCheckedItemIds();
			String name = "";
			if (checkedIds.length > 0) {
				for (int i = 0; i < checkedIds.length; i++) {
					// With ids 0 and 2 this builds ",浙江省,安徽省", and substring(1) then drops the
					// leading comma.
					name = name + "," + provinces[(int) checkedIds[i]];
					}
				name=name.substring(1);
				// Only the toast shows the joined names; the intent carries no extras.
				Intent intent = new Intent(CommunityProvinceActivity.this,
						CommunityCityActivity.class);
				startActivity(intent);
			} else {
				name = "请至少选择一个省！";
			}
			Toast.makeText(this, name, Toast.LENGTH_LONG).show();	
			break;
		case R.id.province_com_checkbox:
			// listStr is rebuilt from scratch, so select-all leaves all seven names in it and
			// deselect-all leaves it empty.
			listStr=new ArrayList<String>();
			if(provincecheckboxcb.isChecked() == false){
				provincecheckboxcb.setChecked(true);
				for(int i = 0;i<list.size();i++){
					// Both the static map and the ListView's checked state are set; submit and the
					// adapter's rows read lv.
					AdapterCommunityProvince.isSelected.put(i,true);
					lv.setItemChecked(i, true);
					listStr.add(provinces[i]);
				}			
				adapter.notifyDataSetChanged();
			}else{
				provincecheckboxcb.setChecked(false);
				for(int i = 0;i<list.size();i++){
					AdapterCommunityProvince.isSelected.put(i,false);
					lv.setItemChecked(i, false);
					listStr.remove(provinces[i]);
				}			
				adapter.notifyDataSetChanged();
			}
		   break;
		}
	}
}
