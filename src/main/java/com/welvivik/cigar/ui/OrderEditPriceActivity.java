/*
 * Lets the user change an order's goods price and shipping fee. onCreate takes the Order from the
 * serializable "order" extra and init shows the old amounts while pre-filling both fields. onSave
 * parses the fields, rejects a zero price, and submits both values through
 * CigarApi3.OrderApi.editOrderPrice behind a loading dialog. An error shows its text; a success
 * shows its message and closes the screen once that dialog hides.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class OrderEditPriceActivity extends BaseActivity {
    @ViewInject(R.id.title_title)
    private TextView titleText;

    @ViewInject(R.id.old_price)
    private TextView oldPriceText;

    @ViewInject(R.id.old_shipping_fee)
    private TextView oldShippingFeeText;

    @ViewInject(R.id.price)
    private TextView priceText;

    @ViewInject(R.id.shipping_fee)
    private EditText shippingFeeInput;

    private Context context;
    /**
     * May be null when the extra is missing. init then leaves the fields at their layout values,
     * and onSave returns without submitting.
     */
    private Order order;

    public void init() {
        titleText.setText(getString(R.string.order_edit_price));

        if (order != null) {
            oldPriceText.setText("原价格为" + order.getGoods_amount());
            oldShippingFeeText.setText("原运费为" + order.getShipping_fee());

            priceText.setText(String.valueOf(order.getGoods_amount()));
            shippingFeeInput.setText(String.valueOf(order.getShipping_fee()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edit_price);
        ViewUtils.inject(this);

        this.order = (Order) getIntent().getSerializableExtra("order");
        context = this;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }

    @OnClick(R.id.title_right)
    public void onSave(View view) {
        float price = 0;
        float shippingFee = 0;

        try {
            price = Float.valueOf(priceText.getText().toString());
            shippingFee = Float.valueOf(shippingFeeInput.getText().toString());
        } catch (Exception e) {}

        // Only exactly zero is rejected here, and it gets an error tip. The null-order check comes
        // after, so a missing order returns silently.
        if (price == 0) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入正确的价格", true);
            return;
        }

        if (order == null) {
            return;
        }

        // Kept final so both callbacks can dismiss this non-dismissable loading dialog before
        // showing their result.
        final TipDialog loadingDialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);

        // Both values are sent as String.valueOf of a float, so an input of 120 is sent as
        // "120.0".
        CigarApi3.OrderApi.editOrderPrice((Activity) context, order.getId(), String.valueOf(price), String.valueOf(shippingFee), new CigarApi3.OrderCallback() {
            @Override
            public void error(String result) {
                loadingDialog.dismiss();
                new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, result, true);
            }

            @Override
            public void success(String result) {
                loadingDialog.dismiss();
                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, result, true, new TipDialog.OnHideListener() {
                    @Override
                    public void onHide() {
                        // Closing waits until the success dialog hides, so the user sees the
                        // server's message first.
                        finish();
                    }
                });
            }

            @Override
            public void onResult(Order order) {
            }

            @Override
            public void onResult(ArrayList<Order> list) {
            }
        });
    }
}
