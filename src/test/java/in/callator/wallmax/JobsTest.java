/*
 * Runs each user-facing job end to end. Every test launches MainActivity, or the activity it
 * needs, through the AppTest helpers, and acts through clicks, menu actions and delivered results.
 * It then waits on the looper for the list contents, text, stored values or started intents that
 * the job should produce. Expected ids and counts are the ones the local wallpaper site serves.
 */
package in.callator.wallmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Process;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.callator.adapters.WallpaperListAdapter;
import in.callator.toolbox.AppController;
import in.callator.toolbox.Typefaces;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import xyz.kushal.wallmax.R;

/**
 * One test for each job of the app, started as the launcher starts it.
 */
public class JobsTest extends AppTest {

    @Test
    public void browseShowsTheFirstPageWithResolutionsAndVibrantInfoBars() throws Exception {
        MainActivity activity = launch();
        idleUntil(() -> shows(activity, "Loaded Page 1 / 2 .."));
        assertEquals(24, wallpapers(activity).size());

        RecyclerView list = activity.findViewById(R.id.explore_recycler);
        final WallpaperListAdapter.WallpaperViewHolder holder = (WallpaperListAdapter.WallpaperViewHolder) row(list, 0);
        assertEquals(wallpapers(activity).get(0).getResolution(), holder.getResolutionView().getText().toString());
        // Typefaces.get caches by name, so the adapter's typeface equals this one only when both
        // came from the same cache entry.
        assertEquals(Typefaces.get(activity, "Rosario-Regular.ttf"), holder.getResolutionView().getTypeface());
        // The bar starts transparent and is coloured only after the palette of the loaded
        // thumbnail is known, so the test waits for that.
        idleUntil(() -> ((ColorDrawable) holder.getInfoView().getBackground()).getColor() != Color.TRANSPARENT);
        int thumbnail = bitmap(holder.getThumbnailView()).getPixel(5, 5);
        int info = ((ColorDrawable) holder.getInfoView().getBackground()).getColor();
        // The sum of the per-channel differences must stay under 40. For example, a thumbnail
        // pixel of (200, 40, 40) against a bar of (190, 50, 45) gives 10 + 10 + 5 = 25, which
        // passes.
        assertTrue(Math.abs(Color.red(thumbnail) - Color.red(info)) + Math.abs(Color.green(thumbnail) - Color.green(info))
                + Math.abs(Color.blue(thumbnail) - Color.blue(info)) < 40);
    }

