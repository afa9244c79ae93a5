/*
 * Shows the signed-in user's orders in one list that five tab buttons filter by a type code,
 * asking the server for ten orders per page. Each request runs on a worker thread, and its parsed
 * reply comes back through handler on the main thread, which appends it to the shared list and
 * lets showData choose between the list and the empty view. All five outer adapters wrap that same
 * list; only the one matching currentType is attached to listview, and each outer row binds its
 * own inner adapter for the order's products. Cancelling an unpaid order goes through a popup of
 * reasons, and confirming receipt reloads the current tab on success.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.cart.ToPay2Activity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.OrderBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.views.ConfirmDialog;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单列表
 * 
 */
public class OrderActivity extends BaseActivity implements OnClickListener
{
	@ViewInject(R.id.rb_unpay)
	RadioButton						rbUnpay;										/* 待付款 */
	@ViewInject(R.id.rb_delivery)
	RadioButton						rbDelivery;									/* 待收货 */
	@ViewInject(R.id.rb_refund)
	RadioButton						rbRefund;										/* 退款 */
	@ViewInject(R.id.rb_unassess)
	RadioButton						rbUnassess;									/* 待评价 */
	@ViewInject(R.id.rb_all)
	RadioButton						rb_all;											/* 全部 */
	/**
	 * Shown while list has rows; showData swaps it with fragmentEmpty.
	 */
	private LinearLayout										fragmentRefresh;
	private RelativeLayout											fragmentEmpty;
	private ListView											listview;
	/**
	 * 1-based page sent as index. refreshView and each tab switch reset it to 1, and only the
	 * load-more listener advances it. totalPage comes from the server's totalPageCount and stops
	 * load-more once currentPage reaches it.
	 */
	private int													currentPage			= 1;
	private int													totalPage			= 1;

	/**
	 * Backs every outer adapter at once, so a tab switch must clear it before loading. It is
	 * changed only on the main thread, in handler, refreshView and onClick.
	 */
	private ArrayList<OrderBean>								list				= new ArrayList<OrderBean>();

	/**
	 * Type codes sent as the type parameter. currentType is compared to them with ==, so it must
	 * only ever be assigned one of these constants, never an equal string built elsewhere.
	 */
	public static final String									WAIT_PAY			= "0";
	public static final String									WAIT_CONFIRM_GOODS	= "1";
	public static final String									WAIT_ESTIMATE		= "2";
	public static final String									RETURN_GOODS		= "3";
	public static final String									ALL_GOODS			= "4";

	/**
	 * Rebuilt by showPopup on every cancel request; handler dismisses it after a successful
	 * delete.
	 */
	private PopupWindow											showPopup;
	
	private LIBBaseAdapter<OrderBean>							libBaseAdapter1;
	/**
	 * Each cellAdapterN is reassigned whenever its outer adapter binds a row, so the field refers
	 * to the inner adapter of the last row bound.
	 */
	private LIBBaseAdapter<OrderBean.OrderProductEntity>		cellAdapter1;
	
	private LIBBaseAdapter<OrderBean>							libBaseAdapter2;
	private LIBBaseAdapter<OrderBean.OrderProductEntity>		cellAdapter2;
	
	private LIBBaseAdapter<OrderBean>							libBaseAdapter3;
	private LIBBaseAdapter<OrderBean.OrderProductEntity>		cellAdapter3;
	private LIBBaseAdapter<OrderBean>							libBaseAdapter4;
	private LIBBaseAdapter<OrderBean.OrderProductEntity>		cellAdapter4;
	private LIBBaseAdapter<OrderBean>							libBaseAdapter5;
	private LIBBaseAdapter<OrderBean.OrderProductEntity>		cellAdapter5;
	
