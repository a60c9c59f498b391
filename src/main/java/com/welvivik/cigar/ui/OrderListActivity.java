/*
 * Lists orders on top of BaseListActivity's hooks. iniAdapter wraps dataList in an OrderAdapter,
 * and iniView loads the layout, wires the back button and registers an order-change receiver.
 * addToList turns each JSON item into an Order and appends it only if no order with that id is
 * already in dataList. Any broadcast with a nonzero order id calls the inherited init, and the
 * receiver is unregistered from the activity's finish listener.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.OrderAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class OrderListActivity extends BaseListActivity {

    @Override
    public void iniAdapter() {
        // The raw List cast lets the adapter take the base class's dataList of Object.
        adapter = new OrderAdapter(activity, (List) dataList);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);

        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);

        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered here so it lives as long as the view setup. The finish listener below
        // unregisters it and swallows the exception thrown if it is not registered.
        registerReceiver(activity);
        ((BaseActivity) activity).addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (receiver != null) {
                        activity.unregisterReceiver(receiver);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void afterIniView() {

    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void addToList(Object object) {
        // Each item must be a JSONObject; any other type fails the cast.
        JSONObject json = (JSONObject) object;
        Order order = Order.getOrderFromJSONObject(gson, json);

        // A linear scan by id keeps the list free of duplicates across pages or reloads. For
        // example, with ids 3 and 8 present, another order 8 is dropped, while order 9 is appended
        // at the end.
        boolean exist = false;
        for (Object orderObj : dataList) {
            Order mOrder = (Order) orderObj;
            if (order.getId() == mOrder.getId()) {
                exist = true;
                break;
            }
        }

        if (exist == false) {
            dataList.add(order);
        }
    }

    OrderReceiver receiver;

    private void registerReceiver(Activity mActivity) {
        receiver = new OrderReceiver();
        IntentFilter filter = new IntentFilter("com.welvivik.cigar.topicStateChange.broadcast");
        // API 33 and later require an export flag, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
    }

    protected class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int orderId = extras.getInt("orderExtraId");
            // A missing "orderExtraId" reads as 0 and is ignored. Any other id reruns the
            // inherited init, whichever order changed.
            if (orderId == 0) { return; }
            init();
        }
    }
}
