/*
 * Lets the user set, edit or delete an automatic bid ceiling for one auction whose id comes from
 * the intent extra id. onCreate injects views and calls init, which loads the auction through
 * AuctionUtils; on success bindAuctionInfo fills the header and updateBidState switches the form.
 * The form is read-only with edit and delete buttons when a ceiling already exists, and editable
 * with a save button when none does. Saving goes through checkAndBid, which checks the minimum
 * price, login, auction state and deposit before submitAutoBid sends the ceiling. A successful
 * save or delete calls init again so the screen reflects the server.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.ui.utils.AuctionUtils;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class AuctionAutoAddPriceActivity extends BaseActivity {

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadContainer;

    @ViewInject(R.id.title_title)
    private TextView titleLabel;

    @ViewInject(R.id.title)
    private TextView auctionTitle;

    @ViewInject(R.id.desc)
    private TextView descView;

    @ViewInject(R.id.date)
    private TextView dateView;

    @ViewInject(R.id.pic)
    private ImageView picView;

    @ViewInject(R.id.price_now)
    private TextView currentPriceView;

    @ViewInject(R.id.price_start)
    private TextView startPriceView;

    @ViewInject(R.id.price_add)
    private TextView addPriceView;

    @ViewInject(R.id.txt_input)
    private EditText priceInput;

    @ViewInject(R.id.button_edit)
    private ImageButton editButton;

    @ViewInject(R.id.button_delete)
    private ImageButton deleteButton;

    @ViewInject(R.id.check_wrap)
    private View checkWrap;

    @ViewInject(R.id.check_ic)
    private ImageView checkIcon;

    @ViewInject(R.id.save_button)
    private Button saveButton;

    private Auction auction;

    private int auctionId;

    private Context context = this;

    /**
     * Anonymity choice, 0 or 1, toggled by checkWrap and passed to the server as the bid type.
     */
    int anonymousFlag = 0;

    /**
     * Records the bid type when the user confirms the low-balance prompt.
     */
    int pendingPriceType = 0;

    public void iniView() {
        bindAuctionInfo();
        // A null auto-bid setting means no ceiling exists yet, so the form opens editable;
        // otherwise it opens read-only.
        updateBidState(auction.getAutoBidSet() == null);
    }

    public void init() {
        // Also used to reload after a save or delete; each call fetches the auction again by
        // auctionId.
        loadContainer.showLoadingView();
        AuctionUtils.loadAuctionContent((Activity) context, gson, auctionId, new AuctionUtils.AuctionActionCallback() {
            @Override
            public void onSuccess(Auction obj) {
                auction = obj;
                loadContainer.showLoadingOverlay();
                iniView();
            }

            @Override
            public void error(String errorMessage) {
                // The failure view appears only when nothing has loaded yet; a failed reload keeps
                // the earlier data on screen.
                if (auction == null) {
                    loadContainer.showFailed(errorMessage);
                } else {
                    loadContainer.showLoadingOverlay();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_auto_add_price);
        // Defaults to 0 when the extra is absent.
        auctionId = getIntent().getIntExtra("id", 0);
        ViewUtils.inject(AuctionAutoAddPriceActivity.this);
        titleLabel.setText("代理出价");
        init();
    }

    @OnClick({R.id.titlebar_leftbutton})
    public void onFinish(View view) {
        finish();
    }

    private void submitAutoBid(final int type) {
        float price = 0.00f;
        try {
            // Text that is empty or not a number leaves price at 0, which shows the enter-price
            // prompt instead of sending a bid.
            price = Float.valueOf(priceInput.getText().toString());
        } catch (Exception ex) {

        }
        if (price > 0.00f) {
            AuctionUtils.placeAutoBid((Activity) context, auction.getId(), price, type,
                    new AuctionUtils.AuctionActionCallback() {
                        @Override
                        public void onSuccess(Auction obj) {
                            try {
                                // Dialog errors are caught so a failing prompt does not escape the
                                // callback; the reload runs only after the success tip hides.
                                TipDialog dialog = new TipDialog((Activity) context);
                                dialog.showMessageWithListener(R.drawable.ic_success_white,
                                        "设置成功", true, new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                init();
                                            }
                                        });
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void error(String errorMessage) {
                            try {
                                TipDialog dialog = new TipDialog((Activity) context);
                                dialog.showMessage(R.drawable.ic_alert_white, errorMessage, true);
                            } catch (Exception ex) {

                            }
                        }
                    });
        } else {
            TipDialog dialog = new TipDialog((Activity) context);
            dialog.showMessage(R.drawable.ic_alert_white, "请输入代理价格", true);
        }
    }

    private void bindAuctionInfo() {
        auctionTitle.setText(auction.getTitle());
        String desc = "";
        if (auction.getArea() != null) {
            // Each part is added only when present: area null and alcoholic 40 gives a text
            // starting with a space and then the alcohol label and 40.
            desc = "产地:" + auction.getArea();
        }
        if (auction.getAlcoholic() != null) {
            desc += " 酒精度:" + auction.getAlcoholic();
        }
        descView.setText(desc);
        dateView.setText("结束时间:" + DateTimeUtils.formatDayAndHour(auction.getEndTime()));
        currentPriceView.setText("￥" + SpanUtils.formatFloat(auction.getPriceNew()));
        startPriceView.setText("￥" + SpanUtils.formatFloat(auction.getPrice()));
        addPriceView.setText("￥" + SpanUtils.formatFloat(auction.getAddPrice()));
        com.bumptech.glide.Glide.with(context).load(auction.getLitpic()).centerCrop().into(picView);
    }

    /**
     * 设置是否允许设置代理价格
     */
    private void updateBidState(boolean state) {

        // This branch reads getAutoBidSet(), so it must only be reached when that value is
        // non-null, as iniView ensures.
        if (!state) {
            saveButton.setClickable(false);
            saveButton.setBackground(context.getResources().getDrawable(R.drawable.common_btn_disable));
            checkWrap.setVisibility(View.GONE);
            priceInput.setEnabled(false);
            priceInput.setText(SpanUtils.formatFloat(auction.getAutoBidSet().getMax_price()));
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit changes the form locally without a server call; the existing ceiling is
                    // cleared from the input and must be typed again.
                    updateBidState(true);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting is sent as an auto-bid with price 0 and type 0, followed by a
                    // reload on success.
                    AuctionUtils.placeAutoBid((Activity) context, auction.getId(), 0.0F,
                            0, new AuctionUtils.AuctionActionCallback() {
                                @Override
                                public void onSuccess(Auction obj) {
                                    try {
                                        TipDialog dialog = new TipDialog((Activity) context);
                                        dialog.showMessageWithListener(R.drawable.ic_success_white,
                                                "删除成功", true, new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                init();
                                            }
                                        });
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void error(String errorMessage) {
                                    try {
                                        TipDialog dialog = new TipDialog((Activity) context);
                                        dialog.showMessage(R.drawable.ic_alert_white,
                                                errorMessage, true);
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                }
            });
        } else {
            saveButton.setClickable(true);
            saveButton.setBackground(context.getResources().getDrawable(R.drawable.common_btn));
            // The anonymity option is shown only when the auction allows it; otherwise its
            // visibility is left as it was.
            if (auction.getEnable_anonymous() > 0) {
                checkWrap.setVisibility(View.VISIBLE);
            }

            // Entering edit mode always resets the choice to not anonymous.
            anonymousFlag = 0;
            updateCheckIcon(anonymousFlag);
            checkWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anonymousFlag = anonymousFlag == 0 ? 1 : 0;
                    updateCheckIcon(anonymousFlag);
                }
            });

            priceInput.setEnabled(true);
            priceInput.setText("");
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            // Fixed when the form is bound: current price 100 and increment 10 give a minimum of
            // 110, recomputed on each reload.
            final float basePrice = auction.getPriceNew() + auction.getAddPrice();
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // anonymousFlag is read when the button is clicked, so the latest toggle is
                    // the one used.
                    checkAndBid(priceInput, basePrice, anonymousFlag);
                }
            });
        }
    }

    private void checkAndBid(final TextView inputTxt, final float basePrice, final int type) {

        // Empty or unparseable input counts as 0, so it fails the minimum check whenever basePrice
        // is above 0.
        String value = StringUtils.isEmpty(inputTxt.getText().toString()) ? "0.00" : inputTxt
                .getText().toString();
        float price = 0.00f;
        try {
            price = Float.valueOf(value);
        } catch (Exception ex) {

        }
        // A price equal to basePrice is accepted; 109.5 against a minimum of 110 is rejected with
        // a tip showing 110.
        if (price < basePrice) {
            TipDialog dialog = new TipDialog((Activity) context);
            dialog.showMessage(R.drawable.ic_alert_white,
                    "请设置不低于" + SpanUtils.formatFloat(basePrice) + "元", true);
            return;
        }
        // A user who is not logged in is sent to the login screen, and no bid is placed.
        if (mApp.isLogin()) {
            // Bidding continues only when getState returns 0; any other state ends the method with
            // no message.
            if (auction.getState(context) == 0) {
                // A user with any deposit already paid on this auction bids directly without being
                // asked again.
                if (auction.getMyCashDeposit() > 0) {
                    submitAutoBid(type);
                } else {
                    // With a deposit of 500 and none paid, a balance of 800 leads to a confirm
                    // dialog, while a balance of 300 leads to the recharge prompt.
                    if (mApp.getLoginUser().getMoney() >= auction.getCashDeposit()) {
                        // 余额足够缴纳保证金
                        if (auction.getMyCashDeposit() < auction.getCashDeposit()) {
                            // 需要缴纳保证金
                            if (auction.getCashDeposit() != 0) {
                                final AlertDialog alertDialog = new AlertDialog(context);
                                alertDialog.build();
                                alertDialog.setMessage("需缴纳" + SpanUtils.formatFloat(auction.getCashDeposit())
                                        + "元的保证金方可参加！");
                                alertDialog.setNegativeButton(context.getString(R.string.cancel),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();

                                            }
                                        });
                                alertDialog.setPositiveButton(context.getString(R.string.confirm),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // The bid is sent only after the user accepts the
                                                // deposit; cancel just closes the dialog.
                                                submitAutoBid(type);
                                            }
                                        });
                                alertDialog.show();
                            } else {
                                submitAutoBid(type);
                            }
                        } else {
                            submitAutoBid(type);
                        }
                    } else {
                        // The balance is below the deposit, so the user is told to recharge first.
                        final AlertDialog alertDialog = new AlertDialog(context);
                        alertDialog.build();
                        alertDialog.setMessage("需缴纳" + SpanUtils.formatFloat(auction.getCashDeposit())
                                + "元的保证金方可参加！余额不足，马上去充值。");
                        alertDialog.setNegativeButton(context.getString(R.string.cancel),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();

                                    }
                                });
                        alertDialog.setPositiveButton(context.getString(R.string.confirm),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Confirming only closes the prompt and records the type;
                                        // no bid is sent from here.
                                        alertDialog.dismiss();
                                        pendingPriceType = type;
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        } else {
            LoginHelper.openLogin(context);
        }
    }

    void updateCheckIcon(int anonymousFlag) {
        // Flag 1 shows the checked icon; any other value shows the unchecked one.
        checkIcon.setBackground(context.getResources().getDrawable(
                anonymousFlag == 1 ? R.drawable.auction_autoprice_check
                        : R.drawable.auction_autoprice_unchek));
    }
}
