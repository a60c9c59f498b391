/*
 * Builds an auction listing from a form and up to nine pictures, optionally prefilled from an
 * Auction passed in the intent extra "auction". Pictures arrive through onActivityResult and are
 * drawn by refreshPicGrid. The four watched text fields and both time pickers call
 * updatePublishEnabled to recolor and enable the publish button. onSave checks the required inputs
 * in a fixed order, then upload sends the pictures one at a time by advancing uploadIndex. After
 * the last one, submit copies the form into the shared auction object and publishes it, replacing
 * this screen with the success screen on success.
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
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.PublishUploadFile;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.PublishUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 拍卖发布
 */
public class PublishAuctionActivity  extends BaseActivity {

    /**
     * ViewUtils.inject in onCreate fills these views, so they stay null until that call and init
     * must run after it.
     */
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.title_edit)
    private TextView publishButton;
    @ViewInject(R.id.pic_wrap)
    private ViewGroup picWrap;
    @ViewInject(R.id.name)
    private EditText nameEdit;
    @ViewInject(R.id.type)
    private EditText typeEdit;
    @ViewInject(R.id.area)
    private EditText areaEdit;
    @ViewInject(R.id.producer)
    private EditText producerEdit;
    @ViewInject(R.id.year)
    private EditText yearEdit;
    @ViewInject(R.id.year2)
    private EditText packDateEdit;
    @ViewInject(R.id.shape)
    private EditText shapeEdit;
    @ViewInject(R.id.wineNote)
    private EditText wineNoteEdit;
    @ViewInject(R.id.alcohol)
    private EditText alcoholEdit;
    @ViewInject(R.id.summary)
    private EditText summaryEdit;

    /**
     * Optional field: an empty box is stored as 0 by submit, and a stored 0 is shown as an empty
     * box by initView.
     */
    @ViewInject(R.id.text_add_keep_price)
    private EditText reservePriceEdit;


    /**
     * Each time view's tag holds the chosen time in milliseconds as a Long, or null when none is
     * chosen; the pickers read it to choose their starting time and to compare start with end.
     */
    @ViewInject(R.id.text_start_time)
    private TextView startTimeView;
    @ViewInject(R.id.text_end_time)
    private TextView endTimeView;

    @ViewInject(R.id.text_start_price)
    private EditText startPriceEdit;
    @ViewInject(R.id.text_add_price)
    private EditText addPriceEdit;

    /**
     * Either the Auction from the intent or a new one; the pickers write start and end times into
     * it at once, while every other field is copied in only by submit.
     */
    private Auction auction;

    /**
     * Always this activity, which is why the (Activity) casts on it hold.
     */
    private Context context = this;

    /**
     * Caps tagPics both when merging picker results and in the grid it is passed to.
     */
    int maxPicCount = 9;
    /**
     * Pictures in display and upload order, shared by the grid, validation, upload and submit.
     */
    final ArrayList<TagPic> tagPics = new ArrayList<TagPic>();
    /**
     * Index of the picture now uploading; onSave resets it to 0 before each publish attempt.
     */
    private int uploadIndex = 0;
    /**
     * Created in onCreate and reused for the upload progress message and for the validation alerts
     * in onSave.
     */
    TipDialog dialog;
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 9 is read, and data is dereferenced without a
        // null check on that path.
        if (resultCode == RESULT_OK && requestCode == 9) {
            ArrayList<TagPic> tmpTagPicList = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
            if (tmpTagPicList != null && tmpTagPicList.size() > 0) {
                for (TagPic pic : tmpTagPicList) {
                    // New pictures are added until the cap is reached; for example, with 7 held
                    // and 4 picked, only the first 2 that are not already present are kept, and
                    // skipped duplicates do not use up space.
                    if (tagPics.size() < maxPicCount && !containsPic(tagPics, pic)) {
                        tagPics.add(pic);
                    }
                }

                // The button state is recomputed because a non-empty picture list is one of its
                // conditions.
                updatePublishEnabled();
                refreshPicGrid();
            }
        }
    }

    /**
     * 提交数据
     */
    private void upload() {
        // Shown again for each picture of the chain; submit dismisses it once every picture has
        // been uploaded.
        dialog.showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
        TagPic tagPic = tagPics.get(uploadIndex);
        CigarApi3.TypedUploadApi.uploadTypedImage((Activity) context, tagPic, "mywineimg",
                new CigarApi3.TagPicCallback() {
                    public void onResult(TagPic pic) {
                        // Uploads run one after another, each starting in the previous callback:
                        // with 3 pictures the index goes 0, 1, 2, and when it equals size - 1
                        // submit runs instead of another upload.
                        if (uploadIndex < tagPics.size() - 1) {
                            uploadIndex  += 1;
                            upload();
                        } else {
                            submit();
                        }
                    }
        });
    }

    public void init() {
        initView();
    }

    /**
     * The watchers are added before the setText calls below, so prefilling those four fields
     * already runs updatePublishEnabled.
     */
    public void initView() {
        refreshPicGrid();
        nameEdit.addTextChangedListener(textWatcher);
        yearEdit.addTextChangedListener(textWatcher);
        shapeEdit.addTextChangedListener(textWatcher);
        alcoholEdit.addTextChangedListener(textWatcher);


        nameEdit.setText(StringUtils.isEmpty(auction.getTitle()) ? "" : auction.getTitle());//名称
        typeEdit.setText(StringUtils.isEmpty(auction.getWine_type()) ? "" : auction.getWine_type());//类型
        areaEdit.setText(StringUtils.isEmpty(auction.getArea()) ? "" : auction.getArea());//产区
        producerEdit.setText(StringUtils.isEmpty(auction.getChateau_name()) ? "" : auction.getChateau_name());//生产商
        yearEdit.setText(StringUtils.isEmpty(auction.getYear()) ? "" : auction.getYear());//年份
        packDateEdit.setText(StringUtils.isEmpty(auction.getPack_date()) ? "" : auction.getPack_date());//年份
        shapeEdit.setText(StringUtils.isEmpty(auction.getBarrel_shaped()) ? "" : auction.getBarrel_shaped());//桶型
        wineNoteEdit.setText(StringUtils.isEmpty(auction.getWine_note()) ? "" : auction.getWine_note());//品牌
        alcoholEdit.setText(StringUtils.isEmpty(auction.getAlcoholic()) ? "" : auction.getAlcoholic());//浓度
        // A reserve price of 0 is shown as an empty box rather than "0".
        reservePriceEdit.setText(auction.getReserve_price() == 0 ? "" : auction.getReserve_price() + "");
        summaryEdit.setText(StringUtils.isEmpty(auction.getPost_note()) ? "" : auction.getPost_note());//推荐理由

        // Times are shown and tagged only when positive, so an unset time leaves a null tag for
        // the pickers and an empty text for updatePublishEnabled.
        startTimeView.setText(auction.getStartTime() > 0 ? DateTimeUtils.formatDateMinute(auction.getStartTime()) : "");//开始时间
        endTimeView.setText(auction.getEndTime() > 0 ? DateTimeUtils.formatDateMinute(auction.getEndTime()) : "");//结束时间
        if (auction.getStartTime() > 0) {
            startTimeView.setTag(auction.getStartTime());
        }
        if (auction.getEndTime() > 0) {
            endTimeView.setTag(auction.getEndTime());
        }

        // Start price and increment are shown only when positive; 0 or a negative value leaves the
        // box empty.
        startPriceEdit.setText(auction.getPrice() > 0 ? String.valueOf(auction.getPrice()) : "");
        addPriceEdit.setText(auction.getAddPrice() > 0 ? String.valueOf(auction.getAddPrice()) : "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_auction);
        // Injection must come before the lines below, which use the injected title views.
        ViewUtils.inject((Activity)context);

        titleView.setText("上传拍品");
        publishButton.setText("发布");
        // The publish button starts gray; updatePublishEnabled turns it green and enabled once
        // every requirement is met.
        publishButton.setTextColor(getResources().getColor(R.color.color_999999));
        dialog = new TipDialog((Activity)context);
        Intent intent = getIntent();
        auction = (Auction) intent.getSerializableExtra("auction");
        if(auction == null) {
            auction = new Auction();
        } else {
            ArrayList<TagPic> tmpTagPicList = new ArrayList<TagPic>();
            // An existing auction's litpic becomes the first picture, with only a URL set, so
            // submit can send it back as a file path.
            if (!StringUtils.isEmpty(auction.getLitpic())) {
                TagPic tagPic = new TagPic();
                tagPic.setUrl(auction.getLitpic());
                tagPics.add(tagPic);
            }
        }
        // init runs after tagPics is seeded so the first grid drawing includes that picture.
        init();
    }

    @OnClick(2131232068)
    public void onFinish(View v){
        // Leaves the form without saving or uploading anything.
        finish();
    }

    @OnClick(2131232067)
    public void onSave(View v){
        // Checks run in this order and only the first failing one shows its alert; upload starts
        // only when all pass.
        if (tagPics.size() <= 0) {
            dialog.showMessage(R.drawable.ic_alert_white, "请选择图片", true);
        } else if (StringUtils.isEmpty(nameEdit.getText().toString())) {
            dialog.showMessage(R.drawable.ic_alert_white, "请输入标题", true);
        } else if (StringUtils.isEmpty(yearEdit.getText().toString())) {
            dialog.showMessage(R.drawable.ic_alert_white, "请输入年份", true);
        } else if (StringUtils.isEmpty(shapeEdit.getText().toString())) {
            dialog.showMessage(R.drawable.ic_alert_white, "请输入桶形", true);
        } else if (StringUtils.isEmpty(alcoholEdit.getText().toString())) {
            dialog.showMessage(R.drawable.ic_alert_white, "请输入酒精度", true);
        } else if (auction.getStartTime() <= 0) {
            dialog.showMessage(R.drawable.ic_alert_white, "请选择开始时间", true);
        } else if (auction.getEndTime() <= 0) {
            dialog.showMessage(R.drawable.ic_alert_white, "请选择结束时间", true);
        } else if (StringUtils.isEmpty(startPriceEdit.getText().toString())) {
            dialog.showMessage(R.drawable.ic_alert_white, "请输入起拍价", true);
        } else if (StringUtils.isEmpty(addPriceEdit.getText().toString())) {
            dialog.showMessage(R.drawable.ic_alert_white, "请输入加价幅度", true);
        } else {
            // Restarting at 0 means a repeated attempt uploads every picture again from the first.
            uploadIndex = 0;
            upload();
        }
    }
    @OnClick(2131230973)
    public void onStartTimeClick(View v) {
        // These locals shadow the injected fields and are fetched again by id so the listener
        // below can capture them.
        final TextView endTimeView = (TextView) findViewById(R.id.text_end_time);

        final TextView startTimeView = (TextView) findViewById(R.id.text_start_time);

        // The picker opens at the previously chosen start, or at the current time if none is set.
        DateTimeUtils.showDateTimePickerAt(this, "开始时间", (startTimeView.getTag() != null ?
                (Long) startTimeView.getTag() : new Date().getTime()),
                new DateTimeUtils.DateTimeSelectedListener() {
                    public void onSelected(String text, long timeMillis) {
                        boolean isValied = true;
                        // A start is rejected only when it is later than the stored end; a start
                        // equal to the end passes this check.
                        if (endTimeView.getTag() != null) {
                            if ((Long) endTimeView.getTag() < timeMillis) {
                                isValied = false;
                                new TipDialog((Activity)context).showMessage(R.drawable.ic_alert_white,
                                        "开始时间必须小于结束时间", true);
                            }
                        }
                        // A rejected choice clears the text, the tag and the auction's start time
                        // together, so onSave will then ask for a start time.
                        if (isValied) {
                            ((TextView) findViewById(R.id.text_start_time)).setText(text);
                            ((TextView) findViewById(R.id.text_start_time)).setTag(timeMillis);
                            auction.setStartTime(timeMillis);
                        } else {
                            ((TextView) findViewById(R.id.text_start_time)).setText("");
                            ((TextView) findViewById(R.id.text_start_time)).setTag(null);
                            auction.setStartTime(0L);
                        }
                        // Recomputed because the start time text is one of the button's
                        // conditions.
                        updatePublishEnabled();
                    }

                    public void onCancel() {

                    }
                });
    }
    @OnClick(2131230940)
    public void onEndTimeClick(View v) {
        final TextView startTimeView = (TextView) findViewById(R.id.text_start_time);

        final TextView endTimeView = (TextView) findViewById(R.id.text_end_time);

        // The picker opens at the stored end, else at the stored start, else at the current time.
        DateTimeUtils.showDateTimePickerAt(this, "结束时间", endTimeView.getTag() != null ?
                (Long) endTimeView.getTag() : (startTimeView.getTag() != null ?
                (Long) startTimeView.getTag() : new Date().getTime()),
                new DateTimeUtils.DateTimeSelectedListener() {
                    public void onSelected(String text, long timeMillis) {
                        boolean isValied = true;
                        // The end must be strictly after the start: a start and end both at 10:00
                        // is rejected here.
                        if (startTimeView.getTag() != null) {
                            if ((Long) startTimeView.getTag() >= timeMillis) {
                                isValied = false;
                                new TipDialog((Activity)context).showMessage(R.drawable.ic_alert_white,
                                        "结束时间必须大于开始时间", true);
                            }
                        }
                        // The end also may not lie in the past; this runs only if the first check
                        // passed, so at most one alert appears.
                        if (isValied && timeMillis < new Date().getTime()) {
                            isValied = false;
                            new TipDialog((Activity)context).showMessage(R.drawable.ic_alert_white,
                                    "结束时间设置不符合", true);
                        }
                        // A rejected choice clears the text, the tag and the auction's end time
                        // together, so onSave will then ask for an end time.
                        if (isValied) {
                            ((TextView) findViewById(R.id.text_end_time)).setText(text);
                            ((TextView) findViewById(R.id.text_end_time)).setTag(timeMillis);
                            auction.setEndTime(timeMillis);
                        } else {
                            ((TextView) findViewById(R.id.text_end_time)).setText("");
                            ((TextView) findViewById(R.id.text_end_time)).setTag(null);
                            auction.setEndTime(0L);
                        }
                        updatePublishEnabled();
                    }

                    public void onCancel() {

                    }
                });
    }

    /**
     * One watcher is shared by the name, year, shape and alcohol fields; only afterTextChanged
     * acts, rechecking the button after each edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            updatePublishEnabled();
        }
    };

    /**
     * 更新按钮的可用状态
     */
    private void updatePublishEnabled() {
        // The button is enabled and green only when pictures exist and all seven fields, including
        // the displayed time texts, are non-empty; any empty one grays and disables it.
        if (tagPics.size() > 0 && !StringUtils.isEmpty(nameEdit.getText().toString())
                && !StringUtils.isEmpty(yearEdit.getText().toString())
                && !StringUtils.isEmpty(shapeEdit.getText().toString())
                && !StringUtils.isEmpty(alcoholEdit.getText().toString())
                && !StringUtils.isEmpty(((TextView)findViewById(R.id.text_start_time)).getText().toString())
                && !StringUtils.isEmpty(((TextView)findViewById(R.id.text_end_time)).getText().toString())
                && !StringUtils.isEmpty(((EditText)findViewById(R.id.text_start_price)).getText().toString())
                && !StringUtils.isEmpty((((EditText)findViewById(R.id.text_add_price)).getText().toString()))) {
            publishButton.setTextColor(getResources().getColor(R.color.color_00B333));
            publishButton.setEnabled(true);
        } else {
            publishButton.setTextColor(getResources().getColor(R.color.color_999999));
            publishButton.setEnabled(false);
        }
    }

    /**
     * 更新图片表格
     */
    private void refreshPicGrid() {
        // The change listener only redraws the grid by calling this method again; it does not
        // recompute the publish button.
        PublishUtils.showPicGrid(context, picWrap, tagPics, maxPicCount, new PublishUtils.OnPicsChangedListener() {
            public void onChanged() {
                refreshPicGrid();
            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // Each picture becomes one upload entry, whose file path is the picture's URL when that is
        // set; an entry is still added when it is not, so the list keeps one entry per picture.
        List<PublishUploadFile> list = new ArrayList<PublishUploadFile>();
        for (TagPic pic : tagPics) {
            PublishUploadFile t = new PublishUploadFile();

            if (pic.getUrl() != null) {
                t.setFilepath(pic.getUrl());
            }
            list.add(t);
        }
        // The entries are serialized to a JSON array string that publishAuction receives alongside
        // the auction.
        String picArr = gson.toJson(list);

        // Closes the progress dialog opened by upload once every picture has been uploaded.
        dialog.dismiss();

        auction.setAlcoholic(StringUtils.isEmpty(alcoholEdit.getText().toString()) ? "" : alcoholEdit.getText().toString());
        auction.setArea(areaEdit.getText().toString());
        // The area text is written to both the area and the region name.
        auction.setRegion_name(areaEdit.getText().toString());
        auction.setWine_note(wineNoteEdit.getText().toString());
        // An empty box becomes 0; Integer.valueOf throws NumberFormatException for text that is
        // not a whole number, such as "12.5".
        auction.setReserve_price(Integer.valueOf(StringUtils.isEmpty(reservePriceEdit.getText().toString()) ? "0" : reservePriceEdit.getText().toString()));
        auction.setChateau_name(producerEdit.getText().toString());
        auction.setBarrel_shaped(shapeEdit.getText().toString());
        auction.setPost_note(summaryEdit.getText().toString());
        auction.setTitle(nameEdit.getText().toString());
        auction.setWine_type(typeEdit.getText().toString());
        auction.setYear(yearEdit.getText().toString());
        auction.setPack_date(packDateEdit.getText().toString());
        // Both prices are parsed with Float.valueOf, so "12.5" is stored as 12.5f, while an empty
        // box stores 0.
        auction.setPrice(StringUtils.isEmpty(startPriceEdit.getText().toString()) ? 0 : Float.valueOf(startPriceEdit.getText().toString()));
        auction.setAddPrice(!StringUtils.isEmpty(addPriceEdit.getText().toString()) ?  Float.valueOf(addPriceEdit.getText().toString()) : 0);

        // On success this screen is closed and the success screen is opened; the coupon callback
        // does nothing here.
        PublishUtils.publishAuction(context, picArr, auction,  new PublishUtils.PublishCallback() {
            public void success(String text) {
                finish();
                Intent intent = new Intent(context, PublishAuctionSuccessActivity.class);
                context.startActivity(intent);
            }

            public void onCoupon(String title, String desc) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pictures match only by an equal, non-null local directory, so two pictures that have only a
     * URL and a null local directory never count as duplicates.
     */
    private boolean containsPic(ArrayList<TagPic> tmpDataList, TagPic tagPic) {
        for (TagPic pic : tmpDataList) {
            if (pic.getLocalDir() != null && pic.getLocalDir().equals(tagPic.getLocalDir())) {
                return true;
            }
        }
        return false;
    }
}
