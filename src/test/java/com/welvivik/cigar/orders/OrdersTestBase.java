package com.welvivik.cigar.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jungly.gridpasswordview.GridPasswordView;
import com.welvivik.cigar.AppTestBase;
import com.yzl.ciger.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Store;

/** The orders area's seed (stubs/server/seed/orders.json) and the steps its tests share: screens, dialogs, the pay password. */
abstract class OrdersTestBase extends AppTestBase {
    static final String BUYER = "买家阿明", SELLER = "卖家老周", NEW_BUYER = "新买家小林";
    static final int BUYER_ID = 11001, SELLER_ID = 11002;
    static final int UNPAID = 11001, UNPAID_TOO_DEAR = 11002, PAID = 11003, SHIPPED = 11004, DONE = 11005, REFUNDING = 11006,
            SHIPPED_TO_NEW_BUYER = 11007;

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent).setup().get();
        run(1500);
        return activity;
    }

    <T extends Activity> T openOrder(Class<T> cls, int orderId) {
        return open(cls, new Intent().putExtra("id", orderId));
    }

    /** Builds the activity started last (after letting it load). */
    <T extends Activity> T then(Class<T> cls) {
        T activity = next(cls);
        run(1500);
        return activity;
    }

    static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    static String str(Activity a, int id) {
        return text(a, id).getText().toString();
    }

    /** Clicks the shown view (in the activity or a shown dialog) whose text is the given one. */
    void click(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        for (Dialog d : shownDialogs()) if (v == null) v = find(d.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no view reads " + label);
        v.performClick();
        run(1500);
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        run(1500);
    }

    static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && (v.hasOnClickListeners() || v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners())) {
            return v.hasOnClickListeners() ? v : (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<Dialog> shownDialogs() {
        List<Dialog> shown = new java.util.ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(0, d);
        return shown;
    }

    /** The text of the tip on screen now (TipDialog), or null. */
    protected static String tip() {
        for (Dialog d : shownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.tipdialog_txt);
            if (t != null) return t.getText().toString();
        }
        return null;
    }

    /** The message of the confirm dialog on screen now (AlertDialog), or null. */
    static boolean dialogSays(String text) {
        for (Dialog d : shownDialogs()) if (find(d.getWindow().getDecorView(), text) != null || contains(d.getWindow().getDecorView(), text)) return true;
        return false;
    }

    static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Types the six digits into the pay-password boxes (the screen submits once all six are in). */
    void typePayPassword(Activity a, String password) {
        GridPasswordView grid = (GridPasswordView) a.findViewById(R.id.password);
        editText(grid).setText(password);
        run(1200);
    }

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Gives the buyer the seed's 10-yuan coupon (coupon 1, for orders from 100) as got coupon 11001. */
    void giveBuyerACoupon() {
        JsonObject got = new JsonObject();
        got.addProperty("id", 11001);
        got.addProperty("couponId", 1);
        got.addProperty("uid", BUYER_ID);
        got.addProperty("get_time", System.currentTimeMillis() / 1000);
        synchronized (backend.store) {
            backend.store.insert("couponsGot", got);
        }
    }

    JsonObject order(int id) {
        return backend.store.find("orders", id);
    }

    int status(int orderId) {
        return Store.num(order(orderId), "order_status");
    }

    double money(int uid, String key) {
        return Store.dbl(backend.store.user(uid), key);
    }

    /** The intent the app started last (consumed), or null. */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }
}
