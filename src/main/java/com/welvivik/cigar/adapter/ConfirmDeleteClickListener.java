/*
 * Carries out a confirmed chat deletion: it closes the dialog, deletes the chat record from the
 * database, starts a DeleteChatMessageTask for the chat's messages, drops the chat from the
 * adapter's list and then notifies the adapter and any removal listener.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.widget.dialog.AlertDialog;

class ConfirmDeleteClickListener implements View.OnClickListener {
  final ChatLongClickListener longClickListener;
  final AlertDialog dialog;

  ConfirmDeleteClickListener(ChatLongClickListener longClickListener, AlertDialog dialog) {
    this.longClickListener = longClickListener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    Chat.deleteChatFromDb(longClickListener.adapter.activity, longClickListener.chat);
    Message.DeleteChatMessageTask deleteChatMessageTask = new Message.DeleteChatMessageTask();
    deleteChatMessageTask.execute(longClickListener.chat, longClickListener.adapter.activity);
    // If the chat is no longer in the list, indexOf gives -1 and remove throws; the exception is
    // ignored so the refresh and the callback still run.
    try {
      longClickListener.adapter.chats.remove(longClickListener.adapter.chats.indexOf(longClickListener.chat));
    } catch (Exception e) {
    }
    longClickListener.adapter.notifyDataSetChanged();
    if (longClickListener.adapter.listener != null) {
      longClickListener.adapter.listener.onChatRemoved(longClickListener.chat);
    }
  }
}
