package com.welvivik.cigar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvivik.cigar.model.DaoMaster;
import com.welvivik.cigar.model.DaoSession;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.service.LoginService;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.Prefs;

/**
 * The app object (named in the manifest). It holds the shared Gson, the signed-in user with its
 * access token (kept in SharedPreferences so a restart stays signed in), the last located
 * position, the push token and the chat database session. At start it has a stored session
 * refreshed by LoginService.
 */
public class BaseApplication extends Application {
    private static final String USER_PREFS = "user";
    private static final String KEY_USER = "current_user";
    private static final String DB_NAME = "cigar-db";

    public Gson gson = new Gson();

    private AccessTokenManager accessTokenManager;
    private DaoSession daoSession;

    // Position found by the location screen; province is only read.
    private String city;
    private String province;
    private double latitude;
    private double longitude;

    @Override
    public void onCreate() {
        super.onCreate();
        accessTokenManager = new AccessTokenManager(this);
        if (isLogin()) {
            startService(new Intent(this, LoginService.class));
        }
    }

    public AccessTokenManager getAccessTokenManager() {
        if (accessTokenManager == null) {
            accessTokenManager = new AccessTokenManager(this);
        }
        return accessTokenManager;
    }

    public boolean isLogin() {
        return getAccessTokenManager().isLoggedIn();
    }

    public User getCurrentUser() {
        return getAccessTokenManager().getUser();
    }

    public User getLoginUser() {
        return getCurrentUser();
    }

    public User getUser_2() {
        return getCurrentUser();
    }

    public synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrivince() {
        return province;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getXingeToken() {
        return Prefs.XingePrefs.getToken(this);
    }

    public void storeXingeToken(String token) {
        Prefs.XingePrefs.saveToken(this, token);
    }

    /**
     * The signed-in user and the access token it carries, stored as Gson JSON in the "user"
     * preferences. Saving or clearing a user announces the login state to the list screens.
     */
    public static class AccessTokenManager {
        private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

        private final Context context;
        // Money and scores may be NaN after parsing, which plain Gson refuses to write.
        private final Gson storeGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        private User user;

        AccessTokenManager(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String json = prefs().getString(KEY_USER, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = storeGson.fromJson(json, User.class);
                } catch (Exception e) {
                    NetworkUtils.log(e.getMessage());
                    user = null;
                }
            }
        }

        private SharedPreferences prefs() {
            return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        }

        User getUser() {
            return user;
        }

        public String getToken() {
            return user == null || user.getToken() == null ? "" : user.getToken();
        }

        public String getAccessToken() {
            return getToken();
        }

        public boolean hasToken() {
            return !TextUtils.isEmpty(getToken());
        }

        public boolean isLoggedIn() {
            return user != null && hasToken();
        }

        /**
         * The token lives tokenExpDay days from the moment it was obtained (loginTime). A user
         * without a lifetime never expires.
         */
        public boolean isExpired() {
            if (user == null || user.getTokenExpDay() <= 0) {
                return false;
            }
            return System.currentTimeMillis() > user.getLoginTime() + user.getTokenExpDay() * DAY_MILLIS;
        }

        public void saveUser(User user) {
            saveUser(user, true);
        }

        /**
         * Makes user the current user and stores it. notify sends the login-state broadcast.
         */
        public void saveUser(User user, boolean notify) {
            this.user = user;
            prefs().edit().putString(KEY_USER, storeGson.toJson(user)).commit();
            if (notify) {
                BroadcastSender.sendLoginStateChange(context);
            }
        }

        /**
         * Stores a refreshed token (set on user together with its tokenExpDay); its lifetime
         * starts now.
         */
        public void saveToken(User user) {
            user.setLoginTime(System.currentTimeMillis());
            saveUser(user, false);
        }

        public void clearUser() {
            this.user = null;
            prefs().edit().remove(KEY_USER).commit();
            BroadcastSender.sendLoginStateChange(context);
        }
    }
}
