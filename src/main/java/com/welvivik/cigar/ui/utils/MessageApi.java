/*
 * Wraps the app server's message, chat and badge endpoints as static methods, each of which builds
 * one asynchronous HTTP request and reports the outcome through one of the nested callback
 * interfaces. Every method sets a zero cache expiry and connect and socket timeouts on the object
 * returned by HttpUtilsHolder.getHttpUtils() just before sending. All methods except
 * setMessageOption and setPhoneFindEnabled check app.isLogin() first; when logged out they send
 * nothing and call no callback, and those that return a handler return null. A response counts as
 * successful only when its JSON "status" equals "success", ignoring case. Transport failures,
 * other statuses and JSONExceptions go to error, usually with an empty message, while an empty
 * body triggers no callback at all.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Chat;
import com.welvivik.cigar.model.KV;
import com.welvivik.cigar.model.Message;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.service.BroadcastSender;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: only static request methods and the callback interfaces they report to, so every
 * call is independent and callers keep the returned handler if they want to cancel.
 */
public class MessageApi {

	public interface CountCallback {
		public void error(String msg);

		public void onCount(int count);
	}

	/**
	 * Used by checkChatVersion: onDenied carries the server's msg (or "" when that is empty),
	 * onAllowed is always given "".
	 */
	public interface ChatVerifyCallback {
		public void error(String msg);

		public void onAllowed(String msg);

		public void onDenied(String msg);
	}

	/**
	 * onLoaded receives a list that may be empty but is never null; entries that fail to parse are
	 * left out.
	 */
	public interface NotifyCallback {
		public void error(String msg);

		public void onLoaded(ArrayList<NotifyMsg> msgs);
	}

	/**
	 * Each KV packs one category: K holds the badge count as a decimal string and V holds the
	 * lastText string.
	 */
	public interface BadgeCallback {
		public void error(String msg);

		public void onBadges(KV notice, KV msg, KV chat);
	}

	/**
	 * getBadgeCounts fills each argument from a top-level field of the response, defaulting to 0
	 * when that field is absent.
	 */
	public interface CountsCallback {
		public void error(String msg);

		public void onCounts(int at, int comment, int praise, int follow,
				int notice, int chat, int trade);
	}

	/**
	 * Filled by getUnreadChats with a list that may be empty but is never null.
	 */
	public interface ChatCallback {
		public void error(String msg);

		public void onLoaded(ArrayList<Chat> messages);
	}

	/**
	 * getUnreadMessages reports through onLoaded and sendChatMessage through onSent; neither calls
	 * the other method, and onSent can receive a null message.
	 */
	public interface MessageCallback {
		public void error(String msg);

		public void onLoaded(ArrayList<Message> messages, long serverTime);

		public void onSent(String deviceNum, Message message);
	}

	/**
	 * Only setMessageOption, clearBadgeByType and setPhoneFindEnabled pass the server's msg to
	 * error; every other caller passes "" in both methods.
	 */
	public interface ResultCallback {
		public void error(String msg);

		public void success(String msg);
	}

