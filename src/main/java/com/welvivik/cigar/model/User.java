/*
 * Holds one user's profile, counters, account flags and money figures, and builds them from a
 * server JSON response. parseJson is the entry point. It unwraps an optional "data" object and
 * copies each key into a fresh User through its setter. It hands the "vip_level_data" sub-object
 * to the nested LevelData factory and any share sub-objects to ShareData with the supplied Gson
 * instance. If anything throws, it returns null instead of a partly filled user. User and
 * LevelData are both Serializable, so a User with its level data can be written and read as a
 * whole.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * Every field starts at Java's default (0, 0f, 0L or null), and only parseJson and the setters
 * change it, so a key the server leaves out shows up as that default. parseJson never assigns
 * statusDraft, statusHistory or statusSendWines, so those stay 0 until their setters are called.
 */
public class User implements Serializable {
    /**
     * Fixed so that serialized User instances stay readable: changing this value makes Java
     * serialization reject instances written under the old one.
     */
    private static final long serialVersionUID = 7472187775052376270L;
    /**
     * Two named int values, 0 and 1. The bind fields (bindQq, bindSina, bindWeibo, bindWeixin) are
     * ints filled with optInt, so a missing or non-numeric key yields 0, which equals UNBIND.
     */
    public static final int UNBIND = 0;
    public static final int BINDED = 1;

    /**
     * Key-name constants. The string value, not the Java name, decides which key is meant:
     * STATUS_BLACKLIST is "statusBlack" and BIND_WEIXIN is "bindWx", and those are exactly the
     * keys parseJson reads for statusBlacklist and bindWeixin.
     */
    public static final String VIP = "vip_level";
    public static final String USER = "user";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String NICKNAME = "nickname";
    public static final String REALNAME = "realname";
    public static final String PHONE = "phone";
    public static final String TOKEN = "token";
    public static final String AVATAR = "avatar";
    public static final String SEX = "sex";
    /**
     * MALE, FEMALE and SECRET are the only three strings parseJson ever stores in sex; the numeric
     * mapping is in parseJson.
     */
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String SECRET = "secret";
    public static final String LITPIC = "litpic";
    public static final String LOCATION = "location";
    public static final String SIGNATURE = "signature";
    public static final String PROVINCE = "province";
    public static final String PROVINCE_ID = "provinceid";
    public static final String CITY = "city";
    public static final String CITY_ID = "cityid";

    public static final String STATUS_SEND = "statusSend";
    public static final String STATUS_LIKEDS = "statusLikeds";
    /**
     * STATUS_FOUCS holds "statusFocus", the same key parseJson reads into statusFocus, despite the
     * different spelling of the constant's name.
     */
    public static final String STATUS_FOUCS = "statusFocus";
    public static final String STATUS_FANS = "statusFans";
    public static final String STATUS_LIKES = "statusLikes";
    public static final String STATUS_COMMENT = "statusComment";
    public static final String STATUS_COLLECT = "statusCollect";

    public static final String STATUSSENDMYWINE = "statusSendMywine";


    public static final String STATUS_BLACKLIST = "statusBlack";
    public static final String STATUS_DRAFT = "statusDraft";
    public static final String STATUS_SENDGOODS = "statusSendGoods";

    /**
     * parseJson reads this key from the outer response object, not from the unwrapped "data"
     * object, and only when a token is supplied.
     */
    public static final String TOKENEXPDAY = "tokenExpDay";

    public static final String STATUS_SECRET = "statusSecret";
    public static final String STATUS_FOCUSTOPIC = "statusFocusTopic";
    public static final String LOGINTIME = "loginTime";

