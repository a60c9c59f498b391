package com.welvivik.cigar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welvivik.cigar.model.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.TimeUnit;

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
}
