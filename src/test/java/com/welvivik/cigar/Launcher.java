package com.welvivik.cigar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;


/**
 * The app's start under Robolectric (README): launches the manifest's launcher intent, or the screen that
 * -Dopen=<Activity> names (-Dextras=key=value,key:int=1; -Duser=<stand-in user> logs one in), lets the looper and
 * timers run, follows each activity the app starts and writes a PNG of each screen to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

    @Test
    public void start() throws Exception {
        if (System.getProperty("user") != null) login(System.getProperty("user"));
        Intent intent;
        String open = System.getProperty("open");
        if (open == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(app, Class.forName(open.contains(".") ? open : "com.welvivik.cigar.ui." + open));
            for (String kv : System.getProperty("extras", "").split(",")) {
                if (kv.isEmpty()) continue;
                String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
                if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                else intent.putExtra(key, value);
            }
        }
        long seconds = Long.getLong("seconds", 6);
        for (int n = 1; intent != null && n <= Integer.getInteger("screens", 6); n++) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            System.out.println("[launcher] screen " + n + ": " + cls.getName());
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
            run(seconds * 1000);
            shot(activity, n + "-" + cls.getSimpleName());
            System.out.println("[launcher] saved target/screens/" + n + "-" + cls.getSimpleName() + ".png");
            do {
                intent = shadowOf(app).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }
}