    public static final String ID = "id";
    public static final String APPRAISE_SCORE = "appraise_score";
    public static final String APPRAISE_NUM = "appraise_num";
    public static final String TRADING_RATES = "trading_rates";
    public static final String CASH_DEPOSIT = "cash_deposit";
    public static final String MONEY = "money";
    public static final String INTEGRAL = "integral";
    public static final String AUTH_SELLER = "auth_seller";
    public static final String AUTH_EXPERT = "auth_expert";
    public static final String AUTH_CRAFT = "auth_craft";
    public static final String AUTH_TITLE = "auth_title";
    public static final String BIND_QQ = "bindQq";
    public static final String BIND_WEIBO = "bindWeibo";
    public static final String BIND_SINA = "bindSina";
    public static final String BIND_WEIXIN = "bindWx";
    public static final String AT_NUM = "atnum";
    public static final String ISFOCUS = "isFocus";
    public static final String CFGPUSHMSG = "cfgPushmsg";
    public static final String INVITEUID = "inviteuid";
    public static final String INVITECODE = "invitecode";
    /**
     * "vip_level_data" is the key whose nested object becomes levelData through
     * LevelData.getLevelDataFromJsonObject.
     */
    public static final String VIP_LEVEL_DATA = "vip_level_data";
    public static final String GROWTH_VALUE = "growth_value";
    public static final String USERLOCK = "userlock";

    public static final String PAY_PWD = "pay_pwd";
    /**
     * Length bounds kept as plain numbers; nothing in this class checks them, so any enforcement
     * happens wherever callers use them.
     */
    public static final int PASSWORD_MINLENGTH = 6;
    public static final int SIGNATURE_MAXLENGTH = 30;
    public static final int NAME_MAXLENGTH = 20;

    @Id
    private int id;
    private float cash_deposit;
    private String province;
    private String city;
    private String realname;
    private String nickname;
    private String username;
    private String location;
    private String signature;
    private String avatar;
    private String token;
    private String phone;
    private String sex;
    /**
     * password and pay_pwd are ints filled with optInt, so they carry numbers rather than text,
     * and a missing or non-numeric key gives 0.
     */
    private int password;
    private int pay_pwd;
    private float trading_rates;
    private int phone_find;
    /**
     * money, like cash_deposit, trading_rates, appraise_score and frozen_money, comes from
     * optDouble narrowed to float, so it can hold Float.NaN rather than 0 when the key is absent.
     */
    private float money;
    private int integral;
    private int receiveMsg;
    private int comment;
    private int chat;
    private int praise;
    private int follow;
    private int statusSend;
    private int statusLikeds;
    private int statusFans;
    private int statusFocus;
    private int statusSecret;
    private int statusLikes;
    private int statusComment;
    private int statusCollect;
    private int statusHistory;
    private int vip_level;
    private int statusBlacklist;
    private int statusFocusTopic;
    private int statusDraft;
    private int statusSendGoods;
    private int statusSendMywine;
    private int userlock;
    private int statusSendCritics;
    private int tokenExpDay;
    private int appraise_num;
    private int cfgPushmsg;
    private int cityid;
    private int provinceid;
    private float appraise_score;
    private int inviteuid;
    private int bindQq;
    private int bindSina;
    private int bindWeibo;
    private int bindWeixin;
    private int atnum;
    private int isFocus;
    /**
     * shareData and lotteryShareData stay null unless the response holds a JSON object under
     * "shareData" or "lotteryShareData" respectively.
     */
    private ShareData shareData;
    private ShareData lotteryShareData;
    private String invitecode;
    private String litpic;
    private long loginTime;
    private String auth_title;
    private int auth_seller;
    private int auth_expert;
    private int auth_craft;
    private int growth_value;
    /**
     * Null whenever "vip_level_data" is missing or not a JSON object, because the LevelData
     * factory returns null for a null argument.
     */
    private LevelData levelData;
    private int cws;
    private float frozen_money;
    private int svip_level;
    private int isManager;
    private String shareQrcode;
    //屏蔽对方，对方屏蔽我
    private int isShield;
    private int isNeglect;
    private int isBlack;
    private int statusLastSee;

    private int statusSendWines;

