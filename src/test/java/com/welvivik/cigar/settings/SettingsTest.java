package com.welvivik.cigar.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;
import com.yzl.ciger.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the settings area's tests share: opening screens, clicking by id or text, the stand-in's pages. */
abstract class SettingsTest extends AppTestBase {

    <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    static void click(View v) {
        v.performClick();
        run(1500);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible view showing the text in the dialog shown last, or null. */
    static View inDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The web screen started last, checked to load the URL when created (before onResume asks the page to refresh). */
    <T extends Activity> T nextWeb(Class<T> expected, String url) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).create();
        if (!url.equals(shadowOf((WebView) c.get().findViewById(R.id.webview)).getLastLoadedUrl())) {
            throw new AssertionError("loaded " + shadowOf((WebView) c.get().findViewById(R.id.webview)).getLastLoadedUrl());
        }
        return c.start().postCreate(null).resume().visible().get();
    }

    /** The page at the URL as the stand-in serves it (over http: the path is what counts). */
    static String page(String url) throws Exception {
        InputStream in = new URL(url.replace("https://", "http://")).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
