/*
 * Runs a one-to-one chat screen with the user passed as toUserId. It merges messages from the
 * local database, from a poll every five seconds, from push broadcasts and from the user's own
 * sends into one list, which is kept sorted by date and shown through MessageAdapter. Outgoing
 * text, goods and picture messages are first saved with state 11 and shown, then sent through
 * MessageApi. The callbacks then set both the in-memory copy and the copy re-read from the
 * database to state 13 or 12, and may update the chat summary through saveChat. Camera pictures
 * pass through CompressImageTask and then an upload, whose outcome PicSendCallback and
 * PicSendResultListener handle by reaching back into this activity's context, toUserId, adapter,
 * sortList and saveChat. onCreate runs init before starting the timer and receiver, and onDestroy
 * unregisters the receiver, syncs avatars to the database and cancels the timer.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.adapter.MessageAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.model.MessageGoods;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.service.MessageReceiver;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.CryptoUtils;
import com.welvivik.cigar.ui.utils.EmojiHelper;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.ImageUtils;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.welvivik.cigar.ui.utils.StorageUtils;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.keyboard.EmoticonsKeyBoardBar;
import com.keyboard.utils.Utils;
import com.keyboard.view.EmoticonsEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MessagePageNewActivity extends BaseActivity {
    // triggers a network refresh on push
    private MsgPushReceiver msgPushReceiver;
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.list)
    private ListView messageList;
    @ViewInject(R.id.message_footbar_input)
    private EmoticonsEditText inputEdit;
    @ViewInject(R.id.message_footbar_btn_img)
    private View imageBtn;
    @ViewInject(R.id.message_footbar_btn_face)
    private View faceBtn;
    @ViewInject(R.id.message_footbar_toolbar_img)
    private ViewGroup toolbarImg;
    @ViewInject(R.id.message_footbar_toolbar_camera)
    private Button cameraBtn;
    @ViewInject(R.id.message_footbar_toolbar_album)
    private Button albumBtn;
    @ViewInject(R.id.message_footbar_toolbar_face)
    private EmoticonsKeyBoardBar emoticonsBar;
    @ViewInject(R.id.message_disable_cover)
    private View disableCover;
    @ViewInject(R.id.btnSend)
    private TextView sendBtn;
    @ViewInject(R.id.message_send_goods_wrap)
    private ViewGroup goodsWrap;
    @ViewInject(R.id.message_send_goods_pic)
    private ImageView goodsPic;
    @ViewInject(R.id.message_send_goods_title)
    private TextView goodsTitle;
    @ViewInject(R.id.message_send_goods_user)
    private TextView goodsUser;
    @ViewInject(R.id.message_send_goods_price)
    private TextView goodsPrice;
    @ViewInject(R.id.message_send_goods_btn)
    private TextView goodsBtn;
    /**
     * Package-visible so that PicSendCallback and PicSendResultListener can read it, together with
     * toUserId, adapter, sortList and saveChat.
     */
    Context context = this;
    /**
     * Partner id from the intent extra; the default 0 means no partner was given, and onCreate
     * then shows an error dialog and finishes instead of initialising.
     */
    int toUserId;
    /**
     * Output file chosen when the camera is opened; onActivityResult reads it back for request
     * code 6 instead of using the returned intent.
     */
    private File photoFile;
    private String nickname;
    private String avatar;
    /**
     * Card built from the goods intent extra; when it is null the card is hidden and
     * sendGoodsMessage does nothing.
     */
    private MessageGoods goodsMessage;
    /**
     * Handle of the latest unread-messages request, kept so that fetchMessages can cancel it
     * before starting another.
     */
    private HttpHandler httpHandler;
    /**
     * Backing list for the adapter, sorted ascending by date so the newest message is last; it is
     * changed in place and the adapter is then notified.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    MessageAdapter adapter;
    private ViewGroup loadingView;
    /**
     * Database history page loaded so far; it starts at 1 and grows by one each time a further
     * page returns rows.
     */
    private int page = 1;
    /**
     * Set by onScroll when the first visible position is 0; together with hasMore it triggers a
     * history load when scrolling stops.
     */
    boolean atTop = false;
    /**
     * Turns false once a further database page comes back empty, which stops later top-of-list
     * loads on this screen.
     */
    boolean hasMore = true;
    /**
     * Time reported by the last unread fetch; getMessageTime prefers it over the device clock when
     * stamping outgoing messages.
     */
    long lastMessageTime;
    //timer
    Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_new);
        // Inflated without a parent because iniPage adds it to the ListView as a header row.
        loadingView = (ViewGroup) getLayoutInflater().inflate(R.layout.vw_message_loading, null);
        // Injection runs right after setContentView so that every @ViewInject field is set before
        // the code below uses it.
        ViewUtils.inject(this);

        // Emoji data is seeded only when the keyboard library reports its database as not
        // initialised, so later opens skip the seeding.
        if (!Utils.isInitDb(this)) {
            EmojiHelper.initEmojiDatabase(getApplicationContext());
        }
        emoticonsBar.setBuilder(EmojiHelper.buildEmojiPanel(this));
        emoticonsBar.setEditText(inputEdit);
        //data
        toUserId = getIntent().getIntExtra("toUserId", 0);
        nickname = getIntent().getStringExtra("nickname");
        Goods goods = (Goods) getIntent().getSerializableExtra("goods");
        if (goods != null) {
            goodsMessage = new MessageGoods();
            goodsMessage.setTitle(goods.getGoods_name());
            goodsMessage.setLitpic(goods.getGoods_litpic());
            goodsMessage.setNickname(goods.getSeller_name());
            goodsMessage.setPrice(goods.getGoods_price() + goods.getShipping_fee());
            // Execcmd carries the goods id, which sendGoodsMessage sends to the server as the
            // message content.
            goodsMessage.setExectype("cid");
            goodsMessage.setExeccmd(goods.getGoods_id());
        }
        avatar = getIntent().getStringExtra("avatar");
        // Without a partner id nothing can be loaded, so the dialog's hide listener closes the
        // screen; no timer or receiver is created, and onDestroy copes with that through its null
        // checks.
        if (toUserId == 0) {
            TipDialog dialog = new TipDialog((Activity) context);
            dialog.showMessageWithListener(R.drawable.ic_alert_white, getString(R.string.error_unknown), true, new TipDialog.OnHideListener() {
                @Override
                public void onHide() {
                    finish();
                }
            });

        } else {
            // init builds the adapter and loads the first page, and it must come before the timer
            // and receiver because their callbacks call fetchMessages, which touches the adapter.
            init();
            timer = new Timer();
            // The handler is created on the main thread here, so a poll that the timer fires on
            // its own thread runs fetchMessages and the list updates on the UI thread.
            android.os.Handler handler = new android.os.Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        AppUtils.log("timer load from netWork");
                        fetchMessages(true);
                    }
                    super.handleMessage(msg);
                }
            };
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    android.os.Message message = new android.os.Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // The first poll comes after 5 s and then one every 5 s; each poll scrolls to the
            // bottom when it brings messages.
            timer.schedule(task, 5000, 5000);
            msgPushReceiver = new MsgPushReceiver();
            // From API 33 a receiver registered at runtime must state its export flag, and
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(msgPushReceiver, new IntentFilter(MessageReceiver.notifyAction), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(msgPushReceiver, new IntentFilter(MessageReceiver.notifyAction));
            }
            // Asks the server whether this chat may go on: on denial the cover blocks the input
            // and the goods card is hidden, while an error leaves the cover as it is.
            MessageApi.checkChatVersion(context, toUserId, new MessageApi.ChatVerifyCallback() {
                @Override
                public void onAllowed(String msg) {
                    disableCover.setVisibility(View.GONE);
                }

                @Override
                public void onDenied(String msg) {
                    disableCover.setVisibility(View.VISIBLE);
                    goodsWrap.setVisibility(View.GONE);
                    final AlertDialog dialog = new AlertDialog(context);
                    dialog.builder();
                    dialog.setMessage(msg);
                    dialog.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }

                @Override
                public void error(String msg) {

                }
            });
        }

    }

    /**
     * Picks a place for a message. One dated at or before the current last message is appended; a
     * newer one, or any message when the list is empty, goes to index 0. For example, if the last
     * message has date 100, a message dated 90 is appended and one dated 120 is put first. Both
     * paths merge into an existing entry with the same id instead of adding a duplicate, and every
     * caller then runs sortList to restore date order.
     */
    public void addToList(Message toAdd) {
        if (toAdd != null) {
            if (messages.size() != 0 && toAdd.getDate() <= messages.get(messages.size() - 1).getDate()) {
                addToListAtEnd(toAdd);
            } else {
                addToListAtFirst(toAdd);
            }
        }

    }

    /**
     * Scans linearly for the same message id; a match has the new data filled into it through
     * Message.fillMessage, so the object already in the list keeps its place, and otherwise the
     * message is appended.
     */
    public void addToListAtEnd(Message toAdd) {
        Message toReplace = null;
        for (Message msg : messages) {
            if (TextUtils.equals(toAdd.getMessageId(), msg.getMessageId())) {
                toReplace = msg;
                break;
            }
        }
        if (toReplace == null) {
            messages.add(toAdd);
        } else {
            Message.fillMessage(toAdd, toReplace);
        }
    }

    /**
     * Same id merge as addToListAtEnd, except that a new message is inserted at index 0.
     */
    public void addToListAtFirst(Message toAdd) {
        Message toReplace = null;
        for (Message msg : messages) {
            if (TextUtils.equals(toAdd.getMessageId(), msg.getMessageId())) {
                toReplace = msg;
                break;
            }
        }
        if (toReplace == null) {
            messages.add(0, toAdd);
        } else {
            Message.fillMessage(toAdd, toReplace);
        }
    }

    public void iniPage() {
        messageList.setDivider(null);
        messageList.setVerticalScrollBarEnabled(false);
        adapter = new MessageAdapter((Activity) context, messages);
        // The header is added before setAdapter, as a ListView requires; it stays hidden until a
        // history load starts.
        messageList.addHeaderView(loadingView);
        loadingView.setVisibility(View.GONE);
        messageList.setAdapter(adapter);

        // Runs after the adapter is attached because loadData notifies it and scrolls the list.
        loadData();

        bindScrollListener();
        bindGoodsCard();

    }

    public void init() {
        //titlebar
        if (nickname != null) {
            titleView.setText(nickname);
        } else {
            titleView.setText("");
        }
        //keyboard
        bindImageButton();
        bindFaceButton();
        bindInputListeners();
        bindCameraAndAlbum();
        // Paging and the list are reset before iniPage, so the first load always starts from
        // database page 1.
        page = 1;
        messages.clear();
        iniPage();
    }

    /**
     * Starts the network fetch, then fills the list from database page 1. Results of the fetch are
     * merged by message id whenever they arrive, so rows found in both sources are not duplicated.
     */
    public void loadData() {
        fetchMessages(true);
        ArrayList<Message> msgs = getMessagesFromDb(page);
        if (msgs != null && msgs.size() > 0) {
            for (Message msg : msgs) {
                addToList(msg);
                sortList();
                adapter.notifyDataSetChanged();
            }
        }
        scrollToBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; 6 is the camera request and 9 the album picker,
        // both started in bindCameraAndAlbum.
        if (resultCode == Activity.RESULT_OK) {
            //相机
            if (requestCode == 6) {
                if (photoFile != null && photoFile.exists()) {
                    // Camera shots are compressed on a background thread before sending, while
                    // album picks go straight to sendPicMessage and must already carry a min dir
                    // or nothing is sent.
                    new CompressImageTask().execute(photoFile);
                }
            }
            // 读取相册文件
            if (requestCode == 9) {
                // Only the first selected picture is sent.
                ArrayList<TagPic> lsit = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
                if (lsit != null && lsit.size() > 0) {
                    TagPic p = lsit.get(0);
                    sendPicMessage(p);
                }
            }
        }
    }

    @OnClick({R.id.title_back})
    public void onFinish(View view) {
        finish();
    }

    /**
     * Keeps the summary row for this pair of users current. When it is absent, a row is created
     * with the given text and time, the partner's avatar and nickname, type 0 and an unread count
     * of 0; otherwise only the content and date change. Callers pass the message text or a short
     * label for goods and pictures.
     */
    public void saveChat(String msg, long date) {
        if (mApp.isLogin()) {
            Chat chat = Chat.findChatFromDb(context, mApp.getLoginUser().getId(), toUserId);
            if (chat == null) {
                chat = new Chat();
                chat.setContent(msg);
                chat.setDate(date);
                chat.setPic(avatar);
                chat.setTitle(nickname);
                chat.setType(0);
                chat.setNotRead(0);
                chat.setUserId(mApp.getLoginUser().getId());
                chat.setToUserId(toUserId);
                Chat.saveChatToDb(context, chat);
                Chat.saveChatToDb(context, chat);
            } else {
                chat.setDate(date);
                chat.setContent(msg);
                Chat.upateChatToDb(context, chat);
            }

        }
    }

    /**
     * Upserts by owner id and message id: an existing row is filled from msg and updated,
     * otherwise msg is inserted, and nothing is stored when no user is logged in.
     */
    public void saveToDb(Message msg) {
        if (mApp.getLoginUser() != null) {
            Message toReplace = Message.findMessageFromDb(context, mApp.getLoginUser().getId(), msg.getMessageId());
            if (toReplace != null) {
                Message.fillMessage(msg, toReplace);
                Message.upateMessageToDb(context, toReplace);
            } else {
                Message.saveMessageToDb(context, msg);
            }

        }
    }

    /**
     * Sorts ascending by date, so index 0 is the oldest and the last index the newest, which
     * addToList relies on. Collections.sort is stable, so messages with equal dates keep their
     * current relative order.
     */
    public void sortList() {
        Collections.sort(messages, new Comparator() {
            public int compare(Object arg0, Object arg1) { // 按时间升序排列
                return ((Message) arg0).getDate().compareTo(((Message) arg1).getDate());
            }
        });
    }

    private void scrollToBottom() {
        try {
            // Posting defers the selection to a later turn of the main loop, after the list has
            // processed the change notifications just issued.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageList.setSelection(adapter.getCount() - 1);
                }
            }, 0L);
        } catch (Exception ex) {

        }
    }

    /**
     * Toggles the emoji panel against the soft keyboard. The image toolbar is hidden first, so at
     * most one of the two panels is visible.
     */
    private void bindFaceButton() {
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarImg.setVisibility(View.GONE);
                if (emoticonsBar.getVisibility() == View.VISIBLE) {
                    emoticonsBar.setVisibility(View.GONE);
                    Utils.openSoftKeyboard(inputEdit);
                } else {
                    Utils.closeSoftKeyboard(context);
                    // The panel appears 100 ms after the Utils.closeSoftKeyboard(context) call rather
                    // than in the same pass.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emoticonsBar.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                }
            }
        });
    }

    /**
     * Mirrors bindFaceButton for the camera and album toolbar: it hides the emoji panel and shows
     * the toolbar 100 ms after closing the keyboard.
     */
    private void bindImageButton() {
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsBar.setVisibility(View.GONE);
                if (toolbarImg.getVisibility() == View.VISIBLE) {
                    toolbarImg.setVisibility(View.GONE);
                    Utils.openSoftKeyboard(inputEdit);
                } else {
                    Utils.closeSoftKeyboard(context);
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbarImg.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                }
            }
        });
    }


    private void bindCameraAndAlbum() {
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasSdCard()) {
                    // The file name takes the current time in milliseconds so each shot gets its
                    // own name, and mkdirs makes sure the image directory exists before the camera
                    // app writes to it.
                    photoFile = new File(StorageUtils.getImageDir(getApplicationContext()), "ww_" + System.currentTimeMillis() + ".jpg");
                    photoFile.getParentFile().mkdirs();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes to this file URI, which is why onActivityResult reads
                    // photoFile and not the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intent, 6);

                } else {
                    AppUtils.showToast(getApplicationContext(), "SD卡不存在，不能拍照");
                }
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context,
                        MultiImageSelectorActivity.class);
                // The picker gets an empty preselection and count mode 0, and its result comes
                // back under request code 9 as select_result_tagpic.
                intent.putExtra("selectedPics", new ArrayList<TagPic>());
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, 9);
            }
        });

    }

    private void bindInputListeners() {
        //listener
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the input closes both panels and opens the keyboard; returning false
                // lets the EditText still handle the touch for focus and cursor.
                emoticonsBar.setVisibility(View.GONE);
                toolbarImg.setVisibility(View.GONE);
                Utils.openSoftKeyboard(inputEdit);
                return false;
            }
        });
        inputEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter sends, and returning true consumes it, so no newline
                // is inserted.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 当按了回车键
                    String inputContent = inputEdit.getText().toString();
                    sendTextMessage(inputContent);
                    return true;
                }
                return false;
            }
        });
        TextWatcher contentWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入为空时隐藏发送按钮
                if (inputEdit.getText().toString() == null
                        || TextUtils.isEmpty(inputEdit.getText().toString()
                        .trim())) {
                    sendBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                }

            }
        };
        inputEdit.addTextChangedListener(contentWatcher);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = inputEdit.getText()
                        .toString();
                sendTextMessage(content);
            }
        });
    }

    private void bindScrollListener() {
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position, and 0 means the top row (the loading header) is
                // on screen.
                if (i == 0) {
                    atTop = true;
                } else {
                    atTop = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // History loads only when scrolling stops at the top and hasMore is still set. The
                // next database page is tried first: rows advance page, and no rows clear hasMore.
                // For example, with page 2 loaded, reaching the top reads page 3, and page becomes
                // 3 only if that page has rows.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atTop && hasMore) {
                    loadingView.setVisibility(View.VISIBLE);
                    ArrayList<Message> messagesNew = getMessagesFromDb(page + 1);

                    if (messagesNew != null && messagesNew.size() > 0) {
                        page++;
                    } else {
                        hasMore = false;
                    }
                    addHistoryMessages(messagesNew);
                    //get from net
                    fetchMessages(false);
                }

            }
        });
    }

    /**
     * Shows the card only when a Goods extra was passed; the send button hides the card first, so
     * the card can be sent once per screen.
     */
    private void bindGoodsCard() {
        if (goodsMessage != null) {
            goodsWrap.setVisibility(View.VISIBLE);
            Glide.with(context).load(goodsMessage.getLitpic()).centerCrop().placeholder(R.drawable.ic_loading_default).crossFade().into(goodsPic);
            goodsTitle.setText(goodsMessage.getTitle());
            goodsPrice.setText("￥" + goodsMessage.getPrice());
            goodsUser.setText("卖家:" + goodsMessage.getNickname());
            goodsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goodsWrap.setVisibility(View.GONE);
                    sendGoodsMessage();
                }
            });
        } else {
            goodsWrap.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same send flow as sendTextMessage with type 4. The goods card is stored locally
     * as JSON, while only its execcmd, the goods id, goes to the server.
     */
    private void sendGoodsMessage() {
        if (mApp.isLogin() && goodsMessage != null) {
            // The id comes from the current time in seconds, and onSent replaces it with the
            // server's id.
            String messageId = CryptoUtils.generateId(new Date().getTime() / 1000);

            final Message msg = new Message();
            msg.setActionAvatar(mApp.getLoginUser().getAvatar());
            msg.setState(11);
            msg.setData(gson.toJson(goodsMessage));
            msg.setMessageId(messageId);
            msg.setType(4);
            msg.setDate(getMessageTime());
            msg.setActionUid(mApp.getLoginUser().getId());
            msg.setToUserId(toUserId);
            msg.setUserId(mApp.getLoginUser().getId());
            Message.saveMessageToDb(context, msg);
            addToList(msg);
            // t is the row just inserted, read back from the database; the callbacks write states
            // to t in the database and to msg in memory, so the screen and the stored row stay in
            // step.
            final Message t = Message.findMessageFromDb(context, mApp.getLoginUser().getId(), messageId);
            this.sortList();
            this.adapter.notifyDataSetChanged();
            inputEdit.setText("");
            scrollToBottom();
            MessageApi.sendChatMessage(context, toUserId, String.valueOf(goodsMessage.getExeccmd()), 4, messageId, new MessageApi.MessageCallback() {
                @Override
                public void onSent(String data, Message message) {
                    t.setState(13);
                    t.setMessageId(message.getMessageId());
                    msg.setState(13);
                    msg.setMessageId(message.getMessageId());
                    Message.upateMessageToDb(context, t);
                    sortList();
                    adapter.notifyDataSetChanged();
                    // The summary takes the server's message date on success and the local date on
                    // error.
                    saveChat("[商品]", message.getDate());
                }

                @Override
                public void onLoaded(ArrayList<Message> messages, long time) {

                }

                @Override
                public void error(String data) {
                    msg.setState(12);
                    t.setState(12);
                    Message.upateMessageToDb(context, t);
                    sortList();
                    adapter.notifyDataSetChanged();
                    saveChat("[商品]发送失败", msg.getDate());
                }
            });
        }
    }

    /**
     * Runs during onDestroy. It gives every message in memory an avatar: the user's own for
     * messages they sent, and for the rest the one on the partner's newest message. It writes that
     * avatar to any matching database row, then sets the chat summary picture to the partner's
     * latest avatar. Messages without a database row are not inserted here.
     */
    private void syncMessagesToDb() {
        if (mApp.isLogin() && messages != null && messages.size() > 0) {
            Message lastOtherMessage = findLatestOtherMessage();
            for (Message msg : messages) {
                if (msg.getActionUid() == mApp.getLoginUser().getId()) {
                    msg.setActionAvatar(mApp.getLoginUser().getAvatar());
                } else if (lastOtherMessage != null) {
                    msg.setActionAvatar(lastOtherMessage.getActionAvatar());
                }
                Message saved = Message.findMessageFromDb(context, msg.getUserId(), msg.getMessageId());
                if (saved != null) {
                    saved.setActionAvatar(msg.getActionAvatar());
                    Message.upateMessageToDb(context, saved);
                }
            }
            if (lastOtherMessage != null) {
                // The summary is looked up with the owner id of that latest message and the
                // partner id.
                Chat chat = Chat.findChatFromDb(context, lastOtherMessage.getUserId(), toUserId);
                if (chat != null) {
                    chat.setPic(lastOtherMessage.getActionAvatar());
                    Chat.upateChatToDb(context, chat);
                }
            }

        }
    }

    /**
     * Returns the newest message not sent by the logged-in user, or null when there is none or
     * nobody is logged in; because the date comparison is strict, the first such message in list
     * order wins a tie.
     */
    private Message findLatestOtherMessage() {
        Message msg = null;
        if (mApp.isLogin() && messages != null && messages.size() > 0) {
            for (Message m : messages) {
                if (m.getActionUid() != mApp.getLoginUser().getId() && (msg == null || m.getDate() > msg.getDate())) {
                    msg = m;
                }
            }
        }
        return msg;
    }

    /**
     * Waits one second before merging the page, so the loading header shows for at least that
     * long. indexMessage is the oldest message shown before the merge.
     */
    private void addHistoryMessages(final ArrayList<Message> messagesLoaded) {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Message indexMessage = adapter.getCount() > 0 ? (Message) adapter.getItem(0) : null;
                for (Message msg : messagesLoaded) {
                    addToList(msg);
                }
                // Above 50 messages, the list is re-selected at the position of that earlier
                // oldest message after sorting, so the view stays near where the reader was;
                // otherwise the list is only sorted and refreshed.
                if (indexMessage != null && messages.size() > 50) {
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sortList();
                                adapter.notifyDataSetChanged();
                                messageList.setSelection(adapter.getPosition(indexMessage));
                                loadingView.setVisibility(View.GONE);
                            } catch (Exception ex) {

                            }
                        }
                    }, 0L);

                } else {
                    sortList();
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, 1000L);
    }

    /**
     * Cancels any request still tracked, then asks the server for unread messages from this
     * partner. Each returned message is merged into the list and upserted into the database. The
     * reported time is kept even when the batch is empty. scroll decides whether to jump to the
     * newest message afterwards.
     */
    private void fetchMessages(final boolean scroll) {
        if (httpHandler != null) try {
            httpHandler.cancel();
        } catch (Exception ex) {

        }
        httpHandler = MessageApi.getUnreadMessages(context, toUserId, new MessageApi.MessageCallback() {
            @Override
            public void onSent(String data, Message message) {

            }

            @Override
            public void onLoaded(ArrayList<Message> messages, long time) {
                // Stored before the empty check, so getMessageTime follows the server clock after
                // every fetch that completes.
                lastMessageTime = time;
                if (messages != null && messages.size() > 0) {
                    for (final Message msg : messages) {
                        addToList(msg);
                        saveToDb(msg);
                        sortList();
                    }
                    adapter.notifyDataSetChanged();
                    if (scroll) {
                        scrollToBottom();
                    }
                }
            }

            @Override
            public void error(String data) {

            }
        });
    }

    /**
     * Reads one page of this conversation for the logged-in user; it returns null when nobody is
     * logged in, which loadData skips and the scroll listener counts as no more history.
     */
    private ArrayList<Message> getMessagesFromDb(int page) {
        if (mApp.getLoginUser() != null) {
            return (ArrayList<Message>) Message.getAllMessageFromDb(context, mApp.getLoginUser().getId(), toUserId, page);
        }
        return null;

    }

    /**
     * Returns seconds: the time from the last fetch when it is positive, otherwise device
     * milliseconds divided by 1000; for example, a clock reading of 12,345,678 ms gives 12,345.
     */
    long getMessageTime() {
        return lastMessageTime <= 0 ? (new Date().getTime() / 1000) : lastMessageTime;
    }

    /**
     * Sends text in the same order as the other send paths. Blank text or no login returns at
     * once. Otherwise the message is stored and shown with state 11, the input is cleared and the
     * request is made. The callback then sets msg and t to 13 with the server id, or to 12 on
     * error, and only success updates the chat summary.
     */
    private void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content.trim()) || !mApp.isLogin()) return;
        String messageId = CryptoUtils.generateId(new Date().getTime() / 1000);
        final Message msg = new Message();
        msg.setActionAvatar(mApp.getLoginUser().getAvatar());
        msg.setState(11);
        msg.setData(content);
        msg.setMessageId(messageId);
        msg.setType(0);
        msg.setDate(getMessageTime());
        msg.setActionUid(mApp.getLoginUser().getId());
        msg.setToUserId(toUserId);
        msg.setUserId(mApp.getLoginUser().getId());
        Message.saveMessageToDb(context, msg);
        addToList(msg);
        final Message t = Message.findMessageFromDb(context, mApp.getLoginUser().getId(), messageId);
        this.sortList();
        this.adapter.notifyDataSetChanged();
        inputEdit.setText("");
        scrollToBottom();
        MessageApi.sendChatMessage(context, toUserId, content, 0, messageId, new MessageApi.MessageCallback() {
            @Override
            public void onSent(String data, Message message) {
                t.setState(13);
                t.setMessageId(message.getMessageId());
                msg.setState(13);
                msg.setMessageId(message.getMessageId());
                Message.upateMessageToDb(context, t);
                sortList();
                adapter.notifyDataSetChanged();
                saveChat(message.getData(), message.getDate());
            }

            @Override
            public void onLoaded(ArrayList<Message> messages, long time) {

            }

            @Override
            public void error(String data) {
                msg.setState(12);
                t.setState(12);
                Message.upateMessageToDb(context, t);
                sortList();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Compresses a camera shot on a background thread into the external cache as compress_<name>,
     * reusing an existing file of that name and falling back to the original path when compression
     * fails. onPostExecute runs on the UI thread and passes the TagPic, with the original as local
     * dir and the result as min dir, to sendPicMessage.
     */
    private class CompressImageTask extends AsyncTask<File, String, String> {
        TagPic pic;

        @Override
        protected String doInBackground(File... params) {
            if (pic == null) {
                pic = new TagPic();
                pic.setLocalDir(params[0].getAbsolutePath());
            }
            // Takes the text after the last slash, so /a/ww_1.jpg gives ww_1.jpg and the cache
            // file compress_ww_1.jpg.
            String name = params[0].getAbsolutePath().substring(params[0].getAbsolutePath().lastIndexOf("/") + 1);
            File imgFile = new File(getExternalCacheDir() + "/compress_" + name);
            // An earlier result of the same name is returned as is, which skips compressing it
            // again.
            if (imgFile.exists()) {
                return imgFile.getAbsolutePath();
            }
            if (ImageUtils.compressImage(params[0].getAbsolutePath(), imgFile)) {
                String path = imgFile.toString();
                return path;

            } else {
                return params[0].getAbsolutePath();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pic.setMinDir(result);
            sendPicMessage(pic);
        }
    }

    /**
     * Sends the image at its min dir. It needs a non-empty min dir and a login, stores and shows a
     * type 1 message whose data is the local path, then uploads the picture. PicSendCallback
     * carries the message id, the database copy t and the in-memory msg so that it can finish or
     * fail the send.
     */
    private void sendPicMessage(TagPic pic) {
        if (pic.getMinDir() == null || TextUtils.isEmpty(pic.getMinDir())) return;
        if (!mApp.isLogin()) return;
        toolbarImg.setVisibility(View.GONE);
        String messageId = CryptoUtils.generateId(new Date().getTime() / 1000);
        final Message msg = new Message();
        msg.setActionAvatar(mApp.getLoginUser().getAvatar());
        msg.setState(11);
        msg.setData(pic.getMinDir());
        msg.setMessageId(messageId);
        msg.setType(1);
        msg.setDate(getMessageTime());
        msg.setActionUid(mApp.getLoginUser().getId());
        msg.setToUserId(toUserId);
        int w = 0;
        int h = 0;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decoding only the bounds reads the width and height without loading pixels; on a
            // decode failure BitmapFactory reports -1, and an exception leaves both at 0.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pic.getMinDir(), opts);
            w = opts.outWidth;
            h = opts.outHeight;
        } catch (Exception ex) {

        }
        msg.setW(w);
        msg.setH(h);
        msg.setUserId(mApp.getLoginUser().getId());
        Message.saveMessageToDb(context, msg);
        addToList(msg);
        final Message t = Message.findMessageFromDb(context, mApp.getLoginUser().getId(), messageId);
        this.sortList();
        this.adapter.notifyDataSetChanged();
        inputEdit.setText("");
        scrollToBottom();
        //上传图片
        CigarApi3.ImageUploadApi.uploadImage((Activity) context, pic, new PicSendCallback(this,messageId,t,msg));
    }


    @Override
    protected void onDestroy() {
        // Each teardown step is wrapped on its own, so a failure in one does not skip the others.
        super.onDestroy();
        if (msgPushReceiver != null) try {
            unregisterReceiver(msgPushReceiver);
        } catch (Exception ex) {

        }
        //sync
        try {
            syncMessagesToDb();
        } catch (Exception ex) {

        }
        //cancel timer
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Refetches from the server, scrolling to the bottom, when a push broadcast carries a Chat
     * whose toUserId equals this screen's partner; other chats are ignored.
     */
    public class MsgPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Chat chat = (Chat) intent.getSerializableExtra("chat");
                if (chat != null && chat.getToUserId() == toUserId) {
                    fetchMessages(true);
                }
            }
        }
    }
}
