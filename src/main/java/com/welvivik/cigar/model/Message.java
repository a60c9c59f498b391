package com.welvivik.cigar.model;

import android.content.Context;
import android.os.AsyncTask;

import com.welvivik.cigar.BaseApplication;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.Serializable;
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
		m_placeholder_unused();
	}
}
