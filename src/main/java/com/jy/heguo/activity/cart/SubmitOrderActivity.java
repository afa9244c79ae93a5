/*
 * Builds the order confirmation screen. On every resume it posts the chosen product IDs,
 * quantities and SKUs to a query endpoint on a background thread. The main-thread handler then
 * shows the returned address, item list, coin balance and delivery fee. The goods total after
 * coupons and coin deduction, and the payable amount that adds the delivery fee, are kept in
 * shared fields. calculateMoney, the coin checkbox listener and each row's coupon listener all
 * rewrite those fields. Pressing buy validates the screen, posts an order built from the rows
 * recorded at bind time, and opens the payment screen with the returned order number and amount.
 */
package com.jy.heguo.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.AddressBean;
import com.jy.heguo.bean.SubmitOrderItemBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All four clickable views share this activity as their click listener, and onClick tells them
 * apart by identity.
 */
public class SubmitOrderActivity extends BaseActivity implements OnClickListener {

	/**
	 * These four values are read from the intent extras "id", "num", "productSkus" and "status" in
	 * initView and sent unchanged to the query request.
	 */
	private String productID;
	private String productNum;
	private String productSkus;
	private String status;

	@ViewInject(R.id.orderList)
	MyListView orderList;

	private LIBBaseAdapter<SubmitOrderItemBean> adapter;

