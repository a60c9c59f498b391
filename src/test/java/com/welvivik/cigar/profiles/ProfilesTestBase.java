package com.welvivik.cigar.profiles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;


import java.util.ArrayList;
import java.util.List;

/** Finding what the profile screens show: visible texts anywhere under a view (lists laid out first). */
public abstract class ProfilesTestBase extends AppTestBase {

    static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ListView) layout((ListView) v);
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible text view under root whose text contains part (AssertionError if none). */
    static TextView text(View root, String part) {
        for (TextView t : texts(root)) if (t.getText().toString().contains(part)) return t;
        throw new AssertionError("no visible text containing \"" + part + "\"");
    }

    static boolean shows(View root, String part) {
        for (TextView t : texts(root)) if (t.getText().toString().contains(part)) return true;
        return false;
    }

    /** Whether the screen shows the text, once the looper has run until it does (up to 10 s). */
    static boolean showsSoon(final Activity a, final String part) {
        runUntil(() -> shows(a.getWindow().getDecorView(), part));
        return shows(a.getWindow().getDecorView(), part);
    }

    /** Lays the list out tall enough for all its rows to be children. */
    static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }

    /** Clicks the view or, if it has no listener, the nearest parent that has one (list rows). */
    static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