    /**
     * Must be Serializable because User holds a reference to it; serializing a User with a
     * non-serializable levelData would throw NotSerializableException. It has its own
     * serialVersionUID for the same compatibility reason as User.
     */
    public static class LevelData implements Serializable {
        private static final long serialVersionUID = -1282193963724731838L;
        private String arming;
        private int maxGrowth;
        private int minGrowth;
        private String name;
        private String shareContent;
        private String shareTitle;
        private String shareurl;

        /**
         * Builds a new LevelData from seven keys using opt getters, which give "" or 0 for missing
         * keys instead of throwing. The catch therefore mainly covers a null argument: o.optString
         * then throws NullPointerException and the method returns null. parseJson passes
         * optJSONObject("vip_level_data"), so a missing or non-object value ends as a null
         * levelData rather than an empty one.
         */
        public static final LevelData getLevelDataFromJsonObject(JSONObject o) {
            LevelData ld = new LevelData();
            try {
                ld.setArming(o.optString("arming"));
                ld.setName(o.optString("name"));
                // Growth bounds are read with optInt: 1000 or "1000" both give 1000, and an absent
                // key reads as 0, so a level whose bounds are missing shows minGrowth and
                // maxGrowth both 0.
                ld.setMaxGrowth(o.optInt("maxGrowth"));
                ld.setMinGrowth(o.optInt("minGrowth"));
                ld.setShareurl(o.optString("shareurl"));
                ld.setShareTitle(o.optString("shareTitle"));
                ld.setShareContent(o.optString("shareContent"));
            } catch (Exception e) {
                return null;
            }
            return ld;
        }

        public String getArming() {
            return arming;
        }

        public int getMaxGrowth() {
            return maxGrowth;
        }

        public int getMinGrowth() {
            return minGrowth;
        }

        public String getName() {
            return name;
        }

