/*
 * Runs the withdrawal screen. On creation it injects the views and requests the withdrawal
 * settings (fee rate, minimum, maximum, fee cap and fee text). It builds the rest of the screen
 * only after those settings arrive, because the balance check, the input hint and the live fee
 * preview all read them. Saving checks the typed amount against the limits, then requires a bank
 * account and a payment password before opening the password page with the account id and amount.
 * Results under request code 501 replace the shown account, and request code 10102 with RESULT_OK
 * closes the screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.MoneyAccount;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class WithDrawActivity extends BaseActivity {

    public static final int EXTAR_WITHDRAW = 202;

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.account_money)
    private TextView accountMoneyView;

    @ViewInject(R.id.value)
    private EditText valueInput;

    @ViewInject(R.id.hint)
    private TextView hintView;

    @ViewInject(R.id.creditCard)
    private ViewGroup creditCardLayout;

    @ViewInject(R.id.creditCard_img)
    private ImageView creditCardImage;

    @ViewInject(R.id.creditCard_bank)
    private TextView creditCardBank;

    @ViewInject(R.id.creditCard_number)
    private TextView creditCardNumber;

    @ViewInject(R.id.add_credit_card)
    private View addCreditCardView;

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;

    @ViewInject(R.id.save)
    private Button saveButton;

    /**
     * Target account for the withdrawal; null until the bank-account callback or a form result
     * supplies one, and onSave branches on that null.
     */
    private MoneyAccount moneyAccount;
    /**
     * Kept as the activity itself so the API helpers and dialogs, which are given an Activity cast
     * of it, can be called from inside anonymous callbacks.
     */
    private Context context = this;

    /**
     * All five settings stay 0 or null until the config callback in init assigns them, so iniView
     * and any validation are only meaningful after that callback has run.
     */
    private float feeRate;
    private float minAmount;
    private float maxAmount;
    private float maxFee;
    private String feeDescription;

    /**
     * Runs only from the config callback, so minAmount is already set when the balance is compared
     * and the hint is written.
     */
    private void iniView() {
        loadableContainer.showLoadingOverlay();
        accountMoneyView.setText("￥" + mApp.getCurrentUser().getMoney() + "");
        valueInput.setHint("请输入不低于" + minAmount + "元提现额度");
        // A balance exactly equal to minAmount counts as enough; only on this branch are the text
        // watcher and the bank-account request set up.
        if (mApp.getCurrentUser().getMoney() >= minAmount) {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputed after every edit, so the fee preview and the button colour always
                    // match the current input.
                    refreshWithdrawHint();
                }
            };
            valueInput.addTextChangedListener(textWatcher);
            // Exactly one of the three callbacks decides what the card area shows: a found
            // account, the add-card prompt, or a failure message.
            AccountApi.loadBankAccounts((Activity) context, new AccountApi.BankCallback() {
                @Override
                public void onAccount(MoneyAccount moneyAccount) {
                    WithDrawActivity.this.moneyAccount = moneyAccount;
                    showAccount();
                }

                @Override
                public void onEmpty() {
                    creditCardLayout.setVisibility(View.GONE);
                    addCreditCardView.setVisibility(View.VISIBLE);
                }

                @Override
                public void error(String msg) {
                    loadableContainer.showFailed(msg);
                }
            });
        } else {
            // With too little balance the dialog's only button finishes the activity with
            // RESULT_CANCELED, so the caller sees that no withdrawal was made.
            final AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.build();
            alertDialog.setMessage("未达到最低提现金额:￥" + minAmount);
            alertDialog.setPositiveButton("知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * If loading the config fails, iniView never runs, so no watcher or account is set up and the
     * limits stay 0, which makes onSave reject any positive amount as above maxAmount.
     */
    public void init() {
        titleView.setText(getString(R.string.withdraw_title));
        loadableContainer.showLoadingView();
        AccountApi.loadWithdrawConfig((Activity) context, new AccountApi.WithdrawConfigCallback() {
            @Override
            public void onConfig(float feeRate, float minAmount,
                                   float maxAmount, float maxFee, String feeDescription) {
                WithDrawActivity.this.feeRate = feeRate;
                WithDrawActivity.this.minAmount = minAmount;
                WithDrawActivity.this.maxAmount = maxAmount;
                WithDrawActivity.this.maxFee = maxFee;
                WithDrawActivity.this.feeDescription = feeDescription;
                iniView();
            }

            @Override
            public void error(String msg) {
                loadableContainer.showFailed(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The null check on data comes before reading the extra, and a missing extra leaves the
        // current account unchanged.
        if (requestCode == 501 && resultCode == Activity.RESULT_OK && data != null) {
            MoneyAccount moneyAccountExtra = (MoneyAccount) data.getSerializableExtra("MoneyAccount");
            if (moneyAccountExtra != null) {
                moneyAccount = moneyAccountExtra;
                showAccount();
            }
        }
        if (requestCode == 10102 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_cash);
        // Must follow setContentView and precede init, because init writes to the injected
        // titleView and loadableContainer.
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.add_credit_card_home)
    public void onEmptyClick(View view) {
        ActivityNavigator.openCreditCardForm(context, null);
    }

    @OnClick(R.id.title_back)
    public void onFinish(View view) {
        finish();
    }

    @OnClick(R.id.save)
    public void onSave(View view) {
        // Parse failures leave value at 0, so empty or non-numeric input takes the below-minimum
        // path whenever minAmount is above 0; e.g. "abc" with minAmount 10 gives 0 < 10 and the
        // tip.
        float value = 0;
        try {
            value = Float.valueOf(valueInput.getText().toString());
        } catch (Exception e) {
        }
        // Both limits are inclusive: an amount equal to minAmount or maxAmount passes.
        if (value < minAmount) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入不低于￥" + minAmount + "金额", true);
            return;
        }
        if (value > maxAmount) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入不高于￥" + maxAmount + "金额", true);
            return;
        }
        // The checks run in a fixed order (amount, then account, then payment password), and each
        // stop shows a single dialog or tip and opens nothing else.
        if (moneyAccount == null) {
            final AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.build();
            alertDialog.setMessage("还没有提现帐号,立即添加?");
            alertDialog.setPositiveButton("立即添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    ActivityNavigator.openCreditCardForm(context, null);
                }
            });
            alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else if (mApp.getCurrentUser().getPay_pwd() == 0) {
            final AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.build();
            alertDialog.setMessage("还没有设置支付密码,立即添加?");
            alertDialog.setPositiveButton("立即添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    ActivityNavigator.openSetPayPasswordPage(context);
                }
            });
            alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            ActivityNavigator.openPayPasswordMode3(context, moneyAccount.getId(), value);
        }
    }

    /**
     * Only the button background changes here; the button stays clickable, which is why onSave
     * repeats the bounds checks.
     */
    private void refreshWithdrawHint() {
        try {
            float value = Float.valueOf(valueInput.getText().toString());
            // the fee is capped at maxFee
            float fee = value * feeRate > maxFee ? maxFee : value * feeRate;
            // Out-of-range amounts grey the button and clear the hint, and an unparsable entry
            // such as an empty field clears the hint through the catch.
            if (value > maxAmount || value < minAmount) {
                saveButton.setBackgroundResource(R.drawable.background_btn_grey);
                hintView.setText("");
            } else {
                saveButton.setBackgroundResource(R.drawable.common_btn);
                hintView.setText("提现￥" + value + ",可得￥" + (value - fee) + "\n" + feeDescription);
            }

        } catch (Exception e) {
            hintView.setText("");
        }
    }

    /**
     * The card area becomes visible even when moneyAccount is null; its fields are filled only
     * when an account exists.
     */
    private void showAccount() {
        creditCardLayout.setVisibility(View.VISIBLE);
        addCreditCardView.setVisibility(View.GONE);
        if (moneyAccount != null) {
            creditCardNumber.setText(moneyAccount.getAccount_num() + " " + moneyAccount.getTrue_name());
            creditCardBank.setText(moneyAccount.getPay_name());
            Glide.with(context).load(moneyAccount.getPay_logo()).centerCrop()
                    .into(creditCardImage);
        }
    }
}
