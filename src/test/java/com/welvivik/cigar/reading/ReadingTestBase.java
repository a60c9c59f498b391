package com.welvivik.cigar.reading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvivik.cigar.AppTestBase;

import java.util.List;
import java.util.function.Predicate;

/** What the reading tests share: the texts shown under a view, finding a shown view by its text, the stand-in's rows. */
public abstract class ReadingTestBase extends AppTestBase {

    /** The texts of the shown TextViews under the view, in order, one a line. */
    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** The shown TextView under the view whose text is exactly the text (null if none). */
    static TextView withText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in:\n" + shown(root));
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Builds the screen with an intent as ActivityNavigator makes it (an int extra). */
    <T extends android.app.Activity> T open(Class<T> cls, String key, int value) {
        android.content.Intent intent = new android.content.Intent(app, cls);
        intent.putExtra(key, value);
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of every row of the screen's list (R.id.list), headers included, as the user sees them scrolling down. */
    static String listed(android.app.Activity a) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(com.yzl.ciger.R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(shown(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> p) {
        synchronized (backend.store) {
            return backend.store.select(table, p);
        }
    }

    static int num(JsonObject o, String key) {
        return o.get(key) == null ? 0 : o.get(key).getAsInt();
    }
}
