/*
 * Lists goods categories as radio buttons and shows the chosen category's goods in a
 * GoodsCaregoryFragment placed in category_fl. onCreate starts the category request and shows the
 * fragment for type -1 before any category has arrived. A worker thread parses the response's
 * "data" array into GategoryBean objects with Gson and posts them to the handler. The handler then
 * builds one button per category. Checking a button marks it with a blue line on its left and
 * swaps in that category's fragment.
 */
package com.jy.heguo.activity.home.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.home.shop.fragment.GoodsCaregoryFragment;
import com.jy.heguo.bean.GategoryBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoodsCategoryActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup radioGroup;
	private FragmentManager fm;
	private TextView shopSearch;
	/**
	 * Code 1 carries the parsed category list from the loading thread to the main thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				ArrayList<GategoryBean> lists = (ArrayList<GategoryBean>) msg.obj;
				initCategories(lists);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_category);
		fm = getSupportFragmentManager();
		// Starting the load before initView is fine: the handler's message cannot be handled until
		// onCreate returns on the main thread, by which time radioGroup and shopSearch are set.
		loadData();
		initView();
	}
	
	@SuppressWarnings("unchecked")
	private void loadData(){
		
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryType),
																				hashMap,GoodsCategoryActivity.this);
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject json = (JSONObject)resultMap.get("json");
						String data = json.optString("data");
						ArrayList<GategoryBean> categories = getGson().fromJson(data,new  TypeToken<ArrayList<GategoryBean>>(){}.getType());
						// The list is handed over only after the whole response parsed, so the
						// handler never sees a partial list.
						handler.obtainMessage(1,categories).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}
	
	private void initCategories(ArrayList<GategoryBean> lists){
		
		// The search box responds to clicks only after the categories have arrived.
		shopSearch.setOnClickListener(this);
		
		for (int i = 0; i < lists.size(); i++) {
			final GategoryBean bean = lists.get(i);
			// The list index becomes the view id, so the third category's button gets id 2.
			final RadioButton rb = addRadioButton(bean.getCategoryName(), i);
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Every check change reaches this listener. Only the checked button draws the
					// line and loads goods; the unchecked one clears its drawable.
					if (rb.isChecked()) {
						Drawable drawableLeft = getResources().getDrawable(R.drawable.blue_line);
						drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
						rb.setCompoundDrawables(drawableLeft, null, null, null);
						showGoods(bean.getId());
					} else {
						rb.setCompoundDrawables(null, null, null, null);
					}
				}
			});
			// The button named "全部" is checked before it is added. Its listener fires immediately
			// and replaces the initial -1 fragment, and on addView the group takes it as its
			// checked button.
			if(bean.getCategoryName().equals("全部")){
				rb.setChecked(true);
			}
			
			radioGroup.addView(rb);
		}
	}

	/**
	 * Each call makes a new fragment and replaces the old one. commitAllowingStateLoss lets this
	 * run even after the activity state has been saved, for example when the category response
	 * arrives in the background.
	 */
	protected void showGoods(int type) {
		GoodsCaregoryFragment fragment = new GoodsCaregoryFragment();
		fragment.setType(type);
		fm.beginTransaction().replace(R.id.category_fl, fragment).commitAllowingStateLoss();
	}

	@SuppressLint("NewApi")
	private RadioButton addRadioButton(String value, int id) {
		RadioButton rb = new RadioButton(this);
		rb.setId(id);
		rb.setBackground(getResources().getDrawable(R.drawable.tab_goods_category));
		rb.setGravity(Gravity.CENTER);
		rb.setPadding(30, 30, 30, 30);
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		rb.setLayoutParams(params);
		rb.setText(value);
		return rb;
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.category_rg);
		shopSearch = (TextView) findViewById(R.id.shop_search);
		// Shows the type -1 goods until the category list arrives.
		showGoods(-1);

	}

	@Override
	public void onClick(View v) {
		if(v==shopSearch){
			Intent intent = new Intent(this, ShopSearchActivity.class);
			startActivity(intent);
		}
	}
}