        public String getShareContent() {
            return shareContent;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setArming(String arming) {
            this.arming = arming;
        }

        public void setMaxGrowth(int maxGrowth) {
            this.maxGrowth = maxGrowth;
        }

        public void setMinGrowth(int minGrowth) {
            this.minGrowth = minGrowth;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShareContent(String shareContent) {
            this.shareContent = shareContent;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }
    }


    /**
     * Returns a new User filled from object, or null if any step throws, so every caller must
     * check for null. token is only stored when non-null. parser is passed untouched to ShareData
     * for the share sub-objects.
     */
    public static User parseJson(Gson parser, String token, JSONObject object) {
        User user = null;
        try {
            user = new User();
            JSONObject jsonObject;
            // When "data" is present it must be a JSON object: for {"data":"x"}, getJSONObject
            // throws JSONException and the whole parse returns null. Otherwise every later key
            // except tokenExpDay is read from the inner object. For example,
            // {"data":{"id":5},"tokenExpDay":7} with a token gives id 5 and tokenExpDay 7.
            if (object.has("data")) {
                jsonObject = object.getJSONObject("data");
            } else {
                jsonObject = object;
            }

            // token, tokenExpDay and loginTime are set together or not at all. loginTime is the
            // current wall-clock time in milliseconds since the epoch. Without a token they keep
            // null, 0 and 0.
            if (null != token) {
                user.setToken(token);
                user.setTokenExpDay(object.optInt("tokenExpDay"));
                user.setLoginTime(new Date().getTime());
            }
            user.setId(jsonObject.optInt("id"));
            // Both username and nickname are filled from the "nickname" key; a "username" key in
            // the response is never read.
            user.setUsername(jsonObject.optString("nickname"));
            user.setNickname(jsonObject.optString("nickname"));
            user.setRealname(jsonObject.optString("realname"));
            user.setPhone(jsonObject.optString("phone"));
            user.setPassword(jsonObject.optInt("password"));
            user.setPay_pwd(jsonObject.optInt("pay_pwd"));
            user.setAvatar(jsonObject.optString("avatar"));

            // 1 maps to MALE and 2 to FEMALE. Anything else maps to SECRET, including 0 from a
            // missing or non-numeric key and values such as 3.
            if (jsonObject.optInt("sex") == 1) {
                user.setSex(MALE);
            } else if (jsonObject.optInt("sex") == 2) {
                user.setSex(FEMALE);
            } else {
                user.setSex(SECRET);
            }

            user.setLocation(jsonObject.optString("location"));
            user.setSignature(jsonObject.optString("signature"));
            user.setProvince(jsonObject.optString("province"));
            user.setProvinceid(jsonObject.optInt("provinceid"));
            user.setCity(jsonObject.optString("city"));
            user.setCityid(jsonObject.optInt("cityid"));

            user.setStatusSend(jsonObject.optInt("statusSend"));
            user.setStatusLikeds(jsonObject.optInt("statusLikeds"));
            user.setStatusFocus(jsonObject.optInt("statusFocus"));
            user.setStatusFans(jsonObject.optInt("statusFans"));
            user.setStatusSecret(jsonObject.optInt("statusSecret"));

            user.setStatusLikes(jsonObject.optInt("statusLikes"));
            user.setStatusComment(jsonObject.optInt("statusComment"));
            user.setStatusCollect(jsonObject.optInt("statusCollect"));
            // The blacklist counter comes from the key "statusBlack", not "statusBlacklist".
            user.setStatusBlacklist(jsonObject.optInt("statusBlack"));
            user.setBindQq(jsonObject.optInt("bindQq"));
            user.setStatusSendCritics(jsonObject.optInt("statusSendCritics"));
            // When the key is absent the setter is skipped, so the field keeps the 0 it had on the
            // fresh User.
            if (jsonObject.has("bindWeibo")) {
                user.setBindWeibo(jsonObject.optInt("bindWeibo"));
            }
            if (jsonObject.has("bindSina")) {
                user.setBindSina(jsonObject.optInt("bindSina"));
            }
            // bindWeixin is read from "bindWx", matching the BIND_WEIXIN constant.
            user.setBindWeixin(jsonObject.optInt("bindWx"));
            user.setAtnum(jsonObject.optInt("atnum"));
            if (jsonObject.has("isFocus")) {
                user.setIsFocus(jsonObject.optInt("isFocus"));
            }
            if (jsonObject.has("cfgPushmsg")) {

                user.setCfgPushmsg(jsonObject.optInt("cfgPushmsg"));

            }

            // vip_level defaults to 0 when absent or not a number. Both a JSON number 3 and a
            // string "3" give 3.
            user.setVip_level(jsonObject.optInt("vip_level"));

            user.setStatusFocusTopic(jsonObject.optInt("statusFocusTopic"));
            // optDouble returns NaN for a missing or non-numeric key, and the cast keeps it as
            // Float.NaN. For example, "money":"8.5" gives 8.5f, while no "money" key gives NaN.
            // The double-to-float narrowing also rounds values such as 0.1 to the nearest float.
            user.setMoney((float) jsonObject.optDouble("money"));
            user.setIntegral(jsonObject.optInt("integral"));
            user.setStatusSendGoods(jsonObject.optInt("statusSendGoods"));
            user.setAppraise_num(jsonObject.optInt("appraise_num"));
            user.setAppraise_score((float) jsonObject.optDouble("appraise_score"));
            user.setTrading_rates((float) jsonObject.optDouble("trading_rates"));
            user.setCash_deposit((float) jsonObject.optDouble("cash_deposit"));
            user.setAuth_seller(jsonObject.optInt("auth_seller"));
            user.setAuth_expert(jsonObject.optInt("auth_expert"));
            user.setAuth_craft(jsonObject.optInt("auth_craft"));
            user.setAuth_title(jsonObject.optString("auth_title"));
            user.setInviteuid(jsonObject.optInt("inviteuid"));
            user.setInvitecode(jsonObject.optString("invitecode"));
            user.setLitpic(jsonObject.optString("litpic"));
            // optJSONObject yields null for a missing or non-object value. The factory then
            // catches the NullPointerException and returns null, so the parse continues with
            // levelData null rather than failing.
            user.setLevelData(LevelData.getLevelDataFromJsonObject(jsonObject.optJSONObject("vip_level_data")));
            user.setGrowth_value(jsonObject.optInt("growth_value"));
            user.setUserlock(jsonObject.optInt("userlock"));
            user.setStatusSendMywine(jsonObject.optInt("statusSendMywine"));
            user.setFrozen_money((float) jsonObject.optDouble("frozen_money"));
            user.setCws(jsonObject.optInt("cws"));
            user.setSvip_level(jsonObject.optInt("svip_level"));
            user.setIsManager(jsonObject.optInt("isManager"));
            user.setShareQrcode(jsonObject.optString("shareQrcode"));
            user.setIsNeglect(jsonObject.optInt("isNeglect"));
            user.setIsShield(jsonObject.optInt("isShield"));
            user.setIsBlack(jsonObject.optInt("isBlack"));
            user.setStatusLastSee(jsonObject.optInt("statusLastSee"));
            user.setPhone_find(jsonObject.optInt("phone_find"));
            // Both checks are needed to enter the block. A "msgSet" that is absent, JSON null, or
            // a non-object such as a string skips it, and receiveMsg, comment, chat, praise and
            // follow then stay 0.
            if (jsonObject.has("msgSet")) {
                if (jsonObject.optJSONObject("msgSet") != null) {
                    user.setReceiveMsg(jsonObject.optJSONObject("msgSet").optInt("receiveMsg"));
                    user.setComment(jsonObject.optJSONObject("msgSet").optInt("comment"));
                    user.setChat(jsonObject.optJSONObject("msgSet").optInt("chat"));
                    user.setPraise(jsonObject.optJSONObject("msgSet").optInt("praise"));
                    user.setFollow(jsonObject.optJSONObject("msgSet").optInt("follow"));
                }
            }

            // Each share sub-object is converted only when it is a JSON object. If ShareData's
            // conversion throws, the catch below discards the whole user, not just the share data.
            JSONObject shareDataObject = jsonObject.optJSONObject("shareData");
            if (shareDataObject != null) {
                user.setShareData(ShareData.getShareDataFromJSONObject(parser, shareDataObject));
            }
            JSONObject lotteryShareDataObject = jsonObject.optJSONObject("lotteryShareData");
            if (lotteryShareDataObject != null) {
                user.setLotteryShareData(ShareData.getShareDataFromJSONObject(parser, lotteryShareDataObject));
            }

        } catch (Exception e) {
            // Any exception ends the parse and returns null, dropping the partly filled user. This
            // includes a NullPointerException when object itself is null.
            return null;
        }

        return user;
    }


    public int getAppraise_num() {
        return appraise_num;
    }

    public float getAppraise_score() {
        return appraise_score;
    }

    public int getAtnum() {
        return atnum;
    }

    public int getAuth_craft() {
        return auth_craft;
    }

    public int getAuth_expert() {
        return auth_expert;
    }

    public int getAuth_seller() {
        return auth_seller;
    }

    public String getAuth_title() {
        return auth_title;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBindQq() {
        return bindQq;
    }

    public int getBindSina() {
        return bindSina;
    }

    public int getBindWeibo() {
        return bindWeibo;
    }

    public int getBindWeixin() {
        return bindWeixin;
    }

    public float getCash_deposit() {
        return cash_deposit;
    }

    public int getCfgPushmsg() {
        return cfgPushmsg;
    }

    public int getChat() {
        return chat;
    }

    public String getCity() {
        return city;
    }

    public int getCityid() {
        return cityid;
    }

    public int getComment() {
        return comment;
    }

    public int getCws() {
        return cws;
    }

    public int getFollow() {
        return follow;
    }

    public float getFrozen_money() {
        return frozen_money;
    }

    public int getGrowth_value() {
        return growth_value;
    }

    public int getId() {
        return id;
    }

    public int getIntegral() {
        return integral;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public int getInviteuid() {
        return inviteuid;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public int getIsManager() {
        return isManager;
    }

    public int getIsNeglect() {
        return isNeglect;
    }

    public int getIsShield() {
        return isShield;
    }

    /**
     * May be null; see the levelData field.
     */
    public LevelData getLevelData() {
        return levelData;
    }

    public String getLitpic() {
        return litpic;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Milliseconds since the epoch recorded when parseJson received a token; 0 otherwise.
     */
    public long getLoginTime() {
        return loginTime;
    }

    public ShareData getLotteryShareData() {
        return lotteryShareData;
    }

    /**
     * May be Float.NaN when the response had no usable "money" value, so comparisons such as money
     * > 0 are false in that case.
     */
    public float getMoney() {
        return money;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPassword() {
        return password;
    }

    public int getPay_pwd() {
        return pay_pwd;
    }

    public String getPhone() {
        return phone;
    }

    public int getPhone_find() {
        return phone_find;
    }

    public int getPraise() {
        return praise;
    }

    public String getProvince() {
        return province;
    }

    public int getProvinceid() {
        return provinceid;
    }

    public String getRealname() {
        return realname;
    }

    public int getReceiveMsg() {
        return receiveMsg;
    }

    /**
     * After parseJson this is always one of MALE, FEMALE or SECRET; setSex accepts any string.
     */
    public String getSex() {
        return sex;
    }

    public ShareData getShareData() {
        return shareData;
    }

    public String getShareQrcode() {
        return shareQrcode;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatusBlacklist() {
        return statusBlacklist;
    }

    public int getStatusCollect() {
        return statusCollect;
    }

    public int getStatusComment() {
        return statusComment;
    }

    public int getStatusDraft() {
        return statusDraft;
    }

    public int getStatusFans() {
        return statusFans;
    }

    public int getStatusFocus() {
        return statusFocus;
    }

    public int getStatusFocusTopic() {
        return statusFocusTopic;
    }

    /**
     * parseJson never sets this, so it is 0 unless setStatusHistory was called.
     */
    public int getStatusHistory() {
        return statusHistory;
    }

    public int getStatusLastSee() {
        return statusLastSee;
    }

    public int getStatusLikeds() {
        return statusLikeds;
    }

    public int getStatusLikes() {
        return statusLikes;
    }

    public int getStatusSecret() {
        return statusSecret;
    }

    public int getStatusSend() {
        return statusSend;
    }

    public int getStatusSendCritics() {
        return statusSendCritics;
    }

    public int getStatusSendGoods() {
        return statusSendGoods;
    }

    public int getStatusSendMywine() {
        return statusSendMywine;
    }

    public int getStatusSendWines() {
        return statusSendWines;
    }

    public int getSvip_level() {
        return svip_level;
    }

    /**
     * Null when the User came from parseJson without a token.
     */
    public String getToken() {
        return token;
    }

    public int getTokenExpDay() {
        return tokenExpDay;
    }

    public float getTrading_rates() {
        return trading_rates;
    }

    public int getUserlock() {
        return userlock;
    }

    /**
     * After parseJson this holds the same value as getNickname, since both come from the
     * "nickname" key.
     */
    public String getUsername() {
        return username;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setAppraise_num(int appraise_num) {
        this.appraise_num = appraise_num;
    }

    public void setAppraise_score(float appraise_score) {
        this.appraise_score = appraise_score;
    }

    public void setAtnum(int atnum) {
        this.atnum = atnum;
    }

    public void setAuth_craft(int auth_craft) {
        this.auth_craft = auth_craft;
    }

    public void setAuth_expert(int auth_expert) {
        this.auth_expert = auth_expert;
    }

    public void setAuth_seller(int auth_seller) {
        this.auth_seller = auth_seller;
    }

    public void setAuth_title(String auth_title) {
        this.auth_title = auth_title;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindQq(int bindQq) {
        this.bindQq = bindQq;
    }

    public void setBindSina(int bindSina) {
        this.bindSina = bindSina;
    }

    public void setBindWeibo(int bindWeibo) {
        this.bindWeibo = bindWeibo;
    }

    public void setBindWeixin(int bindWeixin) {
        this.bindWeixin = bindWeixin;
    }

    public void setCash_deposit(float cash_deposit) {
        this.cash_deposit = cash_deposit;
    }

    public void setCfgPushmsg(int cfgPushmsg) {
        this.cfgPushmsg = cfgPushmsg;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setCws(int cws) {
        this.cws = cws;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setFrozen_money(float frozen_money) {
        this.frozen_money = frozen_money;
    }

    public void setGrowth_value(int growth_value) {
        this.growth_value = growth_value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setInviteuid(int inviteuid) {
        this.inviteuid = inviteuid;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public void setIsNeglect(int isNeglect) {
        this.isNeglect = isNeglect;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public void setLevelData(LevelData levelData) {
        this.levelData = levelData;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setLotteryShareData(ShareData lotteryShareData) {
        this.lotteryShareData = lotteryShareData;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public void setPay_pwd(int pay_pwd) {
        this.pay_pwd = pay_pwd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_find(int phone_find) {
        this.phone_find = phone_find;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceid(int provinceid) {
        this.provinceid = provinceid;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setReceiveMsg(int receiveMsg) {
        this.receiveMsg = receiveMsg;
    }

    /**
     * No check against MALE, FEMALE or SECRET is made here, so code that compares sex with those
     * constants only holds for values parseJson produced.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public void setShareQrcode(String shareQrcode) {
        this.shareQrcode = shareQrcode;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The stored value comes from the "statusBlack" key when filled by parseJson.
     */
    public void setStatusBlacklist(int statusBlacklist) {
        this.statusBlacklist = statusBlacklist;
    }

    public void setStatusCollect(int statusCollect) {
        this.statusCollect = statusCollect;
    }

    public void setStatusComment(int statusComment) {
        this.statusComment = statusComment;
    }

    public void setStatusDraft(int statusDraft) {
        this.statusDraft = statusDraft;
    }

    public void setStatusFans(int statusFans) {
        this.statusFans = statusFans;
    }

    public void setStatusFocus(int statusFocus) {
        this.statusFocus = statusFocus;
    }

    public void setStatusFocusTopic(int statusFocusTopic) {
        this.statusFocusTopic = statusFocusTopic;
    }

    public void setStatusHistory(int statusHistory) {
        this.statusHistory = statusHistory;
    }

    public void setStatusLastSee(int statusLastSee) {
        this.statusLastSee = statusLastSee;
    }

    public void setStatusLikeds(int statusLikeds) {
        this.statusLikeds = statusLikeds;
    }

    public void setStatusLikes(int statusLikes) {
        this.statusLikes = statusLikes;
    }

    public void setStatusSecret(int statusSecret) {
        this.statusSecret = statusSecret;
    }

    public void setStatusSend(int statusSend) {
        this.statusSend = statusSend;
    }

    public void setStatusSendCritics(int statusSendCritics) {
        this.statusSendCritics = statusSendCritics;
    }

    public void setStatusSendGoods(int statusSendGoods) {
        this.statusSendGoods = statusSendGoods;
    }

    public void setStatusSendMywine(int statusSendMywine) {
        this.statusSendMywine = statusSendMywine;
    }

    public void setStatusSendWines(int statusSendWines) {
        this.statusSendWines = statusSendWines;
    }

    public void setSvip_level(int svip_level) {
        this.svip_level = svip_level;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpDay(int tokenExpDay) {
        this.tokenExpDay = tokenExpDay;
    }

    public void setTrading_rates(float trading_rates) {
        this.trading_rates = trading_rates;
    }

    public void setUserlock(int userlock) {
        this.userlock = userlock;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * parseJson calls this with optInt("vip_level"), so 0 stands both for level 0 and for a
     * missing key.
     */
    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }
}
