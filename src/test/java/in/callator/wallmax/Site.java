package in.callator.wallmax;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import site.WallpaperSite;

/**
 * Starts the wallpaper-site stand-in once, points the app's site.url setting at it, and runs the
 * main looper until a condition holds.
 */
public class Site {

    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = WallpaperSite.start(0);
            System.setProperty("site.url", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
