/*
 * On a long press of a chat row, opens a confirmation dialog and gives its cancel and confirm
 * buttons this listener, through which they reach the adapter and the pressed chat.
 */
package com.welvivik.cigar.adapter;

import android.view.View;

import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.widget.dialog.AlertDialog;

class ChatLongClickListener implements View.OnLongClickListener {
  final ChatAdapter adapter;
  final Chat chat;

  ChatLongClickListener(ChatAdapter adapter, Chat chat) {
    this.adapter = adapter;
    this.chat = chat;
  }

  @Override
  public boolean onLongClick(View v) {
    final AlertDialog dialog = new AlertDialog(adapter.activity);
    dialog.builder();
    dialog.setMessage("确定删除该会话吗?");
    dialog.setNegativeButton("取消", new CancelDeleteClickListener(this, dialog));
    dialog.setPositiveButton("确定", new ConfirmDeleteClickListener(this, dialog));
    dialog.show();
    // Returning true marks the long press as consumed, so no ordinary click follows it.
    return true;
  }
}
