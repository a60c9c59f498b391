/*
 * Wraps Android SharedPreferences, grouped into static nested classes, for settings, cached server
 * data, sign-in and payment choices, unread-message counters and a push token. SettingPrefs,
 * SignInPrefs and PayPrefs share the "setting" file, so their keys must stay distinct. Sort data,
 * province data, message counts and the token each have a file of their own. Every write uses
 * commit(), which saves to disk before returning. Most methods do nothing on a null Context when
 * writing and return a fixed fallback when reading, and that fallback does not always match the
 * stored default.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.StartImg;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Prefs {
	private static String draftDatas = "draft_datas";
	private static String provinceDatas = "province_datas";
	private static String sortDatas = "sort_datas";
	private static String homeDatas = "home_datas";
	
	/**
	 * Keys here all start with "setting_". The Relate and StartImg objects are stored as Gson JSON
	 * text and read back through each model's own JSONObject factory.
	 */
	public static class SettingPrefs{
		private static final String WIFI_DOWN = "setting_wifi_down";
		private static final String WIFI_VIDEO = "setting_wifi_video";
		private static final String SHOW_ANNOUNCE = "setting_show_announce";
		private static final String MESSAGE_PUSH = "setting_message_push";
		private static final String FIRST_START = "setting_first_start";
		private static final String START_IMG = "setting_start_img";
		private static final String START_RELATE = "setting_start_relate";
		private static final String MSG_RELATE = "setting_msg_relate";
			
		public static void saveMsgRelate(Context context,
				NotifyMsg.Relate relate) {
			if (context == null) {
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			// A null relate is stored as "", which getMsgRelate reads as absent and returns null
			// for, so saving null works as a clear.
			if(relate != null) {
                Gson gson = new Gson();
                String relateStr = gson.toJson(relate);
				prefs.edit().putString(MSG_RELATE, relateStr).commit();
			} else {
				prefs.edit().putString(MSG_RELATE, "").commit();
			}
		}
		
		public static void saveStartRelate(Context context,
				NotifyMsg.Relate relate) {
			if (context == null) {
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			if(relate != null) {
                Gson gson = new Gson();
                String relateStr = gson.toJson(relate);
				prefs.edit().putString(START_RELATE, relateStr).commit();
			} else {
				prefs.edit().putString(START_RELATE, "").commit();
			}
		}
		
		/**
		 * Returns null for a null context, an empty or missing value, or any exception while
		 * parsing or mapping. The gson argument goes only to the model factory; the stored text is
		 * parsed by JSONObject.
		 */
		public static NotifyMsg.Relate getMsgRelate(Context context,
                                                    Gson gson) {
			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences(
						"setting", Context.MODE_PRIVATE);
                String relateStr = prefs.getString(MSG_RELATE, "");
				if (StringUtils.isEmpty(relateStr)) {
					return null;
				}
				try {
					JSONObject msgJSON = new JSONObject(relateStr);
					NotifyMsg.Relate relate = NotifyMsg.Relate.getRelateFromJSONObject(gson,
							msgJSON);
					return relate;
				} catch (Exception e) {
				}

			}
			return null;
		}
		
		/**
		 * Returns null for a null context, a missing value or any parse failure. For example,
		 * stored text "null" throws in new JSONObject and ends in the catch.
		 */
		public static StartImg getStartImg(Context context,
                                           Gson gson) {
			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences(
						"setting", Context.MODE_PRIVATE);
				String msgStr = prefs.getString(START_IMG, "");
				if (StringUtils.isEmpty(msgStr)) {
					return null;
				}
				try {
					JSONObject msgJSON = new JSONObject(msgStr);
					StartImg msg = StartImg.getStartImgFromJSONObject(gson,
							msgJSON);
					return msg;
				} catch (Exception e) {
				}

			}
			return null;
		}
		
		public static NotifyMsg.Relate getStartRelate(Context context,
                                                      Gson gson) {
			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences(
						"setting", Context.MODE_PRIVATE);
                String relateStr = prefs.getString(START_RELATE, "");
				if (StringUtils.isEmpty(relateStr)) {
					return null;
				}
				try {
					JSONObject msgJSON = new JSONObject(relateStr);
					NotifyMsg.Relate relate = NotifyMsg.Relate.getRelateFromJSONObject(gson,
							msgJSON);
					return relate;
				} catch (Exception e) {
				}

			}
			return null;
		}
		
		public static void saveStartImg(Context context, StartImg img) {
			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences(
						"setting", Context.MODE_PRIVATE);
                Gson gson = new Gson();
                // The img is not checked for null. Gson writes a null object as the text "null",
                // which getStartImg then fails to parse, so it returns null.
                String imgStr = gson.toJson(img);
				prefs.edit().putString(START_IMG, imgStr).commit();
			}
			
		}
		
		public static void saveWifiVideoSize(Context context, long size) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.edit().putLong(WIFI_VIDEO, size).commit();
		}

		public static void saveFirstStart(Context context, boolean isFirst) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.edit().putBoolean(FIRST_START, isFirst).commit();
		}
		
		public static void setMessagePush(Context context, boolean isOn) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.edit().putBoolean(MESSAGE_PUSH, isOn).commit();
		}
		
		public static void markAnnounceShown(Context context) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.edit().putBoolean(SHOW_ANNOUNCE, true).commit();
		}

		/**
		 * When unset the stored default is true (push on), but a null context reports false.
		 */
		public static boolean isMessagePushOn(Context context) {
			if (context == null) {
				return false;
			}
			boolean isOn = context
					.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getBoolean(MESSAGE_PUSH, true);
			return isOn;
		}

		/**
		 * Reports a first start both when the key was never written and when the context is null.
		 */
		public static boolean isFirstStart(Context context) {
			if (context == null) {
				return true;
			}
			boolean isFirst = context
					.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getBoolean(FIRST_START, true);
			return isFirst;
		}
		
		/**
		 * Returns 0 when no size was saved or the context is null.
		 */
		public static long getWifiVideoSize(Context context) {
			if (context == null) {
				return 0;
			}
			long size = context
					.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getLong(WIFI_VIDEO, 0);
			return size;
		}

		public static void saveWifiDown(Context context, boolean isOn) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.edit().putBoolean(WIFI_DOWN, isOn).commit();
		}

		/**
		 * Defaults to true when never set, while a null context reports false.
		 */
		public static boolean isWifiDownOn(Context context) {
			if (context == null) {
				return false;
			}
			boolean wifidownOn = context
					.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getBoolean(WIFI_DOWN, true);
			return wifidownOn;
		}


        /**
         * Stays false until markAnnounceShown writes true; no method in this class ever writes
         * false back.
         */
        public static boolean isAnnounceShown(Context context) {
			if (context == null) {
				return false;
			}
			boolean showAnnounce = context
					.getSharedPreferences("setting", Context.MODE_PRIVATE)
					.getBoolean(SHOW_ANNOUNCE, false);
			return showAnnounce;
		}
	}

	/**
	 * Holds a single string under the sort_datas key in its own "sort.data" file; the getter gives
	 * "" when unset or when the context is null.
	 */
	public static class SortPrefs {
		public static void saveSortData(Context context, String data) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("sort.data", Context.MODE_PRIVATE)
					.edit().putString(Prefs.sortDatas, data).commit();
		}

		public static String getSortData(Context context) {
			if (context == null) {
				return "";
			}
			String data = context
					.getSharedPreferences("sort.data", Context.MODE_PRIVATE)
					.getString(Prefs.sortDatas, "");
			return data;
		}
	}

	/**
	 * Same single-string pattern as SortPrefs, under province_datas in "province.data".
	 */
	public static class ProvincePrefs {
		public static void saveProvinceData(Context context, String data) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("province.data",
					Context.MODE_PRIVATE).edit()
					.putString(Prefs.provinceDatas, data).commit();
		}

		public static String getProvinceData(Context context) {
			if (context == null) {
				return "";
			}
			String data = context.getSharedPreferences(
					"province.data", Context.MODE_PRIVATE).getString(
					Prefs.provinceDatas, "");
			return data;
		}
	}
	
	/**
	 * Sign-in state kept in the shared "setting" file. Flag names come from callers and are stored
	 * as booleans next to the other settings keys.
	 */
	public static class SignInPrefs{
        public static final String LAST_SIGN_TIME = "last_sign_time";
        public static final String TYPE_GUARANTEE = "type_guarantee";
        public static final String TYPE_POINTS = "type_points";
        public static final String TYPE_SIGN = "type_sign";
        public static final String TYPE_CURRENT_LV = "type_currentLv";
        public static final String LAST_CARD_TIME = "last_card_time";
        /**
         * This method has no null guard, so the context must be non-null; the same holds for
         * getLastCardTime, getLastSignTime and saveLastSignTime.
         */
        public static void saveLastCardTime(Context context, long time){
            context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit()
                    .putLong(LAST_CARD_TIME, time).commit();
        }
        /**
         * Writes false instead of removing the key, so getFlag returns false either way.
         */
        public static void clearFlag(Context context, String flag){
            if (context == null) return;
            context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit()
                    .putBoolean(flag, false).commit();
        }
        public static void setFlag(Context context, String flag){
            if (context == null) return;
            context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit()
                    .putBoolean(flag, true).commit();
        }

        // True when the last sign-in was not on today's date (or it cannot be read).
        public static boolean isNewDaySinceLastSign(Context context){
            // Both times are cut to yyyy-MM-dd in the device's default time zone. Last sign 23:59
            // yesterday and now 00:01 gives different strings, so true; two times on the same date
            // give false. An unsaved time of 0 formats to a 1970 or late-1969 date, so true. A
            // null context throws inside getLastSignTime, is caught, and also gives true.
            try {
                long lastSignTime = getLastSignTime(context);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String lastStr = dateFormat.format(new Date(lastSignTime));
                String nowStr = dateFormat.format(new Date());
                return !lastStr.equals(nowStr);
            }catch (Exception e){
            }
            return true;
        }
        /**
         * Returns a boxed Boolean: false for a null context or a flag that was never set.
         */
        public static Boolean getFlag(Context context, String flag){
            if (context == null) return false;
            boolean flagEnable = context
                    .getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .getBoolean(flag, false);
            return flagEnable;
        }

        public static long getLastCardTime(Context context) {
            long time = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong(LAST_CARD_TIME, 0);
            return time;
        }

        public static long getLastSignTime(Context context){
            long time = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong(LAST_SIGN_TIME, 0);
            return time;
        }
        public static void saveLastSignTime(Context context, long time){
            context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit()
                    .putLong(LAST_SIGN_TIME, time).commit();
        }


        /**
         * -1 means no level has been saved or the context is null.
         */
        public static int getCurrentLevel(Context context){
            if (context == null) return -1;
            int type = context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).getInt(TYPE_CURRENT_LV, -1);
            return type;
        }
        public static void saveCurrentLevel(Context context, int type){
            if (context == null) return;
            context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit()
                    .putInt(TYPE_CURRENT_LV, type).commit();
        }
    }

    /**
     * The pay type is a free string; savePayType stores any value, not only these constants.
     */
    public static class PayPrefs{
        public static final String ALIPAY = "alipay";
        public static final String MONEY = "money";
        public static final String WEIXIN_PAY = "weixinpay";
        public static final String ANS_WEIXIN_PAY = "answeixinpay";
        public static final String DEFAULT_PAY_TYPE = "defaultPayType";

        public static void savePayType(Context context, String type){
            if (context == null) return;
            context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).edit()
                    .putString(DEFAULT_PAY_TYPE, type).commit();
        }

        /**
         * Falls back to ALIPAY when nothing is saved or the context is null.
         */
        public static String getPayType(Context context){
            if (context == null) return ALIPAY;
            String payType = context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).getString(DEFAULT_PAY_TYPE, ALIPAY);
            return payType;
        }

    }

	/**
	 * Unread counters in "msg_notify.data", one int per type key, each 0 until written.
	 */
	public static class MsgNotifyPrefs{
		public static final String commentMsg = "commentMsg";//评论通知
		public static final String noticeMsg = "noticeMsg";//通告
		public static final String messageMsg = "messageMsg";//消息
		public static final String tradeMsg = "tradeMsg";//交易
		public static final String praiseMsg = "praiseMsg";//赞
		public static final String atMsg = "atMsg";//@通知
		public static final String followMsg = "followMsg";//关注
		
		public static void increaseCount(Context context, String type) {
            addCount(context, type, 1);
		}

        public static void saveCount(Context context, String type, int count) {
            if (context == null) {
                return;
            }
            SharedPreferences prefs = context
                    .getSharedPreferences("msg_notify.data", Context.MODE_PRIVATE);
            prefs.edit().putInt(type, count).commit();
        }
		
		public static int getCount(Context context, String type) {
			if (context == null) {
				return 0;
			}
			SharedPreferences prefs = context
					.getSharedPreferences("msg_notify.data", Context.MODE_PRIVATE);
			return prefs.getInt(type, 0);
		}
		
		/**
		 * Read, add, write: a stored 3 with number 2 becomes 5. A negative number lowers the count
		 * and can push it below zero.
		 */
		public static void addCount(Context context, String type, int number) {
			if (context == null) {
				return;
			}
			SharedPreferences prefs = context
					.getSharedPreferences("msg_notify.data", Context.MODE_PRIVATE);
			int count = prefs.getInt(type, 0);
			count += number;
			prefs.edit().putInt(type, count).commit();
		}
		
		public static void resetCount(Context context, String type) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("msg_notify.data", Context.MODE_PRIVATE)
					.edit().putInt(type, 0).commit();
		}

		/**
		 * Zeroes the seven type constants of this class, each with its own commit. Counts stored
		 * under any other type string are left as they are.
		 */
		public static void resetAllCounts(Context context) {
			if (context == null) {
				return;
			}
			SharedPreferences prefs = context
					.getSharedPreferences("msg_notify.data", Context.MODE_PRIVATE);
			prefs.edit().putInt(atMsg, 0).commit();
			prefs.edit().putInt(commentMsg, 0).commit();
			prefs.edit().putInt(praiseMsg, 0).commit();
			prefs.edit().putInt(followMsg, 0).commit();
			prefs.edit().putInt(noticeMsg, 0).commit();
			prefs.edit().putInt(messageMsg, 0).commit();
			prefs.edit().putInt(tradeMsg, 0).commit();
		}
	}

	/**
	 * The push token lives in its own "xinge_token.data" file; getToken returns "" when none is
	 * saved or the context is null.
	 */
	public static class XingePrefs {
        public static final String XINGE_TOKEN = "xingeToken";
		public static void saveToken(Context context, String token) {
			if (context == null) {
				return;
			}
			context.getSharedPreferences("xinge_token.data", Context.MODE_PRIVATE)
					.edit().putString(XINGE_TOKEN, token).commit();
		}

        public static String getToken(Context context) {
            if (context == null) {
                return "";
            }
            String data = context
                    .getSharedPreferences("xinge_token.data", Context.MODE_PRIVATE)
                    .getString(XINGE_TOKEN, "");
            return data;
        }
	}
	

}
