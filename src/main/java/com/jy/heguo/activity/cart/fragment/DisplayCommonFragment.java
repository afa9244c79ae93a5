/*
 * Picks which layout to inflate from a resource id kept in the fragment's arguments. When that
 * layout is the empty-cart screen, it wires the screen's two buttons to open other activities.
 * setDisplay has to be called before the fragment creates its view, because onCreateView inflates
 * whatever getDisplay returns.
 */
package com.jy.heguo.activity.cart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.mine.MineCollectActivity;
import com.jy.heguo.common.base.BaseFragment;

public class DisplayCommonFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private int display;
	private TextView toShop, toCollect;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView();
		rootView = inflater.inflate(getDisplay(), null);
		initView();
		return rootView;
	}

	private void initView() {
		// Only the empty-cart layout has toShop and toCollect. For any other layout both stay
		// null, and onClick then matches neither.
		if (getDisplay() == R.layout.fragment_cart_empty) {
			toShop = rootView.findViewById(R.id.toShop);
			toCollect = rootView.findViewById(R.id.toCollect);
			toShop.setOnClickListener(this);
			toCollect.setOnClickListener(this);
		}
	}

	public int getDisplay() {
		// The arguments outlive a fragment that the system recreates without calling setDisplay.
		return getArguments() != null ? getArguments().getInt("display") : display;
	}

	public void setDisplay(int display) {
		this.display = display;
		// A fresh Bundle replaces any earlier arguments, so only the display value is carried.
		Bundle args = new Bundle();
		args.putInt("display", display);
		setArguments(args);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, so a click from any other view does nothing.
		if (v == toShop) {
			Intent intent = new Intent(getActivity(), MainFragmentActivity.class);
			intent.putExtra("tabs", 3);
			startActivity(intent);
		} else if (v == toCollect) {
			Intent intent = new Intent(getActivity(), MineCollectActivity.class);
			intent.putExtra("index", 4);
			startActivity(intent);
		}

	}

}
