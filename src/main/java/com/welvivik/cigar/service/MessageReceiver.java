package com.welvivik.cigar.service;

import android.content.Context;
import android.content.Intent;

import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.ui.utils.Prefs;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	
	public static String notifyAction = "com.welvivik.cigar.MSG_NITIFY";
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {
		if (context == null || result == null) {
			return;
		}
		String customContent = result.getCustomContent();

		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				Intent intent = new Intent(notifyAction);
				if (!obj.isNull("msgtype")) {
					String type = obj.getString("msgtype");
					if ("at".equals(type)) {
						Prefs.MsgNotifyPrefs.increaseCount(context, "atMsg");
						intent.putExtra("toUserId", -1);
					}else if ("comment".equals(type)) {
						Prefs.MsgNotifyPrefs.increaseCount(context, "commentMsg");
						intent.putExtra("toUserId", -2);
					}else if ("praise".equals(type)) {
						Prefs.MsgNotifyPrefs.increaseCount(context, "praiseMsg");
						intent.putExtra("toUserId", -3);
					}else if ("notice".equals(type)) {
						Prefs.MsgNotifyPrefs.increaseCount(context, "noticeMsg");
						intent.putExtra("toUserId", -5);
					}else if ("follow".equals(type)) {
						Prefs.MsgNotifyPrefs.increaseCount(context, "followMsg");
						intent.putExtra("toUserId", -4);
					}else if ("chat".equals(type)) {
						Chat chat = new Chat();
						chat.setContent(obj.optString("body"));
						chat.setPic(obj.optString("avatar"));
						chat.setUserId(obj.optInt("uid"));
						chat.setToUserId(obj.optInt("senduid"));
						chat.setNotRead(1);
						chat.setType(0);
						chat.setTitle(obj.optString("nickname"));
						chat.setDate(new Date().getTime()/1000);
						intent.putExtra("chat", chat);
					}
				}
				context.sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取自定义key-value
		String text = "收到消息:" + message.toString();
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode != 0) {
			text = "反注册失败" + errorCode;
		}
	}
}
