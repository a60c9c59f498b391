package com.welvivik.cigar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        File dir = new File("target/screens");
        dir.mkdirs();
        long seconds = Long.getLong("seconds", 6);
        for (int n = 1; intent != null && n <= Integer.getInteger("screens", 6); n++) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            System.out.println("[launcher] screen " + n + ": " + cls.getName());
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
            run(seconds * 1000);
            save(activity, new File(dir, n + "-" + cls.getSimpleName() + ".png"));
            do {
                intent = shadowOf(app).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launcher] saved " + file);
    }
}
