/*
 * Represents one conversation row for a pair of local user and other party, stored in the CHAT
 * table through ChatDao and built from server messages. getChatFromJSONObject turns server JSON
 * into a Chat. saveOrUpateChatToDb then looks the pair up and either inserts it or merges it into
 * the stored row with fillChat before updating that row. Every database helper reaches the DAO by
 * casting the application context to BaseApplication, so a context whose application is another
 * class makes the cast throw.
 */
package com.welvivik.cigar.model;

import android.content.Context;

import com.welvivik.cigar.BaseApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Entity mapped to table CHAT.
 */
public class Chat implements Serializable {
	/**
	 * getChatFromJSONObject stores TYPE_NOMAL in type; the negative codes are not used anywhere
	 * else in this class.
	 */
	public static final int TYPE_NOMAL = 0;
	public static final int TYPE_SYSTEM = -1;
	public static final int ID_COMMENT = -2;
	public static final int ID_PARISE = -3;
	public static final int ID_FOLLOW = -4;
	public static final int ID_NOTICE = -5;
	public static final int ID_AT = -1;
	public static final String TOUSERID = "toUserId";
	public static final String CHAT = "chat";
    /**
     * Fields are boxed so any of them can be null; a null id lets SQLite assign one on insert, and
     * ChatDao then writes the row id back.
     */
    private Long id;
	private Integer userId;
	private Integer toUserId;
    private String pic;
    private Integer notRead;
    private String title;
    private String content;
    private Long date;
    private Integer type;
	private Boolean isTop;
	private Integer reserveId;
	private String reserveString;

	private static final long serialVersionUID = -4406976062817160959L;

	public Chat() {
	}
	
	/**
	 * Deletes every row with this chat's userId and toUserId, not only the row with its id.
	 * Entities already loaded in the session are not detached, so cached copies can outlive their
	 * rows.
	 */
	public static final void deleteChatFromDb(Context context,Chat Chat){
		BaseApplication app = (BaseApplication)context.getApplicationContext();
		DaoSession da= app.getDaoSession(context);
		ChatDao dao = da.getChatDao();
		QueryBuilder<Chat> qb = dao.queryBuilder();
		qb.where(ChatDao.Properties.ToUserId.eq(Chat.getToUserId()), ChatDao.Properties.UserId.eq(Chat.getUserId()));
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	

	/**
	 * Copies server fields onto the stored chat in place; localChat keeps its own id, userId, type
	 * and reserve fields.
	 */
	public static final void fillChat(Chat netChat,Chat localChat){
		localChat.setContent(netChat.getContent());
		// The date only moves forward: a stored 2000 against an incoming 1500 stays 2000, while an
		// incoming 2500 replaces it.
		if(netChat.getDate()>localChat.getDate())localChat.setDate(netChat.getDate());
		localChat.setToUserId(netChat.getToUserId());
		localChat.setIsTop(netChat.getIsTop());
		localChat.setNotRead(netChat.getNotRead());
		localChat.setPic(netChat.getPic());
		localChat.setTitle(netChat.getTitle());
	}
	
	
	/**
	 * Returns the first row the query yields for the pair, or null when there is none; toUserId is
	 * a long here, although the column holds Integer values.
	 */
	public static final Chat findChatFromDb(Context context,int userId,long toUserId){
		BaseApplication app = (BaseApplication)context.getApplicationContext();
		DaoSession da= app.getDaoSession(context);
		ChatDao dao = da.getChatDao();
		QueryBuilder<Chat> qb = dao.queryBuilder();
		qb.where(ChatDao.Properties.UserId.eq(userId), ChatDao.Properties.ToUserId.eq(toUserId));

		List<Chat>list = qb.list();
		if(list!=null&&list.size()>0)return list.get(0);
		return null;
	}
	 
	public static final List<Chat> getAllChatsFromDbByUserId(Context context, int userId) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		DaoSession da = app.getDaoSession(context);
		ChatDao dao = da.getChatDao();
		QueryBuilder<Chat> qb = dao.queryBuilder();
		qb.where(ChatDao.Properties.UserId.eq(userId));
		// Ascending date order puts the oldest conversation first.
		qb.orderAsc(ChatDao.Properties.Date);
		return qb.list();
	}
	/**
	 * Returns null when no user is logged in or when parsing throws. The logged-in user becomes
	 * userId and the sender becomes toUserId, so the chat is keyed from the receiver's side.
	 */
	public static final Chat getChatFromJSONObject(Context context,
			JSONObject obj) {
		Chat chat = new Chat();
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		try {
			chat.setContent(obj.optString("messagebody"));
			chat.setDate(obj.optLong("sendtime"));
			chat.setNotRead(obj.optInt("num"));
			// If "sender" is missing, json is null and the exception is swallowed here, so the
			// chat is still built with pic and title left null.
			try{
				JSONObject json = obj.optJSONObject("sender");
				chat.setPic(json.optString("avatar"));
				chat.setTitle(json.optString("nickname"));	
			}catch(Exception e){
				
			}
			chat.setToUserId(obj.optInt("senduid"));
			chat.setType(TYPE_NOMAL);
			if (app.getCurrentUser() != null)
				chat.setUserId(app.getCurrentUser().getId());
			else
				chat = null;
		} catch (Exception e) {
			chat = null;
		}
		return chat;
	}

