package com.ralsato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralsato.devicestubs.AndroidKeyStoreProvider;
import com.ralsato.server.WatchServer;
import com.ralsato.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

/**
 * Starts the app the way its host does: `mvn -B test -Dtest=StartApp` (not in the default run).
 * The device's key store is installed, the watch server stand-in listens on the loopback port of
 * the app's announcements address (a free one when that is taken) and the endpoint setting points
 * at it; then the launcher activity starts, and every screen it opens is started in turn. Prints
 * the screen reached and its texts, and saves target/start-screen.png where Robolectric's native
 * graphics draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        WatchServer server;
        try {
            server = AppTestSupport.startWatchServer(AppTestSupport.announcementsPort());
        } catch (BindException taken) {
            System.out.println("Port " + AppTestSupport.announcementsPort() + " is taken: no announcements.");
            server = AppTestSupport.startWatchServer();
        }
        RalsaToApplication app = RalsaToApplication.getApplication();
        System.out.println("Watch server stand-in: " + server.url());

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppTestSupport.texts(decor)) {
            System.out.println("  " + text);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } catch (Throwable noNativeGraphics) {
            System.out.println("No picture: " + noNativeGraphics);
        }
        server.shutdown();
    }
}
