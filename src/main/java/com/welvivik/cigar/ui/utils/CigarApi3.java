/*
 * Client-side wrappers for the app's JSON-over-HTTP API, grouped into nested static classes for
 * orders and cart, addresses, publishing rules, file uploads, couriers, topics, messages, topic
 * choices, user relations, server time and content actions. A typical method stores the calling
 * activity's BaseApplication in the shared static field, checks login and network, builds xUtils
 * RequestParams carrying the access token, resets cache expiry and timeouts on the holder's
 * HttpUtils, and sends asynchronously. The reply handler treats a non-empty body whose status is
 * "success" as success and passes parsed results to one of the callback interfaces declared at the
 * top; anything else becomes an error text or is dropped, depending on the method. Changes that
 * other screens display are announced through BroadcastSender after success. evaluateOrder and
 * startOrderAction first call ServerTimeApi, which hands the server time and key on to the object
 * that makes the actual request.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Card;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.Express;
import com.welvivik.cigar.model.FreightSelect;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.PublishVerify;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.model.Sort;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CigarApi3 {
	/**
	 * Application of the most recent caller: most API methods overwrite it from the activity they
	 * receive, and several reply handlers read its gson when the response arrives. Such a handler
	 * therefore sees whatever the latest call stored, not necessarily the application captured
	 * when its own request was built.
	 */
	public static BaseApplication application;
	public static ArticleCallback articleCallback;
	public static TwoIntCallback twoIntCallback;
	public static TipDialog dialog;

	public interface TwoIntCallback {
		public void onResult(int count1, int count2);
	}

	public interface IntCallback {
		public void onResult(int count);
	}

	/**
	 * Result sink for OrderApi. Single-order lookups use onResult(Order) and order creation uses
	 * the list form. Actions that only need a confirmation use success with a fixed text, and
	 * fetchCart uses success with a count. Every failure goes to error with either the server's
	 * msg or a localized generic text.
	 */
	public interface OrderCallback {
		public void onResult(Order order);

		public void onResult(ArrayList<Order> order);

		public void success(String msg);

		public void error(String msg);
	}

	/**
	 * Receives six counters. fetchOrderCount fills them by position from the response fields, so
	 * reordering these parameters silently changes which server field lands in which argument.
	 */
	public interface OrderCountCallback {
		public void onResult(int unpaid, int shipped, int received, int appraised, int refunded,
				int intervene);

		public void error(String msg);
	}

	/**
	 * The fee arrives as the string form of a double. Both lists are always built, so they may be
	 * empty but are never null, and feeNote is an empty string when the server omits it.
	 */
	public interface ShippingFeeCallback {
		public void onResult(String shippingFee, ArrayList<Card> cards,
				ArrayList<FreightSelect> freightSelects, String feeNote);

		public void error(String msg);
	}

	/**
	 * fetchAddressList delivers the raw JSON array and fetchDefaultAddress a single parsed
	 * Address. The set-default, save and delete calls report only success with a short message.
	 * error carries the server's msg or a localized generic text.
	 */
	public interface AddressCallback {
		public void onResult(Address address);

		public void onResult(JSONArray addressArray);

		public void error(String msg);

		public void success(String msg);
	}

	/**
	 * Used by calls whose success carries no data; those handlers pass an empty string to success.
	 * Every handler that calls into it checks for a null callback first, so callers may pass null.
	 */
	public interface MessageCallback {
		public void success(String msg);

		public void error(String msg);
	}

	/**
	 * Receives the parsed publishing configuration from fetchPublishVerify, or an error text when
	 * the network is missing, the request fails or the reply is not a success.
	 */
	public interface PublishVerifyCallback {
		public void onResult(PublishVerify publishVerify);

		public void error(String msg);
	}

	/**
	 * Both upload classes hand back the same TagPic they were given, whether the upload worked or
	 * not. The caller tells the outcome from its URL and, with TypedUploadApi, from its
	 * upload-error flag.
	 */
	public interface TagPicCallback {
		public void onResult(TagPic tagPic);
	}

	/**
	 * The list is empty rather than null when the server sends no usable entries; error gets the
	 * server msg or a generic text.
	 */
	public interface ExpressListCallback {
		public void onResult(ArrayList<Express> expressList);

		public void error(String msg);
	}

	/**
	 * fetchTopicList always calls error with an empty string, so the caller gets no reason for the
	 * failure.
	 */
	public interface TopicListCallback {
		public void onResult(ArrayList<Topic> topics);

		public void error(String msg);
	}

	/**
	 * fetchOptionalTopics uses null to signal any failure and a possibly empty list for success.
	 */
	public interface SortListCallback {
		public void onResult(List<Sort> list);
	}

	/**
	 * Filled from the serverTime and key fields of the server-time reply; either is an empty
	 * string if the server leaves it out.
	 */
	public interface TwoStringCallback {
		public void onResult(String serverTime, String key);

		public void error(String msg);
	}

	public interface ArticleCallback {
		public void onResult(Article article);
	}

	public interface NotifyMsgCallback {
		public void onResult(NotifyMsg msg);
	}

	public interface BaseObjectCallback {
		public void onResult(BaseObject obj);
	}

	public interface IntOrObjectCallback {
		public void onResult(int value);

		public void onResult(BaseObject obj);
	}

	/**
	 * Order and cart requests. Each method checks login before network, but what happens without a
	 * login differs: silent return, login dialog, or an error callback. Check the variant before
	 * copying one method as a template. Successful changes to an existing order are announced with
	 * the order id through BroadcastSender after the callback has run.
	 */
	public static class OrderApi {

		/**
		 * Shared body of addToCart and reduceCart: action picks the server operation, cid carries
		 * the goods id and num the quantity. Without a login it returns without calling back, so
		 * the caller gets no signal at all. With no network it reports the connection tip through
		 * error.
		 */
		public static void modifyCart(final Activity activity, final int goodsId,
				String action, int num, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin())
				return;
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", action);
			params.addQueryStringParameter("cid", String.valueOf(goodsId));
			params.addQueryStringParameter("num", String.valueOf(num));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			// Cache expiry 0 and 8000 ms connect and read timeouts are set before every send. If
			// getHttpUtils hands out one shared instance, this reset keeps the 12000 ms used by
			// proceedUrl and uploadTypedImage from applying to this request.
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			// The send is asynchronous: the method returns at once, and one of the two overrides
			// below runs later with the reply.
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/shopcart.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Any transport failure maps to the generic text; the HttpException
							// and its message are not passed on to the caller.
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// TextUtils.isEmpty treats a null body and an empty one alike; both
							// end in the generic error in the else branch.
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									// The comparison ignores case, so "Success" also counts. A
									// reply without a status key makes getString throw, and the
									// catch turns that into the generic error.
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// The same fixed text is reported for both add and reduce,
										// because both wrappers route through here.
										callback.success("已加入购物车");
									} else {
										// An absent msg key makes getString throw, so that case
										// also ends in the catch and shows the generic text rather
										// than the server's message.
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Fixes the action to addCart; the checks and callback flow are modifyCart's.
		 */
		public static void addToCart(Activity activity, int goodsId, int num,
				OrderCallback callback) {
			modifyCart(activity, goodsId, "addCart", num, callback);
		}

		/**
		 * Fixes the action to reduceCart; num is forwarded unchanged, so the server decides how a
		 * quantity larger than the cart's is handled.
		 */
		public static void reduceCart(Activity activity, int goodsId, int num,
				OrderCallback callback) {
			modifyCart(activity, goodsId, "reduceCart", num, callback);
		}

		/**
		 * Reads the cart but reports only its size, sent through success as a decimal string. As
		 * in modifyCart, a missing login returns without any callback.
		 */
		public static void fetchCart(final Activity activity, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin())
				return;
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getCart");
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/shopcart.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// optJSONArray gives null when list is absent or not an
										// array. Example: a list of 3 entries yields success("3");
										// a reply without list yields success("0").
										JSONArray array = jsonObject.optJSONArray("list");
										callback.success(array == null ? "0" : array.length()
												+ "");
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Quotes shipping for a goods list serialised with the caller's Gson. goodsList must be
		 * non-null, since its size is read. A missing login or an empty list returns without any
		 * callback, so the caller must not wait for a result in those cases.
		 */
		public static void fetchShippingFee(final Activity activity, final Gson gson,
				ArrayList<Goods> goodsList, final ShippingFeeCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin())
				return;
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "shippingFee");
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			// The JSON text becomes the goods query parameter. Serialising happens before the
			// emptiness check, so an empty list is serialised and then discarded.
			String goods = gson.toJson(goodsList);
			if (goodsList.size() > 0)
				params.addQueryStringParameter("goods", goods.toString());
			else
				return;
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// optDouble yields NaN when shipping_fee is missing or not
										// numeric, and that reaches the callback as the string
										// "NaN". A fee of 10 arrives as "10.0", because the double
										// is concatenated with an empty string.
										double shippingFee = jsonObject
												.optDouble("shipping_fee");
										ArrayList<Card> cards = new ArrayList<Card>();
										// Coupons that Card cannot build (a null result) are
										// dropped. A missing or empty myCouponList leaves the card
										// list empty, not null.
										JSONArray myCouponList = jsonObject
												.optJSONArray("myCouponList");
										if (myCouponList != null && myCouponList.length() > 0) {
											for (int i = 0; i < myCouponList.length(); i++) {
												Card card = Card.getCardFromJSONObject(gson,
														myCouponList.getJSONObject(i));
												if (card != null)
													cards.add(card);
											}
										}
										ArrayList<FreightSelect> freightSelects = new ArrayList<FreightSelect>();
										// Each fee entry must be a JSON object: getJSONObject
										// throws on anything else, and the catch then turns the
										// whole reply into the generic error.
										JSONArray feeList = jsonObject.optJSONArray("feeList");
										if (feeList != null && feeList.length() > 0) {
											for (int i = 0; i < feeList.length(); i++) {
												FreightSelect freightSelect = FreightSelect
														.getFreightSelectFromJSONObject(gson,
																feeList.getJSONObject(i));
												// Only the entry at index 0 starts checked. If that
												// entry fails to parse, no option starts checked,
												// even though the later ones are still added.
												if (i == 0 && freightSelect != null)
													freightSelect.setChecked(true);
												if (freightSelect != null)
													freightSelects.add(freightSelect);
											}
										}
										String feeNote = jsonObject.optString("feeNote");
										callback.onResult(shippingFee + "", cards,
												freightSelects, feeNote);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Places an order with shippingFeeCollect fixed at 0; see addOrderWithFee for the checks
		 * and the reply handling.
		 */
		public static void addOrder(final Activity activity, Address address,
				ArrayList<Goods> goodsList, String postscript, int couponGotId,
				final OrderCallback callback) {
			addOrderWithFee(activity, address, goodsList, postscript, couponGotId, 0,
					callback);
		}

		/**
		 * Creates an order from an address, a goods list and an optional coupon. Unlike most order
		 * calls, a null address or an empty goods list is reported through error before any
		 * request goes out. A missing login still returns silently.
		 */
		public static void addOrderWithFee(final Activity activity, Address address,
				ArrayList<Goods> goodsList, String postscript, int couponGotId,
				int shippingFeeCollect, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin())
				return;
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			if (address == null || goodsList.size() <= 0) {
				callback.error(activity.getString(R.string.error_unknown));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "addorder");
			// Each address field that is null is sent as an empty string, so every parameter is
			// present even for a partly filled address.
			params.addQueryStringParameter("consignee", address.getConsignee() == null ? ""
					: address.getConsignee());
			params.addQueryStringParameter("city", address.getCity() == null ? "" : address
					.getCity());
			params.addQueryStringParameter("province", address.getProvince() == null ? ""
					: address.getProvince());
			params.addQueryStringParameter("address", address.getAddress() == null ? ""
					: address.getAddress());
			params.addQueryStringParameter("zipcode", address.getZipcode() == null ? ""
					: address.getZipcode());
			params.addQueryStringParameter("tel", address.getTel() == null ? "" : address
					.getTel());
			params.addQueryStringParameter("shippingFeeCollect", shippingFeeCollect + "");
			params.addQueryStringParameter("postscript",
					postscript == null ? "" : postscript);
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			// The coupon parameter is sent only for a positive id; 0 or a negative value sends no
			// coupon at all.
			if (couponGotId > 0)
				params.addQueryStringParameter("couponGotId", couponGotId + "");
			// Serialised with the application's gson, whereas fetchShippingFee uses the Gson the
			// caller supplies.
			String goods = application.gson.toJson(goodsList);
			if (goodsList.size() > 0)
				params.addQueryStringParameter("goods", goods.toString());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// The server may return several orders. Entries that are
										// not objects, or that Order cannot build, are skipped,
										// and a missing list gives an empty result rather than an
										// error.
										JSONArray array = jsonObject.optJSONArray("list");
										ArrayList<Order> orders = new ArrayList<Order>();
										if (array != null) {
											for (int i = 0; i < array.length(); i++) {
												if (array.optJSONObject(i) != null) {
													// application is the static field read when the
													// reply arrives, so this gson comes from whichever
													// call most recently assigned it.
													Order order = Order
															.getOrderFromJSONObject(
																	application.gson,
																	array.optJSONObject(i));
													if (order != null)
														orders.add(order);
												}
											}
										}
										// The caller gets the list first. A broadcast follows only
										// when at least one order was built, and it carries just
										// the first id: with orders 11 and 12, only 11 is
										// announced.
										callback.onResult(orders);
										if (orders.size() > 0)
											BroadcastSender.sendOrderStateChange(activity,
													orders.get(0).getId());
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Calls a complete URL supplied by the caller, with no parameters, token, login check or
		 * network check. It reports through success or error using the proceed tip texts, which
		 * are read from the given Context's resources.
		 */
		public static void proceedUrl(final Context context, String url1,
				final OrderCallback callback) {
			String url = url1;
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			// 12000 ms instead of the usual 8000 ms. These values stay configured until the next
			// call that sets timeouts, which the image upload in ImageUploadApi does not do.
			HttpUtilsHolder.getHttpUtils().configTimeout(12000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							callback.error(context.getResources().getString(
									R.string.tip_proceed_error));
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success(context.getResources().getString(
												R.string.tip_proceed_success));
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? context
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									// A parse failure, an absent msg and an empty body all give
									// the proceed-error text here instead of the generic one used
									// elsewhere.
									callback.error(context.getResources().getString(
											R.string.tip_proceed_error));
								}
							} else
								callback.error(context.getResources().getString(
										R.string.tip_proceed_error));
						}

					});
		}

		/**
		 * Changes an order's goods amount and shipping fee, both sent as the strings the caller
		 * passes, with null becoming an empty parameter. A missing login opens the login dialog
		 * and calls no callback.
		 */
		public static void editOrderPrice(final Activity activity, final int orderId,
				String totalPrice, String shippingFee, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "editorder");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			params.addQueryStringParameter("goods_amount",
					totalPrice == null ? "" : totalPrice);
			params.addQueryStringParameter("shipping_fee",
					shippingFee == null ? "" : shippingFee);
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// The broadcast is sent only after success has returned,
										// so the caller's handling runs before anything the
										// broadcast triggers.
										callback.success("修改价格成功");
										BroadcastSender
												.sendOrderStateChange(activity, orderId);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Records a shipment for an order. A missing login opens the login dialog with no
		 * callback, and a missing network is reported through error.
		 */
		public static void shipOrder(final Activity activity, final int orderId,
				final int shippingId, String shippingName, String shippingSn,
				final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "shippingorder");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			// A shippingId of 0 is sent as an empty value rather than "0"; null name and tracking
			// number likewise become empty strings.
			params.addQueryStringParameter("shipping_id",
					shippingId == 0 ? "" : String.valueOf(shippingId));
			params.addQueryStringParameter("shipping_name",
					shippingName == null ? "" : shippingName);
			params.addQueryStringParameter("shipping_sn",
					shippingSn == null ? "" : shippingSn);
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("发货成功");
										BroadcastSender
												.sendOrderStateChange(activity, orderId);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Sends no order request itself: after the login and network checks it asks ServerTimeApi
		 * for the time and key, handing boxId, amount, remark and the callback to PayOrderRequest,
		 * which as a TwoStringCallback receives the result. A server-time failure reaches
		 * PayOrderRequest's error method, not the caller's callback directly. A missing login is
		 * reported through error with a fixed text instead of the login dialog.
		 */
		public static void evaluateOrder(final Activity activity, final int boxId,
				final float amount, final String remark, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				callback.error("请先登录");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			// the request continues once the server time and key are known
			ServerTimeApi.fetchServerTime(activity, new PayOrderRequest(callback, boxId,
					amount, activity, remark));
		}

		/**
		 * Same two-step flow as evaluateOrder, but through ConfirmReceiptRequest and without an
		 * amount. A missing login is likewise reported through error rather than the dialog.
		 */
		public static void startOrderAction(final Activity activity, final int boxId,
				final String remark, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				callback.error("请先登录");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			ServerTimeApi.fetchServerTime(activity, new ConfirmReceiptRequest(callback,
					boxId, activity, remark));
		}

		/**
		 * Sends a callservice action for one order and, on success, announces that order's state
		 * change. Without a login the login dialog opens and no callback runs.
		 */
		public static void requestIntervention(final Activity activity,
				final int orderId, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "callservice");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("申请中介成功");
										BroadcastSender
												.sendOrderStateChange(activity, orderId);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Rates an order: one score and one text are sent as the service rating and copied onto
		 * every goods item of the order. order must be non-null.
		 */
		public static void appraiseOrder(final Activity activity, final Order order,
				final int score1, String content, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "appraiseorder");
			params.addQueryStringParameter("orderid", String.valueOf(order.getId()));
			params.addQueryStringParameter("service_score", String.valueOf(score1));
			params.addQueryStringParameter("service_content",
					content == null ? "" : content);
			ArrayList<Goods> goodsList = order.getGoodsList();
			if (goodsList != null && goodsList.size() > 0) {
				// This writes into the caller's Goods objects before they are serialised, so the
				// order keeps these values even if the request then fails.
				for (Goods goods : goodsList) {
					goods.setQuality_content(content);
					goods.setQuality_score(score1);
				}
				// Sent only when the order has goods; an order with a null or empty goods list is
				// rated with the service fields alone.
				params.addQueryStringParameter("appraisegoods",
						application.gson.toJson(goodsList));
			}
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("评价成功");
										BroadcastSender.sendOrderStateChange(activity,
												order.getId());
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Asks for order counters with the role fixed to buyer. A success reply without a data
		 * object produces no callback at all.
		 */
		public static void fetchOrderCount(final Activity activity,
				final OrderCountCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("role", "buyer");
			params.addQueryStringParameter("action", "countOrder");
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										JSONObject data = jsonObject.optJSONObject("data");
										// Fields map by position: status0, status3, status4,
										// status5, status6, then appraise. optInt gives 0 for any
										// missing one, so {"status0":2} yields (2,0,0,0,0,0).
										if (data != null)
											callback.onResult(data.optInt("status0"),
													data.optInt("status3"),
													data.optInt("status4"),
													data.optInt("status5"),
													data.optInt("status6"),
													data.optInt("appraise"));
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Loads one order by id. The parsed object goes to onResult(Order) as returned by
		 * Order.getOrderFromJSONObject, and a success reply without data produces no callback.
		 */
		public static void fetchOrder(final Activity activity, final int orderId,
				final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getorder");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										JSONObject data = jsonObject.optJSONObject("data");
										if (data != null) {
											callback.onResult(Order.getOrderFromJSONObject(
													application.gson, data));
										}
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Deletes an order and, on success, reports a fixed text and broadcasts the id so lists
		 * showing the order can react. Without a login the login dialog opens instead.
		 */
		public static void deleteOrder(final Activity activity, final int orderId,
				final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "delorder");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("删除订单成功");
										BroadcastSender
												.sendOrderStateChange(activity, orderId);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Same flow as deleteOrder with the cancelorder action; the order id is also the one
		 * broadcast on success.
		 */
		public static void cancelOrder(final Activity activity, final int orderId,
				final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "cancelorder");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("取消订单成功");
										BroadcastSender
												.sendOrderStateChange(activity, orderId);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Files a refund claim from a Refund: order id, money, action type and note. A null note
		 * becomes an empty string. Without a login the login dialog opens and no callback runs.
		 */
		public static void submitRefund(final Activity activity, final Refund refund,
				final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "refundorder");
			params.addQueryStringParameter("orderid", String.valueOf(refund.getOrder_id()));
			params.addQueryStringParameter("money",
					String.valueOf(refund.getRefund_money()));
			params.addQueryStringParameter("action_type",
					String.valueOf(refund.getAction_type()));
			params.addQueryStringParameter("action_note", refund.getAction_note() == null ? ""
					: String.valueOf(refund.getAction_note()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			// Only pictures that already carry a URL, which the upload APIs set, are sent, joined
			// by StringUtils.joinList with a comma. With three pictures where the second lacks a
			// URL, only the first and third are joined. With none, upfiles is omitted.
			if (refund.getAction_imgs() != null && refund.getAction_imgs().size() > 0) {
				ArrayList<String> pics = new ArrayList<String>();
				for (TagPic tagPic : refund.getAction_imgs()) {
					if (tagPic.getUrl() != null)
						pics.add(tagPic.getUrl());
				}
				if (pics.size() > 0)
					params.addQueryStringParameter("upfiles",
							StringUtils.joinList(pics, ","));
			}
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("提交申诉成功");
										// The broadcast uses the refund's order id, since no
										// separate order id is passed to this method.
										BroadcastSender.sendOrderStateChange(activity,
												refund.getOrder_id());
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Accepts a refund for an order, sending both the order id and the refund id; on success
		 * only the order id is broadcast.
		 */
		public static void confirmRefund(final Activity activity, final int orderId,
				final int refundId, final OrderCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "confirmrefundorder");
			params.addQueryStringParameter("orderid", String.valueOf(orderId));
			params.addQueryStringParameter("refundid", String.valueOf(refundId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/order.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("同意协议成功");
										BroadcastSender
												.sendOrderStateChange(activity, orderId);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}
	}

	/**
	 * Address book requests sent to one endpoint, with the operation chosen by action. Each method
	 * needs a login, opening the login dialog with no callback otherwise, and a network, reporting
	 * the tip through error otherwise.
	 */
	public static class AddressApi {

		/**
		 * Hands the raw list array to the caller without parsing it. Because getJSONArray is used,
		 * a success reply without list ends in the generic error, while fetchDefaultAddress treats
		 * the same reply as an empty book.
		 */
		public static void fetchAddressList(final Activity activity,
				final AddressCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getlist");
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/address.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.onResult(jsonObject.getJSONArray("list"));
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Sends the same getlist request as fetchAddressList but parses the entries and returns
		 * one Address.
		 */
		public static void fetchDefaultAddress(final Activity activity,
				final AddressCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getlist");
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/address.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										JSONArray array = jsonObject.optJSONArray("list");
										List<Address> addresses = new ArrayList<Address>();
										// The array null test sits in the loop condition, so a
										// missing list simply yields no addresses; entries the
										// factory cannot build are skipped.
										for (int i = 0; array != null && i < array.length(); i++) {
											Address address = Address
													.getAddressFromJSONObject(
															application.gson,
															(JSONObject) array.get(i));
											if (address != null)
												addresses.add(address);
										}
										// prefer the default address, else the first one
										Address rAddress = null;
										for (Address address : addresses) {
											if (address.isDeafult()) {
												rAddress = address;
												break;
											}
										}
										if (rAddress == null && addresses.size() > 0)
											rAddress = addresses.get(0);
										// An empty book ends here without any callback, so a
										// caller waiting on the result gets neither onResult nor
										// error.
										if (rAddress == null)
											return;
										callback.onResult(rAddress);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Marks one saved address as default by its id. A null address is reported through error
		 * before any request.
		 */
		public static void setDefaultAddress(final Activity activity, Address address,
				final AddressCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			if (address == null) {
				callback.error(activity.getString(R.string.error_unknown));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "setdefault");
			params.addQueryStringParameter("id", String.valueOf(address.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/address.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("设置成功");
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Adds or edits an address depending on its id: id 0 sends action add with no id
		 * parameter, while id 7 sends action edit with id 7. Null fields are sent as empty
		 * strings.
		 */
		public static void saveAddress(final Activity activity, Address address,
				final AddressCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			if (address == null) {
				callback.error(activity.getString(R.string.error_unknown));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action",
					address.getId() == 0 ? "add" : "edit");
			if (address.getId() != 0)
				params.addQueryStringParameter("id", String.valueOf(address.getId()));
			params.addQueryStringParameter("consignee", address.getConsignee() == null ? ""
					: address.getConsignee());
			params.addQueryStringParameter("city", address.getCity() == null ? "" : address
					.getCity());
			params.addQueryStringParameter("province", address.getProvince() == null ? ""
					: address.getProvince());
			params.addQueryStringParameter("address", address.getAddress() == null ? ""
					: address.getAddress());
			params.addQueryStringParameter("zipcode", address.getZipcode() == null ? ""
					: address.getZipcode());
			params.addQueryStringParameter("tel",
					address.getTel() != null ? address.getTel() : "");
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/address.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("保存成功");
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}

		/**
		 * Deletes an address by id; a null address is reported through error before any request.
		 */
		public static void deleteAddress(final Activity activity, Address address,
				final AddressCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			if (address == null) {
				callback.error(activity.getString(R.string.error_unknown));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "del");
			params.addQueryStringParameter("id", String.valueOf(address.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/address.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										callback.success("删除成功");
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}

					});
		}
	}

	public static class PublishVerifyApi {
		/**
		 * Fetches the publishing configuration for a content type. No login is required: the token
		 * is added only for a logged-in user, and it goes in the request body rather than the
		 * query string used elsewhere.
		 */
		public static void fetchPublishVerify(final Activity activity, int contype,
				final PublishVerifyCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getAddCfg");
			params.addQueryStringParameter("contype", String.valueOf(contype));
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			if (application.isLogin())
				params.addBodyParameter("token", application.getAccessTokenManager().getAccessToken());
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/content.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// data may be null if the reply lacks it, and it is passed
										// as-is to the PublishVerify factory.
										JSONObject data = jsonObject.optJSONObject("data");
										callback.onResult(PublishVerify
												.getPublishVerifyFromJSONObject(
														application.gson, data));
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}
					});
		}
	}

	public static class ImageUploadApi {
		/**
		 * Uploads one picture file and stores the returned URL on the TagPic. Failures are not
		 * reported separately: the callback always receives the same object, and no network check
		 * or timeout reset happens here.
		 */
		public static void uploadImage(final Activity activity, final TagPic tagPic,
				final TagPicCallback callback) {
			// A local application from getApplicationContext; the shared static field is neither
			// read nor changed.
			final BaseApplication application = (BaseApplication) activity
					.getApplicationContext();
			// Pictures without a local file, or that already have a URL, are returned at once and
			// synchronously, so calling this again on an uploaded TagPic sends nothing.
			if (tagPic.getMinDir() == null || tagPic.getUrl() != null)
				callback.onResult(tagPic);
			else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("imgFile", new File(tagPic.getMinDir()),
						"image/jpeg");
				if (application.isLogin())
					params.addBodyParameter("token", application.getAccessTokenManager()
							.getAccessToken());
				HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
						"http://upload.app.example/app/upfile_api.php?filetype=chatimg",
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										// Unlike most replies here, the status must match
										// "success" exactly, including case.
										if ("success"
												.equals(jsonObject.getString("status"))) {
											// optString gives an empty string, never null, when
											// url is absent, so such a reply leaves the picture
											// with an empty URL.
											String url = jsonObject.optString("url");
											if (url != null)
												tagPic.setUrl(url);
										}
									} catch (JSONException e) {
									}
								}
								callback.onResult(tagPic);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								callback.onResult(tagPic);
							}
						});
			}
		}
	}

	public static class TypedUploadApi {
		/**
		 * Uploads with type "image"; see uploadTypedImage.
		 */
		public static void uploadImage(final Activity activity, final TagPic tagPic,
				final TagPicCallback callback) {
			uploadTypedImage(activity, tagPic, "image", callback);
		}

		/**
		 * Uploads a picture or video and records the outcome on the TagPic: a URL on success and
		 * an upload-error flag. The type becomes the filetype query value, so callers choose it
		 * except for videos.
		 */
		public static void uploadTypedImage(final Activity activity, final TagPic tagPic,
				final String type, final TagPicCallback callback) {
			String type1 = type;
			final BaseApplication application = (BaseApplication) activity
					.getApplicationContext();
			if (tagPic.getMinDir() == null || tagPic.getUrl() != null)
				callback.onResult(tagPic);
			else {
				RequestParams params = new RequestParams();
				// A video is sent as video/mp4 and always uses the type "video", whatever type was
				// passed; other files go as image/jpeg with the given type.
				if (tagPic.isVideo()) {
					params.addBodyParameter("imgFile", new File(tagPic.getMinDir()),
							"video/mp4");
					type1 = "video";
				} else
					params.addBodyParameter("imgFile", new File(tagPic.getMinDir()),
							"image/jpeg");
				if (application.isLogin())
					params.addBodyParameter("token", application.getAccessTokenManager()
							.getAccessToken());
				HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
				HttpUtilsHolder.getHttpUtils().configTimeout(12000);
				HttpUtilsHolder.getHttpUtils().configSoTimeout(12000);
				HttpUtilsHolder.getHttpUtils().send(
						AppConstants.HTTP_METHOD,
						"http://upload.app.example/app/upfile_api.php?filetype="
								+ type1, params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										if ("success"
												.equals(jsonObject.getString("status"))) {
											String url = jsonObject.optString("url");
											// The error flag is cleared before the URL is set, so
											// a retry that succeeds resets an earlier failure.
											tagPic.setUploadError(false);
											if (url != null)
												tagPic.setUrl(url);
										} else {
											// A server rejection sets the flag and shows the
											// server's msg in a dialog on the activity. If msg is
											// missing, getString throws and the catch sets the
											// flag with no dialog.
											tagPic.setUploadError(true);
											new TipDialog(activity)
													.showMessage(
															R.drawable.ic_alert_white,
															jsonObject.getString("msg"),
															true);
										}
									} catch (JSONException e) {
										tagPic.setUploadError(true);
									}
								}
								// An empty body reaches this line without touching the error flag,
								// so the TagPic keeps whatever flag it had before.
								callback.onResult(tagPic);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// Any exception thrown by the caller's onResult is swallowed here,
								// so a failing callback cannot surface through this handler.
								try {
									tagPic.setUploadError(true);
									callback.onResult(tagPic);
								} catch (Exception e) {
								}
							}
						});
			}
		}
	}

	public static class ExpressApi {

		/**
		 * Loads the courier list; no login is required and no token is sent. Entries that are not
		 * objects, or that Express cannot build, are skipped.
		 */
		public static void fetchExpressList(final Activity activity,
				final ExpressListCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				callback.error(activity.getString(R.string.tip_load_wifi_failure));
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "getlist");
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/shipping.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										JSONArray jsonArray = jsonObject.optJSONArray("list");
										ArrayList<Express> expressList = new ArrayList<Express>();
										if (jsonArray != null) {
											for (int i = 0; i < jsonArray.length(); i++) {
												if (jsonArray.optJSONObject(i) != null) {
													Express express = Express
															.getExpressFromJSONObject(
																	application.gson,
																	jsonArray.optJSONObject(i));
													if (express != null)
														expressList.add(express);
												}
											}
										}
										callback.onResult(expressList);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}
					});
		}

	}

	public static class TopicApi {
		/**
		 * Toggles following a topic with no callback: the result shows up only as a broadcast and
		 * a changed flag on the topic. A null topic returns at once, and failures are dropped
		 * silently.
		 */
		public static void followTopic(final Activity activity, final Topic topic) {
			if (topic == null)
				return;
			application = (BaseApplication) activity.getApplication();
			// A follow flag of 1 sends the unfollow action; any other value, including unexpected
			// ones, sends follow. The action is placed in the URL rather than in params.
			String action = topic.getIsFollows() == 1 ? "delfollows" : "addfollows";
			String tableName = "http://data.app.example/app/topic.php?action=" + action;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("topic", String.valueOf(topic.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			// Captured before sending so the flip uses the state at request time: 0 becomes 1, and
			// any other value becomes 0.
			final int tag = topic.getIsFollows();
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, tableName,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// The broadcast is sent with code 2 after the flag
										// changes, so receivers see the new value.
										topic.setIsFollows(tag == 0 ? 1 : 0);
										BroadcastSender.sendTopicStateChange(activity,
												topic, 2);
									}
								} catch (JSONException e) {
								}
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}
					});
		}

		/**
		 * Loads one page of recommended topics. No login or network check is done, and every
		 * failure is reported as error with an empty string.
		 */
		public static void fetchTopicList(final Activity activity, final int pageIndex,
				final TopicListCallback callback) {
			application = (BaseApplication) activity.getApplication();
			String token = "";
			// Any exception while reading the token leaves it as an empty string, and the request
			// still goes out.
			try {
				token = application.getAccessTokenManager().getAccessToken();
			} catch (Exception e) {
			}
			// UrlHelper.formatString receives the token and the page number as values for the
			// template's two %s slots, in that order.
			String url = UrlHelper
					.formatString(
							activity,
							"http://data.app.example/app/topic.php?action=list&sort=iscommend&ver=android_2.8&token=%s&page=%s",
							new String[] { token, String.valueOf(pageIndex) });
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error("");
						}

						@Override
						public void onLoading(long arg0, long arg1, boolean arg2) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										JSONArray array = jsonObject.optJSONArray("list");
										ArrayList<Topic> topics = new ArrayList<Topic>();
										// getJSONObject throws on a non-object entry, which fails
										// the whole page with an empty error; entries the factory
										// cannot build are merely skipped.
										if (array != null && array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												Topic topic = Topic.getTopicFromJSONObject(
														application.gson,
														array.getJSONObject(i));
												if (topic != null)
													topics.add(topic);
											}
										}
										callback.onResult(topics);
									} else {
										callback.error("");
									}
								} catch (JSONException e) {
									callback.error("");
								}
							} else
								callback.error("");
						}

					});
		}

		/**
		 * Marks a topic as hot with no callback. The change is one-way: success always sets the
		 * flag to 1, and there is no call here that clears it.
		 */
		public static void praiseTopic(final Activity activity, final Topic topic) {
			if (topic == null)
				return;
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("topic", String.valueOf(topic.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/topic.php?action=addhot", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Both the parse and the broadcast sit inside catch-all blocks, so any
							// exception, including one thrown by a broadcast receiver setup, is
							// dropped silently.
							try {
								boolean isSuccess = false;
								String result = responseInfo.result;
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										isSuccess = "success".equalsIgnoreCase(jsonObject
												.getString("status"));
									} catch (Exception e) {
									}
								}
								if (isSuccess) {
									topic.setIsHoted(1);
									BroadcastSender.sendTopicStateChange(activity, topic, 1);
								}
							} catch (Exception e) {
							}
						}
					});
		}
	}

	public static class MessageApi {
		/**
		 * Deletes a message by id with no callback. Without a login the login dialog opens, and
		 * with no network a tip dialog is shown on the activity; the server's answer is not
		 * reported back.
		 */
		public static void deleteMessage(Activity activity, NotifyMsg msg) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white,
						R.string.tip_load_wifi_failure, true);
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "del");
			params.addQueryStringParameter("msgid", String.valueOf(msg.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/message.php?", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									"success".equalsIgnoreCase(jsonObject
											.getString("status"));
								} catch (Exception e) {
								}
							}
						}

					});
		}
	}

	public static class SortApi {
		/**
		 * Loads the optional topic names. It returns the handler from send so the caller keeps the
		 * in-flight request, and it sets no login, network or token.
		 */
		public static HttpHandler<String> fetchOptionalTopics(final Context context,
				final SortListCallback callback) {
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			return HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/content.php?action=optionaltopic",
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							if (callback != null)
								callback.onResult(null);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// Only topicname is copied into each Sort. A missing
										// topicname in any entry throws, and the whole result
										// becomes null through the catch.
										List<Sort> sortList = new ArrayList<Sort>();
										JSONArray array = jsonObject.getJSONArray("list");
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.getJSONObject(i);
											Sort sort = new Sort();
											sort.setName(object.getString("topicname"));
											sortList.add(sort);
										}
										if (callback != null)
											callback.onResult(sortList);
									} else {
										if (callback != null)
											callback.onResult(null);
									}
								} catch (JSONException e) {
									if (callback != null)
										callback.onResult(null);
								}
							} else {
								if (callback != null)
									callback.onResult(null);
							}
						}
					});
		}
	}

	public static class UserRelationApi {
		/**
		 * Adds a user to, or removes one from, the blacklist. A missing network is reported
		 * through the callback with the not-connected text; transport failures and parse errors
		 * produce no callback.
		 */
		public static void blacklistUser(final Activity activity, final int userId,
				final boolean add, final MessageCallback callback) {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				if (callback != null)
					callback.error(activity.getResources().getString(
							R.string.network_not_connect));
				return;
			}
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", add ? "addblack" : "delblack");
			// Adding sends adduid with addblack, removing sends deluid with delblack; the server
			// reads a different parameter name per action.
			if (add)
				params.addQueryStringParameter("adduid", String.valueOf(userId));
			else
				params.addQueryStringParameter("deluid", String.valueOf(userId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/user_relation.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onLoading(long arg0, long arg1, boolean arg2) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										if (callback != null)
											callback.success("");
										// Only adding triggers the follow-user broadcast; removing
										// from the blacklist announces nothing.
										if (add)
											BroadcastSender.sendFollowUserById(activity,
													userId);
									} else {
										// optString gives an empty string when msg is missing, so
										// the error may carry no text.
										String msg = jsonObject.optString("msg");
										if (callback != null)
											callback.error(msg);
									}
								} catch (JSONException e) {
								}
							}
						}

					});
		}

		/**
		 * Sets or clears neglect for a user, sent as setVal "1" or "0" together with uid.
		 */
		public static void setNeglectUser(final Activity activity, final int userId,
				final boolean neglect, final MessageCallback callback) {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				if (callback != null)
					callback.error(activity.getResources().getString(
							R.string.network_not_connect));
				return;
			}
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("setVal", neglect ? "1" : "0");
			params.addQueryStringParameter("uid", String.valueOf(userId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/user_relation.php?action=setNeglect",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onLoading(long arg0, long arg1, boolean arg2) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// The broadcast sits inside the null check, so with a null
										// callback no broadcast is sent even when neglect is set.
										if (callback != null) {
											callback.success("");
											if (neglect)
												BroadcastSender.sendFollowUserById(activity,
														userId);
										}
									} else {
										String msg = jsonObject.optString("msg");
										if (callback != null)
											callback.error(msg);
									}
								} catch (JSONException e) {
								}
							}
						}

					});
		}

		/**
		 * Follows or unfollows a user with no callback; the outcome is only broadcast. isfollow 0
		 * means the user is not followed yet, so the follow action is sent.
		 */
		public static void followUser(final Activity activity, final int userId,
				final int isfollow) {
			String action = "";
			RequestParams params = null;
			application = (BaseApplication) activity.getApplication();
			// Follow and unfollow differ in both the URL action and the parameter name: adduid for
			// follow, deluid for unfollow.
			if (isfollow == 0) {
				params = new RequestParams();
				params.addQueryStringParameter("adduid", String.valueOf(userId));
				params.addQueryStringParameter("token", application.getAccessTokenManager()
						.getAccessToken());
				action = "http://data.app.example/app/user_relation.php?action=addfollows";
			} else {
				params = new RequestParams();
				params.addQueryStringParameter("deluid", String.valueOf(userId));
				params.addQueryStringParameter("token", application.getAccessTokenManager()
						.getAccessToken());
				action = "http://data.app.example/app/user_relation.php?action=delfollows";
			}
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, action, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onLoading(long arg0, long arg1, boolean arg2) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// The new flag is derived from the one passed in: isfollow
										// 0 broadcasts 1, and any other value broadcasts 0.
										BroadcastSender.sendUserFlagChange(activity, userId,
												isfollow == 0 ? 1 : 0);
									}
								} catch (JSONException e) {
								}
							}
						}

					});
		}
	}

	public static class ServerTimeApi {
		/**
		 * Fetches the server time and a key for the order flows in OrderApi. No login, network
		 * check or token is involved, and the caller's error runs on every failure path.
		 */
		public static void fetchServerTime(final Activity activity,
				final TwoStringCallback callback) {
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/servertime.php",
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callback.error(activity.getString(R.string.error_unknown));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										String serverTime = jsonObject.optString("serverTime");
										String key = jsonObject.optString("key");
										callback.onResult(serverTime, key);
									} else {
										String msg = jsonObject.getString("msg");
										callback.error(msg == null ? activity
												.getString(R.string.error_unknown) : msg);
									}
								} catch (JSONException e) {
									callback.error(activity
											.getString(R.string.error_unknown));
								}
							} else
								callback.error(activity.getString(R.string.error_unknown));
						}
					});
		}
	}

	public static class ContentApi {
		/**
		 * Praises a comment, sending both the comment id and the content id. Without a login the
		 * login dialog opens. A server rejection shows its msg in a dialog rather than calling the
		 * callback, and transport failures are dropped.
		 */
		public static void praiseComment(final Activity activity,
				final Comment comment, final MessageCallback callback) {
			application = (BaseApplication) activity.getApplication();
			if (!application.isLogin()) {
				LoginHelper.showLoginConfirmDialog(activity);
				return;
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("commentid", String.valueOf(comment.getId()));
			params.addQueryStringParameter("cid", String.valueOf(comment.getCid()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/content.php?action=praise", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										if (callback != null)
											callback.success("");
									} else {
										String msg = jsonObject.optString("msg");
										new TipDialog(activity).showMessage(
												R.drawable.ic_alert_white, msg, true);
									}
								} catch (JSONException e) {
								}
							}
						}

					});
		}

		/**
		 * Toggles praise on a content item, adjusting its flag and count locally once the server
		 * accepts. No login or network check is done here.
		 */
		public static void togglePraise(final Activity activity, final BaseObject baseObject,
				final MessageCallback callback) {
			application = (BaseApplication) activity.getApplication();
			// Captured before sending so the flip below uses the state at request time.
			final int tag = baseObject.getIsPraise();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", String.valueOf(baseObject.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(
					AppConstants.HTTP_METHOD,
					"http://data.app.example/app/content.php?action=praise", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										// success runs before the flag and count change, so code
										// inside the callback still sees the old values.
										if (callback != null)
											callback.success("");
										// The count follows the new flag: tag 0 with 5 praises
										// becomes flag 1 and 6, and tag 1 with 6 becomes flag 0
										// and 5.
										baseObject.setIsPraise(tag == 0 ? 1 : 0);
										baseObject.setPraisetimes(baseObject
												.getIsPraise() == 0 ? baseObject
												.getPraisetimes() - 1 : baseObject
												.getPraisetimes() + 1);
										NetworkUtils.log("AppBroadCast");
										BroadcastSender
												.sendArticleStateChange(activity,
														baseObject, 2);
									} else {
										String msg = jsonObject.optString("msg");
										new TipDialog(activity).showMessage(
												R.drawable.ic_alert_white, msg, true);
									}
								} catch (JSONException e) {
								}
							}
						}
					});
		}

		/**
		 * Toggles favourite on a content item: flag 0 sends the add action and any other value the
		 * remove action, both placed in the URL. There is no callback; the change appears as the
		 * flipped flag and a broadcast with code 1.
		 */
		public static void toggleFavorite(final Activity activity,
				final BaseObject baseObject) {
			application = (BaseApplication) activity.getApplication();
			final int tag = baseObject.getIsFav();
			String action = "";
			if (baseObject.getIsFav() == 0)
				action = "http://data.app.example/app/content.php?action=addfav";
			else
				action = "http://data.app.example/app/content.php?action=delfav";
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", String.valueOf(baseObject.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, action,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										baseObject.setIsFav(tag == 0 ? 1 : 0);
										BroadcastSender.sendArticleStateChange(activity,
												baseObject, 1);
									}
								} catch (JSONException e) {
								}
							}
						}

					});
		}

		/**
		 * Deletes the user's content item and, on success, broadcasts it with code -1. Failures
		 * and rejections are dropped without a callback.
		 */
		public static void deleteContent(final Activity activity,
				final BaseObject baseObject) {
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", String.valueOf(baseObject.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/content.php?action=del", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										BroadcastSender.sendArticleStateChange(activity,
												baseObject, -1);
									}
								} catch (JSONException e) {
								}
							}
						}
					});
		}

		/**
		 * Uses a separate endpoint from deleteContent but announces success with the same -1
		 * broadcast, so receivers cannot tell the two deletions apart.
		 */
		public static void deleteManagedContent(final Activity activity,
				final BaseObject baseObject) {
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", String.valueOf(baseObject.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils()
					.send(AppConstants.HTTP_METHOD,
							"http://data.app.example/app/content_manage.php?action=delcon",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception, String msg) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									if (!TextUtils.isEmpty(result)) {
										try {
											JSONObject jsonObject = new JSONObject(result);
											if ("success".equalsIgnoreCase(jsonObject
													.getString("status"))) {
												BroadcastSender.sendArticleStateChange(
														activity, baseObject, -1);
											}
										} catch (JSONException e) {
										}
									}
								}
							});
		}

		/**
		 * Reports a share of a content item. On success the local share count rises by 1 and the
		 * item is broadcast with code 2, the same code togglePraise uses.
		 */
		public static void shareContent(final Activity activity,
				final BaseObject baseObject) {
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", String.valueOf(baseObject.getId()));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(
					AppConstants.HTTP_METHOD,
					"http://data.app.example/app/content.php?action=upShareCount",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equalsIgnoreCase(jsonObject
											.getString("status"))) {
										baseObject.setSharetimes(baseObject.getSharetimes() + 1);
										BroadcastSender.sendArticleStateChange(activity,
												baseObject, 2);
									}
								} catch (JSONException e) {
								}
							}
						}
					});
		}

		/**
		 * Sets or clears the recommended mark on content by id: a positive isCommend sends the
		 * cancel action, and 0 or less sends the set action. The server's answer is not passed
		 * back to the caller.
		 */
		public static void toggleCommend(final Activity activity, int isCommend,
				int contentId) {
			application = (BaseApplication) activity.getApplication();
			String tableName = isCommend > 0
					? "http://data.app.example/app/content_manage.php?action=cancelCommend"
					: "http://data.app.example/app/content_manage.php?action=setCommend";
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cid", String.valueOf(contentId));
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, tableName,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									"success".equalsIgnoreCase(jsonObject
											.getString("status"));
								} catch (JSONException e) {
								}
							}
						}
					});
		}

		/**
		 * Sends the user's token to the lottery share action and ignores every outcome; both reply
		 * handlers are empty.
		 */
		public static void shareLottery(final Activity activity) {
			application = (BaseApplication) activity.getApplication();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", application.getAccessTokenManager()
					.getAccessToken());
			HttpUtilsHolder.getHttpUtils().configDefaultHttpCacheExpiry(0L);
			HttpUtilsHolder.getHttpUtils().configTimeout(8000);
			HttpUtilsHolder.getHttpUtils().configSoTimeout(8000);
			HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
					"http://data.app.example/app/lottery.php?action=share", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
						}

					});
		}
	}
}