	/**
	 * Scans the list in order and returns the first match. The int parameter forces the stored
	 * Integer to be unboxed, so the comparison is by value, not by reference.
	 */
	public static final Chat getChatFromList(ArrayList<Chat> list, int toUserId) {
		if (list != null) {
			for (Chat chat : list) {
				if (chat.getToUserId() == toUserId)
					return chat;
			}
		}
		return null;
	}
	public static final Chat getChatFromList(ArrayList<Chat> list, Chat chat) {
		if (list != null) {
			return getChatFromList(list, chat.getToUserId());
		}
		return null;
	}
	/**
	 * insertOrReplace overwrites a row with the same id; with a null id it adds a new row.
	 */
	public static final void saveChatToDb(Context context,Chat Chat){
		BaseApplication app = (BaseApplication)context.getApplicationContext();
		DaoSession da= app.getDaoSession(context);
		ChatDao dao = da.getChatDao();
		dao.insertOrReplace(Chat);
	}
	/**
	 * Keeps one row per userId and toUserId pair by merging into the stored row instead of adding
	 * a second one. When a row already exists, the passed object itself is never stored and gets
	 * no id.
	 */
	public static final void saveOrUpateChatToDb(Context context,Chat Chat){
		Chat rechat = findChatFromDb(context, Chat.getUserId(), Chat.getToUserId());
		if(rechat==null)
			saveChatToDb(context, Chat);
		else{
			fillChat(Chat,rechat);
			upateChatToDb(context, rechat);
		}
	}
	/**
	 * update finds the row by id, so the chat must already have been inserted or loaded from the
	 * database.
	 */
	public static final void upateChatToDb(Context context,Chat Chat){
		BaseApplication app = (BaseApplication)context.getApplicationContext();
		DaoSession da= app.getDaoSession(context);
		ChatDao dao = da.getChatDao();
		dao.update(Chat);
	}
   
    public Chat(Long id) {
        this.id = id;
    }

    public Chat(Long id, Integer userId, Integer toUserId, String pic, Integer notRead, String title, String content, Long date, Integer type, Boolean isTop, Integer reserveId, String reserveString) {
        this.id = id;
        this.userId = userId;
        this.toUserId = toUserId;
        this.pic = pic;
        this.notRead = notRead;
        this.title = title;
        this.content = content;
        this.date = date;
        this.type = type;
        this.isTop = isTop;
        this.reserveId = reserveId;
        this.reserveString = reserveString;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getNotRead() {
        return notRead;
    }

    public void setNotRead(Integer notRead) {
        this.notRead = notRead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

	public Boolean getIsTop() {
		return isTop;
	}

	public void setIsTop(Boolean isTop) {
		this.isTop = isTop;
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
