/*
 * Confirms redeeming a Gift, passed as the "gift" extra, for points to a delivery address. Without
 * a gift, an error tip is shown and the activity finishes when the tip hides. init fills the goods
 * panel and either the address panel or the empty-address prompt. While no address is known, init
 * requests a default address whose callback stores it and runs init again. Addresses also come
 * back through onActivityResult with codes 91 or 92, and each one reruns init. The confirm button
 * either offers to add an address or places the order, then opens the exchange details screen and
 * finishes.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftConfirmActivity extends BaseActivity {

    @ViewInject(R.id.title_title) private TextView titleView;
    @ViewInject(R.id.empty_address) private ViewGroup emptyAddressView;
    @ViewInject(R.id.wrap) private ViewGroup wrapView;
    @ViewInject(R.id.name) private TextView nameView;
    @ViewInject(R.id.phone) private TextView phoneView;
    @ViewInject(R.id.location) private TextView locationView;
    @ViewInject(R.id.pic) private ImageView picImage;
    @ViewInject(R.id.title) private TextView goodsTitleView;
    @ViewInject(R.id.user) private TextView userView;
    @ViewInject(R.id.price) private TextView priceView;
    @ViewInject(R.id.btn1) private TextView firstButton;
    @ViewInject(R.id.btn2) private TextView secondButton;
    @ViewInject(R.id.confirm) private TextView confirmButton;
    @ViewInject(R.id.bar_txt_hint) private TextView barHintView;

    private Context context;
    private Gift gift;
    private Address address;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_gift_confirm);
        ViewUtils.inject(this);
        context = this;

        gift = (Gift) getIntent().getSerializableExtra("gift");
        if (gift != null) {
            init();
        } else {
            TipDialog loading = new TipDialog(this);
            loading.showMessageWithListener(R.drawable.ic_alert_white, "获取订单信息错误", true,
              new TipDialog.OnHideListener() {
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

    /**
     * Leaving asks for confirmation first: cancel only dismisses the dialog, and confirm finishes
     * without placing an order.
     */
    @OnClick(2131232068)
    public void onFinish(View v) {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.builder();
        dialog.setMessage("确定放弃订单吗?");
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

    @OnClick(R.id.confirm)
    public void onSaveClick(View v) {
        // Without an address no order is sent. The dialog offers to open the add-address screen
        // instead.
        if (address == null) {
            final AlertDialog dialog = new AlertDialog(this);
            dialog.builder();
            dialog.setMessage("还没有收获地址?");
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("马上去添加地址", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openAddAddress(context);
                }
            });
            dialog.show();
        } else {
            // The loading tip does not auto-dismiss. On success the same tip switches to a success
            // message that hides by itself, then opens the exchange details screen and finishes.
            // On error it is dismissed and a separate tip shows the server message.
            final TipDialog loading = new TipDialog((Activity) context)
                    .showMessage(R.drawable.rotate_loading_white, "正在提交", false);

            // onGift and onJson are left empty because only the success or error outcome matters
            // here.
            CigarApi.GiftApi.placeGiftOrder((Activity) context, gift.getId(), address, new CigarApi.GiftCallback() {
                @Override
                public void onGift(Gift gift) {}
                @Override
                public void onJson(JSONObject json) {}
                @Override
                public void success(String msg) {
                    loading.showMessageWithListener(R.drawable.ic_success_white, "订单提交成功", true, new TipDialog.OnHideListener() {
                        @Override
                        public void onHide() {
                            ActivityNavigator.openExchangeDetails(context);
                            finish();
                        }
                    });
                }
                @Override
                public void error(String msg) {
                    loading.dismiss();

                    TipDialog errorDialog = new TipDialog((Activity) context);
                    errorDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                }
            });
        }
    }

    @OnClick(R.id.wrap)
    public void onAddressClick(View v) {
        ActivityNavigator.openAddressSelect(context);
    }

    @OnClick(R.id.empty_address)
    public void onAddressEmptyClick(View v) {
        ActivityNavigator.openAddAddress(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 91 and 92 are handled the same way: a returned address replaces the current one
        // and init redraws. A null address leaves the previous one in place, and a non-OK result
        // is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 91:
                    Address address = (Address) data.getExtras().getSerializable("address");
                    if (address != null) {
                        this.address = address;
                        init();
                    }
                    break;
                case 92:
                    Address a = (Address) data.getExtras().getSerializable("address");
                    if (a != null) {
                        this.address = a;
                        init();
                    }
                    break;
            }
        }
    }

    /**
     * Safe to run again, since every call rewrites the same views from gift and address. For
     * example, an integral of 500 shows "500积分", and the quantity is fixed at x1.
     */
    public void init() {
        titleView.setText(getString(R.string.order_confirm_title));
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        barHintView.setVisibility(View.GONE);
        confirmButton.setText("确认订单");

        Glide
          .with(context)
          .load(gift.getLitpic())
          .centerCrop()
          .placeholder(R.drawable.ic_loading_default)
          .crossFade()
          .into(picImage);

        goodsTitleView.setText(gift.getTitle());
        priceView.setText(gift.getIntegral() + "积分");
        userView.setText("兑换数量: x1");
        if (address != null) {
            wrapView.setVisibility(View.VISIBLE);
            // Province, city and street are joined with no separator between them.
            locationView.setText(address.getProvince() + address.getCity() + address.getAddress());
            nameView.setText(address.getConsignee());
            phoneView.setText(address.getTel());
            emptyAddressView.setVisibility(View.GONE);
        } else {
            wrapView.setVisibility(View.GONE);
            emptyAddressView.setVisibility(View.VISIBLE);
        }

        // Runs only while address is null. When the callback delivers an address, it is stored and
        // init runs again, and that second pass skips this block.
        if (address == null) {
            ((CigarApi3.AddressApi) null).fetchDefaultAddress(this, new CigarApi3.AddressCallback() {
                @Override public void error(String e) {}
                @Override public void success(String s) {}
                @Override
                public void onResult(JSONArray jsonArray) {}

                @Override
                public void onResult(Address add) {
                    address = add;
                    init();
                }
            });
        }
    }
}
