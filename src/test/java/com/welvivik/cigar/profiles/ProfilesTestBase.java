package com.welvivik.cigar.profiles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Finding what the profile screens show: visible texts anywhere under a view (lists laid out first). */
public abstract class ProfilesTestBase extends AppTestBase {

    /** A screen to open others from, as the Mine tab or a list row would. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the looper until the condition holds (up to 10 s of app time). */
    static void runUntil(BooleanSupplier condition) {
        for (int t = 0; t < 10000 && !condition.getAsBoolean(); t += 100) run(100);
    }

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

    /** Taps the add tile of a picture grid and answers the picker with one picture from the phone, as the picker does. */
    static void pickPicture(Activity activity, int gridId, String name) throws Exception {
        ViewGroup grid = (ViewGroup) activity.findViewById(gridId);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        java.io.File file = java.io.File.createTempFile(name, ".jpg");
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<com.welvivik.cigar.model.TagPic> picked = new ArrayList<com.welvivik.cigar.model.TagPic>();
        picked.add(new com.welvivik.cigar.model.TagPic(file.getPath(), file.getPath()));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("select_result_tagpic", picked));
    }

    /** Clicks the view or, if it has no listener, the nearest parent that has one (list rows). */
    static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