	@ViewInject(R.id.default_address)
	LinearLayout default_address;
	@ViewInject(R.id.addAddress)
	TextView addAddress;

	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.address)
	TextView address;

	@ViewInject(R.id.goods_money)
	TextView goods_money;
	@ViewInject(R.id.goods_carriage)
	TextView goods_carriage;
	@ViewInject(R.id.payMoney)
	TextView payMoney;
	@ViewInject(R.id.buyNow)
	TextView buyNow;
	@ViewInject(R.id.gCoin)
	TextView gCoin;
	@ViewInject(R.id.guobiNum)
	TextView guobiNum;

	@ViewInject(R.id.gCoin_ll)
	LinearLayout gCoin_ll;
	@ViewInject(R.id.gCoin_rb)
	CheckBox gCoin_rb;

	/**
	 * Handler message codes are 1 for loaded order data and this value for a submitted order.
	 */
	protected static final int HANDLER_CONN_SUCCESS_SUBMIT = 2001;
	/**
	 * This holds the address parsed from the query response's "data". While it is null,
	 * operateAddress shows the add-address prompt and checkParams refuses to submit.
	 */
	protected AddressBean showAddress;
	private ArrayList<SubmitOrderItemBean> items = new ArrayList<SubmitOrderItemBean>();
	/**
	 * The background thread parses the item list into this field. Handler case 1 copies it into
	 * items on the main thread, so the adapter's list only changes on the UI thread.
	 */
	private ArrayList<SubmitOrderItemBean> tempItems;
	/**
	 * This is the coin deduction in goods-price units. toAddOrder sends its integer part times 100
	 * as the redeemed coin count.
	 */
	protected Double gCoinMoney = 0d;
	/**
	 * Both calculateMoney and the coupon listener read this flag to decide whether to subtract
	 * gCoinMoney.
	 */
	protected boolean useCoin = false;
	/**
	 * This is read from the response's "deliverFee" and added to totalMoney to give finalMoney in
	 * every recalculation.
	 */
	protected double deliverFee = 0d;
	/**
	 * The coin balance is kept as the raw response string and parsed with Double.parseDouble by
	 * handler case 1 and checkParams.
	 */
	private String gold;
	/**
	 * This map is keyed by list position and filled as rows bind. toAddOrder reads keys 0 up to
	 * size minus 1, so each displayed row must have been bound once.
	 */
	private HashMap<Integer, SubmitOrderItemBean> boundItems = new HashMap<Integer, SubmitOrderItemBean>();

	/**
	 * The handler is created on the activity's thread, so its cases run there and may touch views.
	 * hideProgress runs for every message before the switch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				if (tempItems != null) {
					items.addAll(tempItems);
				}
				operateAddress();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				calculateMoney();
				goods_carriage.setText(deliverFee + "果币");
				// Coin deduction is the gold balance divided by 100 and rounded down, then capped
				// at the goods total. For example, gold "250" gives 2.0. This must follow
				// calculateMoney, because the cap reads the totalMoney it computes.
				gCoinMoney = Math.floor(Double.parseDouble(gold) / 100);
				if (gCoinMoney > totalMoney) {
					gCoinMoney = totalMoney;
				}
				gCoin.setText("共" + gold + "果币，抵果币" + gCoinMoney);
				guobiNum.setText("可用" + gold + "果币 ");
				break;
			// The order number is passed under both "nameStr" and "orderNo", and the
			// server-confirmed amount is passed as a string. finish() takes this screen off the
			// back stack.
			case HANDLER_CONN_SUCCESS_SUBMIT:
				Intent intent = new Intent(SubmitOrderActivity.this,
						ToPay2Activity.class);
				intent.putExtra("nameStr", orderNumber);
				intent.putExtra("countMoney",actualAmount+"");
				intent.putExtra("orderNo", orderNumber);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		// Injection must come before initView, which sets listeners on the injected views.
		// initView also reads the intent extras that loadData later sends.
		ViewUtils.inject(this);
		initView();
		initListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Totals and items are cleared before every reload, because calculateMoney adds onto the
		// existing total, and so is boundItems, so that a failed reload orders none of the old
		// items. The reload also refreshes the address after returning from the address screens.
		totalMoney = 0d;
		finalMoney = 0d;
		items.clear();
		boundItems.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

	/**
	 * Each network call runs on its own thread. Any exception, including a JSON parse failure,
	 * sends 201 to baseHandler instead of message 1.
	 */
	private void loadData() {
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("userID",
							UserManager.getMemberId(activity) + "");
					hashMap.put("productIDS", productID);
					hashMap.put("goodsNumbers", productNum);
					hashMap.put("productSkus", productSkus);
					hashMap.put("status", status);
					HashMap<String, Object> resultMap = HttpUtils.postCommon(
							getString(R.string.URL_queryProOrder), hashMap,
							SubmitOrderActivity.this);
					if (!isSuccessResponseCommon(resultMap))
						return;
					JSONObject rootJson = (JSONObject) resultMap.get("json");

					String data = rootJson.optString("data");
					String data1 = rootJson.optString("data1");
					gold = rootJson.optString("gold");
					deliverFee = rootJson.optDouble("deliverFee");
					showAddress = getGson().fromJson(data,
							new TypeToken<AddressBean>() {
							}.getType());
					tempItems = getGson().fromJson(
							data1,
							new TypeToken<ArrayList<SubmitOrderItemBean>>() {
							}.getType());
					// The message carries gold as its object, but case 1 reads the gold field
					// directly.
					handler.obtainMessage(1, gold).sendToTarget();
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();

	}

	private void initView() {
		addAddress.setOnClickListener(this);
		buyNow.setOnClickListener(this);
		default_address.setOnClickListener(this);
		gCoin_ll.setOnClickListener(this);
		productID = getIntent().getStringExtra("id");
		productNum = getIntent().getStringExtra("num");
		productSkus = getIntent().getStringExtra("productSkus");
		status = getIntent().getStringExtra("status");
		// Unchecking rebuilds the total from all items and the coupons in use, without the coin
		// deduction. Checking subtracts gCoinMoney from the current total. For example, goods of
		// 10 with gCoinMoney 2 show 8 when checked and 10 again when unchecked.
		gCoin_rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!gCoin_rb.isChecked()) {
					totalMoney = 0d;
					finalMoney = 0d;
					for (int i = 0; i < items.size(); i++) {
						if (i >= items.size()) {
							return;
						}
						BigDecimal bigDecimal = new BigDecimal(items.get(i)
								.getActualAmount() + "").multiply(new BigDecimal(items.get(i).getGoodsNumber()));
						BigDecimal bigDecimal2 = new BigDecimal(totalMoney
								+ "");
						BigDecimal bigDecimal3 = bigDecimal2.add(bigDecimal);
						totalMoney = bigDecimal3.doubleValue();

						if (items.get(i).isUsedCoupon()) {
							BigDecimal bigDecimal4 = new BigDecimal(items
									.get(i).getCouponType() + "");
							BigDecimal bigDecimal5 = new BigDecimal(totalMoney
									+ "");
							BigDecimal bigDecimal6 = bigDecimal5
									.subtract(bigDecimal4);
							totalMoney = bigDecimal6.doubleValue();
						}
					}
					// useCoin records the checkbox state so that calculateMoney and the coupon
					// listener apply the coin deduction consistently.
					useCoin=false;
				} else {
					BigDecimal bigDecimal4 = new BigDecimal(gCoinMoney + "");
					BigDecimal bigDecimal5 = new BigDecimal(totalMoney + "");
					BigDecimal bigDecimal6 = bigDecimal5.subtract(bigDecimal4);
					totalMoney = bigDecimal6.doubleValue();
					useCoin=true;
				}
				// A coin or coupon larger than the goods total clamps the total to zero. The next
				// line still adds the delivery fee, so with a total of -1 and deliverFee 6,
				// finalMoney becomes 6.
				if (totalMoney <= 0) {
					totalMoney = 0d;
					finalMoney = 0d;
				}
				finalMoney = totalMoney + deliverFee;
				goods_money.setText(totalMoney + "果币 ");
				payMoney.setText(finalMoney + "果币 ");
				guobiNum.setText("可用" + gold + "果币 ");
			}
		});

	}

	private void initListData() {
		// The adapter wraps the items list itself, so changes to items appear after
		// notifyDataSetChanged without building a new adapter.
		adapter = new LIBBaseAdapter<SubmitOrderItemBean>(items) {
			@Override
			public int getLayoutId(SubmitOrderItemBean data, int itemViewType,
					int position) {
				return R.layout.cell_check_order;
			}

			@Override
			public void convert(final ViewHolder holder,
					final SubmitOrderItemBean data, int itemViewType,
					final int position) {
				RelativeLayout coupon_rl = holder.getView(R.id.coupon_rl);
				LinearLayout order_ll = holder.getView(R.id.order_ll);

				ImageView imgOrder = holder.getView(R.id.img_order);
				TextView number = holder.getView(R.id.number);
				TextView coupon_cout = holder.getView(R.id.coupon_cout);
				TextView name = holder.getView(R.id.name);
				TextView goodsMoney = holder.getView(R.id.goodsMoney);
				TextView params = holder.getView(R.id.params);
				final CheckBox coupon_cb = holder
						.getView(R.id.coupon_cb);

				// An image is loaded only when the item has a non-empty image URL, so an empty URL
				// leaves whatever the recycled view already shows.
				if (!TextUtils.isEmpty(data.getImage())) {
					ImageLoaderUtils.DisplayImageDefault80(data.getImage(),
							imgOrder);
				}
				number.setText("X " + data.getGoodsNumber());
				name.setText(data.getProductName());
				goodsMoney.setText(data.getActualAmount() + "果币");
				params.setText(data.getSkuName());
				// couponType holds the coupon amount, and 0 means the item has no coupon. Every
				// bind records the item under its position (a ticked coupon stays used), and
				// toAddOrder builds the order from that map.
				if (data.getCouponType() == 0) {
					coupon_rl.setVisibility(View.GONE);
					boundItems.put(position, data);
				} else {
					coupon_rl.setVisibility(View.VISIBLE);
					coupon_cout.setText(data.getCouponType() + "果币");
					boundItems.put(position, data);
				}
				// Tapping a row opens that product's detail screen, keyed by the item's id as a
				// string.
				order_ll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								GoodsDetailActivity.class);
						intent.putExtra("id", data.getId() + "");
						startActivity(intent);
					}
				});

				// A new listener is attached on every bind. It captures this row's data and
				// position, so toggling updates that same bean and its boundItems entry.
				coupon_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!coupon_cb.isChecked()) {
							data.setUsedCoupon(false);
							totalMoney = 0d;
							finalMoney = 0d;
							for (int i = 0; i < items.size(); i++) {
								if (i >= items.size()) {
									return;
								}
								BigDecimal bigDecimal = new BigDecimal(items
										.get(i).getActualAmount() + "").multiply(new BigDecimal(items.get(i).getGoodsNumber()));
								BigDecimal bigDecimal2 = new BigDecimal(
										totalMoney + "");
								BigDecimal bigDecimal3 = bigDecimal2
										.add(bigDecimal);
								totalMoney = bigDecimal3.doubleValue();
								if (items.get(i).isUsedCoupon()) {
									totalMoney = new BigDecimal(totalMoney + "").subtract(
											new BigDecimal(items.get(i).getCouponType() + "")).doubleValue();
								}
							}
							if (useCoin) {
								BigDecimal bigDecimal4 = new BigDecimal(
										gCoinMoney + "");
								BigDecimal bigDecimal5 = new BigDecimal(
										totalMoney + "");
								BigDecimal bigDecimal6 = bigDecimal5
										.subtract(bigDecimal4);
								totalMoney = bigDecimal6.doubleValue();
							}
							boundItems.put(position, data);
						} else {
							// Checking subtracts the coupon amount from the running total
							// directly. Unchecking rebuilds the total from all items and the
							// coupons still used, then reapplies the coin deduction if it is on.
							totalMoney = totalMoney - data.getCouponType();
							data.setUsedCoupon(true);
							boundItems.put(position, data);
						}
						// The clamp works as in the coin listener. For example, a total of 5 with
						// an 8 coupon checked gives -3, which becomes 0, so finalMoney equals
						// deliverFee.
						if (totalMoney <= 0) {
							totalMoney = 0d;
							finalMoney = 0d;
						}
						finalMoney = totalMoney + deliverFee;
						goods_money.setText(totalMoney + "果币 ");
						payMoney.setText(finalMoney + "果币 ");
					}
				});
			}
		};
		orderList.setAdapter(adapter);
	}

	/**
	 * The address screens are started with request codes 0 and 1. The new address appears because
	 * onResume reloads everything when this screen returns.
	 */
	@Override
	public void onClick(View v) {
		if (v == default_address) {
			Intent intent = new Intent(this, ReceiveAddressActivity.class);
			startActivityForResult(intent, 0);

		} else if (v == addAddress) {
			Intent intent = new Intent(this, AddReceiveAddressActivity.class);
			startActivityForResult(intent, 1);

		} else if (v == buyNow) {
			toAddOrder();
		} else if (v == gCoin_ll) {
			// Flipping the checkbox fires its OnCheckedChangeListener, so tapping the row
			// recalculates the totals just as tapping the box does.
			gCoin_rb.setChecked(gCoin_rb.isChecked() ? false : true);
		}

	}

	/**
	 * A user who is not logged in is sent to login and this screen closes. Otherwise the order is
	 * posted only after checkParams passes.
	 */
	private void toAddOrder() {

		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (checkParams()) {
				showProgress();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							String productIDS = "";
							String quantitys = "";
							String couponIDS = "";
							// Three semicolon-joined lists are built in position order with one
							// entry per item. couponIDS uses -1 for any item without a used
							// coupon, which keeps the lists aligned. For example, ids 5 and 7 with
							// quantities 1 and 3, where only the second uses coupon 9, give "5;7",
							// "1;3" and "-1;9".
							for (int i = 0; i < boundItems.size(); i++) {
								SubmitOrderItemBean submitOrderItemBean = boundItems
										.get(i);
								if (TextUtils.isEmpty(productIDS)) {
									productIDS += submitOrderItemBean.getId();
								} else {
									productIDS += ";"
											+ submitOrderItemBean.getId();
								}

								if (TextUtils.isEmpty(quantitys)) {
									quantitys += submitOrderItemBean
											.getGoodsNumber();
								} else {
									quantitys += ";"
											+ submitOrderItemBean
													.getGoodsNumber();
								}

								if (submitOrderItemBean.isUsedCoupon()) {
									if (TextUtils.isEmpty(couponIDS)) {
										couponIDS += submitOrderItemBean
												.getCouponID();
									} else {
										couponIDS += ";"
												+ submitOrderItemBean
														.getCouponID();
									}
								} else {
									if (TextUtils.isEmpty(couponIDS)) {
										couponIDS += "-1";
									} else {
										couponIDS += ";" + "-1";
									}
								}

							}
							hashMap.put("userID",
									UserManager.getMemberId(activity) + "");
							hashMap.put("productIDS", productIDS);
							hashMap.put("consigneeMobile",
									showAddress.getPhoneNumber() + "");
							hashMap.put("consigneeZip", showAddress.getPostcode());
							// The address sent is the text operateAddress assembled for display
							// from province, city, county and detail address.
							hashMap.put("consigneeAdress",
									address.getText().toString());
							hashMap.put("quantitys", quantitys);
							hashMap.put("couponIDS", couponIDS);
							// For example, gCoinMoney 2.0 sends "200". A fractional part is
							// dropped by intValue before the multiplication.
							if (useCoin) {
								int coinCount = gCoinMoney.intValue();
								hashMap.put("pointsRedemption",
										coinCount * 100 + "");
							} else {
								hashMap.put("pointsRedemption", "0");
							}
							// These amounts are whatever the totals currently hold after the
							// latest coupon and coin recalculation.
							hashMap.put("productAmount", totalMoney + "");
							hashMap.put("actualAmount", finalMoney + "");
							hashMap.put("logisticsCosts", deliverFee + "");
							hashMap.put("productSkus", productSkus);
							hashMap.put("consignee",  showAddress.getLinkMan());
							HashMap<String, Object> resultMap = HttpUtils.postCommon(
									getString(R.string.URL_addOrder), hashMap,
									SubmitOrderActivity.this);
							if (!isSuccessResponseCommon(resultMap))
								return;
							JSONObject rootJson = (JSONObject) resultMap
									.get("json");
							// getJSONObject throws if "data" is missing or not an object. That
							// exception lands in the catch and sends 201.
							JSONObject dataObject=rootJson.getJSONObject("data");
							actualAmount=dataObject.optDouble("actualAmount");
							orderNumber=dataObject.optString("orderNumber");
							handler.obtainMessage(HANDLER_CONN_SUCCESS_SUBMIT,"")
							.sendToTarget();
						} catch (Exception e) {
							baseHandler.sendEmptyMessage(201);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * The checks run in order and the first failure shows its toast and returns false. The coin
	 * check needs the balance to cover finalMoney, so gold "5" against finalMoney 6.0 fails.
	 */
	private boolean checkParams() {

		if (boundItems.size() <= 0) {
			ToastUtils.showNormalToast(activity, "未能正确获取商品信息", true);
		} else if (showAddress == null) {
			ToastUtils.showNormalToast(activity, "请添加收货地址", true);
		} else if (TextUtils.isEmpty(address.getText())) {
			ToastUtils.showNormalToast(activity, "请添加收货地址", true);
		} else if (Double.parseDouble(gold) < finalMoney) {
			ToastUtils.showNormalToast(activity, "果币不足", true);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The submission thread sets these before posting the submit message, and handler case 2001
	 * reads them on the main thread.
	 */
	private double actualAmount;
	private String orderNumber;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	/**
	 * totalMoney is the goods total after coupons and coin deduction, clamped at zero. finalMoney
	 * is totalMoney plus deliverFee.
	 */
	private double totalMoney = 0d;
	private double finalMoney = 0d;

	/**
	 * The method adds onto the existing totalMoney, so callers must zero it first, as onResume
	 * does. Each product and sum goes through BigDecimal built from strings to avoid binary
	 * rounding. For example, 19.9 × 2 = 39.8, minus a used coupon of 5 gives 34.8, minus coin 2
	 * gives 32.8, and with deliverFee 10 finalMoney is 42.8.
	 */
	protected void calculateMoney() {
		for (int i = 0; i < items.size(); i++) {
			if (i >= items.size()) {
				return;
			}
			BigDecimal bigDecimal = new BigDecimal(
					items.get(i).getActualAmount() + "");
			BigDecimal bigDecimal5 = bigDecimal.multiply(new BigDecimal(items
					.get(i).getGoodsNumber() + ""));
			BigDecimal bigDecimal2 = new BigDecimal(totalMoney + "");
			BigDecimal bigDecimal3 = bigDecimal2.add(bigDecimal5);
			totalMoney = bigDecimal3.doubleValue();

			if (items.get(i).isUsedCoupon()) {
				BigDecimal bigDecimal4 = new BigDecimal(items.get(i)
						.getCouponType() + "");
				BigDecimal bigDecimal5_ = new BigDecimal(totalMoney + "");
				BigDecimal bigDecimal6 = bigDecimal5_.subtract(bigDecimal4);
				totalMoney = bigDecimal6.doubleValue();
			}
		}
		if (useCoin) {
			BigDecimal bigDecimal4 = new BigDecimal(gCoinMoney + "");
			BigDecimal bigDecimal5_ = new BigDecimal(totalMoney + "");
			BigDecimal bigDecimal6 = bigDecimal5_.subtract(bigDecimal4);
			totalMoney = bigDecimal6.doubleValue();
		}
		if (totalMoney <= 0) {
			totalMoney = 0d;
			finalMoney = 0d;
		}
		finalMoney = totalMoney + deliverFee;
		goods_money.setText(totalMoney + "果币 ");
		payMoney.setText(finalMoney + "果币 ");

	}

	/**
	 * Either the address card or the add-address link is visible, never both. The card text is
	 * also what toAddOrder sends and what checkParams requires to be non-empty.
	 */
	protected void operateAddress() {
		if (showAddress == null) {
			default_address.setVisibility(View.GONE);
			addAddress.setVisibility(View.VISIBLE);
		} else {
			default_address.setVisibility(View.VISIBLE);
			addAddress.setVisibility(View.GONE);
			name.setText(showAddress.getLinkMan());
			phone.setText(showAddress.getPhoneNumber());
			String addr = showAddress.getProvince() + " "
					+ showAddress.getCity() + " " + showAddress.getCounty()
					+ " " + showAddress.getDetailAddress();
			address.setText(addr);
		}
	}
}
