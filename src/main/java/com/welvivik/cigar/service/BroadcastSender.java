/*
 * Static helpers that announce app events through Context.sendBroadcast. Each one builds an Intent
 * with one of the action strings below, attaches that event's extras under the matching key
 * constants, and sends it with no target component, so every receiver registered for the action
 * gets it. Receivers must read the extras with the same constants. Four methods share
 * USER_FOLLOW_ACTION and are told apart by the int stored under USER_TYPE_EXTRA.
 */
package com.welvivik.cigar.service;

import android.content.Context;
import android.content.Intent;

import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.model.User;

public class BroadcastSender {

	public static final int NONE = 0;
	public static final int NO_VALUE = -1;
	public static final int NEGATIVE_FOUR = -4;
	
	/**
	 * These values go under USER_TYPE_EXTRA. Type 1 sends only the id, while types 3 and 4 send
	 * the full User plus the id. Type 2 is FOLLOW_TYPE_FLAG, used by sendUserFlagChange.
	 */
	public static final int FOLLOW_TYPE_BY_ID = 1;
	public static final int FOLLOW_TYPE_USER = 3;
	public static final int FOLLOW_TYPE_OBJECT = 4;
	
	public static final int USER_TYPE_FLAG = 2;
	
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 1;
	public static final int FOLLOW_TYPE_ONE = 1;
	public static final int FOLLOW_TYPE_FLAG = 2;
	public static final int FOLLOW_TYPE_THREE = 3;
	public static final int FOLLOW_TYPE_FOUR = 4;
	
	/**
	 * A receiver of USER_FOLLOW_ACTION should read USER_TYPE_EXTRA first, because it decides
	 * whether USER_EXTRA or USER_FLAG_EXTRA is present.
	 */
	public static final String USER_ID_EXTRA = "userIdExtra";
	public static final String USER_TYPE_EXTRA = "userTypeExtra";
	public static final String USER_FLAG_EXTRA = "userFlagExtra";
	public static final String USER_EXTRA = "userExtra";
	public static final String USER_FOLLOW_ACTION = "com.welvivik.cigar.userFollow.broadcast";
	
	public static final String MESSAGE_EXTRA = "messageExtra";
	public static final String MESSAGE_DELETE_ACTION = "com.welvivik.cigar.messageDelete.broadcast";
	
	public static final String TOPIC_CHANGE_ACTION = "com.welvivik.cigar.topicStateChange.broadcast";
	public static final String TOPIC_TYPE_EXTRA = "topicTypeExtra";
	public static final String TOPIC_EXTRA = "topicExtra";
	
	
	public static final String MESSAGE_COUNT_CHANGE_ACTION = "com.welvivik.cigar.messageCountChange.broadcast";
	
	public static final String INDEX_RELATE_ACTION = "com.welvivik.cigar.index_relate.broadcast";
	
	public static final String PUBLISH_RATE_ACTION = "com.welvivik.cigar.publishRate.broadcast";
	
	public static final String ARTICLE_STATE_CHANGE_ACTION = "com.welvivik.cigar.articleStateChange.broadcast";
	public static final String ARTICLE_STATE_CHANGE_EXTRA_TYPE = "articleStateChangeExtraType";
	public static final String ARTICLE_STATE_CHANGE_EXTRA = "articleStateChangeExtra";
	
	public static final String WXPAY_ACTION = "com.welvivik.cigar.wxpay.broadcast";
	public static final String WXPAY_EXTRA_TYPE = "wxpayExtraType";
	
	public static final String LOGIN_STATE_CHANGE_ACTION = "com.welvivik.cigar.loginStateChange.broadcast";
	/**
	 * This holds the same string as TOPIC_CHANGE_ACTION, so topic broadcasts and order broadcasts
	 * reach the same receivers. Whether TOPIC_EXTRA or ORDER_EXTRA_ID is present tells them apart.
	 */
	public static final String TOPIC_STATE_CHANGE_ACTION = "com.welvivik.cigar.topicStateChange.broadcast";
	public static final String ORDER_EXTRA_ID = "orderExtraId";
	
	public static final String GO_TO_TRADE_ACTION = "com.welvivik.cigar.GOTOTRADE.broadcast";
	
	
	/**
	 * putExtra accepts a Topic only because its type is Serializable or Parcelable. typeFlag is
	 * passed through for the receiver to interpret.
	 */
	public static final void sendTopicStateChange(Context context,Topic topic,int typeFlag){
		Intent mIntent = new Intent();
		mIntent.putExtra(TOPIC_EXTRA, topic);
		mIntent.putExtra(TOPIC_TYPE_EXTRA, typeFlag);
		mIntent.setAction(TOPIC_CHANGE_ACTION);
    	context.sendBroadcast(mIntent);
	}
	
