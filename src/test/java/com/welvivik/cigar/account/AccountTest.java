package com.welvivik.cigar.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.AppTestBase;
import com.yzl.ciger.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the account screens' tests share: typing, clicking, the tip and toast the screens show, the stand-in's users. */
abstract class AccountTest extends AppTestBase {

    /** The screen opened by its own intent, as its opener starts it. */
    <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        run(1500);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a code for the phone on a screen with a get-code button and types the one the stand-in "sent"
     * (after the "sent" tip has closed, as a user reading the SMS would). */
    void typeCode(Activity a, String phone) {
        type(a, R.id.et_mobile, phone);
        click(a, R.id.get_indetify);
        run(1000);
        type(a, R.id.et_identify, backend.lastSms(phone));
    }

    JsonObject user(String login) {
        return backend.store.userByLogin(login);
    }

    JsonObject signedIn() {
        return backend.store.userByToken(app.getAccessTokenManager().getToken());
    }
}
