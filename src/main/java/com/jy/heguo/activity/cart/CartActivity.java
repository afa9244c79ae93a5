/*
 * Checks whether the logged-in member's cart has anything and fills the shared container with
 * either an empty-cart layout or a cart list fragment. A visitor who is not logged in is sent to
 * the login screen instead. Otherwise a background thread posts the cart query, reads the integer
 * "result" from the JSON reply and passes it to handler on the main thread, which swaps the
 * fragment. Exceptions go to baseHandler as message 201.
 */
package com.jy.heguo.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.cart.fragment.CartListFragment;
import com.jy.heguo.activity.cart.fragment.DisplayCommonFragment;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class CartActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;

	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);
		ViewUtils.inject(this);
		initView();
		loadData();
	}

	private void loadData() {
		// loadData runs only from onCreate, so after the login screen is started nothing is loaded
		// here until this activity is created again.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Appending "" turns the member id into a String for the request map.
						params.put("userID", UserManager.getMemberId(activity)
								+ "");
						// Only the first page of one item is asked for, because only the reply's
						// result code is read here, not the items.
						params.put("index", "1");
						params.put("pageCount", "1");

						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryShopping),
										params, CartActivity.this);
						JSONObject json = (JSONObject) resultMap.get("json");
						// With no JSON in the reply no message is sent, so the container is left
						// as laid out.
						if (json != null) {
							// A missing or non-integer "result" becomes -1001, which matches
							// neither handled case.
							int result = JSONObjectUtils.optInt(json, "result",
									-1001);
							handler.obtainMessage(1, result).sendToTarget();
						}
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}

	}

	private void initView() {
		title.setText("购物车");
		fm = this.getSupportFragmentManager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;

		}
	}

	public void showEmpty() {
		DisplayCommonFragment df = new DisplayCommonFragment();
		df.setDisplay(R.layout.fragment_cart_empty);
		// commitAllowingStateLoss lets a reply that arrives after the activity saved its state
		// swap the fragment without throwing, at the cost of that change possibly being lost on
		// restore.
		fm.beginTransaction().replace(R.id.commonFl, df).commitAllowingStateLoss();
	}

	// result 0: empty cart, result 1: cart has items
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			int result = (Integer) msg.obj;
			switch (msg.what) {
			case 1:
				if (result == 0) {
					showEmpty();
				} else {
					// Any result other than 0 or 1 leaves the container unchanged.
					if (1 == result) {
						CartListFragment cf = new CartListFragment();
						cf.setAdapterShowId(R.layout.cell_cart);
						fm.beginTransaction().replace(R.id.commonFl, cf)
								.commitAllowingStateLoss();
					}
				}
				break;

			default:
				break;
			}
		};
	};

}
