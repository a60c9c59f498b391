/*
 * Lets a seller fill in a refund for an order passed in as a serialized Refund extra: a reason, an
 * amount no higher than the order amount, and up to three pictures. Pictures chosen on another
 * screen come back through onActivityResult, are merged into the refund's image list, and the form
 * is redrawn through init and fillView. On save, the inputs are checked and written into the
 * refund. upload then sends the pictures one at a time using the shared picIndex, and the last
 * upload hands over to submit, which sends the refund and closes the screen once the success tip
 * is hidden.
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

public class AddRefundSellerActivity extends BaseActivity
{

	@ViewInject(R.id.title_title)
	private TextView titleView;

	@ViewInject(R.id.reason)
	private EditText reasonInput;

	@ViewInject(R.id.money_max)
	private TextView maxMoneyView;

	@ViewInject(R.id.money)
	private EditText moneyInput;

	@ViewInject(R.id.add_pic)
	private ViewGroup addPicWrap;

	@ViewInject(R.id.pic_wrap)
	private ViewGroup picWrap;

	private Refund refund;

	private int picIndex = 0;

	private Context context = this;

	/**
	 * Redraws the form from the refund, and runs again whenever the picture grid reports a change.
	 */
	private void fillView()
	{
		// Fills the reason from the refund only while the box is empty, so text the user has typed
		// survives each redraw.
		if (reasonInput.getText().toString() == null || TextUtils.isEmpty(reasonInput.getText().toString()))
		{
			reasonInput.setText(refund.getAction_note());
		}
		maxMoneyView.setText("最多￥" + refund.getOrder_amount());
		final ArrayList<TagPic> pics = refund.getAction_imgs();
		// The grid shows at most three pictures, the same cap that onActivityResult keeps.
		PublishUtils.showPicGrid(context, picWrap, pics, 3, new PublishUtils.OnPicsChangedListener()
		{
			@Override
			public void onChanged()
			{
				fillView();
			}
		});
	}

	// Uploads the pictures one after another, then submits the refund
	private void upload()
	{
		// Each call uploads the picture at picIndex, and its callback either advances the index
		// and calls upload again or calls submit. With three pictures it uploads index 0, 1 and 2;
		// after index 2, size - 1 is 2, which is not greater than 2, so submit runs.
		final TipDialog dialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
		TagPic pic = refund.getAction_imgs().get(picIndex);
		CigarApi3.TypedUploadApi.uploadImage((Activity) context, pic, new CigarApi3.TagPicCallback()
		{
			@Override
			public void onResult(TagPic pic)
			{
				dialog.dismiss();
				if (refund.getAction_imgs().size() - 1 > picIndex)
				{
					picIndex++;
					upload();
				}
				else
				{
					submit();
				}
			}
		});
	}

	public void init()
	{
		titleView.setText(getString(R.string.refund_add_seller));
		fillView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful result for request code 9 that carries the picked pictures.
		if (resultCode == Activity.RESULT_OK && requestCode == 9)
		{
			@SuppressWarnings("unchecked")
			ArrayList<TagPic> pics = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
			if (pics != null && pics.size() > 0)
			{
				ArrayList<TagPic> images = refund.getAction_imgs();
				// Creates the list on first use and stores it in the refund, so the loop below
				// fills the list the refund holds.
				if (images == null)
				{
					images = new ArrayList<TagPic>();
					refund.setAction_imgs(images);
				}
				for (TagPic pic : pics)
				{
					// Caps the list at three and skips any picture whose local path is already
					// listed, so picks beyond the third are dropped.
					if (images.size() < 3 && !containsPic(images, pic))
					{
						images.add(pic);
					}
				}
				init();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_negotiations_saler);
		ViewUtils.inject(this);
		// Without a refund there is nothing to show, so an error tip appears and the screen closes
		// when the tip hides.
		refund = (Refund) getIntent().getSerializableExtra("refund");
		if (refund != null)
		{
			init();
		}
		else
		{
			new TipDialog(this).showMessageWithListener(R.drawable.ic_alert_white, "获取信息错误", true, new TipDialog.OnHideListener()
			{
				@Override
				public void onHide()
				{
					finish();
				}
			});
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@OnClick(R.id.title_left)
	public void onFinish(View view)
	{
		finish();
	}

	@OnClick(R.id.title_right)
	public void onSave(View view)
	{
		// -1 stays as the value when the amount box is empty or not a number, so the range check
		// below rejects it.
		float refundMoney = -1;
		try
		{
			refundMoney = Float.valueOf(moneyInput.getText().toString());
		}
		catch (Exception e)
		{
		}

		if (TextUtils.isEmpty(reasonInput.getText().toString()))
		{
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入退款原因", true);
		}
		else if (refundMoney < 0 || refundMoney > refund.getOrder_amount())
		{
			// The accepted range is 0 to the order amount with both ends included: with an order
			// amount of 100, both 0 and 100 pass, while 100.5 and a blank box do not.
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入正确退款金额", true);
		}
		else
		{

			refund.setAction_note(reasonInput.getText().toString());
			refund.setRefund_money(refundMoney);
			ArrayList<TagPic> pics = refund.getAction_imgs();
			if (pics != null && pics.size() > 0)
			{
				// Resets the index so that a second save starts again from the first picture.
				picIndex = 0;
				upload();
			}
			else
			{
				submit();
			}
		}
	}

	private void submit()
	{
		final TipDialog dialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
		// Only error and success act on the reply; the two onResult overloads are left empty.
		CigarApi3.OrderApi.submitRefund((Activity) context, refund, new CigarApi3.OrderCallback()
		{
			@Override
			public void onResult(ArrayList<Order> orders)
			{
			}

			@Override
			public void onResult(Order order)
			{
			}

			@Override
			public void error(String target)
			{
				// Either outcome dismisses the loading tip first; on error the server's message is
				// shown and the form stays open for another try.
				dialog.dismiss();
				new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, target, true);
			}

			@Override
			public void success(String target)
			{
				dialog.dismiss();
				new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "提交成功", true, new TipDialog.OnHideListener()
				{
					@Override
					public void onHide()
					{
						finish();
					}
				});
			}
		});
	}

	/**
	 * Pictures count as the same when their local paths match, so one file picked twice is kept
	 * once.
	 */
	private boolean containsPic(ArrayList<TagPic> pics, TagPic pic)
	{
		for (TagPic p : pics)
		{
			if (p.getLocalDir().equals(pic.getLocalDir()))
			{
				return true;
			}
		}
		return false;
	}

}
