/*
 * Shows one points gift and lets a signed-in user go on to redeem it. onCreate reads the gift id
 * from the intent. A zero id shows an error tip that closes the screen once it is hidden; any
 * other id lets init() fetch the gift. The callback stores the result in the gift field, and
 * showGift fills every view from it, including the confirm button's label and enabled state. The
 * redeem click passes that stored gift on, or asks a guest to log in.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import org.json.JSONObject;

/**
 * One points gift (integral.php?action=viewgift, id from the "id" extra). Redeeming goes on to the
 * confirm screen, where the address is chosen and the order is placed.
 */
public class GiftDetailActivity extends BaseActivity {
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;
	@ViewInject(R.id.pic)
	private ImageView picView;
	@ViewInject(R.id.title)
	private TextView giftTitleView;
	@ViewInject(R.id.points)
	private TextView pointsView;
	@ViewInject(R.id.price)
	private TextView priceView;
	@ViewInject(R.id.freight)
	private TextView freightView;
	@ViewInject(R.id.count_hint)
	private TextView countView;
	@ViewInject(R.id.time)
	private TextView timeView;
	@ViewInject(R.id.content)
	private TextView contentView;
	@ViewInject(R.id.confirm)
	private TextView confirmButton;

	private Context context;
	private int giftId;
	private Gift gift;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		ViewUtils.inject(this);
		context = this;
		titleView.setText(getString(R.string.gift_detail_title));
		// getIntExtra returns 0 when the extra is absent, so 0 stands for "no gift to load".
		giftId = getIntent().getIntExtra("id", 0);
		if (giftId != 0) {
			init();
		} else {
			new TipDialog(this).showMessageWithListener(R.drawable.ic_alert_white, getString(R.string.gift_detail_error), true,
					new TipDialog.OnHideListener() {
				@Override
				public void onHide() {
					finish();
				}
			});
		}
	}

	public void init() {
		loadableContainer.showLoadingView();
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				init();
			}
		});
		// Only onGift and error matter for this request; success and onJson are left empty.
		CigarApi.GiftApi.loadGift((Activity) context, giftId, new CigarApi.GiftCallback() {
			@Override
			public void onGift(Gift g) {
				gift = g;
				loadableContainer.showLoadingOverlay();
				showGift();
			}

			@Override
			public void error(String error) {
				loadableContainer.showFailed(error);
			}

			@Override
			public void success(String msg) {
			}

			@Override
			public void onJson(JSONObject giftObj) {
			}
		});
	}

	private void showGift() {
		Glide.with(context).load(gift.getLitpic()).placeholder(R.drawable.ic_loading_default).crossFade().centerCrop()
				.into(picView);
		giftTitleView.setText(gift.getTitle());
		pointsView.setText(getString(R.string.gift_points, gift.getIntegral()));
		// Prices are passed as text through String.valueOf, so the string resources receive them
		// as strings, not numbers.
		priceView.setText(getString(R.string.gift_market_price, String.valueOf(gift.getMarket_price())));
		// A shipping fee of exactly 0 shows the free-shipping text; any other value is put into
		// the fee template.
		freightView.setText(gift.getShipping_fee() == 0 ? getString(R.string.gift_free_shipping)
				: getString(R.string.gift_shipping_fee, String.valueOf(gift.getShipping_fee())));
		// The count template takes limit_num first and goods_num second.
		countView.setText(getString(R.string.gift_count, gift.getLimit_num(), gift.getGoods_num()));
		// Only a positive overtime is formatted and shown; 0 or below hides the time line.
		if (gift.getOvertime() > 0) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(getString(R.string.gift_overtime, DateTimeUtils.formatDateMinute(gift.getOvertime())));
		} else {
			timeView.setVisibility(View.GONE);
		}
		// Html.fromHtml runs only on non-empty content; null or empty content sets an empty
		// string.
		contentView.setText(TextUtils.isEmpty(gift.getContent()) ? "" : Html.fromHtml(gift.getContent()));

		// Same states as the gift grid: an expired gift or one out of stock cannot be redeemed.
		if (gift.getIsover() == 1) {
			// isover is checked before stock, so an expired gift that still has stock reads as
			// over rather than sold out.
			confirmButton.setText(getString(R.string.gift_over));
			confirmButton.setEnabled(false);
		} else if (gift.getGoods_num() <= 0) {
			confirmButton.setText(getString(R.string.gift_sold_out));
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setText(getString(R.string.gift_redeem));
			confirmButton.setEnabled(true);
		}
	}

	@OnClick(R.id.title_return)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.confirm)
	public void onRedeem(View v) {
		// A logged-in user goes to the confirm screen with the loaded Gift object; a guest gets
		// the login prompt and stays on this screen.
		if (mApp.isLogin()) {
			ActivityNavigator.openGiftConfirm(context, gift);
		} else {
			LoginHelper.showLoginConfirmDialog(context);
		}
	}
}
