/*
 * Hosts the forum screen. A segment control picks a tab, and each tab change or filter
 * confirmation puts a new ForumMainListFragment into the forumVp container, passing the tab as its
 * type and the shared filterMap. A filter popup lets the user choose province, city, whole country
 * and sex. The province and city pickers are started for a result, and their ids return through
 * onActivityResult. setFromHome has to be called before onCreateView, because initView reads
 * fromHome to open that tab at creation.
 */
package com.jy.heguo.activity.forum.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.mine.MinePersonalProfileEditorCityActivity;
import com.jy.heguo.activity.mine.MinePersonalProfileEditorProvinceActivity;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.jwf.utils.PopupWindowUtils;
import com.jy.heguo.jwf.weiget.SegmentView;

import java.util.HashMap;

public class ForumMainFragment extends BaseFragment implements View.OnClickListener {
	private SegmentView segmentView;
	private ImageView filter;
	/**
	 * These are assigned only when the filter popup opens, so toFilter and onActivityResult rely
	 * on the popup having been shown at least once.
	 */
	private RadioButton province, city, gender, male, female, country;
	protected int currentTab = 0;
	private View rootView;
	/**
	 * Tab index to open at creation; 0 leaves the default tab selected.
	 */
	private int fromHome = 0;
	private FragmentManager fragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView();
		fragmentManager = getChildFragmentManager();
		rootView = inflater.inflate(R.layout.fragment_forum_main, null);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		segmentView = (SegmentView) view
				.findViewById(R.id.umeng_comm_segment_view);
		filter = (ImageView) view.findViewById(R.id.filter);
		filter.setOnClickListener(this);
		String[] items = getResources().getStringArray(R.array.forum_items);
		segmentView.setOnItemCheckedListener(new SegmentView.OnItemCheckedListener() {

			@Override
			public void onCheck(RadioButton button, int position, String title) {
				// Switching tabs drops every filter, so the map is empty here and the new list
				// fragment always gets null.
				filterMap.clear();
				currentTab = position;
				// Tab 2 has no filter button.
				if (currentTab != 2) {
					filter.setVisibility(View.VISIBLE);
				} else
					filter.setVisibility(View.GONE);
				ForumMainListFragment fragment = new ForumMainListFragment();
				fragment.setFilterMap(filterMap.size() == 0 ? null : filterMap);
				fragment.setType(currentTab);
				fragmentManager.beginTransaction()
						.replace(R.id.forumVp, fragment).commit();
			}
		});
		segmentView.setTabs(items);
		segmentView.selectItemIndex(currentTab);
		// performClick on the tab's radio button may also fire onCheck, which replaces the list
		// fragment; the block below then replaces it again with the same type.
		if (fromHome != 0) {
			((RadioButton) segmentView.getChildAt(fromHome)).performClick();
			if (fromHome != 2) {
				filter.setVisibility(View.VISIBLE);
			} else
				filter.setVisibility(View.GONE);
			ForumMainListFragment fragment = new ForumMainListFragment();
			fragment.setFilterMap(filterMap.size() == 0 ? null : filterMap);
			fragment.setType(fromHome);
			fragmentManager.beginTransaction()
					.replace(R.id.forumVp, fragment).commit();
		}

	}

	/**
	 * The same map instance is handed to each new list fragment, while toFilter keeps changing it.
	 */
	private HashMap<String, Object> filterMap = new HashMap<>();
	/**
	 * 0 means no province picked yet; cityId uses the same rule.
	 */
	private int provinceId;
	private int cityId;

	@Override
	public void onClick(View v) {
		// The popup views are inflated afresh on each open, so checked states and button labels
		// start from the layout each time.
		if (v == filter) {
			View viewDialog = LayoutInflater.from(activity).inflate(
					R.layout.dialog_forum_filter, null);
			PopupWindowUtils.showPopup(activity, rootView, viewDialog);
			TextView cancel = (TextView) viewDialog.findViewById(R.id.cancel);
			TextView confirm = (TextView) viewDialog.findViewById(R.id.confirm);
			province = (RadioButton) viewDialog.findViewById(R.id.privance);
			city = (RadioButton) viewDialog.findViewById(R.id.city);
			gender = (RadioButton) viewDialog.findViewById(R.id.gender);
			male = (RadioButton) viewDialog.findViewById(R.id.male);
			female = (RadioButton) viewDialog.findViewById(R.id.female);
			country = (RadioButton) viewDialog.findViewById(R.id.country);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindowUtils.dismiss();
				}
			});
			// The picker opens only when the button becomes checked, not when it is unchecked.
			province.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (province.isChecked()) {
						toChangeProvince();
					}

				}
			});
			city.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (city.isChecked()) {
						toChangeCity();
					}
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current tab index travels to the server filter as the "status" string.
					toFilter(currentTab + "");
					PopupWindowUtils.dismiss();
				}
			});
		}
	}

	/**
	 * Province and city are taken afresh; other keys from an earlier confirm stay until the tab changes.
	 */
	protected void toFilter(String status) {
		filterMap.remove("province");
		filterMap.remove("city");
		if (country.isChecked()) {
			filterMap.put("allCountry", "1");
		} else {
			filterMap.put("allCountry", "0");
		}
		if (province.isChecked()) {
			// A checked province with no id yet is sent as an empty string.
			filterMap.put("province", provinceId == 0 ? "" : provinceId + "");
		}
		if (city.isChecked()) {
			filterMap.put("city", cityId == 0 ? "" : cityId + "");
		}
		// Example: with neither picker used, both ids are 0, so allCountry becomes "1" even when
		// the country button is unchecked.
		if (provinceId == 0 && cityId == 0) {
			filterMap.put("allCountry", "1");
		}
		// sex codes: the gender button gives 0 (any), male gives 1, female gives 2; with none
		// checked, an earlier value stays.
		if (gender.isChecked()) {
			filterMap.put("sex", "0");
		} else if (male.isChecked()) {
			filterMap.put("sex", "1");
		} else if (female.isChecked()) {
			filterMap.put("sex", "2");
		}
		filterMap.put("status", status);
		ForumMainListFragment fragment = new ForumMainListFragment();
		fragment.setFilterMap(filterMap.size() == 0 ? null : filterMap);
		fragmentManager.beginTransaction().replace(R.id.forumVp, fragment)
				.commit();
		fragment.setType(currentTab);
	}

	public void toChangeProvince() {
		Intent intent = new Intent(activity,
				MinePersonalProfileEditorProvinceActivity.class);
		// Request code 3007 pairs with result code 4005 in onActivityResult.
		startActivityForResult(intent, 3007);
	}

	public void toChangeCity() {
		// The city picker needs a province id, so it is blocked until a province has been
		// returned.
		if (provinceId == 0) {
			ToastUtils.showNormalToast(activity, "请先选择省!", false);
		} else {
			Intent intent = new Intent(activity,
					MinePersonalProfileEditorCityActivity.class);
			intent.putExtra("provinceId", provinceId);
			startActivityForResult(intent, 3008);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3007/4005: province picked; 3008/4006: city picked
		if (requestCode == 3007 && resultCode == 4005) {
			// A missing extra yields -1. The city is reset because any earlier city belonged to
			// the previous province.
			provinceId = data.getIntExtra("provinceId", -1);
			cityId = 0;
			province.setText(data.getStringExtra("provinceName"));
			city.setText("城市");

		} else if (requestCode == 3008 && resultCode == 4006) {
			cityId = data.getIntExtra("cityId", -1);
			city.setText(data.getStringExtra("cityName"));
		}

	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public int getFromHome() {
		return fromHome;
	}

	/**
	 * Takes effect only if set before the view is created.
	 */
	public void setFromHome(int fromHome) {
		this.fromHome = fromHome;
	}
}