	private boolean closeState = false;
	/**
	 * Holds "" until initData runs.
	 */
	private String	currentType = "";
	/**
	 * Checked state of each cancel-reason row, keyed by position; written when a row is tapped and
	 * read when rows are rebound.
	 */
	private HashMap<Integer, Boolean>	states		= new HashMap<Integer, Boolean>();
	/** Counts the order requests started; only the reply to the latest one is added to list. */
	private int loadCount;
	/**
	 * Message codes for handler; list replies use 1.
	 */
	protected static final int HANDLER_CONN_SUCCESS_DELETE = 2001;
	protected static final int HANDLER_CONN_SUCCESS_CONFIRM = 2002;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and list. Every message first clears the progress and both swipe indicators.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			case 1://订单列表加载完成
				ArrayList<OrderBean> beans = (ArrayList<OrderBean>) msg.obj;
				// Gson returns null when "data" is missing or empty. The list is then left
				// unchanged, but showData still runs, so an empty first page shows fragmentEmpty.
				// A reply to an earlier request (another tab's, or one a refresh replaced) is
				// dropped in the same way.
				if(beans != null && msg.arg1 == loadCount) {
					list.addAll(beans);
				}
				showData();
				
				break;
			// Reloads the current tab from page 1 so the confirmed order's new state is fetched.
			case HANDLER_CONN_SUCCESS_CONFIRM:		/* 确认收货成功 */
				refreshView();
				break;
			// Removes the cancelled order locally instead of reloading. The bean passed is the
			// row's own instance from list, and showData switches to the empty view if it was the
			// last one.
			case HANDLER_CONN_SUCCESS_DELETE:		/* 删除订单成功 */
				showPopup.dismiss();
				OrderBean orderBean = (OrderBean) msg.obj;
				list.remove(orderBean);
				showData();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Fills the @ViewInject fields, so it must come before initView, which uses them.
		ViewUtils.inject(this);
		fragmentEmpty = (RelativeLayout) findViewById(R.id.fragment_empty);
		fragmentRefresh = (LinearLayout) findViewById(R.id.fragment_refresh);
		swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(UnitUtils.getInstance(activity).dip2px(10));
		// initView, then initData. onResume, which follows onCreate, attaches the adapter and
		// starts the first load.
		initView();
		initData();
	}
	/**
	 * 加载数据
	 */
	private void loadData(final String type) {

		// Without a login no request is made; the login screen opens and list stays as it was.
		if (UserManager.isNotLogined(activity))
		{
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}else {
			showProgress();
			// The counter is bumped and captured on the main thread before the worker starts, so
			// each reply carries the number of its own request. For example, request 5 for one tab
			// followed by request 6 for another leaves 5's late reply unequal to loadCount.
			final int load = ++loadCount;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						// The member id is sent as a string; index is the 1-based page and
						// pageCount fixes the page size at ten.
						hashMap.put("userID", UserManager.getMemberId(activity)+"");
						hashMap.put("index", currentPage);
						hashMap.put("pageCount", 10);
						hashMap.put("type", type);
						
						HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryOrder), hashMap, OrderActivity.this);
						
						
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						String data = rootJson.optString("data");
						
						// Written from this worker thread and read by the load-more listener.
						// optInt yields 0 when the key is absent, which makes currentPage <
						// totalPage false.
						totalPage = rootJson.optInt("totalPageCount");
						// Only the data array is parsed, turning its JSON text into a list of
						// OrderBean.
						ArrayList<OrderBean> orderBeans = getGson().fromJson(data, new TypeToken<ArrayList<OrderBean>>() {}.getType());
						handler.obtainMessage(1, load, 0, orderBeans).sendToTarget();
						
					} catch (Exception e) {
						// Failures go to baseHandler, not handler, so list is left as it is.
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		
		
		}
	}
	
	private void initView()
	{
		// Marks the all tab as selected, matching the ALL_GOODS type that initData sets.
		rb_all.setChecked(true);
		rbUnpay.setOnClickListener(this);
		rbDelivery.setOnClickListener(this);
		rbRefund.setOnClickListener(this);
		rbUnassess.setOnClickListener(this);
		rb_all.setOnClickListener(this);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshView();
			}
		});
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
			
			@Override
			public void load() {
				// Load-more fetches the next page only while pages remain. With totalPage 3, pages
				// 2 and 3 are requested; then, at currentPage 3, the indicator is just stopped.
				if(currentPage < totalPage)
				{
					currentPage++;
					loadData(currentType);
				}else if(currentPage >= totalPage){
					swipe.setLoading(false);
				}
			}
		});
		
	}
	/**
	 * 显示数据
	 */
	protected void showData() {
		// Runs after every load and delete. An empty list, including a first page with no orders,
		// shows fragmentEmpty; otherwise only the adapter pair for currentType is notified.
		if(list.size() <= 0)
		{
			fragmentEmpty.setVisibility(View.VISIBLE);
			fragmentRefresh.setVisibility(View.GONE);
		}else {
			fragmentEmpty.setVisibility(View.GONE);
			fragmentRefresh.setVisibility(View.VISIBLE);
	
			if(currentType == WAIT_PAY)
			{
				if(libBaseAdapter1 != null)
				{
					libBaseAdapter1.notifyDataSetChanged();
				}
				if(cellAdapter1 != null)
				{
					cellAdapter1.notifyDataSetChanged();
				}
			}else if(currentType == WAIT_CONFIRM_GOODS){
				if(libBaseAdapter2 != null)
				{
					libBaseAdapter2.notifyDataSetChanged();
				}
				if(cellAdapter2 != null)
				{
					cellAdapter2.notifyDataSetChanged();
				}
			}else if(currentType == WAIT_ESTIMATE){
				// The estimate tab also reattaches its adapter here before notifying.
				listview.setAdapter(libBaseAdapter3);
				if(libBaseAdapter3 != null)
				{
					libBaseAdapter3.notifyDataSetChanged();
				}
				if(cellAdapter3 != null)
				{
					cellAdapter3.notifyDataSetChanged();
				}
			}else if(currentType == RETURN_GOODS){
				if(libBaseAdapter4 != null)
				{
					libBaseAdapter4.notifyDataSetChanged();
				}
				if(cellAdapter4 != null)
				{
					cellAdapter4.notifyDataSetChanged();
				}
			}else if(currentType == ALL_GOODS){
				if(libBaseAdapter5 != null)
				{
					libBaseAdapter5.notifyDataSetChanged();
				}
				if(cellAdapter5 != null)
				{
					cellAdapter5.notifyDataSetChanged();
				}
						
			}
		
	
		}
	
	}

	protected void refreshView() {
		// Starts the current tab over: page 1, a cleared list, and adapters told at once so old
		// rows vanish before the new page arrives.
		currentPage = 1;
		list.clear();
		
		if(currentType == WAIT_PAY)
		{
			if(libBaseAdapter1 != null)
			{
				libBaseAdapter1.notifyDataSetChanged();
			}
			if(cellAdapter1 != null)
			{
				cellAdapter1.notifyDataSetChanged();
			}
		}else if(currentType == WAIT_CONFIRM_GOODS){
			if(libBaseAdapter2 != null)
			{
				libBaseAdapter2.notifyDataSetChanged();
			}
			if(cellAdapter2 != null)
			{
				cellAdapter2.notifyDataSetChanged();
			}
		}else if(currentType == WAIT_ESTIMATE){
			listview.setAdapter(libBaseAdapter3);
			if(libBaseAdapter3 != null)
			{
				libBaseAdapter3.notifyDataSetChanged();
			}
			if(cellAdapter3 != null)
			{
				cellAdapter3.notifyDataSetChanged();
			}
		}else if(currentType == RETURN_GOODS){
			if(libBaseAdapter4 != null)
			{
				libBaseAdapter4.notifyDataSetChanged();
			}
			if(cellAdapter4 != null)
			{
				cellAdapter4.notifyDataSetChanged();
			}
		}else if(currentType == ALL_GOODS){
			if(libBaseAdapter5 != null)
			{
				libBaseAdapter5.notifyDataSetChanged();
			}
			if(cellAdapter5 != null)
			{
				cellAdapter5.notifyDataSetChanged();
			}
					
		}
	
		
		// Reached from pull-to-refresh, onResume and a confirmed delivery.
		loadData(currentType); 
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// One outer adapter per tab, all over list, each with its own row layout. convert runs for
		// each bound row and builds a fresh inner adapter over that order's products.
		libBaseAdapter1 = new LIBBaseAdapter<OrderBean>	(list)
		{
			@Override
			public int getLayoutId(OrderBean data, int itemViewType, int position)
			{
				return R.layout.cell_unpay;
			}
			@Override
			public void convert(ViewHolder holder, final OrderBean data, int itemViewType, int position)
			{
				TextView toPay = holder.getView(R.id.toPay);
				TextView canelOrder = holder.getView(R.id.canelOrder);
				TextView totalMoney = holder.getView(R.id.totalMoney);

				TextView totalNum = holder.getView(R.id.totalNum);
				MyListView list = holder.getView(R.id.unpay_lv);
				totalNum.setText("(含运费："+data.getDeliverFee()+"果币)");
				cellAdapter1 = new LIBBaseAdapter<OrderBean.OrderProductEntity>(data.getOrderProduct())
						{
					@Override
					public int getLayoutId(OrderBean.OrderProductEntity data, int itemViewType, int position)
					{
						return R.layout.cell_unpay_detail;
					}
						@Override
						public void convert(ViewHolder holder, OrderBean.OrderProductEntity data, int itemViewType, int position)
						{
							ImageView item_iv = holder.getView(R.id.item_iv);
							TextView item_title = holder.getView(R.id.item_title);
							TextView newPrice = holder.getView(R.id.newPrice);
							TextView number = holder.getView(R.id.number);
							if (!TextUtils.isEmpty(data.getImage())) {
								ImageLoaderUtils.DisplayImageDefault80(data.getImage(),item_iv);
							}
							item_title.setText(data.getProductName());
							newPrice.setText(data.getActualAmount()+"果币");
							number.setText("x" + data.getQuantity());
						};
				};
				list.setAdapter(cellAdapter1);
				
				// Combines getActualAmount and getDeliverFee with the same expression passed as
				// countMoney below.
				totalMoney.setText(data.getActualAmount()
						+ data.getDeliverFee() + "");
				
				
				toPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							// Opens payment with the order number as both nameStr and orderNo.
							Intent intent = new Intent(OrderActivity.this, ToPay2Activity.class);
							intent.putExtra("nameStr", data.getOrderNumber());
							intent.putExtra("countMoney", data.getActualAmount()
									+ data.getDeliverFee() + "");
							intent.putExtra("orderNo", data.getOrderNumber());
							startActivity(intent);
						
					}
				});
				
				canelOrder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the chosen reason from any earlier popup, since states is keyed
						// only by row position and would otherwise pre-check a radio button, and
						// the flag, which would otherwise let confirm cancel with no reason checked.
						states.clear();
						cancelReason = false;
						showPopup(data);
						
					}
				});
				
			};
		};
		libBaseAdapter2 = new LIBBaseAdapter<OrderBean>	(list)
		{
			@Override
			public int getLayoutId(OrderBean data, int itemViewType, int position)
			{
				return R.layout.cell_delivery;
			}
			@Override
			public void convert(ViewHolder holder, final OrderBean data, int itemViewType, int position)
			{
				TextView showLogistics = holder.getView(R.id.showLogistics);
				TextView confirmDelivery = holder.getView(R.id.confirmDelivery);
				MyListView list = holder.getView(R.id.unpay_lv);
				// Logistics is hidden on every row of this tab.
				showLogistics.setVisibility(android.view.View.GONE);
				confirmDelivery.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks before sending; only doConfirm starts the request, and its success
						// reloads the tab through handler.
						final ConfirmDialog confirmDialog = new ConfirmDialog(activity,"您是否确定收货？",true);
						confirmDialog.show();
						confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() 
						{
							
							@Override
							public void doConfirm() {
								toConfirmDelivery(data);
							}
							
							@Override
							public void doCancel()
							{
								confirmDialog.dismiss();
								
							}
						});
						
					}
				});
				cellAdapter2 = new LIBBaseAdapter<OrderBean.OrderProductEntity>(data.getOrderProduct())
						{
					@Override
					public int getLayoutId(OrderBean.OrderProductEntity data, int itemViewType, int position)
					{
						return R.layout.cell_delivery_detail;
					}
						@Override
						public void convert(ViewHolder holder, OrderBean.OrderProductEntity data, int itemViewType, int position)
						{
							ImageView item_iv = holder.getView(R.id.item_iv);
							TextView item_title = holder.getView(R.id.item_title);
							TextView applyService = holder.getView(R.id.applyService);
							TextView confirmAssess = holder.getView(R.id.confirmAssess);
							// This tab reuses cell_delivery_detail with both per-product buttons
							// hidden; the estimate tab shows and wires them.
							applyService.setVisibility(android.view.View.GONE);
							confirmAssess.setVisibility(android.view.View.GONE);
							if (!TextUtils.isEmpty(data.getImage())) {
								ImageLoaderUtils.DisplayImageDefault80(data.getImage(),item_iv);
							}
							item_title.setText(data.getProductName());
							
						};
				};
				list.setAdapter(cellAdapter2);
			};
		};
		libBaseAdapter3 = new LIBBaseAdapter<OrderBean>	(list)
		{
			@Override
			public int getLayoutId(OrderBean data, int itemViewType, int position)
			{
				return R.layout.cell_assess;
			}
			@Override
			public void convert(ViewHolder holder, final OrderBean data, int itemViewType, int position)
			{
				MyListView list = holder.getView(R.id.unpay_lv);
				// The buttons are wired per product, since after-sale and review each act on one
				// product of the order.
				cellAdapter3 = new LIBBaseAdapter<OrderBean.OrderProductEntity>(data.getOrderProduct())
						{
					@Override
					public int getLayoutId(OrderBean.OrderProductEntity data, int itemViewType, int position)
					{
						return R.layout.cell_delivery_detail;
					}
						@Override
						public void convert(ViewHolder holder, final OrderBean.OrderProductEntity data, int itemViewType, int position)
						{
							ImageView item_iv = holder.getView(R.id.item_iv);
							TextView applyService = holder.getView(R.id.applyService);
							TextView confirmAssess = holder.getView(R.id.confirmAssess);
							TextView item_title = holder.getView(R.id.item_title);
							if (!TextUtils.isEmpty(data.getImage())) {
								ImageLoaderUtils.DisplayImageDefault80(data.getImage(),item_iv);
							}
							applyService.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(OrderActivity.this, ApplyServiceActivity.class);
									// Appending "" turns each value into a string; a null value
									// becomes the text "null".
									intent.putExtra("productId", data.getProductID()+"");
									intent.putExtra("orderNumber", data.getOrderNumber()+"");
									intent.putExtra("productSkuID", data.getProductSkuID()+"");
									startActivity(intent);
								}
							});
							confirmAssess.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(OrderActivity.this, AssessActivity.class);
									intent.putExtra("productId", data.getProductID()+"");
									intent.putExtra("orderNumber", data.getOrderNumber()+"");
									intent.putExtra("img", data.getImage()+"");
									startActivity(intent);
								}
							});
							item_title.setText(data.getProductName());
						};
				};
				list.setAdapter(cellAdapter3);
			};
		};
		libBaseAdapter4 = new LIBBaseAdapter<OrderBean>	(list)
		{
			@Override
			public int getLayoutId(OrderBean data, int itemViewType, int position)
			{
				return R.layout.cell_refund;
			}
			@Override
			public void convert(ViewHolder holder, OrderBean data, int itemViewType, int position)
			{
				TextView orderNo = holder.getView(R.id.orderNo_tv);
				TextView orderTime = holder.getView(R.id.orderTime_tv);
				MyListView list = holder.getView(R.id.unpay_lv);
				

				// Refund rows show the order number and creation time above the product rows.
				orderNo.setText("订单编号："+data.getOrderNumber());
				orderTime.setText("下单时间："+data.getCreateTime());
				cellAdapter4 = new LIBBaseAdapter<OrderBean.OrderProductEntity>(data.getOrderProduct())
						{
					@Override
					public int getLayoutId(OrderBean.OrderProductEntity data, int itemViewType, int position)
					{
						return R.layout.cell_refund_detail;
					}
						@Override
						public void convert(ViewHolder holder, OrderBean.OrderProductEntity data, int itemViewType, int position)
						{
							ImageView item_iv = holder.getView(R.id.item_iv);
							TextView newPrice = holder.getView(R.id.newPrice);
							TextView number = holder.getView(R.id.number);
							TextView item_title = holder.getView(R.id.item_title);
							if (!TextUtils.isEmpty(data.getImage())) {
								ImageLoaderUtils.DisplayImageDefault80(data.getImage(),item_iv);
							}
							item_title.setText(data.getProductName());
							
							newPrice.setText(data.getActualAmount()+"果币");
							number.setText("X"+data.getQuantity());
						};
				};
				list.setAdapter(cellAdapter4);
			};
		};
		// The all tab reuses the refund row layout and adds a status label.
		libBaseAdapter5 = new LIBBaseAdapter<OrderBean>	(list)
		{
			@Override
			public int getLayoutId(OrderBean data, int itemViewType, int position)
			{
				return R.layout.cell_refund;
			}
			@Override
			public void convert(ViewHolder holder, OrderBean data, int itemViewType, int position)
			{
				TextView orderNo = holder.getView(R.id.orderNo_tv);
				TextView orderTime = holder.getView(R.id.orderTime_tv);
				final MyListView list = holder.getView(R.id.unpay_lv);
				TextView totalNum = holder.getView(R.id.totalNum);
				

				orderNo.setText("订单编号："+data.getOrderNumber());
				orderTime.setText("下单时间："+data.getCreateTime());
				
				// Captured as final so the inner adapter can read the order-level state for each
				// product row. Only waitPay, waitConfirmGoods and orderClose set a label in
				// totalNum.
				final String status = data.getPlatformStatus();
				
				if(status.equals("waitPay")){
					totalNum.setText("待付款");
					closeState = false;
				}else if(status.equals("waitConfirmGoods")){
					totalNum.setText("待收货");
					closeState = false;
				}else if(status.equals("orderClose")){
					totalNum.setText("交易成功");
					closeState = true;
				}
				cellAdapter5 = new LIBBaseAdapter<OrderBean.OrderProductEntity>(data.getOrderProduct())
						{
					@Override
					public int getLayoutId(OrderBean.OrderProductEntity data, int itemViewType, int position)
					{
						return R.layout.cell_refund_detail;
					}
						@Override
						public void convert(ViewHolder holder, OrderBean.OrderProductEntity data, int itemViewType, int position)
						{
							ImageView item_iv = holder.getView(R.id.item_iv);
							TextView newPrice = holder.getView(R.id.newPrice);
							TextView number = holder.getView(R.id.number);
							TextView item_title = holder.getView(R.id.item_title);
							TextView item_state = holder.getView(R.id.item_state);
							// The per-product state label is visible only for closed orders and
							// hidden for the other two order states.
							if(status.equals("waitPay")){
								item_state.setVisibility(android.view.View.GONE);
							}else if(status.equals("waitConfirmGoods")){
								item_state.setVisibility(android.view.View.GONE);
							}else if(status.equals("orderClose")){
								item_state.setVisibility(android.view.View.VISIBLE);
							}
							
							// The label text comes from the product's own status, so products of
							// one closed order can differ, for example one reviewed and one
							// returned.
							if(data.getStatus().equals("waitPay")){//待付款
								item_state.setText("待付款");
							}else if(data.getStatus().equals("waitConfirmGoods")){//待收货
								item_state.setText("待收货");
							}else if(data.getStatus().equals("waitEstimate")){//待评价
								item_state.setText("待评价");
							}else if(data.getStatus().equals("returnGoods")){//退货
								item_state.setText("退货");
							}else if(data.getStatus().equals("exchangeGoods")){//换货
								item_state.setText("换货");
							}else if(data.getStatus().equals("estimate")){//已评价
								item_state.setText("已评价");
							}
							
							if (!TextUtils.isEmpty(data.getImage())) {
								ImageLoaderUtils.DisplayImageDefault80(data.getImage(),item_iv);
							}
							item_title.setText(data.getProductName());
							
							newPrice.setText(data.getActualAmount()+"果币");
							number.setText("X"+data.getQuantity());
						};
				};
				list.setAdapter(cellAdapter5);
			};
		};
		// Must stay last: onResume reads currentType to pick libBaseAdapter5 and to load type 4.
		currentType = ALL_GOODS;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the adapter for the remembered tab and reloads page 1, so returning from the
		// payment, review or after-sale screens shows fresh orders. totalPage is reset to 1 so
		// load-more stays off until the new reply sets it.
		if(currentType == WAIT_PAY)
		{
			listview.setAdapter(libBaseAdapter1);
		}
		if(currentType == WAIT_CONFIRM_GOODS)
		{
			listview.setAdapter(libBaseAdapter2);
		}
		if(currentType == RETURN_GOODS)
		{
			listview.setAdapter(libBaseAdapter4);
		}
		if(currentType == WAIT_ESTIMATE)
		{
			listview.setAdapter(libBaseAdapter3);
		}
		if(currentType == ALL_GOODS)
		{
			listview.setAdapter(libBaseAdapter5);
		}
		totalPage = 1;
		refreshView();
	}
	@Override
	public void onClick(View v)
	{
		//进行判断
		if(v == rbUnpay){
			
			// Each tab clears list, resets the page, attaches its adapter and loads its type. The
			// counter in loadData makes any reply still pending for the old tab drop.
			list.clear();
			currentType = WAIT_PAY;
			currentPage = 1;
			listview.setAdapter(libBaseAdapter1);
			loadData(currentType);
			
		}else if(v == rbDelivery){
			
			list.clear();
			currentType = WAIT_CONFIRM_GOODS;
			currentPage = 1;
			listview.setAdapter(libBaseAdapter2);
			loadData(currentType);
			
		}else if(v == rbRefund){
			
			list.clear();
			listview.setAdapter(libBaseAdapter4);
			currentPage = 1;
			currentType = RETURN_GOODS;
			loadData(currentType);
			
		}else if(v == rbUnassess){
			
			list.clear();
			listview.setAdapter(libBaseAdapter3);
			currentPage = 1;
			currentType = WAIT_ESTIMATE;
			loadData(currentType);
			
		}else if(v == rb_all){
			
			list.clear();
			listview.setAdapter(libBaseAdapter5);
			currentPage = 1;
			currentType = ALL_GOODS;
			loadData(currentType);
		}
	}
	/**
	 * Set once a reason radio button becomes checked; confirm cancels only while it is true, and
	 * clears it afterwards.
	 */
	protected boolean cancelReason = false;
	private void showPopup(final OrderBean data) {
		
		// A new PopupWindow is built for each request, sized to 80% of the screen width: a width
		// of 1080 pixels gives 864.
		showPopup = new PopupWindow(this);
		DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕宽、高用 
		
		showPopup.setWidth((int) (d.widthPixels * 0.8));
		showPopup.setHeight(LayoutParams.WRAP_CONTENT);
		
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.common_info_dialog, null);
		operateView(viewDialog,data);
		showPopup.setContentView(viewDialog);
		
	
		// 设置输入模式
		showPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		if (!showPopup.isShowing())
		{
			calcPopupXY(viewDialog, listview);			
			// Centred over listview with no offset.
			showPopup.showAtLocation(listview, Gravity.CENTER, 0, 0);
		}
	}
	
	
	private void operateView(View view,final OrderBean data) {
		Button cancel,confirm;
		ListView cancelListView;
		
		cancel = (Button) view.findViewById(R.id.cancel);
		confirm = (Button) view.findViewById(R.id.confirm);
		cancelListView = (ListView) view.findViewById(R.id.listView);
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup.dismiss();
			}
		});
		
		
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a checked reason the tap does nothing. The chosen reason is not passed
				// to toCancel, which sends only the order number.
				if(cancelReason){
					toCancel(data);
					cancelReason = false;
				}
			}
		});
		
		// Local list of the four reasons; it shadows the orders field inside this method.
		final ArrayList<String> list = new ArrayList<String>();
		list.add("不想买了");
		list.add("果币不足");
		list.add("拍错了，重新拍");
		list.add("其他原因");
		LIBBaseAdapter<String>libBaseAdapter = new LIBBaseAdapter<String>(list) {
			
			@Override
			public int getLayoutId(String data, int itemViewType, int position)
			{
				return R.layout.cell_cannel_order;
			}
			
			@Override
			public void convert(ViewHolder holder, String data, int itemViewType,
					final int position)
			{
				RelativeLayout root = holder.getView(R.id.root);
				TextView item_tv = holder.getView(R.id.item_tv);
				final RadioButton radioButton = holder.getView(R.id.radioButton);
				item_tv.setText(data);
				// Tapping a row marks only that position true, so row 2 gives states {0 false, 1
				// false, 2 true, 3 false}. All rows are then rebound, so each radio button picks
				// up its state.
				root.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < list.size(); i++) 
	                    {  
	                        if(i == position)  
	                        {  
	                            states.put(i, true);  
	                        }  
	                        else   
	                        {  
	                            states.put(i, false);  
	                        }  
	                    }
						notifyDataSetChanged();
						
					}
				});
				// The listener is set before setChecked below, so restoring a true state on rebind
				// fires it and sets cancelReason.
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(radioButton.isChecked()){
							cancelReason = true;
						}
						
					}
				});
				// Rows absent from states, as after states.clear(), are left untouched here.
				if(states.containsKey(position))  
                {  
                    radioButton.setChecked(states.get(position));  
                } 
			}
		};
		cancelListView.setAdapter(libBaseAdapter);
	}
	/**
	 * Posts the order number to the delete endpoint. handler hears only of success, which removes
	 * the row and dismisses the popup.
	 */
	protected void toCancel(final OrderBean orderBean) {
		
		showProgress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("orderNumber",orderBean.getOrderNumber());
					
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_deleteOrder), hashMap, OrderActivity.this);
					if(isSuccessResponseCommon(resultMap)){
						handler.obtainMessage(HANDLER_CONN_SUCCESS_DELETE, orderBean).sendToTarget();
						
					}
					
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
		
	}
	
	/**
	 * 确认收货
	 */
	private void toConfirmDelivery(final OrderBean data){
		
		// Sends the order number with type 2 to the update endpoint. Success posts
		// HANDLER_CONN_SUCCESS_CONFIRM, whose case reloads the current tab.
		showProgress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("orderNumber", data.getOrderNumber());
					hashMap.put("type", "2");
					
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_updateOrder), hashMap, OrderActivity.this);
					if(isSuccessResponseCommon(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						String data = rootJson.optString("data");
						handler.obtainMessage(HANDLER_CONN_SUCCESS_CONFIRM, data).sendToTarget();
						
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
		
		
	}
	
	/**
	 * Measures rootView with unspecified specs, so popupHeight is its natural height. It returns x
	 * at the anchor's left edge and y one popup height above rootView's top: anchor left 40,
	 * rootView top 500 and height 300 give {40, 200}.
	 */
	private int[] calcPopupXY(View rootView, View anchor)
	{
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		rootView.measure(w, h);
		
		int popupHeight = rootView.getMeasuredHeight();
		
		Rect anchorRect = getViewAbsoluteLocation(anchor);
		Rect parentRect = getViewAbsoluteLocation(rootView);
		
		int x = anchorRect.left ;
		int y = parentRect.top - popupHeight;
		
		return new int[] { x, y };
	}
	/**
	 * Uses the screen position from getLocationOnScreen plus the measured size, so width and
	 * height are 0 for a view not yet measured. A null view gives an empty Rect.
	 */
	public static Rect getViewAbsoluteLocation(View view)
    {
		final Rect rect; 
		
        if(view==null)
        	rect= new Rect();
		else
		{
			int[] location = new int[2];
			view.getLocationOnScreen(location);
		    int width = view.getMeasuredWidth();
		    int height = view.getMeasuredHeight(); 
	
		    rect= new Rect();
		    rect.left = location[0];
		    rect.top = location[1];
		    rect.right = rect.left + width; 
		    rect.bottom = rect.top + height;
		}
        return rect;
    }
	
}
