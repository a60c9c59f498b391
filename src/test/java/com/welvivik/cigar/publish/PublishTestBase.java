package com.welvivik.cigar.publish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the publish tests share: pictures in the device's media store, and handing a screen's result back to its caller. */
public abstract class PublishTestBase extends AppTestBase {

    /** A PNG of w x h in the app's external files (as a camera would leave it). */
    protected File picture(String name, int w, int h) throws Exception {
        File dir = app.getExternalFilesDir("DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x40);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The intents the screens built by startedForResult came from, to hand their results back. */
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    /** Builds the screen that caller started for a result, as Android would. */
    protected <T extends Activity> T startedForResult(Activity caller, Class<T> expected) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || !started.intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start for a result, got " + (started == null ? null : started.intent));
        }
        T screen = Robolectric.buildActivity(expected, started.intent).setup().get();
        startedBy.put(screen, started.intent);
        return screen;
    }

    /** Hands the finished screen's result back to the caller that started it. */
    protected void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(startedBy.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The text of the tip dialog shown last. */
    protected static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(com.yzl.ciger.R.id.tipdialog_txt);
        return t == null ? null : t.getText().toString();
    }

    /** The TextView showing text under root, or null. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text (a row, a grid cell, a sheet item). */
    protected static void clickText(View root, String s) {
        View v = text(root, s);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    protected static void clickText(Activity a, String s) {
        clickText(a.getWindow().getDecorView(), s);
    }

    /** Clicks the item of the dialog shown last (an action sheet). */
    protected static void clickInDialog(String s) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
