/*
 * Drives the start screen under Robolectric, with AppTestBase's run(ms) advancing time and
 * backend.store supplying the served data. One test launches from the package's launcher intent
 * and waits for the start data to be saved to Prefs. It then waits for the countdown to open
 * MainActivity. The other seeds a saved start image with a 2-second countdown, watches the label
 * tick, skips by tapping it, and checks that the countdown still reaches zero afterwards.
 */
package com.welvivik.cigar.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.AppTestBase;
import com.welvivik.cigar.model.StartImg;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.StartActivity;
import com.welvivik.cigar.ui.utils.Prefs;
import com.yzl.ciger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher intent shows the start screen with its skip countdown, keeps the stand-in's start image, then opens the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void launchCountsDownKeepsTheServedStartImageThenOpensMain() {
        // The manifest's launcher entry must resolve to StartActivity, so the rest of the test
        // covers the screen a user actually sees first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Gives the start request time to answer, so the image data is saved before it is read
        // back from Prefs.
        run(1500);

        StartImg served = Prefs.SettingPrefs.getStartImg(start, app.gson);
        assertNotNull("the start data of _start.php is kept for the next start", served);
        assertEquals(backend.store.setting("start").getAsJsonObject("startImg").get("imgUrl").getAsString(), served.getImgUrl());

        // Waiting further lets the countdown run out, so the screen starts MainActivity by itself,
        // without a tap.
        run(4000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void skipOpensMainAtOnceAndTheCountdownStopsAtZero() throws Exception {
        // Saving a start image whose only field is second "2" before the activity is built makes
        // the label start at "2 | 跳过".
        Prefs.SettingPrefs.saveStartImg(app, StartImg.getStartImgFromJSONObject(app.gson,
                new JSONObject("{\"second\": \"2\"}")));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView count = start.findViewById(R.id.start_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2 | 跳过", count.getText().toString());
        // Polls in 100 ms steps for at most 3000 ms until the label leaves "2 ", because the tick
        // comes from a timer thread and a single fixed run() may not see it.
        for (int waited = 0; waited < 3000 && count.getText().toString().startsWith("2 "); waited += 100) run(100);
        assertEquals("one tick a second, on the timer's own thread", "1 | 跳过", count.getText().toString());

        // Tapping the label starts MainActivity at once, without waiting for the count to reach
        // zero.
        count.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The test expects the timer to keep counting after the skip, so 3 s later the label
        // starts with "0 " rather than staying at 1.
        run(3000);
        assertTrue(count.getText().toString().startsWith("0 "));
    }
}
