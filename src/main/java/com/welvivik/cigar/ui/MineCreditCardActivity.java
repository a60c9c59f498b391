/*
 * Shows the user's bank account number and real name, loaded through AccountApi.loadBankAccounts
 * into a LoadableContainer that shows loading, failure or the loaded views. With no account, an
 * empty view is shown, and tapping it opens the card form with null. The edit button stays hidden
 * until an account is shown, then opens the form with the current account. A result for request
 * code 501 carrying a MoneyAccount replaces the displayed account.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.MoneyAccount;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class MineCreditCardActivity extends BaseActivity {
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.title_edit)
    private TextView editView;
    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;
    @ViewInject(R.id.empty_view)
    private ViewGroup emptyView;
    @ViewInject(R.id.content_view)
    private ViewGroup contentView;
    @ViewInject(R.id.account)
    private TextView accountView;
    @ViewInject(R.id.name)
    private TextView nameView;

    private Context context = this;
    private MoneyAccount account;

    /**
     * Each call hides edit, shows the loading view, registers a retry listener that reruns this
     * whole method, and starts a new request.
     */
    public void init() {
        titleView.setText(getString(R.string.mine_credit_card));
        editView.setVisibility(View.GONE);
        loadableContainer.showLoadingView();
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                init();
            }
        });
        AccountApi.loadBankAccounts((Activity) context, new AccountApi.BankCallback() {
            @Override
            public void onAccount(MoneyAccount moneyAccount) {
                // The success and empty paths both call showLoadingOverlay before changing views.
                // The account is kept so the edit button can hand it to the form.
                loadableContainer.showLoadingOverlay();
                account = moneyAccount;
                refreshView();
            }

            @Override
            public void error(String errorDetail) {
                loadableContainer.showFailed(errorDetail);
            }

            @Override
            public void onEmpty() {
                loadableContainer.showLoadingOverlay();
                // Edit stays hidden here, as init left it, so the empty view is the only way into
                // the form.
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only for request code 501 with RESULT_OK and a non-null MoneyAccount
        // extra. Anything else keeps the shown account.
        if (requestCode == 501) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    MoneyAccount moneyAccount = (MoneyAccount) data.getSerializableExtra("MoneyAccount");
                    if (moneyAccount != null) {
                        this.account = moneyAccount;
                        refreshView();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_credit_card);
        ViewUtils.inject(this);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_edit)
    public void onEditClick(View view) {
        ActivityNavigator.openCreditCardForm(context, account);
    }

    @OnClick(R.id.empty_view)
    public void onEmptyClick(View view) {
        ActivityNavigator.openCreditCardForm(context, (MoneyAccount) null);
    }

    /**
     * Finish current activity
     *
     * @param view - finish click view
     */
    @OnClick(R.id.btn_back)
    public void onFinish(View view) {
        finish();
    }

    /**
     * Swaps the empty view for the content, fills the texts only when account is non-null, and
     * always shows edit.
     */
    private void refreshView() {
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (account != null) {
            accountView.setText(account.getAccount_num());
            nameView.setText(account.getTrue_name());
        }
        editView.setVisibility(View.VISIBLE);
    }
}
