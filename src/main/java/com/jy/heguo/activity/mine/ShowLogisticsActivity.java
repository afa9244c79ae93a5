/*
 * Screen built from injected views. It fills two lists with fixed placeholder rows. The waybill
 * list gets five rows of one layout and the order list two rows of another. convert binds no data,
 * so each row shows its layout as it is. The other injected views are not set in the shown code.
 */
package com.jy.heguo.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ShowLogisticsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.logistics)
    ImageView logistics;
    @ViewInject(R.id.goods_money)
    TextView goodsMoney;
    @ViewInject(R.id.gCoin)
    TextView gCoin;
    @ViewInject(R.id.goodsM)
    TextView goodsM;
    @ViewInject(R.id.goodsY)
    TextView goodsY;
    @ViewInject(R.id.logisticsStateName)
    TextView logisticsStateName;
    @ViewInject(R.id.logisticsState)
    TextView logisticsState;
    @ViewInject(R.id.waybillName)
    TextView waybillName;
    @ViewInject(R.id.waybill)
    TextView waybill;
    @ViewInject(R.id.infoResource)
    TextView infoResource;
    @ViewInject(R.id.infoResourceName)
    TextView infoResourceName;
    @ViewInject(R.id.waybillList)
    ListView waybillList;
    @ViewInject(R.id.orderList)
    ListView orderList;
    @ViewInject(R.id.rlytou_title)
    RelativeLayout rlytouTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        // Fills the @ViewInject fields; initView needs waybillList and orderList to be non-null.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // Five empty strings give five rows; only the count matters, since neither the layout
        // choice nor convert reads the data.
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(list) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {
                // Every position uses the same layout, whatever the item or view type.
                return R.layout.cell_logistics;
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {

            }
        };
        waybillList.setAdapter(libBaseAdapter);
        // Called after setAdapter, so the list already has its five rows.
        setListViewHeightBasedOnChildren(waybillList);


        // Two empty strings give two order rows, each drawn from cell_logistics_item.
        ArrayList<String> list1 = new ArrayList<>();
        list1.add("");
        list1.add("");
        LIBBaseAdapter<String> libBaseAdapter1 = new LIBBaseAdapter<String>(list1) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {
                return R.layout.cell_logistics_item;
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {

            }
        };
        orderList.setAdapter(libBaseAdapter1);
        // Done after this list's adapter is set, the same order as for the waybill list.
        setListViewHeightBasedOnChildren(orderList);
    }

    @Override
    public void onClick(View v) {
    }
}
