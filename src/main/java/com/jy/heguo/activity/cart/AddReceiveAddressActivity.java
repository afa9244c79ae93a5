/*
 * Lets the user enter a delivery address, either new or an edit of an AddressBean passed as the
 * "data" intent extra, and submits it to the server. Province, city and area are picked from a
 * popup list loaded per level by parent ID. Picking a level stores its CityBean, whose ID becomes
 * the parent for the next level, and clears the levels below. Network calls run on plain threads
 * and report back to the main-thread handler by message code, with exceptions sent to baseHandler.
 * A new address is first prefilled from the user's profile; saving posts either an update with the
 * address ID or an add with the user ID, then closes with RESULT_OK.
 */
package com.jy.heguo.activity.cart;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.AddressBean;
import com.jy.heguo.bean.CityBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReceiveAddressActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes for handler: 201 carries the profile JSON and 2001 the save reply, while code
	 * 1 carries a parsed region list.
	 */
	protected static final int HANDLER_CONN_SUCCESS_INIT = 201;
	protected static final int HANDLER_CONN_SUCCESS_ADD = 2001;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.postcode)
	EditText postcode;
	@ViewInject(R.id.address)
	EditText address;
	@ViewInject(R.id.privance)
	TextView privance;
	@ViewInject(R.id.city)
	TextView city;
	@ViewInject(R.id.area)
	TextView area;

	@ViewInject(R.id.topTitle)
	TextView topTitle;
	/**
	 * Region items shown in the popup, replaced each time a level is loaded.
	 */
	private ArrayList<CityBean> list = new ArrayList<CityBean>();
	/**
	 * Which of privance, city or area the next popup pick fills; set in onClick and reset to null
	 * after a pick.
	 */
	private TextView selectView;
	private PopupWindow showPopup;
	@ViewInject(R.id.root)
	LinearLayout root;
	private AddressBean data;
	/**
	 * True when editing; it decides the save URL and whether the profile is loaded.
	 */
	private boolean update = false;
	private int id;
	/**
	 * Their IDs are the parent IDs for the city and area lists and are sent on save. When editing,
	 * they hold only IDs and no names.
	 */
	protected CityBean selectPrivance;
	protected CityBean selectCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_add_address);
		// Views must be injected before initView fills them and sets update, and update must be
		// set before the check below.
		ViewUtils.inject(this);
		initView();
		// Editing shows the edited address; only a new address starts from the profile.
		if (!update) {
			toLoadData();
		}
	}

	private void toLoadData() {

		// Without a login, LoginActivity is started and this screen stays open with empty fields.
		if (UserManager.isNotLogined(activity))
		{
			// 未登录，跳转到登录
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			showProgress();
			new Thread(new Runnable() {

				private HashMap<String, Object> resultMap;

				@Override
				public void run() {
					try {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userID", UserManager.getMemberId(activity)
								+ "");
						resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryPersonInfo),
										map, AddReceiveAddressActivity.this);
						if (isSuccessResponseCommon(resultMap)) {
							JSONObject rootJson = (JSONObject) resultMap.get("json");
							handler.obtainMessage(HANDLER_CONN_SUCCESS_INIT, rootJson)
									.sendToTarget();
						}
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						// This 201 goes to baseHandler, so it does not reach the profile case in
						// handler even though the code matches.
						baseHandler.sendEmptyMessage(201);
					}
				}

			}).start();
		}
	}

	private void initView() {
		// A present AddressBean switches the screen to edit mode.
		data = getIntent().getParcelableExtra("data");
		if (data != null) {
			id = data.getId();
			update = true;
			name.setText(data.getLinkMan());
			phone.setText(data.getPhoneNumber());
			privance.setText(data.getProvince());
			city.setText(data.getCity());
			address.setText(data.getDetailAddress());
			area.setText(data.getCounty());
			topTitle.setText("修改地址");
			// The selections are created if absent and carry only the stored province and city
			// IDs, so the city and area pickers can query without picking again.
			if (selectPrivance==null)
			{
				selectPrivance = new CityBean();
			}
			if (selectCity==null)
			{
				selectCity = new CityBean();
			}
			selectPrivance.setId(data.getProvinceID());
			selectCity.setId(data.getCityID());
		}else{
			update = false;
			topTitle.setText("新增地址");
		}

		privance.setOnClickListener(this);
		city.setOnClickListener(this);
		area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == privance) {
			selectView = privance;
			// The province list is queried with parent ID 1.
			loadData(1);
		} else if (v == city) {
			if (TextUtils.isEmpty(privance.getText())) {
				ToastUtils.showDataErrorToast(this, "请先选择省份");
			} else {
				selectView = city;
				// If the province text came without an ID, for example a profile name with
				// provinceID 0, no bean exists and the tap does nothing.
				if (this.selectPrivance!=null)
				{
					loadData(selectPrivance.getId());
				}
				
			}
		} else if (v == area) {
			if (TextUtils.isEmpty(city.getText())) {
				ToastUtils.showDataErrorToast(this, "请先选择城市");
			} else {
				selectView = area;
				if (this.selectCity!=null)
				{
					loadData(selectCity.getId());
				}
			}
		}
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Every message hides the progress shown before its request; the handler is created
			// with the activity, so messages run on the main thread.
			hideProgress();
			switch (msg.what) {
				case HANDLER_CONN_SUCCESS_INIT:
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// getJSONObject throws when "data" is missing or not an object, and the
						// exception is only logged.
						JSONObject data =obj.getJSONObject("data");
						// The profile reply fills these fields of a new address.
						name.setText(data.optString("name"));
						phone.setText(data.optString("mobile"));
						privance.setText(data.optString("province"));
						city.setText(data.optString("city"));
						area.setText(data.optString("area"));
						// optInt gives 0 for a missing ID, and 0 leaves the selection null; a
						// selection already set is kept.
						if (selectPrivance==null&&data.optInt("provinceID")!=0)
						{
							selectPrivance = new CityBean();
							selectPrivance.setId(data.optInt("provinceID"));
						}
						if (selectCity==null&&data.optInt("cityID")!=0)
						{
							selectCity = new CityBean();
							selectCity.setId(data.optInt("cityID"));
						}
					} catch (JSONException e) {
						LogUtils.e("heguo", e);
					}
					break;
				case 1:
					ArrayList<CityBean> beans = (ArrayList<CityBean>) msg.obj;
					// showPopup builds its adapter over this new list.
					list = beans;
					showPopup();
					break;
				case HANDLER_CONN_SUCCESS_ADD:
					ToastUtils.showNormalToast(AddReceiveAddressActivity.this, "提交成功", true);
					// RESULT_OK tells the caller that an address was saved.
					setResult(RESULT_OK);
					finish();
					break;
			}
		};
	};

	public void toSave(View view) {
		if (UserManager.isNotLogined(activity))
		{
			// 未登录，跳转到登录
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			if (checkParams()) {
				showProgress();
				new Thread(new Runnable() {
					private HashMap<String, Object> resultMap;

					@Override
					public void run() {
						try
						{
							// update picks the call: an edit sends the address id to the update
							// URL, a new address sends the user ID to the add URL. Both send a
							// fixed defaultAddress of "0" and an empty postcode.
							if (update) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("province", privance.getText());
								map.put("city", city.getText());
								map.put("detailAddress", address.getText());
								map.put("phoneNumber", phone.getText());
								map.put("defaultAddress", "0");
								map.put("postcode", "");
								map.put("linkman", name.getText());
								map.put("county", area.getText());
								// Both selections must be non-null here; a null one throws inside
								// the try and ends in baseHandler's 201.
								map.put("provinceID", selectPrivance.getId());
								map.put("cityID", selectCity.getId());
								resultMap = HttpUtils
										.postCommon(
												getString(R.string.URL_updateConsigneeAddress),
												map, AddReceiveAddressActivity.this);
							} else {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("userID", UserManager.getMemberId(activity) + "");
								map.put("province", privance.getText());
								map.put("city", city.getText());
								map.put("provinceID", selectPrivance.getId());
								map.put("cityID", selectCity.getId());
								map.put("detailAddress", address.getText());
								map.put("phoneNumber", phone.getText());
								map.put("defaultAddress", "0");
								map.put("postcode", "");
								map.put("linkman", name.getText());
								map.put("county", area.getText());
								resultMap = HttpUtils
										.postCommon(
												getString(R.string.URL_addConsigneeAddress),
												map, AddReceiveAddressActivity.this);
							}
							// A reply that is not successful sends no message, so the toast,
							// result and finish in handler do not run.
							if (isSuccessResponseCommon(resultMap)) {
								JSONObject rootJson = (JSONObject) resultMap.get("json");
								handler.obtainMessage(HANDLER_CONN_SUCCESS_ADD,
										rootJson).sendToTarget();
							}
						} catch (Exception e) {
							baseHandler.sendEmptyMessage(201);
						}

					}
				}).start();

			} else {
				ToastUtils.showNormalToast(this, "请检查是否填写完整", true);
			}
		}
	}

	private boolean checkParams() {
		// All six fields must be non-empty; postcode is not checked.
		if (!TextUtils.isEmpty(name.getText())
				&& !TextUtils.isEmpty(phone.getText())
				&& !TextUtils.isEmpty(privance.getText())
				&& !TextUtils.isEmpty(city.getText())
				&& !TextUtils.isEmpty(area.getText())
				&& !TextUtils.isEmpty(address.getText())) {
			return true;
		}
		return false;
	}

	private void loadData(int id) {
		// Clears the old items before the next level's request.
		if (list != null) {
			list.clear();
		}
		toLoad(id);
	}

	private void toLoad(final int id) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("parentID", id);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryAddress), map,
							AddReceiveAddressActivity.this);
					// There is no success check: the "data" text is parsed with Gson as a list of
					// CityBean, and any exception on the way, such as a missing json, goes to
					// baseHandler.
					JSONObject json = (JSONObject) resultMap.get("json");
					String data = json.optString("data");
					ArrayList<CityBean> beans =getGson().fromJson(data,
							new TypeToken<ArrayList<CityBean>>() {
							}.getType());
					handler.obtainMessage(1, beans).sendToTarget();
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	private void showPopup() {
		showPopup = new PopupWindow(this);
		DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕宽、高用
		// Width is 80% of the screen width, so 1080 px gives 864; height fits the list.
		showPopup.setWidth((int) (d.widthPixels * 0.8));// 宽度为屏幕的0.8
		showPopup.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes input focus while shown.
		showPopup.setFocusable(true);
		final ListView viewDialog = new ListView(this);
		operateView(viewDialog);
		showPopup.setContentView(viewDialog);
		showPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!showPopup.isShowing()) {
			showPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}

	private void operateView(final ListView view2) {
		// The adapter holds the list as it is now, and convert reads the same field by position.
		LIBBaseAdapter<CityBean> adapter = new LIBBaseAdapter<CityBean>(list) {
			@Override
			public int getLayoutId(CityBean object, int viewType, int position) {
				return R.layout.cell_citys;
			}

			@Override
			public void convert(ViewHolder holder, CityBean object,
					int viewType, final int position) {
				TextView item = holder.getView(R.id.item_tv);
				item.setText(list.get(position).getName());
			}
		};
		view2.setAdapter(adapter);
		view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// selectView decides which field and selection the pick fills, and clears the levels
				// below it. Area keeps only its text, with no bean.
				if (selectView == privance) {
					selectView.setText(list.get(position).getName());
					selectPrivance = list.get(position);
					city.setText("");
					area.setText("");
					selectCity = null;
					selectView = null;
				} else if (selectView == city) {
					selectView.setText(list.get(position).getName());
					selectCity = list.get(position);
					area.setText("");
					selectView = null;
				} else if (selectView == area) {
					selectView.setText(list.get(position).getName());
					selectView = null;
				}
				// Every pick closes the popup, whichever branch ran.
				showPopup.dismiss();
			}
		});
	}

	public static Rect getViewAbsoluteLocation(View view)
	{
		// A null view gives an empty Rect with all sides 0.
		if (null == view)
		{
			return new Rect();
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Measured size is 0 before the view is measured. For example, a view at screen (100, 200)
		// measured 50 by 30 gives left 100, top 200, right 150 and bottom 230.
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		Rect rect = new Rect();
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
		return rect;
	}

}
