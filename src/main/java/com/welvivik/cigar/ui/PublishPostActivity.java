/*
 * Composes a community post made of a title, emoji-capable body text and either up to nine tagged
 * pictures or one video, either new or prefilled from an Article passed in the intent. Picker and
 * tagging results arrive in onActivityResult and fill tagPics and tags. Publishing runs upload(),
 * which sends each TagPic in turn and then calls tryPublish(). tryPublish() either asks what to do
 * about failed uploads or calls publish(), which turns the uploaded URLs and matching tags into
 * JSON for PublishUtils.publishArticle. The success callbacks show one of three endings: a reward
 * card overlay, a linked-cigar overlay, or a tip that closes the screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.PublishUploadFile;
import com.welvivik.cigar.model.Tag;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.EmojiHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.ui.utils.PublishUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.ClickableMovementMethod;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.keyboard.EmoticonsKeyBoardBar;
import com.keyboard.view.EmoticonsEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublishPostActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleText;
    @ViewInject(R.id.title_edit)
    private Button publishButton;
    @ViewInject(R.id.pic_wrap)
    private ViewGroup picWrap;
    @ViewInject(R.id.content)
    private EmoticonsEditText contentEdit;
    @ViewInject(R.id.title)
    private EditText titleEdit;
    @ViewInject(R.id.select_cigar)
    private TextView selectCigarText;
    @ViewInject(R.id.search_clear)
    private View searchClearView;
    private Article article;

    String cate;

    private Context context = this;
    /**
     * Cap on tagPics; onActivityResult stops adding past it and the grid receives it as its limit.
     */
    int maxPicCount = 9;

    /**
     * Ordered media for the post, shared by upload(), publish() and the grid; onActivityResult
     * keeps it to images only or to a single video.
     */
    final ArrayList<TagPic> tagPics = new ArrayList<TagPic>();
    /**
     * Tags put on the pictures in PublishAddTagActivity, each naming its picture's local path.
     */
    final ArrayList<Tag> tags = new ArrayList<Tag>();
    /**
     * Position in tagPics of the item upload() is sending; each successful callback advances it
     * and every dialog button resets it to 0.
     */
    private int uploadIndex = 0;
    /**
     * Set from the kind of item upload() last started, and read by tryPublish to word its failure
     * prompt.
     */
    boolean uploadingVideo = false;

    TipDialog loadingDialog;

    /**
     * Intent key for the category string, which is passed unchanged to
     * PublishUtils.publishArticle.
     */
    public static final String CATE = "cate";

    /**
     * Sends tagPics[uploadIndex] and, from its callback, the next one, so items go one at a time
     * in list order; it must only be called with a non-empty tagPics, which onSave checks.
     */
    private void upload() {
        // Wraps an index left past the end back to 0, so the list is uploaded again from the first
        // item.
        if (uploadIndex >= tagPics.size()) {
            uploadIndex = 0;
        }
        TagPic tagPic = tagPics.get(uploadIndex);

        if (tagPic.isVideo()) {
            loadingDialog.showMessage(R.drawable.rotate_loading_white, "正在上传视频", false);
            uploadingVideo = true;
        } else {
            loadingDialog.showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
            uploadingVideo = false;
        }

        // The callback ignores per-item success: with 3 items the index goes 0, 1, 2, and after
        // item 2 tryPublish() runs, which is where failures are detected.
        CigarApi3.TypedUploadApi.uploadTypedImage((Activity) context, tagPic, "contentimg", new CigarApi3.TagPicCallback() {
            @Override
            public void onResult(TagPic tagPic) {
                if (uploadIndex < tagPics.size() - 1) {
                    uploadIndex++;
                    upload();
                } else {
                    //发表
                    tryPublish();
                }
            }
        });
    }

    /**
     * Shows the reward card overlay with the image at cardPic; tapping the backdrop or close
     * button ends the screen, as the post is already published.
     */
    public void iniGetCard(String cardPic, final String link) {
        final View wrap = findViewById(R.id.get_new_card_wrap);
        View close = findViewById(R.id.get_new_card_close);
        ImageView img = (ImageView) findViewById(R.id.get_new_card_img);
        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrap.setVisibility(View.GONE);
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrap.setVisibility(View.GONE);
                finish();
            }
        });
        try {
            wrap.setVisibility(View.VISIBLE);
            Glide.with(context).load(cardPic).into(img);
            // Records when the card was shown, stored as milliseconds since the epoch.
            Prefs.SignInPrefs.saveLastCardTime(context, new Date().getTime());

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no link, tapping the card behaves like closing it.
                    if (StringUtils.isEmpty(link)) {
                        wrap.setVisibility(View.GONE);
                        finish();
                    } else {
                        // On error the overlay stays and only a tip is shown; on success the
                        // overlay is hidden and the screen closes once the success tip hides.
                        CigarApi.MiscApi.postActionWithCallback(context, link, new CigarApi.MessageCallback() {
                            @Override
                            public void error(String msg) {
                                try {
                                    TipDialog tipDialog = new TipDialog((Activity) context);
                                    tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void success(String msg) {
                                try {
                                    wrap.setVisibility(View.GONE);
                                    TipDialog tipDialog = new TipDialog((Activity) context);
                                    tipDialog.showMessageWithListener(R.drawable.ic_success_white, msg, true, new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the overlay used after publishing a post that links a cigar; the backdrop closes the
     * screen and the link opens that cigar's detail page.
     */
    public void iniPublishWithCigarSuccess() {
        final View wrap = findViewById(R.id.publish_success_with_cigar_wrap);
        View to = findViewById(R.id.publish_success_with_cigar_to);
        wrap.setVisibility(View.VISIBLE);
        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrap.setVisibility(View.GONE);
                finish();
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the cigar from article at click time, so it is the one chosen in
                // refreshCigar before publishing.
                ActivityNavigator.openCigarDetailById(context, article.getCigar().getId());
            }
        });
    }

    public void init() {
        initView();
    }

    public void initView() {
        refreshPics();
        // Added after initEmoticons has already set the title, so that prefill does not trigger
        // the watcher; onCreate calls updatePublishButton itself for that reason.
        titleEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Request code 9 carries the picker result as a TagPic list; 10001 the tagging screen's pictures
     * and their tags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9:
                case 10001:
                    // The same TagPic list arrives under a different extra key for each request
                    // code.
                    ArrayList<TagPic> pics = (ArrayList<TagPic>) data.getSerializableExtra(requestCode == 9 ? "select_result_tagpic" : PublishAddTagActivity.EXTRA_TAGPICS);
                    boolean hasImage = false;
                    if (pics != null && pics.size() > 0) {
                        for (TagPic pic : pics) {
                            // Pictures whose local path is already present are skipped, and so are
                            // any beyond nine. Example: with 8 already chosen and 3 picked, only
                            // the first is added.
                            if (tagPics.size() < maxPicCount && !containsPic(tagPics, pic)) {
                                tagPics.add(pic);
                            }
                            // A video replaces everything chosen so far and stops the loop, so any
                            // later picks in this result are ignored.
                            if (pic.isVideo()) {
                                //视频
                                tagPics.clear();
                                tagPics.add(pic);
                                break;
                            }
                            hasImage = true;
                        }
                        // images and a video are not mixed: drop the first video once images were picked
                        if (hasImage) {
                            // The loop breaks right after the removal, because going on iterating
                            // the list it just changed would throw
                            // ConcurrentModificationException.
                            for (TagPic pic : tagPics) {
                                if (pic.isVideo()) {
                                    tagPics.remove(pic);
                                    break;
                                }
                            }
                        }
                        updatePublishButton();
                        refreshPics();
                        // Tags from the tagging screen are appended; publish() later matches them
                        // to pictures by local path.
                        if (requestCode == 10001) {
                            tags.addAll((ArrayList<Tag>) data.getSerializableExtra(PublishAddTagActivity.EXTRA_TAGS));
                        } else if (hasImage) {
                            // picked pictures go on to be tagged
                            Intent intent = new Intent(context, PublishAddTagActivity.class);
                            // Sends the whole picked list, not the filtered tagPics, to be tagged.
                            intent.putExtra(PublishAddTagActivity.IMAGES, pics);
                            startActivityForResult(intent, 10001);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_post);

        ViewUtils.inject(this);

        // A missing article means a new post; onCreate then replaces it with an empty Article so
        // later code can read it without null checks.
        article = (Article) getIntent().getSerializableExtra("article");
        cate = getIntent().getStringExtra(CATE);

        titleText.setText(article == null ? "发社区" : "编辑帖子");

        publishButton.setText("发布");
        publishButton.setEnabled(false);

        loadingDialog = new TipDialog((Activity) context);


        if (article == null) {
            article = new Article();
        } else {
            // Existing images become TagPics with only a URL and no local path, so containsPic
            // never matches them and no tag matches them in publish().
            ArrayList<ImageDataList> list = (ArrayList<ImageDataList>) article.getImgdatalist();
            if (list != null && list.size() > 0) {
                for (ImageDataList imageDataList : list) {
                    TagPic tagPic = new TagPic();
                    tagPic.setUrl(imageDataList.getFilepath());
                    tagPics.add(tagPic);
                }
            }
        }
        // initEmoticons fills the body and title from article, and must run before init() attaches
        // the title watcher.
        initEmoticons();
        init();
        updatePublishButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @OnClick(R.id.title_close)
    public void onFinish(View view) {
        finish();
    }

    @OnClick(R.id.title_edit)
    public void onSave(View view) {
        // Same rule as updatePublishButton: a post needs at least one picture or a non-empty
        // title; the body alone is not enough.
        if (tagPics.size() <= 0 && StringUtils.isEmpty(titleEdit.getText().toString())) {
            loadingDialog.showMessage(R.drawable.ic_alert_white, "请输入标题", true);
        } else if (tagPics.size() > 0) {
            //需要上传图片
            upload();
        } else {
            //否则直接发布
            tryPublish();
        }
    }

    private void updatePublishButton() {
        if (tagPics.size() <= 0 && StringUtils.isEmpty(titleEdit.getText().toString())) {
            publishButton.setEnabled(false);
        } else {
            publishButton.setEnabled(true);
        }
    }

    /**
     * True when no item reports an upload error, which includes an empty list.
     */
    private boolean checkUploadSuccess() {
        if (tagPics != null && tagPics.size() > 0) {
            for (TagPic tagPic : tagPics) {
                if (tagPic.isUploadError()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void publish() {
        List<PublishUploadFile> filepathlist = new ArrayList<>();

        // Only one video is expected; should several be present, the last one's URL and poster
        // win.
        String videoUrl = null;
        String vieoPicUrl = null;
        for (TagPic tagPic : tagPics) {
            if (tagPic.isVideo()) {
                videoUrl = tagPic.getUrl();
                vieoPicUrl = tagPic.getVideoPic();
            } else {
                PublishUploadFile publishUploadFile = new PublishUploadFile();
                // Images with no URL are left out of the post, which is what "continue publishing"
                // after failed uploads relies on.
                if (tagPic.getUrl() != null) {
                    publishUploadFile.setFilepath(tagPic.getUrl());
                    for (Tag tag : tags) {
                        // Attaches every tag whose local path equals this picture's, ignoring
                        // case.
                        if (tag.getLocalDir().equalsIgnoreCase(tagPic.getLocalDir())) {
                            publishUploadFile.getImgtags().add(tag);
                        }
                    }
                    filepathlist.add(publishUploadFile);
                }
            }
        }
        // The image list reaches the publish call as one JSON string.
        String pics = gson.toJson(filepathlist);
        loadingDialog.dismiss();
        PublishUtils.publishArticle(context, article, cate, pics, titleEdit.getText().toString(), contentEdit.getText().toString(), videoUrl, vieoPicUrl, new PublishUtils.PublishCallback() {
            @Override
            public void onCoupon(String couponImage, String articleId) {
                // The article id from this callback is passed on as the card's link.
                iniGetCard(couponImage, articleId);
            }

            @Override
            public void success(String result) {
                try {
                    // Hides the keyboard first so the success overlay or tip is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                } catch (Exception e) {
                }

                // The linked-cigar overlay ends the screen through its own buttons; otherwise the
                // success tip closes it when it hides.
                if (article.getCigar() != null) {
                    iniPublishWithCigarSuccess();
                } else {
                    TipDialog tipDialog = new TipDialog((Activity) context);
                    tipDialog.showMessageWithListener(R.drawable.ic_success_white, "发布成功", true, new TipDialog.OnHideListener() {
                        @Override
                        public void onHide() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Redraws the picture grid and, for each video, uploads its local poster frame and stores the
     * returned URL as the video picture; this upload repeats on every call.
     */
    private void refreshPics() {
        for (final TagPic tagPic : tagPics) {
            if (tagPic.isVideo()) {
                // A temporary TagPic carries the local poster path so the poster goes through the
                // plain image upload.
                TagPic tagPicTemp = new TagPic();
                tagPicTemp.setMinDir(tagPic.getVideoLocalPic());

                CigarApi3.TypedUploadApi.uploadImage((Activity) context, tagPicTemp, new CigarApi3.TagPicCallback() {
                    @Override
                    public void onResult(TagPic tagPicPoster) {
                        try {
                            NetworkUtils.log("backtagPic.getUrl()" + tagPicPoster.getUrl());
                            tagPic.setVideoPic(tagPicPoster.getUrl());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        // The grid reports removals through onChanged, which redraws through this same method.
        // The add tile offers pictures or a video (the sheet), as this editor takes either.
        PublishUtils.showPicGrid(context, picWrap, tagPics, maxPicCount, true, new PublishUtils.OnPicsChangedListener() {
            @Override
            public void onChanged() {
                refreshPics();
            }
        });
    }

    /**
     * Wires the emoji panel to the body field and prefills body and title from article.
     */
    private void initEmoticons() {
        final ViewGroup faceBtn = (ViewGroup) findViewById(R.id.face_btn);
        final ImageView faceImg = (ImageView) findViewById(R.id.face_img);

        final EmoticonsKeyBoardBar faceWrap = (EmoticonsKeyBoardBar) findViewById(R.id.face_wrap);
        faceWrap.setBuilder(EmojiHelper.buildEmojiPanel(this));

        faceWrap.setEditText(contentEdit);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The emoji button only shows while the body has focus; losing focus also hides
                // the panel and resets the icon.
                if (hasFocus) {
                    faceBtn.setVisibility(View.VISIBLE);
                } else {
                    faceBtn.setVisibility(View.GONE);
                    faceWrap.setVisibility(View.GONE);
                    faceImg.setImageResource(R.drawable.ic_face);
                }
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View View, MotionEvent motionEvent) {
                NetworkUtils.log(faceWrap);
                faceImg.setImageResource(R.drawable.ic_face);
                return false;
            }
        });
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The icon shows what the next tap brings: the keyboard icon while the panel is
                // hidden and being opened, the face icon once the soft keyboard is reopened.
                if (faceWrap.getVisibility() == View.GONE) {
                    faceWrap.show();
                    faceImg.setImageResource(R.drawable.ic_keyboard);
                } else {
                    faceWrap.show();
                    com.keyboard.utils.Utils.openSoftKeyboard(contentEdit);
                    faceImg.setImageResource(R.drawable.ic_face);
                }
            }
        });
        // The stored body is rebuilt as mention text, made clickable, and the caret is put at its
        // end.
        if (!StringUtils.isEmpty(article.getContent_body())) {
            contentEdit.setText(SpanUtils.buildMentionText(context, article.getContent_body(), true, contentEdit.getTextSize()));
            contentEdit.setMovementMethod(ClickableMovementMethod.getInstance());
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
        titleEdit.setText(StringUtils.isEmpty(article.getTitle()) ? "" : article.getTitle());
        refreshCigar();
    }

    /**
     * Closes the loading tip and redraws the grid, then either publishes or asks about failed
     * uploads.
     */
    private void tryPublish() {
        loadingDialog.dismiss();
        refreshPics();
        if (!checkUploadSuccess()) {
            final AlertDialog confirmDialog = new AlertDialog(context);
            confirmDialog.builder();
            // The prompt names a video or pictures according to the kind of item upload() last
            // started.
            if (uploadingVideo) {
                confirmDialog.setMsg("视频没有上传成功,是否继续上传?");
            } else {
                confirmDialog.setMsg("还有图片没有上传成功,是否继续上传?");
            }
            confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadIndex = 0;
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("继续发布", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    uploadIndex = 0;
                    // Publishes what did upload; failed images have no URL and are skipped by
                    // publish().
                    publish();
                }
            });
            confirmDialog.setNeutralButton("重新上传", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    uploadIndex = 0;
                    // Re-uploads every item from the first, including those that already
                    // succeeded.
                    upload();
                }
            });
            confirmDialog.show();
        } else {
            publish();
        }
    }


    /**
     * 刷新关联品牌界面
     */
    void refreshCigar() {
        if (article.getCigar() != null) {
            selectCigarText.setText(article.getCigar().getTitle());
            searchClearView.setVisibility(View.VISIBLE);
        } else {
            selectCigarText.setText("关联百科");
            searchClearView.setVisibility(View.GONE);
        }
        // Listeners are set again on every refresh; each selection or clear calls refreshCigar to
        // update the label and the clear button.
        selectCigarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openCigarSelect(context, new SearchSelectCigarActivity.CigarSelectListener() {
                    @Override
                    public void onCigarSelected(Cigar cigar) {
                        // A null result from the selector leaves the current link unchanged.
                        if (cigar != null) {
                            try {
                                article.setCigar(cigar);
                                refreshCigar();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        });
        searchClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    article.setCigar(null);
                    refreshCigar();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Duplicate check by local path; entries without a local path never match.
     */
    private boolean containsPic(ArrayList<TagPic> tagPics, TagPic pic) {
        for (TagPic tagPic : tagPics) {
            if (tagPic.getLocalDir() != null && tagPic.getLocalDir().equals(pic.getLocalDir())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the publish button's enabled state in line with the title as the user types.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updatePublishButton();
        }
    };
}
