/*
 * Shows the user's orders inside a BaseListFragment. createAdapter wraps dataList in an
 * OrderAdapter, and createContentView inflates the list layout, finds its views and registers an
 * order-change receiver on the host activity. addItem turns each JSON item into an Order and skips
 * ids already present. A broadcast with a nonzero order id triggers the inherited prepareContent,
 * and the receiver is unregistered from the host activity's finish listener.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.OrderAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户订单列表
 */
public class OrderListFragment extends BaseListFragment {

    @Override
    public void initData() {

    }

    @Override
    public void createAdapter() {
        adapter = new OrderAdapter(activity, (List) dataList);
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Inflated without attaching, because the base fragment receives rootView and handles
        // placing it.
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);

        // The receiver is registered on the host activity rather than the fragment, so it is
        // removed in the activity's finish listener.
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

    /**
     * Left empty because createContentView already finds every view this fragment uses.
     */
    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle args) {
    }

    @Override
    public void addItem(Object object) {
        JSONObject json = (JSONObject) object;
        // This parses with the context overload of getOrderFromJSONObject, unlike the gson one
        // used by the activity list.
        Order order = Order.getOrderFromJSONObject(context, json);

        // Same id-based de-duplication as the activity list. For example, an order whose id is
        // already in dataList is skipped, and a new id is appended.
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
        // On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
        // within the app.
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
            // A missing id reads as 0 and is ignored. Any other id reruns the inherited
            // prepareContent.
            if (orderId == 0) { return; }
            prepareContent();
        }
    }
}
