package com.welvivik.cigar.model;

import android.content.Context;
import android.os.AsyncTask;

import com.welvivik.cigar.BaseApplication;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Message implements Serializable {
	private static final long serialVersionUID = 7356631993434762550L;
	public static final String MESSAGE = "message";
	/**
	 * Type codes run 0 to 4 and status codes 11 to 13, so the two sets never share a value.
	 */
	public static final int TYPE_NOMAL = 0;
	public static final int TYPE_IMG = 1;
	public static final int TYPE_VOICE = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_GOODS = 4;
	public static final int STATUS_SENDING = 11;
	public static final int STATUS_ERROR = 12;
	public static final int STATUS_SUCCESS = 13;
	/** The server's messagetype names, at the index of their TYPE_ code. */
	private static final String[] TYPE_NAMES = {"text", "img", "voice", "video", "goods"};
	/** Stored messages per history page. */
	public static final int PAGE_SIZE = 20;
	/**
	 * All fields are boxed, so any of them may be null on a new instance.
	 */
	private Long id;
	private String messageId;
	private Integer userId;
	private Integer toUserId;
	private Integer type;
	private Integer w;
	private Integer h;
	private Integer state;
	private String data;
	private Long date;
	private Integer actionUid;
	private String actionAvatar;

	private Integer reserveId;
	private String reserveString;

	public Message() {

	}
	
	/**
	 * The chat must be non-null, since both user ids are read from it first.
	 */
	public final static void deleteChatMessageFromDb(Context context,Chat chat) {
		final int cUserId = chat.getUserId();
		final int cToUserId = chat.getToUserId();

		// The application context must be a BaseApplication, otherwise this cast throws
		// ClassCastException.
		DaoSession session = ((BaseApplication) context.getApplicationContext())
				.getDaoSession(context);
		QueryBuilder<Message> queryBuilder = session.getMessageDao()
				.queryBuilder();
		queryBuilder.where(MessageDao.Properties.UserId.eq(cUserId), MessageDao.Properties.ToUserId.eq(cToUserId));
		queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Deletes a conversation's messages off the main thread: execute(chat, context).
	 */
	public static class DeleteChatMessageTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			deleteChatMessageFromDb((Context) params[1], (Chat) params[0]);
			return null;
		}
	}

	private static MessageDao getDao(Context context) {
		return ((BaseApplication) context.getApplicationContext()).getDaoSession(context).getMessageDao();
	}

	/** insertOrReplace: a message with a null id becomes a new row and gets its id. */
	public static final void saveMessageToDb(Context context, Message message) {
		getDao(context).insertOrReplace(message);
	}

	/** Matches the row by primary key, so the id must already be set. */
	public static final void upateMessageToDb(Context context, Message message) {
		getDao(context).update(message);
	}

	/** The stored message of this owner with this messageId, or null. */
	public static final Message findMessageFromDb(Context context, int userId, String messageId) {
		QueryBuilder<Message> qb = getDao(context).queryBuilder();
		qb.where(MessageDao.Properties.UserId.eq(userId), MessageDao.Properties.MessageId.eq(messageId));
		List<Message> list = qb.list();
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * One page (1 = newest) of PAGE_SIZE stored messages between the owner and the peer, newest
	 * first, as an ArrayList (the chat page casts it); callers sort them by date.
	 */
	public static final List<Message> getAllMessageFromDb(Context context, int userId, int toUserId, int page) {
		QueryBuilder<Message> qb = getDao(context).queryBuilder();
		qb.where(MessageDao.Properties.UserId.eq(userId), MessageDao.Properties.ToUserId.eq(toUserId));
		qb.orderDesc(MessageDao.Properties.Date).limit(PAGE_SIZE).offset((page - 1) * PAGE_SIZE);
		return new java.util.ArrayList<Message>(qb.list());
	}

	/** Copies everything but the row id and the owner/peer pair from one message onto another. */
	public static final void fillMessage(Message from, Message to) {
		to.setMessageId(from.getMessageId());
		to.setType(from.getType());
		to.setW(from.getW());
		to.setH(from.getH());
		to.setState(from.getState());
		to.setData(from.getData());
		to.setDate(from.getDate());
		to.setActionUid(from.getActionUid());
		to.setActionAvatar(from.getActionAvatar());
	}

	/**
	 * A chat message of the server: id, senduid, touid, messagetype (text|img|voice|video|goods,
	 * the TYPE_ codes in that order), messagebody (the text, the picture url, or for goods the
	 * card JSON: title, litpic, nickname, price, exectype, execcmd), sendtime (seconds),
	 * imgwidth/imgheight, sender{avatar}. The owner is the logged-in user and toUserId the peer.
	 * Returns null when nobody is logged in.
	 */
	public static final Message getMessageFromJSONObject(Context context, JSONObject obj) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		if (app.getCurrentUser() == null)
			return null;
		int me = app.getCurrentUser().getId();
		Message message = new Message();
		message.setMessageId(obj.optString("id"));
		message.setActionUid(obj.optInt("senduid"));
		message.setUserId(me);
		message.setToUserId(message.getActionUid() == me ? obj.optInt("touid") : message.getActionUid());
		message.setType(Arrays.asList(TYPE_NAMES).indexOf(obj.optString("messagetype")));
		message.setData(obj.optString("messagebody"));
		message.setDate(obj.optLong("sendtime"));
		message.setW(obj.optInt("imgwidth"));
		message.setH(obj.optInt("imgheight"));
		message.setState(STATUS_SUCCESS);
		JSONObject sender = obj.optJSONObject("sender");
		if (sender != null)
			message.setActionAvatar(sender.optString("avatar"));
		return message;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getToUserId() {
		return toUserId;
	}

	public void setToUserId(Integer toUserId) {
		this.toUserId = toUserId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getW() {
		return w;
	}

	public void setW(Integer w) {
		this.w = w;
	}

	public Integer getH() {
		return h;
	}

	public void setH(Integer h) {
		this.h = h;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public Integer getActionUid() {
		return actionUid;
	}

	public void setActionUid(Integer actionUid) {
		this.actionUid = actionUid;
	}

	public String getActionAvatar() {
		return actionAvatar;
	}

	public void setActionAvatar(String actionAvatar) {
		this.actionAvatar = actionAvatar;
	}

	public Integer getReserveId() {
		return reserveId;
	}

	public void setReserveId(Integer reserveId) {
		this.reserveId = reserveId;
	}

	public String getReserveString() {
		return reserveString;
	}

	public void setReserveString(String reserveString) {
		this.reserveString = reserveString;
	}
}
