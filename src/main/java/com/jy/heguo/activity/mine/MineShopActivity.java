/*
 * Shows a menu of three buttons, each opening another screen: orders, packets and questions.
 * onCreate sets the layout, runs view injection and then initView, which finds the buttons and
 * registers the activity as their shared listener.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class MineShopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 我的订单
     */
    private Button myOrder;
    /**
     * 我的红包
     */
    private Button myPacket;
    /**
     * 我的咨询
     */
    private Button myQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_shop);
        // Injection runs before initView, so any injected fields are filled before the buttons are
        // looked up.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        myOrder = ((Button) findViewById(R.id.btn_mine_order));
        // All three buttons share this activity as listener, so every tap lands in the one onClick
        // below.
        myOrder.setOnClickListener(this);
        myPacket = ((Button) findViewById(R.id.btn_mine_packet));
        myPacket.setOnClickListener(this);
        myQuestion = ((Button) findViewById(R.id.btn_mine_question));
        myQuestion.setOnClickListener(this);
    }

    /**
     * Clicks are matched by view identity against the buttons stored in initView, so initView must
     * run before any click arrives.
     */
    @Override
    public void onClick(View v) {
        if (v == myOrder) {
            Intent intent = new Intent(activity, OrderActivity.class);
            startActivity(intent);
        } else if (v == myPacket) {
            // Each branch starts its target screen with no extras.
            startActivity(new Intent(activity, PacketActivity.class));
        } else if (v == myQuestion) {
            Intent intent = new Intent(activity, QuestionActivity.class);
            startActivity(intent);
        }
    }
}
