/*
 * Shared base for the app tests. It starts the local wallpaper site once per JVM and points
 * site.url at it, launches activities through Robolectric, and steps the main looper in short
 * slices until a condition holds or ten seconds pass. The other helpers find views by text or by
 * type, read private state by reflection, and queue a download under a faked SDK level.
 * FirebaseAuth is signed out before each test.
 */
package in.callator.wallmax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flipkart.chatheads.ui.ChatHead;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import in.callator.models.Wallpaper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import site.WallpaperSite;
import xyz.kushal.wallmax.R;

/**
 * Runs the app as the device would under Robolectric, against the wallpaper-site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Kept across tests, so later calls to startSite reuse the running server.
     */
    private static HttpServer site;

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    static synchronized void startSite() throws Exception {
        if (site == null) {
            // Port 0 lets the system pick a free port, which is read back below.
            site = WallpaperSite.start(0);
        }
        // Set on every call, because a test may have pointed site.url somewhere else.
        System.setProperty("site.url", "http://127.0.0.1:" + site.getAddress().getPort());
    }

    /**
     * Starts MainActivity as the launcher icon does and waits for its first page.
     */
    static MainActivity launch() throws Exception {
        startSite();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The list object is read only once, so waiting on it works only because MainActivity
        // fills this same list rather than replacing the field.
        final List<Wallpaper> wallpapers = wallpapers(activity);
        idleUntil(() -> !wallpapers.isEmpty());
        return activity;
    }

    static List<Wallpaper> wallpapers(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "wallpaperList");
    }

    static List<String> ids(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers(activity)) {
            ids.add(wallpaper.getId());
        }
        return ids;
    }

    /**
     * Waits until the list shows the given number of wallpapers.
     */
    static void awaitList(MainActivity activity, int size) throws Exception {
        final View list = activity.findViewById(R.id.explore_recycler);
        // Visibility is checked as well, so a list that already has the right size but is still
        // hidden does not count.
        idleUntil(() -> wallpapers(activity).size() == size && list.getVisibility() == View.VISIBLE);
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Advances the main looper's clock by 20 ms and runs the posted and delayed tasks that
            // fall due. The sleep then gives background threads, such as Volley's network threads,
            // real time to deliver their responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * The first shown view under root whose text or description holds the given text, or null.
     */
    static View shown(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views) {
            // isShown requires the view and all of its ancestors to be visible and attached, so
            // hidden matches are skipped.
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text) != null;
    }

    static void click(Activity activity, String text) throws Exception {
        // Waits until the text is shown, so the click never goes to a view that is not there yet.
        idleUntil(() -> shows(activity, text));
        shown(activity.getWindow().getDecorView(), text).performClick();
        idleUntil(() -> true);
    }

    /**
     * The first view of the given type under root, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first with parents before children, so the outermost match wins, and
        // that includes root itself.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A colour drawable or any other non-bitmap drawable gives null, and so does an empty
        // view.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // A holder exists only after the list has laid out that position.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static void openFilters(MainActivity activity) throws Exception {
        // The filter panel opens when the floating head inside its container is clicked, and an
        // "Apply" label being shown means the panel is up.
        find(activity.findViewById(R.id.chat_head_container), ChatHead.class).performClick();
        idleUntil(() -> shows(activity, "Apply"));
    }

    /**
     * Taps a download button, as on an Android 9 device, and gives the request that was queued.
     */
    static DownloadManager.Request download(Activity activity, View button) throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 for the click and restored in finally, even when an assertion or
        // a timeout throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
            // Counted before the click, so a higher count afterwards means this click queued a
            // request.
            int queued = manager.getRequestCount();
            button.performClick();
            idleUntil(() -> manager.getRequestCount() > queued);
            idleUntil(() -> shows(activity, "Downloading.."));
            // The shadow's static queueCounter is read by reflection and used as the id of the
            // request queued last.
            return manager.getRequest(ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Only the id and resolution are set, and the other two fields stay null.
     */
    static Wallpaper saved(String id, String resolution) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setId(id);
        wallpaper.setResolution(resolution);
        return wallpaper;
    }
}
