/*
 * Finishes a picture send for PicSendCallback. On success it copies the server's id, data, width
 * and height into both the database copy and the in-memory message, sets state 13, saves, re-sorts
 * and records a picture summary. On error it sets state 12 and records a failure summary, and
 * onLoaded does nothing.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.ui.utils.MessageApi;

import java.util.ArrayList;

class PicSendResultListener implements MessageApi.MessageCallback {
    final PicSendCallback callback;

    PicSendResultListener(PicSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSent(String data, Message message) {
        callback.dbMessage.setState(13);
        callback.dbMessage.setMessageId(message.getMessageId());
        // The server's data replaces the local file path that sendPicMessage stored, for both
        // copies of the message.
        callback.dbMessage.setData(message.getData());
        callback.dbMessage.setW(message.getW());
        callback.dbMessage.setH(message.getH());
        callback.localMessage.setState(13);
        callback.localMessage.setMessageId(message.getMessageId());
        callback.localMessage.setData(message.getData());
        callback.localMessage.setW(message.getW());
        callback.localMessage.setH(message.getH());
        Message.upateMessageToDb(callback.activity.context, callback.dbMessage);
        callback.activity.sortList();
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.saveChat("[图片]", message.getDate());
    }

    @Override
    public void onLoaded(ArrayList<Message> messages, long time) {

    }

    @Override
    public void error(String data) {
        callback.localMessage.setState(12);
        callback.dbMessage.setState(12);
        Message.upateMessageToDb(callback.activity.context, callback.dbMessage);
        callback.activity.sortList();
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.saveChat("[图片]发送失败", callback.localMessage.getDate());

    }
}
