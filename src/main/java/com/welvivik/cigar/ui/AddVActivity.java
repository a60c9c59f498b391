/*
 * Collects an application form and sends it: name, phone, location, a description, a type picked
 * from an action sheet, and up to nine pictures. onSubmit checks that the required fields are
 * filled and that at least one picture is chosen. upload then sends the pictures one at a time
 * with the "userauth" upload type, stepping through the shared picIndex, and the last upload calls
 * submitInfo. submitInfo turns the pictures' urls into a JSON list with the inherited gson and
 * posts it along with the text fields. One TipDialog, created in onCreate, is reused for the
 * loading, error and success messages.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.PublishUploadFile;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.PublishUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.ActionSheetDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class AddVActivity extends BaseActivity
{

	@ViewInject(R.id.title_title)
	private TextView titleView;

	@ViewInject(R.id.name)
	private EditText nameInput;

	@ViewInject(R.id.phone)
	private EditText phoneInput;

	@ViewInject(R.id.location)
	private EditText locationInput;

	@ViewInject(R.id.type)
	private TextView typeView;

	@ViewInject(R.id.pic_wrap)
	private ViewGroup picWrap;

	@ViewInject(R.id.title)
	private EditText titleInput;

	@ViewInject(R.id.weixin)
	private EditText weixinInput;

	@ViewInject(R.id.qq)
	private EditText qqInput;

	private Context context = this;

	/**
	 * Created once in onCreate and reused by upload and submitInfo, so each new message replaces
	 * the previous one in the same dialog.
	 */
	TipDialog dialog;

	/**
	 * Pictures picked for the form; onActivityResult and the picture grid both cap it at nine.
	 */
	final ArrayList<TagPic> pics = new ArrayList<TagPic>();

	private int picIndex = 0;

	// Uploads the pictures one after another, then submits the form
	private void upload()
	{
		// The callback advances picIndex and calls upload again until the last index, then calls
		// submitInfo. With two pictures it uploads index 0 and then index 1; since size - 1 is 1,
		// which is not greater than 1, it submits.
		dialog.showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
		TagPic pic = pics.get(picIndex);
		CigarApi3.TypedUploadApi.uploadTypedImage((Activity) context, pic, "userauth", new CigarApi3.TagPicCallback()
		{
			@Override
			public void onResult(TagPic pic)
			{
				if (pics.size() - 1 > picIndex)
				{
					picIndex++;
					upload();
				}
				else
				{
					submitInfo();
				}
			}
		});
	}

	public void init()
	{
		initView();
	}

	public void initView()
	{
		refreshPicWrap();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Merges only a successful result for request code 9 that carries picked pictures.
		if (resultCode == Activity.RESULT_OK && requestCode == 9)
		{
			@SuppressWarnings("unchecked")
			ArrayList<TagPic> actionPics = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
			if (actionPics != null && actionPics.size() > 0)
			{
				for (TagPic pic : actionPics)
				{
					// Stops adding at nine and skips any picture whose local path is already
					// listed.
					if (pics.size() < 9 && !containsPic(pics, pic))
					{
						pics.add(pic);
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
		setContentView(R.layout.activity_addv);
		ViewUtils.inject(this);
		titleView.setText("VIP认证");
		dialog = new TipDialog((Activity) context);
		init();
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
	public void onSubmit(View view)
	{
		String name = nameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String weiXin = weixinInput.getText().toString();
		String qq = qqInput.getText().toString();
		String desc = titleInput.getText().toString();
		String location = locationInput.getText().toString();
		String sFType = typeView.getText().toString();
		// weixin and qq are not required; every other field must be non-empty, and the type is set
		// by the choice made in onType.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(desc) || StringUtils.isEmpty(location) || StringUtils.isEmpty(sFType))
		{
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请填写完整资料", true);
		}
		else if (pics.size() <= 0)
		{
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请上传认证图片", true);
		}
		else
		{
			// Resets the index so that a retry after a failed submit starts again with the first
			// picture.
			picIndex = 0;
			upload();
		}
	}

	@OnClick(R.id.type)
	public void onType(View view)
	{
		// A local sheet with two fixed choices; picking one writes its label into typeView, which
		// onSubmit requires.
		ActionSheetDialog dialog = new ActionSheetDialog(context);
		dialog.setup();

		dialog.addItem("专家", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
		{
			@Override
			public void onItemClick(int which)
			{
				typeView.setText("专家");
			}
		});

		dialog.addItem("手艺人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
		{
			@Override
			public void onItemClick(int which)
			{
				typeView.setText("手艺人");
			}
		});

		dialog.show();
	}

	private void refreshPicWrap()
	{
		// Redraws itself whenever the grid reports a change to pics, with nine as the grid's
		// limit.
		PublishUtils.showPicGrid(context, picWrap, pics, 9, new PublishUtils.OnPicsChangedListener()
		{
			@Override
			public void onChanged()
			{
				refreshPicWrap();
			}
		});
	}

	private void submitInfo()
	{
		String name = nameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String weiXin = weixinInput.getText().toString();
		String qq = qqInput.getText().toString();
		String desc = titleInput.getText().toString();
		String location = locationInput.getText().toString();
		String sFType = typeView.getText().toString();
		List<PublishUploadFile> Imgdatalist = new ArrayList<PublishUploadFile>();
		// Builds one entry per picture, in order; a picture whose url is null still adds an entry,
		// with no file path set.
		for (TagPic tagPic : pics)
		{
			PublishUploadFile upanp = new PublishUploadFile();
			if (tagPic.getUrl() != null)
			{
				upanp.setFilepath(tagPic.getUrl());
			}
			Imgdatalist.add(upanp);
		}

		// gson comes from BaseActivity; the resulting JSON text is sent in the request as the
		// image list.
		String strImgdatalist = gson.toJson(Imgdatalist);
		dialog.showMessage(R.drawable.rotate_loading_white, "正在提交", false);
		CigarApi.AuthApi.submitAuth((Activity) context, name, phone, weiXin, qq, location, desc, sFType, strImgdatalist.toString(), "", new CigarApi.StatusCallback()
		{
			@Override
			public void error(String target)
			{
				// On error the same dialog shows the message and the form stays open.
				AddVActivity.this.dialog.showMessage(R.drawable.ic_alert_white, target, true);

			}

			@Override
			public void success(String target)
			{
				AddVActivity.this.dialog.showMessageWithListener(R.drawable.ic_success_white, "提交成功", true, new TipDialog.OnHideListener()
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
