// Stand-in for Tencent XG Push (not served by any registry): turns a delivered broadcast into calls
// of the abstract methods. To deliver a push, send (with setPackage(app package)):
//   action PUSH_MESSAGE, extras title, content, custom_content (JSON text), action_type "text" for an
//     in-app message (onTextMessage); any other or no action_type is a shown notification
//     (onNotifactionShowedResult);
//   action FEEDBACK, extra action_type "clicked" / "deleted" (+ title, content, custom_content),
//     "register" (+ token, error_code), "unregister" (+ error_code), "set_tag" / "delete_tag"
//     (+ tag, error_code). error_code is an int, 0 = success.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_ERROR_CODE = "error_code";

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_DELETED = "deleted";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "set_tag";
    public static final String TYPE_DELETE_TAG = "delete_tag";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_ACTION_TYPE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (TYPE_TEXT.equals(type)) {
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
            } else {
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
            }
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            if (TYPE_CLICKED.equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(
                        XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, title, content, custom));
            } else if (TYPE_DELETED.equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(
                        XGPushClickedResult.NOTIFACTION_DELETED_TYPE, title, content, custom));
            } else if (TYPE_REGISTER.equals(type)) {
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
            } else if (TYPE_UNREGISTER.equals(type)) {
                onUnregisterResult(context, errorCode);
            } else if (TYPE_SET_TAG.equals(type)) {
                onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
            } else if (TYPE_DELETE_TAG.equals(type)) {
                onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
