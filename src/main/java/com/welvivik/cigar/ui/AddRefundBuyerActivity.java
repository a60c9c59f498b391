/*
 * A buyer's refund request form for an order, working on the Refund object passed under the extra
 * "refund" and changing it in place. The user picks a refund type (1 or 2, shown by the money and
 * product icons), enters a reason and an amount no larger than the order amount, and may attach up
 * to three pictures, which arrive through request code 9. Saving validates the input and writes it
 * into the Refund. It then uploads the pictures one at a time using picIndex before calling
 * submitRefund, or submits directly when there are no pictures.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.PublishUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class AddRefundBuyerActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.negotiations_money_ic)
    private ImageView moneyIcon;
    @ViewInject(R.id.negotiations_product_ic)
    private ImageView productIcon;
    @ViewInject(R.id.reason)
    private EditText reasonInput;
    @ViewInject(R.id.money_max)
    private TextView moneyMaxView;
    @ViewInject(R.id.money)
    private EditText moneyInput;
    @ViewInject(R.id.add_pic)
    private ViewGroup addPicView;
    @ViewInject(R.id.pic_wrap)
    private ViewGroup picWrap;
    /**
     * The working refund. The click handlers and onSave write into it, and fillView renders from
     * it.
     */
    private Refund refund;
    /**
     * Index of the picture currently being uploaded; onSave resets it to 0 before each upload
     * chain.
     */
    private int picIndex = 0;
    private Context context = this;

    /**
     * Shows the icon matching the action type, leaving both as laid out when the type is 0. Reason
     * and amount are filled only into empty inputs, so re-renders keep the user's typing. The grid
     * is redrawn with a limit of three, and its change callback re-runs this method so the form
     * reflects a removed picture.
     */
    private void fillView() {
        if (refund.getAction_type() == 1) {
            moneyIcon.setVisibility(View.VISIBLE);
            productIcon.setVisibility(View.GONE);
        } else if (refund.getAction_type() == 2) {
            moneyIcon.setVisibility(View.GONE);
            productIcon.setVisibility(View.VISIBLE);
        }

        if (reasonInput.getText().toString() == null || TextUtils.isEmpty(reasonInput.getText().toString())) {
            reasonInput.setText(refund.getAction_note());
        }

        if (moneyInput.getText().toString() == null || TextUtils.isEmpty(moneyInput.getText().toString())) {
            // An amount of zero is not prefilled, so the field stays empty; 12.5 would show as
            // "12.5".
            if (refund.getRefund_money() > 0) {
                moneyInput.setText(String.valueOf(refund.getRefund_money()));
            }
        }

        moneyMaxView.setText("最多￥" + refund.getOrder_amount());

        ArrayList<TagPic> list = refund.getAction_imgs();

        PublishUtils.showPicGrid(context, picWrap, list, 3, new PublishUtils.OnPicsChangedListener() {
            @Override
            public void onChanged() {
                fillView();
            }
        });
    }

    /**
     * Uploads the picture at picIndex and, on its result, advances and calls itself again; after
     * the last picture it submits. For example, three pictures upload as indexes 0, 1 and 2 and
     * then submitRefund runs.
     */
    private void upload() {
        final TipDialog progress = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
        TagPic pic = refund.getAction_imgs().get(picIndex);
        CigarApi3.TypedUploadApi.uploadImage((Activity) context, pic, new CigarApi3.TagPicCallback() {
            @Override
            public void onResult(TagPic _pic) {
                progress.dismiss();
                if (picIndex < refund.getAction_imgs().size() - 1) {
                    picIndex++;
                    upload();
                } else {
                    submitRefund();
                }
            }
        });
    }

    public void init() {
        titleView.setText(getString(R.string.refund_add_buyer));
        fillView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9:
                // Adds the selected pictures until the list holds three, skipping any whose local
                // path is already present. With two pictures attached and three new ones picked,
                // only the first new one is added; init then redraws the form.
                ArrayList<TagPic> picPaths = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
                if (picPaths != null && picPaths.size() > 0) {
                    ArrayList<TagPic> list = refund.getAction_imgs();
                    if (list == null) {
                        list = new ArrayList<TagPic>();
                        refund.setAction_imgs(list);
                    }
                    for (TagPic tagPic : picPaths) {
                        if (list.size() < 3 && !containsPic(list, tagPic)) {
                            list.add(tagPic);
                        }
                    }
                    init();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_negotiations_buyer);
        ViewUtils.inject(this);

        // Every handler below uses refund without a null check, so a missing extra shows an error
        // and closes the screen instead of running init.
        refund = (Refund) getIntent().getSerializableExtra("refund");

        if (refund != null) {
            init();
        } else {
            new TipDialog(this).showMessageWithListener(R.drawable.ic_alert_white, "获取信息错误", true, new TipDialog.OnHideListener() {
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
        finish();
    }

    @OnClick(R.id.negotiations_money)
    public void onMoneyClick(View view) {
        moneyIcon.setVisibility(View.VISIBLE);
        productIcon.setVisibility(View.GONE);
        refund.setAction_type(1);
    }

    @OnClick(R.id.negotiations_product)
    public void onProductClick(View view) {
        moneyIcon.setVisibility(View.GONE);
        productIcon.setVisibility(View.VISIBLE);
        refund.setAction_type(2);
    }

    @OnClick(R.id.save)
    public void onSave(View view) {
        // Stays -1 when the text is empty or not a number, which the range check below then
        // rejects.
        float money = -1;
        try {
            money = Float.valueOf(moneyInput.getText().toString());
        } catch (Exception e) {
        }

        // Validation order is type, then reason, then amount. The amount must be between 0 and the
        // order amount, inclusive; with an order amount of 100, 100 passes and 100.01 is rejected.
        if (refund.getAction_type() == 0) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请选择退款类型", true);
        } else if (TextUtils.isEmpty(reasonInput.getText().toString())) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入退款原因", true);
        } else if (money < 0 || money > refund.getOrder_amount()) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入正确退款金额", true);
        } else {
            // Written before any upload so that submitRefund, reached at the end of the chain,
            // sends the entered values.
            refund.setAction_note(reasonInput.getText().toString());
            refund.setRefund_money(money);

            ArrayList<TagPic> list = refund.getAction_imgs();

            if (list != null && list.size() > 0) {
                picIndex = 0;
                upload();
            } else {
                submitRefund();
            }
        }
    }

    /**
     * Success closes the screen once its tip hides; an error shows the message and leaves the form
     * open so the user can save again.
     */
    private void submitRefund() {
        final TipDialog progress = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
        CigarApi3.OrderApi.submitRefund((Activity) context, refund, new CigarApi3.OrderCallback() {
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
                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "提交成功", true, new TipDialog.OnHideListener() {
                    @Override
                    public void onHide() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Pictures count as duplicates when their local paths are equal, not when they are the same
     * object.
     */
    private boolean containsPic(ArrayList<TagPic> list, TagPic pic) {
        for (TagPic thisPic : list) {
            if (thisPic.getLocalDir().equals(pic.getLocalDir())) {
                return true;
            }
        }
        return false;
    }
}
