/*
 * Holds only the refresh callback interface; the private constructor prevents instances.
 */
package com.jy.heguo.common.views.pull;

/**
 * 下拉刷新的公共类型
 */
public class PullToRefreshBase {

	private PullToRefreshBase() {
	}

	/** 下拉松手后触发刷新 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
