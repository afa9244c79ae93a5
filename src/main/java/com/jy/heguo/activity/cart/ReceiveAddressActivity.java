/*
 * Hosts an address list fragment with a visible "add address" row and hands the chosen address
 * back to whoever started it. setSelectItem records the choice, and toBack returns it under the
 * extra "address" with result code 200. The add row opens AddReceiveAddressActivity for a result,
 * and every result is passed on to the fragment.
 */
package com.jy.heguo.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.cart.fragment.AddressListFragment;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ReceiveAddressActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.add_address)
	LinearLayout addAddress;

	private FragmentManager fm;
	private AddressListFragment fragment;
	private String selectItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);
		ViewUtils.inject(this);

		initView();
	}

	private void initView() {
		title.setText("收货地址");
		addAddress.setVisibility(View.VISIBLE);
		addAddress.setOnClickListener(this);

		fm = this.getSupportFragmentManager();
		fragment = new AddressListFragment();

		// A plain commit is used here because it runs in onCreate, before any state has been
		// saved.
		fm.beginTransaction().replace(R.id.commonFl, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address:
			Intent intent = new Intent(this, AddReceiveAddressActivity.class);
			// Request code 0. The reply arrives in onActivityResult below.
			startActivityForResult(intent, 0);
			break;

		default:
			break;

		}
	}

	@Override
	public void toBack(View view) {
		// With nothing chosen no result is set, so the caller receives Android's default
		// RESULT_CANCELED.
		if (getSelectItem() != null) {
			Intent intent = new Intent();
			intent.putExtra("address", getSelectItem());
			setResult(200, intent);
		}
		finish();
	}

	public String getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
		// Each selection also shows the chosen text as a toast.
		ToastUtils.showNormalToast(this, selectItem, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded whatever their request code, so the fragment must filter them
		// itself.
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
