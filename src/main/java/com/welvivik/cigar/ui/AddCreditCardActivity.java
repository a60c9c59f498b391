/*
 * Adds a new payment account or edits an existing one, depending on whether a MoneyAccount arrives
 * under the intent extra "MoneyAccount". On open it prefills the form in edit mode and always
 * calls ActivityNavigator.openBindBank. The result for request code 10105 either closes the screen
 * or supplies the mobile number and verification code that are later sent with the save. Saving
 * validates the two fields and calls AccountApi's edit or add method. A successful save returns
 * the server's account to the caller as RESULT_OK, and a failure offers a retry that can restart
 * the bind step.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.MoneyAccount;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class AddCreditCardActivity extends BaseActivity {

    public static final int EXTAR_ADDCREDITCARD = 501;
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.account)
    private EditText accountNumberInput;
    @ViewInject(R.id.name)
    private EditText nameInput;
    /**
     * Initialised at construction, so it always refers to this activity; the (Activity) casts
     * below depend on that.
     */
    private Context context = this;
    /**
     * Null means add mode and non-null means edit mode; onAccount replaces it with the account the
     * server returns, which returnResult then sends back.
     */
    private MoneyAccount moneyAccount;
    /**
     * Both this and verifyCode are filled only by onMobileVerify and are passed to AccountApi as
     * they stand, so they are still null if no verification result has arrived.
     */
    private String mobile;
    private String verifyCode;

    /**
     * Picks the title by mode and copies the account number and real name into the inputs when
     * editing. It then calls openBindBank on every open, in both modes.
     */
    public void init() {
        if (moneyAccount == null) {
            titleView.setText(getString(R.string.add_credit_card));
        } else {
            titleView.setText(getString(R.string.edit_credit_card));
            accountNumberInput.setText(moneyAccount.getAccount_num());
            nameInput.setText(moneyAccount.getTrue_name());
        }

        ActivityNavigator.openBindBank(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mobile verification result
        if (requestCode == 10105) {
            if (resultCode == Activity.RESULT_OK) {
                onMobileVerify(data);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before init runs, because init branches on whether it is null.
        moneyAccount = (MoneyAccount) getIntent().getSerializableExtra("MoneyAccount");
        setContentView(R.layout.activity_add_credit_card);
        // This fills the @ViewInject fields and binds the @OnClick handlers. It has to run after
        // setContentView and before init, or the views would still be null.
        ViewUtils.inject(this);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.finish)
    public void onFinish(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Reads the "mobile" and "code" extras. A null intent or either missing extra shows the retry
     * dialog; on success the values are only stored and nothing is shown.
     */
    public void onMobileVerify(Intent data) {

        if (data == null) {
            showRetryDialog("手机验证失败,重试?");
        } else {
            mobile = data.getStringExtra("mobile");
            verifyCode = data.getStringExtra("code");

            if (mobile == null || verifyCode == null) {
                showRetryDialog("手机验证失败,重试?");
            }
        }
    }

    @OnClick(R.id.save)
    public void onSave(View view) {
        // Checks the account number first and then the name, so each tap reports at most one
        // missing field.
        if (StringUtils.isEmpty(accountNumberInput.getText().toString())) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入帐号", true);
        } else if (StringUtils.isEmpty(nameInput.getText().toString())) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入 姓名", true);
        } else {
            // The progress tip is held in a final local so every callback below can dismiss it.
            final TipDialog progress = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);

            // Edit mode sends the existing id and payment acronym, while add mode sends a fixed
            // payment-type literal and no id.
            if (moneyAccount != null) {
                AccountApi.editBankAccount((Activity) context, moneyAccount.getId(), moneyAccount.getPayment_acronym(),
                        nameInput.getText().toString(), accountNumberInput.getText().toString(), mobile, verifyCode,
                        new AccountApi.BankCallback() {
                            @Override
                            public void onEmpty() {
                                // An empty result only hides the progress, leaving the form open
                                // with no message.
                                progress.dismiss();
                            }

                            @Override
                            public void error(String error) {
                                progress.dismiss();
                                // The server's error text is shown first, and the retry prompt
                                // appears only after that tip hides.
                                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, error, true,
                                        new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                showRetryDialog("保存失败,重试?");
                                            }
                                        });
                            }

                            @Override
                            public void onAccount(MoneyAccount _moneyAccount) {
                                progress.dismiss();
                                // Stored so that returnResult sends the saved version rather than
                                // the one passed in.
                                moneyAccount = _moneyAccount;
                                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "保存成功", true,
                                        new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                returnResult();
                                            }
                                        });
                            }
                        });
            } else {
                AccountApi.addBankAccount((Activity) context, "alipay",
                        nameInput.getText().toString(), accountNumberInput.getText().toString(), mobile, verifyCode,
                        new AccountApi.BankCallback() {
                            @Override
                            public void onEmpty() {
                                progress.dismiss();
                            }

                            @Override
                            public void error(String error) {
                                progress.dismiss();
                                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, error, true,
                                        new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                showRetryDialog("保存失败,重试?");
                                            }
                                        });
                            }

                            @Override
                            public void onAccount(MoneyAccount _moneyAccount) {
                                progress.dismiss();
                                moneyAccount = _moneyAccount;
                                new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "保存成功", true,
                                        new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                returnResult();
                                            }
                                        });
                            }
                        });
            }
        }
    }

    /**
     * Cancel reports RESULT_CANCELED and closes the screen. Confirm dismisses the dialog and calls
     * openBindBank again, repeating the step that init started.
     */
    public void showRetryDialog(final String text) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.build();
        dialog.setMessage(text);
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityNavigator.openBindBank(context);
            }
        });
        dialog.show();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Uses the same "MoneyAccount" key that onCreate reads, so a caller can pass the returned
        // account straight back in to edit it.
        intent.putExtra("MoneyAccount", moneyAccount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