    @Test
    public void aFailedFetchOffersRetryWhichFetchesAgain() throws Exception {
        // The site is started first so its address can be saved now and restored for the retry.
        startSite();
        String siteUrl = System.getProperty("site.url");
        // A socket bound to port 0 gets a free port. Once the socket is closed nothing listens
        // there, so the first fetch is refused and the error appears.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("site.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shows(activity, "Network Error!"));
        // Restored before Retry is tapped. The rewriter reads the property on each request, so the
        // retry goes to the working site.
        System.setProperty("site.url", siteUrl);
        click(activity, "Retry");
        idleUntil(() -> wallpapers(activity).size() == 24);
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPage() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.explore_recycler);
        // Scrolling to the last of the 24 rows triggers the next page. The list grows to 25, so
        // one item, id 4120, is appended after the first page.
        list.scrollToPosition(23);
        idleUntil(() -> wallpapers(activity).size() == 25);
        assertEquals("4120", wallpapers(activity).get(24).getId());
    }

    @Test
    public void searchUsesAndKeepsItsHistory() throws Exception {
        // Stored before launch, so the history is read from TinyDB and not typed in.
        AppController.getInstance().getTinyDb().putListString("searchResults", new ArrayList<>(Arrays.asList("nature", "city")));
        MainActivity activity = launch();
        click(activity, "Search");
        ListView results = activity.findViewById(R.id.results);
        // Position 0 holds "city", the last stored entry, so the history is shown newest first.
        assertEquals("city", results.getAdapter().getItem(0).toString());

        EditText field = find(activity.findViewById(R.id.search_box), EditText.class);
        field.setText("dark sky");
        // The IME search action submits the text, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitList(activity, 4);
        assertEquals(Arrays.asList("4119", "4112", "4107", "4104"), ids(activity));
        // The new term is added at the end of the stored list, which stays in oldest-first order.
        assertEquals(Arrays.asList("nature", "city", "dark sky"),
                AppController.getInstance().getTinyDb().getListString("searchResults"));

        // Taps the second history row. The five ids that follow differ from those of the typed
        // search.
        results.performItemClick(null, 1, 0);
        awaitList(activity, 5);
        assertEquals(Arrays.asList("4102", "4106", "4116", "4101", "4111"), ids(activity));

        // Emptying the field restores the full first page, and Close then puts the app title back.
        field.setText("");
        awaitList(activity, 24);
        click(activity, "Close");
        assertEquals("Wallmax", title(activity));
    }

    @Test
    public void voiceSearchFillsTheSearchField() throws Exception {
        MainActivity activity = launch();
        click(activity, "Search");
        click(activity, "Voice search");
        ShadowActivity.IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
        // MainActivity is expected to ask for speech input under request code 1234. The
        // recognizer's result is fed back by hand with two candidates.
        assertEquals(1234, recognizer.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("mountain", "mountains")));
        shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, result);
        EditText field = find(activity.findViewById(R.id.search_box), EditText.class);
        // Only the first candidate fills the field.
        assertEquals("mountain", field.getText().toString());
    }

    @Test
    public void filtersAreStoredAndApplyReloadsTheList() throws Exception {
        MainActivity activity = launch();
        openFilters(activity);
        ((CheckBox) activity.findViewById(R.id.general_checkbox)).performClick();
        ((CheckBox) activity.findViewById(R.id.anime_checkbox)).performClick();
        // Each checkbox click is stored at once, turning general off and anime on. The defaults
        // passed here are the opposite values, so a missing key would fail the assertion.
        assertFalse(AppController.getInstance().getTinyDb().getBoolean("gen", true));
        assertTrue(AppController.getInstance().getTinyDb().getBoolean("ani", false));
        ((Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(1);
        // The spinner reports a selection through a posted callback, so the stored sort string is
        // polled instead of asserted right away.
        idleUntil(() -> "&sorting=Favorites".equals(AppController.getInstance().getTinyDb().getString("sort", "")));

        click(activity, "Apply");
        // Apply reloads the list with the stored filters, leaving one wallpaper, id 4127.
        awaitList(activity, 1);
        assertEquals("4127", ids(activity).get(0));
    }

    @Test
    public void aChosenTagReloadsTheListAndTitlesIt() throws Exception {
        MainActivity activity = launch();
        // MainActivity is expected to open the tag list under request code 1001.
        TagsActivity tags = startFromDrawer(activity, R.id.nav_tags, TagsActivity.class, 1001);
        click(tags, "#dark sky");
        assertTrue(tags.isFinishing());
        Intent data = shadowOf(tags).getResultIntent();
        // The tag comes back with its space encoded as a plus sign, while the title below shows it
        // with a space.
        assertEquals("dark+sky", data.getStringExtra("tag"));

        // Robolectric does not pass results between separately built activities, so the tag list's
        // result is handed to MainActivity by hand.
        activity.onActivityResult(1001, shadowOf(tags).getResultCode(), data);
        awaitList(activity, 4);
        assertEquals("dark sky", title(activity));
    }

    /**
     * Runs the drawer item's action directly through the menu, without opening the drawer.
     */
    static void pick(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static CharSequence title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    /**
     * Picks a drawer item and starts the activity that it asks for, as the system would.
     */
    static <T extends Activity> T startFromDrawer(MainActivity activity, int item, Class<T> type, int requestCode) throws Exception {
        pick(activity, item);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Items opened with a plain startActivity are recorded with request code -1, so callers
        // pass -1 for them.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the intent, so a real instance is built from it and taken
        // through setup.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void exploreClearsTheQueryAndReloadsThePlainListing() throws Exception {
        MainActivity activity = launch();
        // A tag result is delivered by hand to get a filtered list of three before Explore is
        // tried.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("tag", "city"));
        awaitList(activity, 3);
        pick(activity, R.id.nav_explore);
        awaitList(activity, 24);
        // Explore also puts the app title back.
        assertEquals("Wallmax", title(activity));
    }

    @Test
    public void tappingAThumbnailShowsThatWallpaper() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.explore_recycler);
        ((WallpaperListAdapter.WallpaperViewHolder) row(list, 0)).getThumbnailView().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The first row is id 4108, so the tap starts WallpaperActivity with that id.
        assertEquals("4108", intent.getStringExtra("id"));

        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        NetworkImageView thumb = wallpaper.findViewById(R.id.thumb_image);
        NetworkImageView full = wallpaper.findViewById(R.id.full_image);
        // The thumbnail carries the shared-element name that the opening transition matches on.
        assertEquals("common", thumb.getTransitionName());
        idleUntil(() -> bitmap(thumb) != null && bitmap(full) != null);
        // Checks for a 16:9 image without dividing. For example, 1920 x 1080 gives 16 * 1080 =
        // 17280, which equals 9 * 1920.
        assertEquals(16 * bitmap(full).getHeight(), 9 * bitmap(full).getWidth());
    }

    @Test
    public void theDownloadButtonQueuesTheImageOnce() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.explore_recycler);
        View button = ((WallpaperListAdapter.WallpaperViewHolder) row(list, 0)).getDownloadButton();
        DownloadManager.Request request = download(activity, button);
        // The file name joins a fixed prefix, the wallpaper id and .png, and the destination is
        // the public folder of the same name.
        assertEquals("Wallmax-4108.png", shadowOf(request).getTitle());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("Wallmax"), "Wallmax-4108.png"),
                new File(shadowOf(request).getDestination().getPath()));

        // Creating the file where the app looks makes the second tap find it and skip queuing.
        new File(Environment.getExternalStorageDirectory(), "Wallmax/Wallmax-4108.png").createNewFile();
        button.performClick();
        idleUntil(() -> shows(activity, "Already on device.."));

        // The second wallpaper is pointed at a search page, which holds no wallpaper image, so its
        // download fails.
        wallpapers(activity).get(1).setFullImageUrl("https://alpha.wallhaven.cc/search?q=none");
        ((WallpaperListAdapter.WallpaperViewHolder) row(list, 1)).getDownloadButton().performClick();
        idleUntil(() -> shows(activity, "Download failed.."));
    }

    @Test
    public void downloadsListsTheWallmaxFolderAndOpensAFile() throws Exception {
        File older = saveImage("Wallmax-1.png", Color.RED);
        File newer = saveImage("Wallmax-2.png", Color.BLUE);
        // The files are set a minute apart so the newest-first order is certain, however quickly
        // both were written.
        older.setLastModified(newer.lastModified() - 60000);
        MainActivity activity = launch();
        DownloadsActivity downloads = startFromDrawer(activity, R.id.nav_downloaded, DownloadsActivity.class, -1);
        RecyclerView grid = downloads.findViewById(R.id.downloads_recycler);
        // Expects exactly two, which holds only when the folder contains just these two images.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Row 0 is the newer file, so its path is sent and its blue pixel is shown.
        row(grid, 0).itemView.performClick();
        Intent intent = shadowOf(downloads).getNextStartedActivityForResult().intent;
        assertEquals(newer.getPath(), intent.getStringExtra("uri"));
        DownloadedImageActivity image = Robolectric.buildActivity(DownloadedImageActivity.class, intent).setup().get();
        assertEquals(Color.BLUE, bitmap(image.findViewById(R.id.downloaded_image)).getPixel(0, 0));
    }

    static File saveImage(String name, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Wallmax");
        // mkdirs lets the first save work when the folder does not exist yet, and it does no harm
        // when the folder exists.
        dir.mkdirs();
        // A 40 x 30 image of one colour, so any pixel checked equals color.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void myGalleryAsksForSignInThenFollowsTheUsersNode() throws Exception {
        MainActivity activity = launch();
        MyGalleryActivity gallery = startFromDrawer(activity, R.id.nav_gallery, MyGalleryActivity.class, -1);
        // The sign-out before each test means the gallery opens signed out and shows the
        // authentication prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(shown(dialog.getWindow().getDecorView(), "Authentication required"));
        // Accepting the prompt starts sign-in for a result under code 16.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(gallery).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult signIn = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(16, signIn.requestCode);
        // Running the sign-in activity's setup is what signs the user in here.
        Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        DatabaseReference node = FirebaseDatabase.getInstance().getReference().child("gallery/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Writes one entry, keyed by its id, under gallery/<uid>, the node the gallery follows.
        node.child("4101").setValue(saved("4101", "Resolution: 1920 x 1080"));
        // Delivering RESULT_OK for code 16 makes MyGalleryActivity put in a new GalleryFragment,
        // which then shows the node.
        shadowOf(gallery).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> ((RecyclerView) gallery.findViewById(R.id.gallery_recycler)).getAdapter().getItemCount() == 1);
        RecyclerView list = gallery.findViewById(R.id.gallery_recycler);
        // The row drops the "Resolution: " prefix that is stored in the entry.
        assertEquals("1920 x 1080", ((TextView) row(list, 0).itemView.findViewById(R.id.resolution_text)).getText().toString());

        node.child("4102").setValue(saved("4102", "Resolution: 1920 x 1080"));
        // Asserted without waiting, so the count must follow each database change as soon as it is
        // made.
        assertEquals(2, list.getAdapter().getItemCount());
        node.child("4101").removeValue();
        node.child("4102").removeValue();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void cancellingTheGallerysSignInClosesIt() throws Exception {
        MyGalleryActivity gallery = Robolectric.setupActivity(MyGalleryActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the prompt finishes the gallery.
        idleUntil(() -> gallery.isFinishing());
    }

    @Test
    public void accountSignsInOrShowsTheStatusAndSignsOut() throws Exception {
        MainActivity activity = launch();
        pick(activity, R.id.nav_account);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // While signed out, the account item starts sign-in with code 16.
        assertEquals(16, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Once signed in, the same item shows a status dialog instead.
        FirebaseAuth.getInstance().signInAnonymously();
        pick(activity, R.id.nav_account);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(shown(dialog.getWindow().getDecorView(), "Authentication status"));
        // The negative button signs the user out, which is checked by the current user becoming
        // null and by the confirmation text.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        idleUntil(() -> shows(activity, "Signed out successfully."));
    }

    @Test
    public void theBackdropSettingShowsABlurredDownload() throws Exception {
        // One image is saved in the folder so the backdrop has something to show.
        saveImage("Wallmax-3.png", Color.GREEN);
        MainActivity activity = launch();
        UserSettingsActivity settings = startFromDrawer(activity, R.id.nav_settings, UserSettingsActivity.class, -1);
        ((SwitchCompat) settings.findViewById(R.id.backdrop_switch)).performClick();
        // The switch writes at once, so the flag is set without leaving the settings screen.
        assertTrue(AppController.getInstance().getTinyDb().getBoolean("backdropStatus", false));

        // A second launch reads the flag during creation and shows the blurred backdrop.
        MainActivity next = launch();
        assertNotNull(bitmap(next.findViewById(R.id.backdrop)));
        FirebaseAuth.getInstance().signInAnonymously();
        MyGalleryActivity gallery = Robolectric.setupActivity(MyGalleryActivity.class);
        assertNotNull(bitmap(gallery.findViewById(R.id.backdrop)));
    }

    @Test
    public void aDeniedStoragePermissionIsExplained() throws Exception {
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // Marks the write-settings operation as refused for this app's uid and package before
        // launch.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "xyz.kushal.wallmax", AppOpsManager.MODE_ERRORED);
        MainActivity activity = launch();
        assertEquals(2909, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Both grants are denied, which is expected to bring up the explanation text.
        activity.onRequestPermissionsResult(2909, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleUntil(() -> shows(activity, "This app requires this permission"));
    }

    @Test
    public void backClosesTheDrawerBeforeLeaving() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only starts closing the drawer and must not finish the activity.
        activity.onBackPressed();
        // Robolectric draws no frames, so the drawer's slide is stepped here as drawing would.
        idleUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(activity.isFinishing());
        // With the drawer closed, back now leaves the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
