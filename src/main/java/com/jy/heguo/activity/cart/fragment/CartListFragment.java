/*
 * Shows the logged-in user's shopping cart as a paged list in which each row can be ticked, have
 * its quantity raised or lowered, or be deleted. It keeps a running count and money total of the
 * ticked rows for checkout. Pages are fetched on worker threads by loadData and handed to the main
 * thread through handler, which appends them to list; deletion takes the same path through
 * toDelete. Ticks and edited quantities live in checkedState and quantities, both keyed by a row's
 * position in list, so any step that removes or reorders rows must shift those keys with it.
 * sumMoney and totalNum change by small steps on each click rather than being recomputed, and
 * checkout joins the ticked rows' product, SKU and quantity values into three strings for
 * SubmitOrderActivity.
 */
package com.jy.heguo.activity.cart.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.cart.CartActivity;
import com.jy.heguo.activity.cart.SubmitOrderActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.CartBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.views.ConfirmDialog;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.TextViewDel;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CartListFragment extends BaseFragment implements OnClickListener {

	/**
	 * Message code for a confirmed delete, kept apart from the code 1 that carries a loaded page
	 * to handler.
	 */
	protected static final int HANDLER_CONN_SUCCESS_DELETE = 2001;

	private View rootView;
	@ViewInject(R.id.common_lv)
	ListView view;

	/**
	 * Page index sent as "index"; onResume and refreshData reset it to 1, and only the load
	 * listener advances it.
	 */
	private int currentPage = 1;
	/**
	 * Taken from the server's totalPageCount on each load; once currentPage has reached it,
	 * pull-to-load stops without sending a request.
	 */
	private int totalPage = 1;
	private ArrayList<CartBean> list = new ArrayList<CartBean>();
	/**
	 * Tick state by list position; a missing key counts as unticked.
	 */
	private HashMap<Integer, Boolean> checkedState = new HashMap<Integer, Boolean>();
	/**
	 * 全选标志
	 */
	protected boolean allChecked = false;

	/**
	 * Sum of price times quantity over ticked rows, e.g. 12.5 × 2 plus 3 × 1 gives 28.0. Each
	 * change goes through BigDecimal built from decimal strings, so adding 0.1 and 0.2 gives 0.3
	 * rather than a binary remainder.
	 */
	private double sumMoney = 0;
	/**
	 * Number of ticked rows, shown on the checkout button.
	 */
	private int totalNum = 0;
	@ViewInject(R.id.totalMoney)
	TextView totalMoney;
	@ViewInject(R.id.check)
	TextView check;

	// 选择所有
	@ViewInject(R.id.selectAll)
	CheckBox selectAll;
	private LIBBaseAdapter<CartBean> libBaseAdapter;
	/**
	 * Row layout id, used only when the fragment has no arguments.
	 */
	private int adapterShowId;
	/**
	 * add, sub, number and delete are reassigned on every row bind, so they refer to whichever row
	 * was bound last; each listener captures its own row's position and data instead.
	 */
	ImageView add;
	ImageView sub;
	/**
	 * Per-position quantity chosen by the user, which overrides the bean's goodsNumber. It is
	 * created in initData, which runs in onCreateView before onResume clears it.
	 */
	private HashMap<Integer, Integer> quantities;
	TextView number;
	ImageView delete;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView();
		rootView = inflater.inflate(R.layout.activity_shop_cart, null);
		// Fields marked ViewInject are null until this call, so it must come before any use of
		// view, totalMoney, check or selectAll.
		ViewUtils.inject(this, rootView);

		swipe = rootView.findViewById(R.id.swipe);
		view.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// initView wires the listeners and labels, and initData creates quantities and the
		// adapter; both run here, before onResume loads the first page.
		initView();
		initData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A reload starts again from page 1 with nothing ticked, because its rows may differ from
		// the ones the ticks, counts and totals were kept for.
		currentPage = 1;
		checkedState.clear();
		quantities.clear();
		allChecked = false;
		selectAll.setChecked(false);
		sumMoney = 0;
		totalNum = 0;
		totalMoney.setText(sumMoney + "果币");
		check.setText("结算（" + totalNum + "）");
		list.clear();
		if (libBaseAdapter != null) {
			libBaseAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	private void initView() {
		check.setOnClickListener(this);
		totalMoney.setText(sumMoney+"果币");
		check.setText("结算（"+totalNum+"）");
		
		selectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectAll.isChecked()) {
					allChecked = true;
					sumMoney = 0.0;
					// Starts from the full row count and drops one for each priceless row below,
					// so three rows with one lacking a price give 2.
					totalNum = list.size();
					// 全选
					for (int i = 0; i < list.size(); i++) {
						// A row without a price gets no entry and no amount, as its own checkbox
						// gives it none.
						if (TextUtils.isEmpty(list.get(i).getPosPrice())) {
							totalNum--;
							continue;
						}
						checkedState.put(i, true);
						int tempNum = 0;
						if (quantities.containsKey(i)) {
							tempNum = quantities.get(i);
						} else {
							tempNum = list.get(i).getGoodsNumber();
						}
						BigDecimal num = new BigDecimal(tempNum + "");
						BigDecimal price = new BigDecimal(list.get(i)
								.getPosPrice());
						BigDecimal result = price.multiply(num);
						BigDecimal moneyDec = new BigDecimal(sumMoney + "");
						// The sum is rebuilt from zero rather than added to earlier ticks, so rows
						// ticked beforehand are not counted twice.
						sumMoney = moneyDec.add(result).doubleValue();
						// Every row now has a quantity entry, which checkout reads through
						// quantities.get.
						quantities.put(i, tempNum);
					}
					totalMoney.setText(sumMoney + "果币");
					check.setText("结算（" + totalNum + "）");
				} else {
					// Unticking select-all clears every row's tick but keeps quantities, so edited
					// counts remain for the next tick.
					allChecked = false;
					checkedState.clear();
					sumMoney = 0.0;
					totalNum = 0;
					totalMoney.setText(sumMoney + "果币");
					check.setText("结算（" + totalNum + "）");
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
			}
		});
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
			@Override
			public void load() {
				// Only a page that exists is fetched; otherwise the loading indicator is stopped
				// here, because no handler message will arrive to stop it.
				if (currentPage < totalPage) {
					currentPage++;
					loadData();
				} else if (currentPage >= totalPage) {
					swipe.setLoading(false);
				}
			}
		});
	}

	/**
	 * Pull-to-refresh reloads from page 1 but, unlike onResume, leaves checkedState, quantities
	 * and the totals as they are.
	 */
	private void refreshData() {
		currentPage = 1;
		list.clear();
		if (libBaseAdapter != null) {
			libBaseAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	private void initData() {
		quantities = new HashMap<Integer, Integer>();
		libBaseAdapter = new LIBBaseAdapter<CartBean>(list) {
			@Override
			public int getLayoutId(CartBean data, int itemViewType, int position) {
				// Every row uses the same layout, whatever its data or view type.
				return getAdapterShowId();
			}

			@Override
			public void convert(final ViewHolder holder, final CartBean data,
					int itemViewType, final int position) {
				add = holder.getView(R.id.add);
				sub = holder.getView(R.id.sub);
				number = holder.getView(R.id.number);
				ImageView item_goodsImg = holder.getView(R.id.item_goodsImg);
				TextView title = holder.getView(R.id.title);
				TextView params = holder.getView(R.id.params);
				TextView newPrice = holder.getView(R.id.newPrice);
				TextViewDel oldPrice = holder.getView(R.id.oldPrice);
				final CheckBox checkbox = holder.getView(R.id.checkbox);
				if (!TextUtils.isEmpty(data.getImage())) {
					ImageLoaderUtils.DisplayImageDefault80(data.getImage(),
							item_goodsImg);
				}
				title.setText(data.getProductName());
				params.setText(data.getSkuName());
				newPrice.setText(data.getPosPrice() + "果币");
				oldPrice.setText(data.getStandardPrice() + "果币");
				// The bean's count is shown first; a quantities entry, if there is one, replaces
				// it at the end of convert.
				number.setText(data.getGoodsNumber() + "");
				delete = holder.getView(R.id.delete);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// While a delete request runs, taps on any delete button are ignored, so
						// deletePosition cannot change under a pending request.
						if(!loading){
							final ConfirmDialog confirmDialog = new ConfirmDialog(
									activity, "您是否确定删除么？", true);
							confirmDialog.show();
							confirmDialog
							.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
								@Override
								public void doConfirm() {
									// 点击确定执行我带参的方法，不点击不执行~
									deletePosition = position;
									toDelete(data);
								}
								@Override
								public void doCancel() {
									confirmDialog.dismiss();
								}
							});
						}
					}
				});
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current count comes from quantities, else from the bean. For
						// example, a ticked row priced 12.5 with sumMoney at 28.0 moves sumMoney
						// to 40.5 and its count from 2 to 3.
						int temp = 1;
						if (quantities.containsKey(position)) {
							temp = quantities.get(position);
						} else {
							temp = data.getGoodsNumber();
						}
						// Adds one unit price to the total only when the row is ticked; the
						// quantity is raised either way.
						if(Boolean.TRUE.equals(checkedState.get(position))){
							BigDecimal bigDecimal = new BigDecimal(data.getPosPrice());
							BigDecimal sumDecimal = new BigDecimal(Double.toString(sumMoney));
							BigDecimal finalDec = sumDecimal.add(bigDecimal);
							sumMoney = finalDec.doubleValue();
							if (sumMoney <= 0) {
								totalMoney.setText("0果币");
							} else {
								totalMoney.setText(sumMoney + "果币");
							}
						}
						temp += 1;
						quantities.put(position, temp);
						// Redrawing makes convert show the new count from quantities.
						notifyDataSetChanged();
					}
				});
				sub.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int temp = 1;
						if (quantities.containsKey(position)) {
							temp = quantities.get(position);
						} else {
							temp = data.getGoodsNumber();
						}
						// A count never drops below 1; at 1 the tap changes neither the count nor
						// the total.
						if (temp <= 1) {
							temp = 1;
						} else {
							temp -= 1;
							if(Boolean.TRUE.equals(checkedState.get(position))){
								BigDecimal bigDecimal = new BigDecimal(data.getPosPrice());
								BigDecimal sumDecimal = new BigDecimal(Double.toString(sumMoney));
								BigDecimal finalDec = sumDecimal.subtract(bigDecimal);
								sumMoney = finalDec.doubleValue();
								if (sumMoney <= 0) {
									totalMoney.setText("0果币");
								} else {
									totalMoney.setText(sumMoney + "果币");
								}
							}
						}
						quantities.put(position, temp);
						notifyDataSetChanged();
					}
				});
				checkbox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row without a price is ignored here, so it never gets a tick entry or
						// a share of the total.
						if (!TextUtils.isEmpty(data.getPosPrice())) {
							BigDecimal price = new BigDecimal(
									data.getPosPrice());
							int tempNum = 0;
							if (quantities.containsKey(position)) {
								tempNum = quantities.get(position);
							} else {
								tempNum = data.getGoodsNumber();
								// The bean's count is stored on the first tick, so later taps on
								// add or sub and checkout all read the same value.
								quantities.put(position, tempNum);
							}
							BigDecimal num = new BigDecimal(tempNum + "");
							BigDecimal result = price.multiply(num);
							if (checkbox.isChecked()) {
								// 选择
								checkedState.put(position, true);
								BigDecimal bigDecimal = new BigDecimal(Double.toString(result.doubleValue()));
								BigDecimal sumDecimal = new BigDecimal(Double.toString(sumMoney));
								BigDecimal finalDec = sumDecimal.add(bigDecimal);
								sumMoney = finalDec.doubleValue();
								totalNum++;
								totalMoney.setText(sumMoney + "果币");
							} else {
								// 取消选择
								checkedState.put(position, false);
								// Any untick ends select-all, both in the flag and on the header
								// box.
								allChecked = false;
								selectAll.setChecked(false);
								BigDecimal bigDecimal = new BigDecimal(Double.toString(result.doubleValue()));
								BigDecimal sumDecimal = new BigDecimal(Double.toString(sumMoney));
								BigDecimal finalDec = sumDecimal.subtract(bigDecimal);
								sumMoney = finalDec.doubleValue();
								totalNum--;
								if (sumMoney <= 0) {
									totalMoney.setText("0.0果币");
								} else {
									totalMoney.setText(sumMoney + "果币");
								}
							}
							if (totalNum > 0) {
								check.setText("结算（" + totalNum + "）");
							} else {
								check.setText("结算（0）");
							}
						}
					}
				});

				// While select-all holds, every box is shown ticked whatever checkedState says.
				// Otherwise the stored tick is used, or unticked when there is none, so a reused
				// row view does not keep another row's tick.
				if (allChecked) {
					checkbox.setChecked(true);
				} else {
					if (checkedState.containsKey(position)) {
						checkbox.setChecked(checkedState.get(position));
					} else {
						checkbox.setChecked(false);
					}
				}
				if (quantities.containsKey(position)) {
					number.setText(quantities.get(position) + "");
				}
			}
		};
		view.setAdapter(libBaseAdapter);
	}

	public int getAdapterShowId() {
		// The arguments outlive a fragment that the system recreates without calling
		// setAdapterShowId.
		return getArguments() != null ? getArguments().getInt("adapterShowId") : adapterShowId;
	}

	public void setAdapterShowId(int adapterShowId) {
		this.adapterShowId = adapterShowId;
		Bundle args = new Bundle();
		args.putInt("adapterShowId", adapterShowId);
		setArguments(args);
	}

	@Override
	public void onClick(View v) {
		if (v == check) {
			Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
			String productIDS = "";
			String goodsNumbers = "";
			String productSkus = "";
			// Ticked entries are walked once, and each one adds to all three strings in the same
			// step, so the nth id, SKU and quantity belong to the same row. Entries come in
			// HashMap iteration order; ticked rows with ids 7 and 9 and quantities 2 and 1 give
			// "7;9" and "2;1".
			for (Map.Entry<Integer, Boolean> entry : checkedState.entrySet()) {
				Integer p = entry.getKey();
				Boolean value = entry.getValue();
				// Entries left false by unticking are skipped, as are positions past the end of
				// list.
				if (value && list!=null && list.size()>p) {
					if(p<list.size()){
						CartBean cartBean = list.get(p);
						if (TextUtils.isEmpty(productIDS)) {
							productIDS += cartBean.getProductID();
						} else {
							productIDS += ";" + cartBean.getProductID();
						}

						if (TextUtils.isEmpty(productSkus)) {
							productSkus += cartBean.getProductSkuID();
						} else {
							productSkus += ";" + cartBean.getProductSkuID();
						}
						if (TextUtils.isEmpty(goodsNumbers)) {
							// A ticked row always has a quantities entry here, because both the
							// row checkbox and select-all write one when ticking.
							goodsNumbers += quantities.get(p);
						} else {
							goodsNumbers += ";" + quantities.get(p);
						}
					}else{
						return;
					}
				}
			}
			// With no ticked row the id string stays empty, so a toast is shown and no activity
			// starts.
			if (TextUtils.isEmpty(productIDS)) {
				ToastUtils.showNormalToast(activity, "没有选中的商品", true);
				return;
			}
			intent.putExtra("id", productIDS);
			intent.putExtra("num", goodsNumbers);
			intent.putExtra("productSkus", productSkus);
			intent.putExtra("status", "1");
			startActivity(intent);
		}
	}
	
	/**
	 * True from the start of a delete request until its outcome is known; the delete buttons read
	 * it.
	 */
	private boolean loading = false;
	//将要删除的位置
	protected int deletePosition = -1;
	/**
	 * 删除购物车商品
	 */
	private void toDelete(final CartBean cartBean) {
		showProgress();
		// The request runs off the main thread, and its outcome reaches the UI only as a message
		// to handler or baseHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Set on the worker thread and cleared by the success message, on a refusal or in
					// the catch block.
					loading = true;
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The server receives only the row's id.
					params.put("id", cartBean.getId());
					HashMap<String, Object> resultMap = HttpUtils
							.postCommon(
									getString(R.string.URL_deleteShopping),
									params, activity);
					if (isSuccessResponseCommon(resultMap)) {
							// The bean travels with the message so that handler can remove that
							// exact object from the adapter.
							handler.obtainMessage(HANDLER_CONN_SUCCESS_DELETE, cartBean)
									.sendToTarget();
					} else {
						loading = false;
						baseHandler.sendEmptyMessage(202);
					}
				} catch (Exception e) {
					loading = false;
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// When the user is logged out, the login screen opens and neither a request nor the
		// progress indicator is started.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID",
								UserManager.getMemberId(activity) + "");
						// Pages hold 10 rows, and index is the 1-based currentPage.
						params.put("index", currentPage);
						params.put("pageCount", 10);
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryShopping),
										params, activity);

						JSONObject rootJson = (JSONObject) resultMap
								.get("json");
						String data = rootJson.optString("data");
						// totalPage is written here on the worker thread and read by the load
						// listener on the main thread.
						totalPage = rootJson.optInt("totalPageCount");// 获取总页数，作判断处理用
						ArrayList<CartBean> cartBeans = getGson().fromJson(
								data, new TypeToken<ArrayList<CartBean>>() {
								}.getType());
						// Message 1 carries the parsed page; handler treats a null page as no
						// rows.
						handler.obtainMessage(1, cartBeans).sendToTarget();
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first clears the progress and both swipe indicators, whichever case
			// follows.
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			case HANDLER_CONN_SUCCESS_DELETE:
				loading = false;
				CartBean cartBean = (CartBean) msg.obj;
				// Totals are reduced only if the deleted row was ticked. Its quantity comes from
				// quantities, falling back to the bean.
				if(Boolean.TRUE.equals(checkedState.get(deletePosition))){
					BigDecimal price = new BigDecimal(
							cartBean.getPosPrice());
					int tempNum = 0;
					if (quantities.containsKey(deletePosition)) {
						tempNum = quantities.get(deletePosition);
						quantities.remove(deletePosition);
					} else {
						tempNum = cartBean.getGoodsNumber();
					}
					BigDecimal num = new BigDecimal(tempNum + "");
					BigDecimal result = price.multiply(num);
					
					checkedState.remove(deletePosition);
					BigDecimal bigDecimal = new BigDecimal(Double.toString(result.doubleValue()));
					BigDecimal sumDecimal = new BigDecimal(Double.toString(sumMoney));
					BigDecimal finalDec = sumDecimal.subtract(bigDecimal);
					sumMoney = finalDec.doubleValue();
					totalNum--;
					if (sumMoney <= 0) {
						totalMoney.setText("0.0果币");
					} else {
						totalMoney.setText(sumMoney + "果币");
					}
					if (totalNum > 0) {
						check.setText("结算（" + totalNum + "）");
					} else {
						check.setText("结算（0）");
					}
				}
				// The rows below the deleted one move up, and their ticks and counts with them.
				quantities.remove(deletePosition);
				// list still holds the deleted bean at this point, so its size covers the last
				// position to shift; the bean is removed only afterwards.
				for (int i = deletePosition + 1; i < list.size(); i++) {
					if (checkedState.containsKey(i)) {
						checkedState.put(i - 1, checkedState.remove(i));
					}
					if (quantities.containsKey(i)) {
						quantities.put(i - 1, quantities.remove(i));
					}
				}
				libBaseAdapter.remove(cartBean);
				libBaseAdapter.notifyDataSetChanged();
				// An emptied cart asks CartActivity to show its empty state, so this fragment must
				// be hosted by CartActivity.
				if (libBaseAdapter.getCount()==0) {
					((CartActivity) getActivity())
					.showEmpty();
				}
				break;
			case 1:
					ArrayList<CartBean> listSub = (ArrayList<CartBean>) msg.obj;
					if (listSub != null) {
						// The rows of a later page are not ticked, so select-all no longer holds.
						if (allChecked && currentPage > 1 && !listSub.isEmpty()) {
							allChecked = false;
							selectAll.setChecked(false);
						}
						list.addAll(listSub);
					}
					// A first page with no rows also shows the empty state.
					if (list.size()==0) {
						((CartActivity) getActivity())
						.showEmpty();
					}
					if (libBaseAdapter != null) {
						libBaseAdapter.notifyDataSetChanged();
					}
				break;
			}
		}
	};

}
