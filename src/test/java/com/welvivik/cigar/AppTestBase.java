package com.welvivik.cigar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.model.User;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.Backend;

/** What the app's tests share: the backend stand-in in-process, the app object, running the main looper with real time for the network. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    protected Backend backend;
    protected BaseApplication app;

    @Before
    public void startBackend() {
        backend = Backend.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets ms of app time pass, in step with real time: requests run on other threads and java.util.Timer on the real clock. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Logs in a user of the stand-in's data the way the login screens store one. */
    protected User login(String name) throws Exception {
        String token = backend.tokenFor(name);
        User user = User.parseJson(app.gson, token, new JSONObject(backend.userJson(name).toString()));
        app.getAccessTokenManager().saveUser(user);
        return user;
    }

    /** Builds the activity that the app started last, as Android would. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A screen to open others from, as a list row or the Mine tab would. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the looper until the condition holds (up to 10 s of app time). */
    protected static void runUntil(BooleanSupplier condition) {
        for (int t = 0; t < 10000 && !condition.getAsBoolean(); t += 100) run(100);
    }

    /** The text of the tip dialog on screen, or null. */
    protected static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(R.id.tipdialog_txt) == null ? null
                : ((TextView) d.findViewById(R.id.tipdialog_txt)).getText().toString();
    }

    /** Writes the screen to target/screens/<name>.png. */
    protected static void shot(Activity a, String name) {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the add tile of a picture grid and answers the picker with one picture from the phone, as the picker does. */
    protected static void pickPicture(Activity activity, int gridId, String name) throws Exception {
        ViewGroup grid = (ViewGroup) activity.findViewById(gridId);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        File file = File.createTempFile(name, ".jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<TagPic> picked = new ArrayList<TagPic>();
        picked.add(new TagPic(file.getPath(), file.getPath()));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("select_result_tagpic", picked));
    }
}
