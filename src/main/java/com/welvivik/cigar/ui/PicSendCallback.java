/*
 * Handles the result of a chat picture upload. When there is a URL, it sends the URL as a type 1
 * chat message under the original id and lets PicSendResultListener handle the outcome. Without
 * one, it sets both message copies to state 12, refreshes the activity's list and records a
 * failed-picture summary.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.MessageApi;

class PicSendCallback implements CigarApi3.TagPicCallback {
    final MessagePageNewActivity activity;
    final String messageId;
    final Message dbMessage;
    final Message localMessage;

    PicSendCallback(MessagePageNewActivity activity, String messageId, Message dbMessage, Message localMessage) {
        this.activity = activity;
        this.messageId = messageId;
        this.dbMessage = dbMessage;
        this.localMessage = localMessage;
    }

    @Override
    public void onResult(TagPic pic) {
        if (pic.getUrl() != null) {
            MessageApi.sendChatMessage(activity.context, activity.toUserId, pic.getUrl(), 1, messageId, new PicSendResultListener(this));
        } else {
            localMessage.setState(12);
            dbMessage.setState(12);
            Message.upateMessageToDb(activity.context, dbMessage);
            activity.sortList();
            activity.adapter.notifyDataSetChanged();
            activity.saveChat("[图片]发送失败", localMessage.getDate());

        }
    }
}
