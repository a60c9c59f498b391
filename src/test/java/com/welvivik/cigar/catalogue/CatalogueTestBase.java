package com.welvivik.cigar.catalogue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;

import java.util.ArrayList;
import java.util.List;

/** Finding what the catalogue screens show: the views whose text is given, wherever they sit (lists are laid out first). */
public abstract class CatalogueTestBase extends AppTestBase {

    /** Every text view under root, in draw order. */
    static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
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

    /** Lays the list out tall enough for all its rows to be children. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 720, v.getMeasuredHeight());
    }

    static void layoutList(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }
}
