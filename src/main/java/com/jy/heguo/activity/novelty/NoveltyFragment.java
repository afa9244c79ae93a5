/*
 * Inflates novelty_fragment as the fragment's view; passing false keeps the inflater from
 * attaching it to container, since the fragment manager adds the returned view itself.
 */
package com.jy.heguo.activity.novelty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jy.heguo.R;

/**
 * 新鲜事: content of NoveltyFragmentActivity (static fragment in novelty_main_fragment_activity).
 */
public class NoveltyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.novelty_fragment, container, false);
	}
}