	/**
	 * Fetches the latest badge count and last text for the notice, message and chat categories in
	 * one request; returns the in-flight handler, or null when the user is not logged in.
	 */
	public static final HttpHandler getMessageBadges(final Context context,
			final BadgeCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();
		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			// These requests use 6-second timeouts, shorter than the 10 seconds used by the other
			// requests in this class.
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(6000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(6000);
			// Every request carries the current access token as the "token" query parameter; the
			// server identifies the user from it.
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());
			handler = HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.appserver.example/app/message.php?action=msgReport&ver=android_2.8",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Network or HTTP failures discard the exception details and report
							// only an empty message.
							callback.error("");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							final String json = result.result;
							// An empty or null body skips parsing entirely, so neither onBadges
							// nor error is called.
							if (!TextUtils.isEmpty(json)) {
								JSONObject object;
								try {
									object = new JSONObject(json);
									// getString throws JSONException when "status" is missing,
									// which the catch below turns into error("").
									if ("success".equalsIgnoreCase(object
											.getString("status"))) {
										JSONObject data = object
												.optJSONObject("data");
										// optInt gives 0 for a missing or non-numeric badge and
										// optString gives "" for a missing lastText; for example
										// notice {"badge":3,"lastText":"hi"} yields K "3" and V
										// "hi", and a missing badge yields K "0".
										KV at = new KV();
										at.setK(String.valueOf(data
												.optJSONObject("notice")
												.optInt("badge")));
										at.setV(String.valueOf(data
												.optJSONObject("notice")
												.optString("lastText")));

										KV mes = new KV();
										mes.setK(String.valueOf(data
												.optJSONObject("message")
												.optInt("badge")));
										mes.setV(String.valueOf(data
												.optJSONObject("message")
												.optString("lastText")));

										KV chat = new KV();
										chat.setK(String.valueOf(data
												.optJSONObject("chat")
												.optInt("badge")));
										chat.setV(String.valueOf(data
												.optJSONObject("chat")
												.optString("lastText")));

										callback.onBadges(at, mes, chat);
									} else {
										callback.error("");
									}
								} catch (JSONException e) {
									// Only this parser logs the exception message before reporting
									// the error.
									NetworkUtils.log(e.getMessage());
									callback.error("");
								}
							}
						}

					});
		}
		return handler;
	}

	/**
	 * Fetches per-category unread counts; unlike getMessageBadges the counts are read from the top
	 * level of the response, not from a "data" object.
	 */
	public static final HttpHandler getBadgeCounts(final Context context,
			final CountsCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();
		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(6000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(6000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());
			handler = HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.appserver.example/app/message.php?action=countbadge&ver=android_2.8", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error("");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							final String json = result.result;
							if (!TextUtils.isEmpty(json)) {
								JSONObject object;
								try {
									object = new JSONObject(json);
									if ("success".equalsIgnoreCase(object
											.getString("status"))) {
										// optInt defaults absent fields to 0 and converts numeric
										// strings, so {"status":"success","at":"2"} produces at=2
										// and 0 for the other six counts.
										int at = object.optInt("at", 0);
										int comment = object
												.optInt("comment", 0);
										int praise = object.optInt("praise", 0);
										int follow = object.optInt("follow", 0);
										int notice = object.optInt("notice", 0);
										int chat = object.optInt("chat", 0);
										int trade = object.optInt("trade", 0);
										callback.onCounts(at, comment, praise,
												follow, notice, chat, trade);
									} else {
										callback.error("");
									}
								} catch (JSONException e) {
									callback.error("");
								}
							}
						}

					});
		}
		return handler;
	}

	/**
	 * Loads the unread chat messages from the user given by uid, sent as "senduid", and passes
	 * them with the server's time to onLoaded.
	 */
	public static final HttpHandler getUnreadMessages(final Context context,
			int uid, final MessageCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());
			params.addQueryStringParameter("senduid", String.valueOf(uid));

			handler = HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/chat.php?action=getNoreadList&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									String json = result.result;
									// The raw response body is logged before any parsing.
									NetworkUtils.log(json);
									if (!TextUtils.isEmpty(json)) {
										JSONObject object;
										try {
											object = new JSONObject(json);
											if ("success".equalsIgnoreCase(object
													.getString("status"))) {
												JSONArray list = object
														.optJSONArray("list");
												ArrayList<Message> messages = new ArrayList<Message>();
												// A missing or empty "list" still reaches onLoaded,
												// with an empty list.
												if (list != null
														&& list.length() > 0) {
													for (int i = 0; i < list
															.length(); i++) {
														// getJSONObject throws JSONException when an element
														// is not an object, which aborts the whole load into
														// error(""), discarding messages already parsed; a
														// null result from the parser just skips that
														// element.
														Message message = Message
																.getMessageFromJSONObject(
																		context,
																		list.getJSONObject(i));
														if (message != null) {
															messages.add(message);
														}
													}
												}
												// The parsed list is serialized again with a new
												// Gson only to log it.
												NetworkUtils.log(new Gson()
														.toJson(messages));
												// optLong yields 0 when "serverTime" is absent, so
												// callers receive 0 rather than an error.
												long serverTime = object
														.optLong("serverTime");
												callback.onLoaded(messages,
														serverTime);
											} else {
												callback.error("");
											}
										} catch (JSONException e) {
											callback.error("");

										}
									}
								}

							});
		}
		return handler;
	}

	/**
	 * Loads the chat list from the response's "list" array and hands the parsed Chat objects to
	 * onLoaded.
	 */
	public static final HttpHandler getUnreadChats(final Context context,
			final ChatCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());

			handler = HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/chat.php?action=countNoreadNum&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									final String json = result.result;
									if (!TextUtils.isEmpty(json)) {
										JSONObject object;
										try {
											object = new JSONObject(json);
											if ("success".equalsIgnoreCase(object
													.getString("status"))) {
												JSONArray list = object
														.optJSONArray("list");
												ArrayList<Chat> chats = new ArrayList<Chat>();
												if (list != null
														&& list.length() > 0) {
													for (int i = 0; i < list
															.length(); i++) {
														// Elements the Chat parser returns as null are
														// dropped; an element that is not a JSON object
														// raises JSONException and ends in error("").
														Chat chat = Chat.getChatFromJSONObject(
																context, list.getJSONObject(i));
														if (chat != null) {
															chats.add(chat);
														}
													}
												}

												callback.onLoaded(chats);
											} else {
												callback.error("");
											}
										} catch (JSONException e) {
											callback.error("");
										}
									}
								}

							});
		}
		return handler;
	}

	/**
	 * Requests only the first page of notifications, since msgtype and page are fixed in the URL;
	 * the result is never paged further here.
	 */
	public static final HttpHandler getNotifyMessages(final Context context,
			final NotifyCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		HttpHandler httpHandler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());

			httpHandler = HttpUtilsHolder.getHttpUtils().send(
					AppConstants.HTTP_METHOD,
					"http://data.appserver.example/app/message.php?action=listsendme&msgtype=message&page=1&ver=android_2.8",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error("");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							final String json = result.result;
							if (!TextUtils.isEmpty(json)) {
								JSONObject object;
								try {
									object = new JSONObject(json);
									if ("success".equalsIgnoreCase(object
											.getString("status"))) {
										JSONArray list = object
												.optJSONArray("list");
										ArrayList<NotifyMsg> messages = new ArrayList<NotifyMsg>();
										if (list != null && list.length() > 0) {
											for (int i = 0; i < list.length(); i++) {
												// Each entry is parsed with the application's shared
												// gson field rather than the context; null results
												// are skipped.
												NotifyMsg notifyMsg = NotifyMsg
														.getNotifyMsgFromJSONObject(
																app.gson, list.getJSONObject(i));

												if (notifyMsg != null) {
													messages.add(notifyMsg);
												}
											}
										}
										callback.onLoaded(messages);
									} else {
										callback.error("");
									}
								} catch (JSONException e) {
									callback.error("");

								}
							}
						}

					});
		}
		return httpHandler;
	}

	/**
	 * Sends one chat message to user id; deviceNum is added as a query parameter and also handed
	 * back unchanged to onSent together with the message parsed from the response.
	 */
	public static final HttpHandler sendChatMessage(final Context context,
			int id, String content, int type, final String deviceNum,
			final MessageCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());
			params.addQueryStringParameter("touid", String.valueOf(id));
			params.addQueryStringParameter("content", content);
			params.addQueryStringParameter("deviceNum", deviceNum);
			// The numeric type maps to the server's message type: 0 gives "text", 1 gives "img", 4
			// gives "goods", and any other value, such as 2, sends an empty string.
			params.addQueryStringParameter(
					"messagetype",
					type == 0 ? "text" : (type == 1 ? "img" : (type == 4 ? "goods"
							: "")));

			handler = HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/chat.php?action=save&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									final String json = result.result;
									NetworkUtils.log(json);
									if (!TextUtils.isEmpty(json)) {
										JSONObject object;
										try {
											object = new JSONObject(json);
											if ("success".equalsIgnoreCase(object
													.getString("status"))) {
												JSONObject data = object
														.optJSONObject("data");
												// message stays null when "data" is missing or the
												// parser returns null, and onSent is still called
												// with that null.
												Message message = null;
												if (data != null) {
													message = Message.getMessageFromJSONObject(
															context, data);
												}
												// The sender's avatar is copied from the current
												// user onto the returned message only when both the
												// user and the message exist.
												if (app.getCurrentUser() != null
														&& message != null) {
													message.setActionAvatar(app.getCurrentUser()
															.getAvatar());
												}
												callback.onSent(deviceNum,
														message);
											} else {
												callback.error("");
											}
										} catch (JSONException e) {
											callback.error("");
										}
									}
								}

							});
		}
		return handler;
	}

	/**
	 * Asks the server whether chatting with user id is permitted and maps the answer onto
	 * onAllowed, onDenied or error.
	 */
	public static final HttpHandler checkChatVersion(final Context context,
			int id, final ChatVerifyCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());
			params.addQueryStringParameter("touid", String.valueOf(id));

			handler = HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/chat.php?action=ischatver&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									final String json = result.result;
									if (!TextUtils.isEmpty(json)) {
										JSONObject object;
										try {
											object = new JSONObject(json);
											if ("success".equalsIgnoreCase(object
													.getString("status"))) {
												String verifyResult = object
														.optString("result");
												String msg = object
														.optString("msg");
												// Only a result of exactly "fail" denies; optString
												// returns "" for a missing "result", which falls
												// through to onAllowed.
												if (verifyResult == null
														|| verifyResult
														.equals("fail")) {
													callback.onDenied(StringUtils
															.isEmpty(msg) ? ""
																	: msg);
												} else {
													callback.onAllowed("");
												}
											} else {
												callback.error("");
											}
										} catch (JSONException e) {
											callback.error("");
										}
									}
								}

							});
		}
		return handler;
	}

	/**
	 * Sends uid as "senduid" to the resetchat action and reports success or error with empty
	 * messages; the response holds nothing else that is read.
	 */
	public static final HttpHandler resetChat(final Context context,
			final int uid, final ResultCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		HttpHandler handler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("senduid", String.valueOf(uid));
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());

			handler = HttpUtilsHolder.getHttpUtils().send(
					AppConstants.HTTP_METHOD,
					"http://data.appserver.example/app/chat.php?action=resetchat&ver=android_2.8", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error("");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							final String json = result.result;
							if (!TextUtils.isEmpty(json)) {
								JSONObject object;
								try {
									object = new JSONObject(json);
									if ("success".equalsIgnoreCase(object
											.getString("status"))) {
										callback.success("");
									} else {
										callback.error("");
									}
								} catch (JSONException e) {
									callback.error("");
								}
							}
						}

					});
		}
		return handler;
	}

	/**
	 * Sets one message option named by key to val; unlike most methods it has no login check and
	 * returns nothing, so the request cannot be cancelled through this class.
	 */
	public static final void setMessageOption(final Context context, String key,
			int val, final ResultCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		final RequestParams params = new RequestParams();
		HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
		HttpUtilsHolder.getHttpUtils().configTimeout(10000);
		HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
		params.addQueryStringParameter("token", app.getAccessTokenManager()
				.getToken());
		// The caller-supplied key becomes the query parameter name itself, so any option name is
		// passed straight through.
		params.addQueryStringParameter(key, String.valueOf(val));
		HttpUtilsHolder.getHttpUtils().send(
				AppConstants.HTTP_METHOD,
				"http://data.appserver.example/app/message.php?action=msgSet&ver=android_2.8", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						callback.error("");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						final String json = result.result;
						if (!TextUtils.isEmpty(json)) {
							JSONObject object;
							try {
								object = new JSONObject(json);
								if ("success".equalsIgnoreCase(object
										.getString("status"))) {
									callback.success("");
								} else {
									// A non-success status forwards the server's "msg", or "" when
									// absent, so the caller can show it.
									callback.error(object.optString("msg"));
								}
							} catch (JSONException e) {
								callback.error("");
							}
						}
					}

				});
	}

	// Negative types clear a message category; any other value is the chat partner's uid.
	public static final HttpHandler getMessagesByType(final Context context,
			int type, final ResultCallback callback) {
		HttpHandler handler = null;
		// The codes map as -1 to "at", -2 to "comment", -3 to "praise", -4 to "follow" and -5 to
		// "notice"; a negative value outside this set, such as -6, falls through to resetChat as
		// if it were a uid.
		if (type == -1) {
			handler = deleteMessages(context, "at", callback);
		} else if (type == -2) {
			handler = deleteMessages(context, "comment", callback);
		} else if (type == -4) {
			handler = deleteMessages(context, "follow", callback);
		} else if (type == -5) {
			handler = deleteMessages(context, "notice", callback);
		} else if (type == -3) {
			handler = deleteMessages(context, "praise", callback);
		} else {
			handler = resetChat(context, type, callback);
		}
		// The handler comes from the delegate, so it is null when the user is not logged in.
		return handler;
	}

	/**
	 * Deletes messages of the category msgtype, one of the strings chosen in getMessagesByType,
	 * and reports success or error with empty messages.
	 */
	public static final HttpHandler deleteMessages(final Context context,
			String msgtype, final ResultCallback callback) {
		final BaseApplication app = (BaseApplication) context.getApplicationContext();

		HttpHandler httpHandler = null;
		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("msgtype", msgtype);
			params.addQueryStringParameter("token", app.getAccessTokenManager().getToken());

			httpHandler = HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/message.php?action=del&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									final String json = result.result;
									if (!TextUtils.isEmpty(json)) {
										JSONObject object;
										try {
											object = new JSONObject(json);
											if ("success".equalsIgnoreCase(object.getString("status"))) {
												callback.success("");
											} else {
												callback.error("");
											}
										} catch (JSONException e) {
											callback.error("");
										}
									}
								}

							});
		}
		return httpHandler;
	}

	/**
	 * Clears the badge for a single message id and announces a count change on success; it returns
	 * nothing, so the request cannot be cancelled.
	 */
	public static final void clearBadgeById(final Context context, String MsgId,
			final ResultCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			// Appending "" turns a null MsgId into the text "null" instead of throwing.
			params.addQueryStringParameter("msgId", MsgId + "");
			params.addQueryStringParameter("token", app.getAccessTokenManager().getToken());

			HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/message.php?action=removeBadge&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total, long current,
													  boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									final String json = result.result;
									if (!TextUtils.isEmpty(json)) {
										try {
											JSONObject object = new JSONObject(json);
											if ("success".equalsIgnoreCase(object
													.getString("status"))) {
												callback.success("");
												// The count-change broadcast is sent after the
												// callback and only on success; failures broadcast
												// nothing.
												BroadcastSender.sendMessageCountChange(context);
											} else {
												callback.error("");
											}
										} catch (JSONException e) {
											callback.error("");
										}
									}
								}

							});
		}
	}

	/**
	 * Clears badges for a whole message type through the same removeBadge action as
	 * clearBadgeById, identified by "msgtype" instead of "msgId".
	 */
	public static final void clearBadgeByType(final Context context,
			String MsgType, final ResultCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		if (app.isLogin()) {
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("msgtype", MsgType);
			params.addQueryStringParameter("token", app.getAccessTokenManager().getToken());

			HttpUtilsHolder
					.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.appserver.example/app/message.php?action=removeBadge&ver=android_2.8", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
													  String arg1) {
									callback.error("");
								}

								@Override
								public void onLoading(long total,
													  long current, boolean isUploading) {
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> result) {
									final String json = result.result;
									if (!TextUtils.isEmpty(json)) {
										JSONObject object;
										try {
											// This catch takes any Exception, so an exception
											// thrown by callback.success or the broadcast is also
											// caught and then reported as error("") after success
											// has already run.
											object = new JSONObject(json);
											if ("success"
													.equalsIgnoreCase(object
															.getString("status"))) {
												callback.success("");
												BroadcastSender.sendMessageCountChange(context);
											} else {
												// The server's "msg" text is forwarded to the caller
												// on a non-success status, or "" when absent.
												String msg = object
														.optString("msg");
												callback.error(msg);
											}
										} catch (Exception e) {
											callback.error("");
										}
									}
								}

							});
		}
	}
	
	/**
	 * Sends val as "setVal" to the sign.php setPhoneFind action; like setMessageOption it has no
	 * login check and returns no handler.
	 */
	public static final void setPhoneFindEnabled(final Context context, int val,
			final ResultCallback callback) {
		final BaseApplication app = (BaseApplication) context
				.getApplicationContext();

		
			final RequestParams params = new RequestParams();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0);
			HttpUtilsHolder.getHttpUtils().configTimeout(10000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(10000);
			params.addQueryStringParameter("token", app.getAccessTokenManager()
					.getToken());
			params.addQueryStringParameter("setVal", String.valueOf(val));

			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.appserver.example/app/sign.php?action=setPhoneFind&ver=android_2.8",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error("");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							final String json = result.result;
							if (!TextUtils.isEmpty(json)) {
								try {
									JSONObject object = new JSONObject(json);
									if ("success".equalsIgnoreCase(object
											.getString("status"))) {
										callback.success("");
									} else {
										// A non-success status passes the server's "msg" to error,
										// while a parse failure reports "".
										callback.error(object
												.optString("msg"));
									}
								} catch (JSONException e) {
									callback.error("");
								}
							}
						}

					});
	}
}
