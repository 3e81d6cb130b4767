/*
 * Checks app rules under Robolectric: the query ApiBuilder derives from TinyDB flags, the filter
 * screen's URL and when Apply reloads, trimmed and deduplicated search history, and how realtime
 * database gallery entries become Wallpaper objects and downloads. Tests drive real activities
 * through helpers inherited from AppTest and assert on preferences, adapters and private fields
 * read by reflection. Gallery tests remove their entries in finally blocks, so this runs even
 * after a failed assertion.
 */
package in.callator.wallmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.callator.adapters.WallpaperListAdapter;
import in.callator.api.ApiBuilder;
import in.callator.models.Wallpaper;
import in.callator.toolbox.AppController;
import in.callator.toolbox.TinyDB;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import xyz.kushal.wallmax.R;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest extends AppTest {

    @Test
    public void apiBuilderMapsEveryCategoryAndPurityChoice() {
        TinyDB db = AppController.getInstance().getTinyDb();
        // The index is the flag bits gen=4, ani=2, peo=1, and each expected string lists them in
        // that order, so flags 6 (gen and ani on) expects 110; index 0, nothing chosen, expects
        // 111, the same as all on.
        String[] categories = {"111", "001", "010", "011", "100", "101", "110", "111"};
        for (int flags = 0; flags < 8; flags++) {
            db.putBoolean("gen", (flags & 4) != 0);
            db.putBoolean("ani", (flags & 2) != 0);
            db.putBoolean("peo", (flags & 1) != 0);
            // purity=100 matches index 2 of the purity table below (sfw on, ske off), which this
            // loop expects before it sets either key.
            assertEquals("categories=" + categories[flags] + "&purity=100", ApiBuilder.getCategoryAndPurity());
        }
        // Both boxes off expects 110, the same as both on; the first loop ended with all three
        // category flags set, hence categories=111 here.
        String[] purities = {"110", "010", "100", "110"};
        for (int flags = 0; flags < 4; flags++) {
            db.putBoolean("sfw", (flags & 2) != 0);
            db.putBoolean("ske", (flags & 1) != 0);
            assertEquals("categories=111&purity=" + purities[flags], ApiBuilder.getCategoryAndPurity());
        }
    }

    @Test
    public void filtersFeedTheUrlAndApplyReloadsOnlyWhenItChanged() throws Exception {
        MainActivity activity = launch();
        // With the first page's Loaded text gone, any sighting of it in the loop below can only
        // come from a fresh load.
        idleUntil(() -> !shows(activity, "Loaded"));
        openFilters(activity);
        click(activity, "Apply");
        // Fifty rounds of 20 ms looper time, with short real sleeps so background work can post
        // back, give Apply with unchanged filters about one second in which it must not reload.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            assertFalse(shows(activity, "Loaded"));
        }

        openFilters(activity);
        ((Spinner) activity.findViewById(R.id.resolution_spinner)).setSelection(2);
        ((CheckBox) activity.findViewById(R.id.sfw_checkbox)).performClick();
        ((CheckBox) activity.findViewById(R.id.sketchy_checkbox)).performClick();
        // Waiting for the stored spinner position keeps getUrl from being read before position 2
        // has been saved.
        idleUntil(() -> AppController.getInstance().getTinyDb().getInt("resolutionPosition", 0) == 2);
        // The two clicks leave SFW off and sketchy on, purity index 1 above, giving purity=010;
        // spinner position 2 gives resolutions=1920x1080.
        assertEquals("https://alpha.wallhaven.cc/search?categories=100&purity=010&resolutions=1920x1080&sorting=views&order=desc",
                ReflectionHelpers.callInstanceMethod(activity, "getUrl"));
        // The URL now differs from the last load, so this Apply must reload, and the new page must
        // start with id 4126.
        click(activity, "Apply");
        awaitList(activity, 1);
        assertEquals("4126", ids(activity).get(0));
    }

    @Test
    public void searchHistoryKeepsEachTrimmedTermOnce() throws Exception {
        MainActivity activity = launch();
        for (String term : new String[]{" city ", "nothing like this", "city"}) {
            click(activity, "Search");
            EditText field = find(activity.findViewById(R.id.search_box), EditText.class);
            field.setText(term);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        idleUntil(() -> shows(activity, "Nothing to show here .."));
        awaitList(activity, 3);
        // The repeated city neither adds an entry nor moves the first one to the end, so the
        // stored order stays city, then nothing like this.
        assertEquals(Arrays.asList("city", "nothing like this"),
                AppController.getInstance().getTinyDb().getListString("searchResults"));

        click(activity, "Search");
        ListView results = activity.findViewById(R.id.results);
        assertEquals(2, results.getAdapter().getCount());
        // With two stored terms, item 0 is the second stored one, so the list shows history in
        // reverse of its stored order.
        assertEquals("nothing like this", results.getAdapter().getItem(0).toString());
    }

    @Test
    public void galleryParsesResolutionsRebuildsUrlsAndRemovesTheRightEntry() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        // Entries live under gallery/<uid>, so sign-in must come first: getCurrentUser is read to
        // build the path.
        DatabaseReference node = FirebaseDatabase.getInstance().getReference()
                .child("gallery/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        node.child("5001").setValue(saved("5001", "Resolution: 2560 x 1440"));
        node.child("5002").setValue(saved("5002", "Res: 800x600"));
        node.child("5003").setValue(saved("5003", "Size:"));
        try {
            ActivityController<MyGalleryActivity> screen = Robolectric.buildActivity(MyGalleryActivity.class).setup();
            MyGalleryActivity gallery = screen.get();
            List<Wallpaper> list = ReflectionHelpers.getField(
                    gallery.getFragmentManager().findFragmentById(R.id.gallery_container), "wallpaperList");
            // The text after the label and colon becomes the resolution, with or without spaces
            // around the x; Size:, with nothing after its colon, is kept whole.
            assertEquals("2560 x 1440", list.get(0).getResolution());
            assertEquals("800x600", list.get(1).getResolution());
            assertEquals("Size:", list.get(2).getResolution());
            assertEquals("https://alpha.wallhaven.cc/wallpaper/5001", list.get(0).getFullImageUrl());
            assertEquals("https://wallpapers.wallhaven.cc/wallpapers/thumb/small/th-5001.jpg", list.get(0).getThumbImageUrl());

            // Removing the middle key must drop exactly that entry and keep 5001 and 5003 in
            // order.
            node.child("5002").removeValue();
            assertEquals("5001", list.get(0).getId());
            assertEquals("5003", list.get(1).getId());
            assertEquals(2, list.size());

            // The list captured before recreate must still receive the child added afterwards,
            // growing from 2 to 3.
            screen.recreate();
            node.child("5004").setValue(saved("5004", "Resolution: 1920 x 1080"));
            assertEquals(3, list.size());
        } finally {
            node.child("5001").removeValue();
            node.child("5002").removeValue();
            node.child("5003").removeValue();
            node.child("5004").removeValue();
        }
    }

    @Test
    public void downloadingFromTheGalleryScreenWorksToo() throws Exception {
        startSite();
        FirebaseAuth.getInstance().signInAnonymously();
        DatabaseReference entry = FirebaseDatabase.getInstance().getReference()
                .child("gallery/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/4105");
        entry.setValue(saved("4105", "Resolution: 1920 x 1080"));
        try {
            MyGalleryActivity gallery = Robolectric.setupActivity(MyGalleryActivity.class);
            RecyclerView list = gallery.findViewById(R.id.gallery_recycler);
            View button = ((WallpaperListAdapter.WallpaperViewHolder) row(list, 0)).getDownloadButton();
            DownloadManager.Request request = download(gallery, button);
            // The title comes from the entry id: 4105 gives Wallmax-4105.png.
            assertEquals("Wallmax-4105.png", shadowOf(request).getTitle());
        } finally {
            entry.removeValue();
        }
    }
}
