package com.welvivik.cigar.trade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;

import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** What the trade tests share: finding shown texts and saving a screen as target/screens/trade-<name>.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TradeTestBase extends AppTestBase {

    /** The shown text views (visible up to the root) whose text contains the words. */
    static List<TextView> shown(View root, String words) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, words, out);
        return out;
    }

    /** The first shown text view that contains the words (fails if none). */
    static TextView text(View root, String words) {
        List<TextView> found = shown(root, words);
        if (found.isEmpty()) throw new AssertionError("no shown text \"" + words + "\"");
        return found.get(0);
    }

    static boolean shows(View root, String words) {
        return !shown(root, words).isEmpty();
    }

    private static void collect(View v, String words, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), words, out);
        }
    }

    /** The content of the dialog shown last (an AlertDialog's or a TipDialog's). */
    static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null) throw new AssertionError("no dialog shown");
        return d.getWindow().getDecorView();
    }

    /** The message of the tip shown last. */
    protected static String tip() {
        return ((TextView) dialog().findViewById(com.yzl.ciger.R.id.tipdialog_txt)).getText().toString();
    }

    /** Calls the stand-in as another client would (e.g. another bidder); returns the JSON text. */
    static String call(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Clicks the button of the last dialog that shows the words. */
    static void clickInDialog(String words) {
        text(dialog(), words).performClick();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }
}
