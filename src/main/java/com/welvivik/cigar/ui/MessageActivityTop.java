package com.welvivik.cigar.ui;

/**
 * The same message centre as MessageActivityNew, under the name that routed links open
 * (ActivityNavigator.openMessageTop: exectype "chat" and the "消息" channel), while the auction
 * home opens MessageActivityNew (ActivityNavigator.openMessages). Neither hosts the other.
 */
public class MessageActivityTop extends MessageActivityNew {
}
