/*
 * Displays a list of order rows whose layout cycles through four kinds by position: unpaid,
 * shipping, to-assess and refund. The String items themselves are never read. The buttons in each
 * kind of row start the pay, logistics, assess and after-sale activities. The cancel button opens
 * a centred PopupWindow with a five-row single-choice list. The checked row of that list is kept
 * in states. The item list comes from whatever setList stored before onCreateView calls initData.
 */
package com.jy.heguo.activity.mine.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.cart.ToPay2Activity;
import com.jy.heguo.activity.mine.ApplyServiceActivity;
import com.jy.heguo.activity.mine.AssessActivity;
import com.jy.heguo.activity.mine.ShowLogisticsActivity;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These four values equal position % 4 and double as the view-type ids returned by
     * getItemViewType.
     */
    private  final static  int UNPAY = 0;
    private  final static  int DELIVERY = 1;
    private  final static  int ASSESS = 2;
    private  final static  int REFUND = 3;

    private PopupWindow showPopup;
    /**
     * Checked flag per popup row index. It is a field, so the last choice is still there the next
     * time the popup is built.
     */
    private HashMap<Integer,Boolean> states = new HashMap<Integer,Boolean>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView();
        // The list is created in code and sized to fill its parent, not inflated from a layout.
        view = new ListView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setSelector(new ColorDrawable(0));
        // Divider height in pixels, 10 px between order rows.
        view.setDividerHeight(10);
        initView();
        initData();
        return view;
    }

    private void initView() {

    }
    private ListView view;
    private int adapterShowId;
    private void initData() {

        // getList() is read once here, so setList has to be called before the view is created;
        // otherwise the adapter gets null.
        LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(getList()) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {
                // cell_unpay is also the fallback. A non-negative position always yields 0 to 3,
                // so one branch matches; for example, position 6 gives 6 % 4 = 2, which is
                // cell_assess.
                int res = R.layout.cell_unpay;
                if (position%4==UNPAY){
                    res = R.layout.cell_unpay;
                }else if (position%4==DELIVERY){
                    res = R.layout.cell_delivery;
                } else if (position%4==ASSESS){
                    res =  R.layout.cell_assess;
                }else if (position%4==REFUND){
                    res = R.layout.cell_refund;
                }
                return res;
            }

            @Override
            public int getItemViewType(int position) {
                // Android requires each view type to lie in [0, getViewTypeCount()); position % 4
                // gives 0 to 3, which matches the count of 4.
                return position%4;
            }

            @Override
            public int getViewTypeCount() {
                return 4;
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {

                // Listeners are set again on every bind, so a recycled row always gets the
                // handlers for its current kind.
                if (position%4==UNPAY){
                    TextView toPay = holder.getView(R.id.toPay);
                    TextView canelOrder = holder.getView(R.id.canelOrder);
                    toPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pay screen is opened with no extras; nothing identifies which
                            // order was tapped.
                            Intent intent = new Intent(getActivity(), ToPay2Activity.class);
                            startActivity(intent);
                        }
                    });
                    canelOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           showPopup();
                        }
                    });
                }
                if(position%4==DELIVERY){
                    TextView showLogistics = holder.getView(R.id.showLogistics);
                    showLogistics.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ShowLogisticsActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                if (position%4==ASSESS){
                    TextView confirmDelivery = holder.getView(R.id.confirmDelivery);
                    TextView applyService = holder.getView(R.id.applyService);
                    confirmDelivery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AssessActivity.class);
                            startActivity(intent);
                        }
                    });
                    applyService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ApplyServiceActivity.class);
                            startActivity(intent);
                        }
                    });
                }

            }
        };
        view.setAdapter(libBaseAdapter);

    }


    public int getAdapterShowId() {
        return adapterShowId;
    }

    public void setAdapterShowId(int adapterShowId) {
        this.adapterShowId = adapterShowId;
    }

     /**
      * Item list handed to the adapter; only its size matters, because convert and getLayoutId use
      * position alone.
      */
     private ArrayList<String> list;

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each call builds a new PopupWindow, replacing the field, and sizes it to 80 % of the screen
     * width. For example, a 1080 px wide screen gives 864 px.
     */
    private void showPopup() {
        showPopup = new PopupWindow(getActivity());

        DisplayMetrics d = getActivity().getResources().getDisplayMetrics();
        showPopup.setWidth((int) (d.widthPixels *0.8));
        showPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null parent means the root layout params of common_info_dialog are not applied; the
        // PopupWindow width above governs.
        View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.common_info_dialog, null);
        operateView(viewDialog);
        showPopup.setContentView(viewDialog);
        // ADJUST_RESIZE lets the popup resize when a soft keyboard appears.
        showPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A newly built window is not yet showing, so this branch runs on each call.
        if (!showPopup.isShowing()) {
            calcPopupXY(viewDialog, view);
            // Placed at the centre of the list's window with zero offsets.
            showPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Makes the popup's cancel button dismiss the current showPopup, and fills its list with five
     * selectable rows.
     */
    private void operateView(View view) {
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup.dismiss();
            }
        });

        // Five empty strings only give the popup list five rows; the text is never displayed.
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(list) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {
                return R.layout.cell_cannel_order;
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, final int position) {
                RelativeLayout root = holder.getView(R.id.root);
                final RadioButton radioButton = holder.getView(R.id.radioButton);
                // Tapping a row sets its index to true and every other index in 0 to 4 to false.
                // For example, tapping row 2 stores {0:false, 1:false, 2:true, 3:false, 4:false}.
                // All rows are then rebound so only one radio button shows as checked.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i=0;i<list.size();i++){
                            if (i==position){
                                states.put(i,true);
                            }else {
                                states.put(i,false);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
                // Before any tap, no index has a key, so each radio button keeps whatever state
                // its view already had.
                if (states.containsKey(position)){
                    radioButton.setChecked(states.get(position));
                }

            }
        };
        listView.setAdapter(libBaseAdapter);

    }

    /**
     * Measures v without constraints to get its natural height. It returns x as the anchor's left
     * edge and y as v's top minus that height. For example, a top of 500 and a height of 300 give
     * y = 200.
     */
    private int[] calcPopupXY(final View v, View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        int height = v.getMeasuredHeight();

        Rect vRect = getViewAbsoluteLocation(view);
        Rect parentRect = getViewAbsoluteLocation(v);

        int x = vRect.left;
        int y = parentRect.top - height;

        return new int[]{x, y};
    }

    /**
     * Builds a Rect from a view's on-screen position and its measured, not laid-out, size. A null
     * view gives an empty Rect with every edge 0.
     */
    public static Rect getViewAbsoluteLocation(View view) {


        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            Rect rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + width;
            rect.bottom = rect.top + height;

            return rect;
        } else {
            return new Rect();
        }


    }


}
