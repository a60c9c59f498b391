/*
 * Collects a star rating and a text review for an order passed under the extra "order", then
 * submits them through CigarApi3.OrderApi.appraiseOrder. A missing order shows an error tip that
 * closes the screen, so init runs only with a non-null order. The picture shown comes from the
 * order's first goods item. A successful submit closes the screen after a success tip, and the
 * back button asks for confirmation before discarding.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class AddRateActivity extends BaseActivity {

    @ViewInject(R.id.pic)
    private ImageView picView;
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.content)
    private EditText contentInput;
    @ViewInject(R.id.ratingBar)
    private RatingBar ratingBar;
    @ViewInject(R.id.tip)
    private TextView tipView;
    private Context context = this;
    private Order order;
    /**
     * Whole-star rating sent to the server; it is set only by the rating listener, which init
     * triggers with 5.
     */
    private int rating;

    public void init() {
        titleView.setText(getString(R.string.add_rate));

        // Only the first goods item's picture is shown; with a null or empty list the image view
        // is left as laid out.
        Goods goods = null;
        if (order.getGoodsList() != null && order.getGoodsList().size() > 0) {
            goods = order.getGoodsList().get(0);
        }

        if (goods != null) {
            Glide.with(context).load(goods.getGoods_litpic()).centerCrop().crossFade().placeholder(R.drawable.ic_loading_default).into(picView);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Ratings below one are pushed back to one. setRating calls this listener again
                // with 1, which then sets the field and the tip, so the return stops the 0 from
                // being stored.
                if (v < 1) {
                    ratingBar.setRating(1);
                    return;
                }
                // The cast truncates, so 4.5 would become 4. A value of 5 gives the good tip, 1
                // the bad tip, and 2 to 4 the middle tip.
                rating = (int) v;
                if (rating >= 5) {
                    tipView.setText("好评!");
                } else if (rating <= 1) {
                    tipView.setText("差评!");
                } else {
                    tipView.setText("中评");
                }
            }
        });
        // The listener is registered first so that this initial change reaches it and sets the
        // field to 5 along with its tip.
        ratingBar.setRating(5);
    }

    @OnClick(R.id.save)
    public void onConfirmClick(View view) {
        String content = contentInput.getEditableText().toString();
        // Blank or whitespace-only text is rejected, but the untrimmed text is what gets sent.
        if (content == null || TextUtils.isEmpty(content.trim())) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入评价内容", true);
            return;
        }

        final TipDialog progress = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
        // Only error and success act here. An error leaves the form open for another try, and
        // success closes the screen once the tip hides.
        CigarApi3.OrderApi.appraiseOrder((Activity) context, order, rating, content, new CigarApi3.OrderCallback() {
            @Override
            public void onResult(ArrayList<Order> orders) {

            }

            @Override
            public void onResult(Order order) {

            }

            @Override
            public void error(String error) {
                progress.dismiss();
                new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, error, true);
            }

            @Override
            public void success(String message) {
                progress.dismiss();
                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "评价成功", true,
                        new TipDialog.OnHideListener() {
                            @Override
                            public void onHide() {
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rate);
        ViewUtils.inject(this);
        context = this;

        order = (Order) getIntent().getSerializableExtra("order");

        if (order != null) {
            init();
        } else {
            new TipDialog(this).showMessageWithListener(R.drawable.ic_alert_white, "获取订单信息错误", true, new TipDialog.OnHideListener() {
                @Override
                public void onHide() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.finish)
    public void onFinish(View view) {
        // Cancel only dismisses the dialog and keeps the review. Confirm closes the screen without
        // submitting.
        final AlertDialog dialog = new AlertDialog(this);
        dialog.build();
        dialog.setMessage("确定放弃评价吗?");
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }
}