	public static final void sendMessageDelete(Context context,NotifyMsg notifyMsg){
		Intent mIntent = new Intent();
		mIntent.putExtra(MESSAGE_EXTRA, notifyMsg);
		mIntent.setAction(MESSAGE_DELETE_ACTION);
    	context.sendBroadcast(mIntent);
	}
	
	/**
	 * Carries type 2 with the id and flag but no User, so receivers must not expect USER_EXTRA
	 * here.
	 */
	public static final void sendUserFlagChange(Context context,int userId,int userFlag){
		Intent mIntent = new Intent();
		mIntent.putExtra(USER_TYPE_EXTRA, FOLLOW_TYPE_FLAG);
		mIntent.putExtra(USER_ID_EXTRA, userId);
		mIntent.putExtra(USER_FLAG_EXTRA, userFlag);
		mIntent.setAction(USER_FOLLOW_ACTION);
    	context.sendBroadcast(mIntent);
	}
	
	/**
	 * Calls user.getId(), so user must be non-null. The id is sent twice: inside the User and as a
	 * separate int.
	 */
	public static final void sendFollowUserState(Context context , User user){
		Intent mIntent = new Intent();
		mIntent.putExtra(USER_TYPE_EXTRA, FOLLOW_TYPE_USER);
		mIntent.putExtra(USER_EXTRA, user);
		mIntent.putExtra(USER_ID_EXTRA, user.getId());
		mIntent.setAction(USER_FOLLOW_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	public static final void sendGoToTrade(Context context){
		Intent mIntent = new Intent();
		mIntent.setAction(GO_TO_TRADE_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * Sends the same payload as sendFollowUserState and differs only in type 4, which lets
	 * receivers handle the two cases separately.
	 */
	public static final void sendFollowUserObject(Context context , User user){
		Intent mIntent = new Intent();
		mIntent.putExtra(USER_TYPE_EXTRA, FOLLOW_TYPE_OBJECT);
		mIntent.putExtra(USER_EXTRA, user);
		mIntent.putExtra(USER_ID_EXTRA, user.getId());
		mIntent.setAction(USER_FOLLOW_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	public static final void sendArticleStateChange(Context context,BaseObject baseObject,int typeFlag){
		Intent mIntent = new Intent();
		mIntent.putExtra(ARTICLE_STATE_CHANGE_EXTRA, baseObject);
		mIntent.putExtra(ARTICLE_STATE_CHANGE_EXTRA_TYPE, typeFlag);
		mIntent.setAction(ARTICLE_STATE_CHANGE_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * The Relate is stored under the literal key "relate", which has no constant here, so
	 * receivers must use that exact string.
	 */
	public static final void sendIndexRelate(Context context,NotifyMsg.Relate relate){
		Intent mIntent = new Intent();
		mIntent.setAction(INDEX_RELATE_ACTION);
		mIntent.putExtra("relate", relate);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * Carries no extras; the action alone is the signal. The same holds for the publish-rate,
	 * trade and login broadcasts.
	 */
	public static final void sendMessageCountChange(Context context){
		Intent mIntent = new Intent();
		mIntent.setAction(MESSAGE_COUNT_CHANGE_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	public static final void sendPublishRate(Context context){
		Intent mIntent = new Intent();
		mIntent.setAction(PUBLISH_RATE_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	public static final void sendFollowUserById(Context context , int userId){
		Intent mIntent = new Intent();
		mIntent.putExtra(USER_TYPE_EXTRA, FOLLOW_TYPE_BY_ID);
		mIntent.putExtra(USER_ID_EXTRA, userId);
		mIntent.setAction(USER_FOLLOW_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * type is passed through unchanged under WXPAY_EXTRA_TYPE; the caller decides its values.
	 */
	public static final void sendWxpayResult(Context context ,int type){
		Intent mIntent = new Intent();
		mIntent.putExtra(WXPAY_EXTRA_TYPE, type);
		mIntent.setAction(WXPAY_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * Only the order id is attached, and it goes out on the shared topic action, so topic
	 * receivers see it too and need to check for ORDER_EXTRA_ID.
	 */
	public static final void sendOrderStateChange(Context context ,int orderId){
		Intent mIntent = new Intent();
		mIntent.putExtra(ORDER_EXTRA_ID, orderId);
		mIntent.setAction(TOPIC_STATE_CHANGE_ACTION);
		context.sendBroadcast(mIntent);
	}
	
	public static final void sendLoginStateChange(Context context ){
		Intent mIntent = new Intent();
		mIntent.setAction(LOGIN_STATE_CHANGE_ACTION);
		context.sendBroadcast(mIntent);
	}
}
