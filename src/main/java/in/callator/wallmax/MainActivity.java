/*
 * Shows a scrolling grid of wallpapers scraped from the HTML search pages of a wallpaper site. The
 * search term can come from a search box, voice input, a tags screen or the launching intent, and
 * filters are changed through a floating chat-head that hosts FilterFragment. Every path builds a
 * search URL from the query, the stored sort and resolution settings and ApiBuilder's
 * category-and-purity part, then calls getWallpapers, which fetches the page with Volley, parses
 * its figure elements with Jsoup into Wallpaper objects appended to wallpaperList, and notifies
 * the adapter. The scroll listener, resetRecyclerView and the response handler share the paging
 * state, so a new search must call resetRecyclerView before getWallpapers. The side drawer opens
 * other screens and shows the sign-in status.
 */
package in.callator.wallmax;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.flipkart.chatheads.reboundextensions.ChatHeadUtils;
import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadArrangement;
import com.flipkart.chatheads.ui.ChatHeadContainer;
import com.flipkart.chatheads.ui.ChatHeadListener;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MinimizedArrangement;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import in.callator.adapters.WallpaperListAdapter;
import in.callator.api.ApiBuilder;
import in.callator.fragments.FilterFragment;
import in.callator.models.Wallpaper;
import in.callator.toolbox.AppController;
import in.callator.toolbox.CustomChatHeadConfig;
import in.callator.toolbox.HelperMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import xyz.kushal.wallmax.R;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every navigation menu tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter recyclerAdapter;
    private GridLayoutManager layoutManager;
    private SearchBox searchBox;

    /**
     * Returns the chat-head container assigned in onCreate; before onCreate has run it is null.
     */
    public ChatHeadContainer getChatContainer() {
        return chatContainer;
    }

    private ChatHeadContainer chatContainer;
    private ProgressBar progressBar;
    /**
     * Raw query-string fragments read from TinyDb and lowercased when appended; sort defaults to
     * "&sorting=views", while the empty default for resolution adds nothing to the URL.
     */
    private String sortType, resolutionType;
    /**
     * Holds the most recently parsed response page; each response overwrites it.
     */
    private Document doc;
    /**
     * Scroll metrics refreshed on every onScrolled call and used only for the load-more test
     * there.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    /**
     * Past search terms, oldest first; openSearch replaces this object with the list stored under
     * "searchResults".
     */
    private ArrayList<String> searchResultList = new ArrayList<>();
    private ArrayList<Wallpaper> wallpaperList = new ArrayList<>();

    /**
     * Item count recorded when the last page arrived; while loading is true, no further page is
     * requested until the adapter's count rises above this value.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * How many items from the end of the grid the first visible item may be before the next page
     * is fetched.
     */
    private int visibleThreshold = 8;
    /**
     * Page number for the next scroll-triggered request; first-page URLs carry no page parameter,
     * so after the first page arrives this becomes 2.
     */
    private int pageCount = 1;
    /**
     * Current search term with spaces turned into '+'; an empty string means browsing without a q
     * parameter.
     */
    private String query = "";
    /**
     * Number of list items the adapter has already been told about, so a response notifies only
     * the rows it appended.
     */
    private int count = 0;
    /**
     * URL captured when the chat head starts animating; it is compared with a fresh URL once the
     * head is minimized again.
     */
    private String loggedUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get query passed in by the launching intent
        query = getIntent().getStringExtra("tag") != null ? getIntent().getStringExtra("tag") : "";
        // A non-empty tag from the launching intent becomes the toolbar title; the first page is
        // only fetched later, when the chat head is minimized or a search is made.
        if (!query.equals("")) {
            toolbar.setTitle(query);
        }

        if ("paid".equals("free")) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
        }

        /***
         * For API level 23 and above runtime permissions are needed.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            // Asked only on API 23+ when Settings.System.canWrite is false; the answer returns
            // through onRequestPermissionsResult under the same code, 2909.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    2909);
        }

        ImageView backdropView = (ImageView) findViewById(R.id.backdrop);

        // The backdrop is filled only when the "backdropStatus" setting is on: a random image from
        // the "Wallmax" folder, blurred with radius 16. Any exception is printed and leaves the
        // layout's own backdrop.
        if (AppController.getInstance().getTinyDb().getBoolean("backdropStatus", false)) {
            try {
                assert backdropView != null;
                backdropView.setImageBitmap(HelperMethods.getBlurBitmap(HelperMethods.getRandomImageFromFolder("Wallmax", this), 16f, MainActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read once here; getUrl reads them again so that filter changes saved later are picked
        // up.
        sortType = AppController.getInstance().getTinyDb().getString("sort", "&sorting=views");
        resolutionType = AppController.getInstance().getTinyDb().getString("resolution", "");

        chatContainer = (ChatHeadContainer) findViewById(R.id.chat_head_container);

        // Screen size in pixels, used only for the default chat-head position.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The head starts at the saved x/y, or else 50 dp from the right edge and half-way down.
        // For example, on a 1080 px wide screen at density 3 the default x is 1080 - 150 = 930.
        chatContainer.setConfig(new CustomChatHeadConfig(this.getApplicationContext(),
                AppController.getInstance().getTinyDb().getInt("x-position", size.x - ChatHeadUtils.dpToPx(this, 50)),
                AppController.getInstance().getTinyDb().getInt("y-position", size.y / 2)));

        // Every key gets a new FilterFragment and the same circular drawable; no pointer drawable
        // or title view is supplied.
        chatContainer.setViewAdapter(new ChatHeadViewAdapter() {
            @Override
            public FragmentManager getFragmentManager() {
                return getSupportFragmentManager();
            }


            @Override
            public Fragment instantiateFragment(Object key, ChatHead chatHead) {
                return new FilterFragment();
            }

            @Override
            public Drawable getChatHeadDrawable(Object key) {
                return ContextCompat.getDrawable(MainActivity.this, R.drawable.circular_view);
            }

            @Override
            public Drawable getPointerDrawable() {
                return null;
            }

            @Override
            public View getTitleView(Object key, ChatHead chatHead) {
                return null;
            }
        });
        // The only head, keyed "settings", starts in the minimized arrangement.
        chatContainer.addChatHead("settings", false, true);
        chatContainer.setArrangement(MinimizedArrangement.class, null);

        chatContainer.setListener(new ChatHeadListener() {
            @Override
            public void onChatHeadAdded(Object key) {

            }

            @Override
            public void onChatHeadRemoved(Object key, boolean userTriggered) {
                // Whenever the "settings" head is removed, it is added back, so the filter control
                // is always on screen.
                if (key.equals("settings")) {
                    chatContainer.addChatHead("settings", false, true);
                }
            }

            @Override
            public void onChatHeadArrangementChanged(ChatHeadArrangement oldArrangement, ChatHeadArrangement newArrangement) {

                // When the head collapses back to minimized, the URL is rebuilt from the
                // now-stored filters. A reset and refetch happen only if it differs from the URL
                // logged at animation start, so opening and closing the filters without changes
                // keeps the current grid.
                if (newArrangement instanceof MinimizedArrangement) {
                    String currentUrl = getUrl();
                    if (!currentUrl.equals(loggedUrl)) {
                        resetRecyclerView();
                        getWallpapers(currentUrl);
                    }

                }

            }

            @Override
            public void onChatHeadAnimateStart(ChatHead chatHead) {
                // getUrl also reloads sortType and resolutionType from TinyDb, so this snapshot
                // reflects the filters before the user edits them.
                loggedUrl = getUrl();
            }

            @Override
            public void onChatHeadAnimateEnd(ChatHead chatHead) {


            }
        });


        // search related
        searchBox = (SearchBox) findViewById(R.id.search_box);
        // Voice results come back through onActivityResult and are written into the search field
        // there.
        searchBox.enableVoiceRecognition(this);

        // Any toolbar menu item, whatever its id, opens the search box.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openSearch();
                return true;
            }
        });

        // Begin recycler view

        recyclerView = (RecyclerView) findViewById(R.id.explore_recycler);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The adapter is given wallpaperList itself, so every change to that list must be followed
        // by a notify call on recyclerAdapter.
        recyclerView.setHasFixedSize(true);
        // The column count comes from HelperMethods, computed for this activity.
        layoutManager = new GridLayoutManager(MainActivity.this, HelperMethods.getColumnsCount(MainActivity.this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new WallpaperListAdapter(wallpaperList, MainActivity.this);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // A rise in item count since the last page means the pending page has arrived. The
                // next request is then allowed and pageCount advances, e.g. from 1 to 2 when the
                // first 24 items appear.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        pageCount += 1;

                    }
                }
                // Loads more when the unseen rows after the first visible one are within
                // visibleThreshold. For example, with total 48, 12 visible and first visible 29:
                // 48 - 12 = 36 <= 29 + 8 = 37, so page pageCount is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    String url;

                    // Same URL shape as getUrl plus "&page=N"; because the URL contains "page",
                    // getWallpapers leaves the progress bar hidden for these loads.
                    if (query.equals("")) {
                        url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                                sortType.toLowerCase() + "&order=desc" + "&page=" + String.valueOf(pageCount);
                    } else {
                        url = "https://alpha.wallhaven.cc/search?q=" + Uri.encode(query, "+") + "&" + ApiBuilder.getCategoryAndPurity()
                                + resolutionType.toLowerCase() + sortType.toLowerCase() + "&order=desc" + "&page=" + String.valueOf(pageCount);
                    }

                    getWallpapers(url);
                    // Set straight after the request, so further scroll events cannot request the
                    // same page again before its items arrive.
                    loading = true;
                }

            }
        });

        // Finish recycler view

        // Begin side drawer

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's hamburger icon; syncState matches the icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Finish side drawer
    }

    /**
     * Short snackbar anchored to the grid, used for page-loaded and empty-result messages.
     */
    private void showSnackBar(RecyclerView recyclerView, String message) {
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT)
                .show();
    }


    /**
     * Builds the first-page URL (no page parameter) from the current query and freshly read filter
     * settings. Uri.encode keeps '+' unescaped, so a query of "dark+forest" yields q=dark+forest,
     * which reads as two words.
     */
    @NonNull
    private String getUrl() {
        String url;
        sortType = AppController.getInstance().getTinyDb().getString("sort", "&sorting=views");
        resolutionType = AppController.getInstance().getTinyDb().getString("resolution", "");
        if (query.equals("")) {
            url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                    sortType.toLowerCase() + "&order=desc";
        } else {
            url = "https://alpha.wallhaven.cc/search?q=" + Uri.encode(query, "+") + "&" + ApiBuilder.getCategoryAndPurity()
                    + resolutionType.toLowerCase() + sortType.toLowerCase() + "&order=desc";
        }
        return url;
    }

    /**
     * Opens the search box with the stored history listed newest first, because the loop walks the
     * list from its end, and wires the callbacks that change query and reload the grid.
     */
    public void openSearch() {
        toolbar.setTitle(getResources().getString(R.string.app_name));
        searchBox.revealFromMenuItem(R.id.action_search, this);
        searchBox.clearSearchable();
        searchResultList.clear();
        // Clearing first only empties the old list object; the field then points to the list read
        // from TinyDb, which onSearch extends and saves.
        searchResultList = AppController.getInstance().getTinyDb().getListString("searchResults");
        for (int x = searchResultList.size() - 1; x >= 0; x--) {
            SearchResult option = new SearchResult(searchResultList.get(x), ContextCompat.getDrawable(this, R.drawable.ic_history));
            searchBox.addSearchable(option);
        }
        searchBox.setLogoText("");
        searchBox.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                //Hamburger has been clicked
            }

        });
        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
                ((ArrayAdapter) ((ListView) searchBox.findViewById(R.id.results)).getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onSearchClosed() {
                ((ArrayAdapter) ((ListView) searchBox.findViewById(R.id.results)).getAdapter()).notifyDataSetChanged();
                // Closing the box also resets the toolbar title from the current query.
                closeSearch();
            }

            @Override
            public void onSearchTermChanged(String term) {
                //React to the search term changing
                ((ArrayAdapter) ((ListView) searchBox.findViewById(R.id.results)).getAdapter()).notifyDataSetChanged();

                // Erasing the text returns straight to browsing without a search term and reloads
                // the first page. Typing only shows the term in the title until a search is
                // submitted.
                if (term.equals("")) {
                    query = "";
                    resetRecyclerView();

                    String url;

                    if (query.equals("")) {
                        url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                                sortType.toLowerCase() + "&order=desc";
                    } else {
                        url = "https://alpha.wallhaven.cc/search?q=" + Uri.encode(query, "+") + "&" + ApiBuilder.getCategoryAndPurity()
                                + resolutionType.toLowerCase() + sortType.toLowerCase() + "&order=desc";
                    }
                    getWallpapers(url);

                    toolbar.setTitle(getResources().getString(R.string.app_name));
                } else {
                    // The title shows the typed term with '+' read as spaces.
                    toolbar.setTitle(term.replace("+", " "));

                }


            }

            @Override
            public void onSearch(String searchTerm) {

                ((ArrayAdapter) ((ListView) searchBox.findViewById(R.id.results)).getAdapter()).notifyDataSetChanged();

                Toast.makeText(MainActivity.this, searchTerm, Toast.LENGTH_LONG).show();

                // The trimmed term is added to the history only if it is not already there; the
                // whole list is then written back under "searchResults", replacing the old entry.
                boolean shouldAdd = true;
                for (String searchT : searchResultList) {
                    if (searchT.equals(searchTerm.trim())) {
                        shouldAdd = false;
                        break;
                    }
                }
                if (shouldAdd)
                    searchResultList.add(searchTerm.trim());

                AppController.getInstance().getTinyDb().remove("searchResults");

                AppController.getInstance().getTinyDb().putListString("searchResults", searchResultList);

                // Spaces become '+' to match the query format, so "dark forest" becomes
                // "dark+forest".
                query = searchTerm.replace(" ", "+").trim();

                resetRecyclerView();

                String url;
                if (query.equals("")) {
                    url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                            sortType.toLowerCase() + "&order=desc";
                } else {
                    url = "https://alpha.wallhaven.cc/search?q=" + Uri.encode(query, "+") + "&" + ApiBuilder.getCategoryAndPurity()
                            + resolutionType.toLowerCase() + sortType.toLowerCase() + "&order=desc";
                }

                getWallpapers(url);
            }

            @Override
            public void onResultClick(SearchResult result) {
                //React to a result being clicked

                query = result.toString().replace(" ", "+").trim();

                resetRecyclerView();

                String url;
                if (query.equals("")) {
                    url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                            sortType.toLowerCase() + "&order=desc";
                } else {
                    url = "https://alpha.wallhaven.cc/search?q=" + Uri.encode(query, "+") + "&" + ApiBuilder.getCategoryAndPurity()
                            + resolutionType.toLowerCase() + sortType.toLowerCase() + "&order=desc";
                }

                getWallpapers(url);
            }

            @Override
            public void onSearchCleared() {
                ((ArrayAdapter) ((ListView) searchBox.findViewById(R.id.results)).getAdapter()).notifyDataSetChanged();


            }

        });
    }


    /**
     * Puts paging back to its first-page state: empty list, previousTotal 0, loading true,
     * pageCount 1. It also sets count to 0 so the next response notifies rows from index 0, and
     * hides the grid until that response makes it visible again.
     */
    private void resetRecyclerView() {
        wallpaperList.clear();
        previousTotal = 0;
        loading = true;
        visibleThreshold = 8;
        pageCount = 1;
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerAdapter.notifyDataSetChanged();
        count = 0;
    }

    /**
     * Hides the search box; the title falls back to the app name for an empty query, or else shows
     * the query with '+' read as spaces.
     */
    protected void closeSearch() {
        searchBox.hideCircularly(this);

        if (query.isEmpty()) {
            toolbar.setTitle(getResources().getString(R.string.app_name));
        } else {
            toolbar.setTitle(query.replace("+", " "));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 1234 carry a recognizer match list, best first; the best match
        // is put into the search field.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchBox.populateEditText(matches.get(0));
        }

        // 1001 is the request code used when TagsActivity is started from the drawer; its "tag"
        // extra becomes the new query and the grid reloads from the first page.
        if (requestCode == 1001 && resultCode == RESULT_OK) {

            query = data.getStringExtra("tag");

            toolbar.setTitle(query.replace("+", " "));
            resetRecyclerView();

            String url;

            if (query.equals("")) {
                url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                        sortType.toLowerCase() + "&order=desc";
            } else {
                url = "https://alpha.wallhaven.cc/search?q=" + Uri.encode(query, "+") + "&" + ApiBuilder.getCategoryAndPurity()
                        + resolutionType.toLowerCase() + sortType.toLowerCase() + "&order=desc";
            }
            getWallpapers(url);

        }

        // 16 is the sign-in request code; a successful sign-in is only logged.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            Log.e("Status", "Welcome");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each action is posted 270 ms later on the main thread, while closeDrawer below runs at
        // once, so the drawer starts closing before the action happens.
        if (id == R.id.nav_explore) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Explore clears the query and reloads using the sortType and resolutionType
                    // fields as they stand, without reading TinyDb again.
                    resetRecyclerView();
                    query = "";
                    String url = "https://alpha.wallhaven.cc/search?" + ApiBuilder.getCategoryAndPurity() + resolutionType.toLowerCase() +
                            sortType.toLowerCase() + "&order=desc";
                    getWallpapers(url);
                    toolbar.setTitle(getResources().getString(R.string.app_name));
                }
            }, 270);

        } else if (id == R.id.nav_gallery) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, MyGalleryActivity.class));
                }
            }, 270);

        } else if (id == R.id.nav_tags) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(MainActivity.this, TagsActivity.class), 1001);
                }
            }, 270);

        } else if (id == R.id.nav_downloaded) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, DownloadsActivity.class));
                }
            }, 270);

        } else if (id == R.id.nav_account) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    //get current user
                    FirebaseUser user = auth.getCurrentUser();
                    // A signed-in user gets a dialog whose negative button signs out; otherwise
                    // the sign-in flow starts with the google provider and reports back under
                    // request code 16.
                    if (user != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setTitle("Authentication status");
                        alert.setMessage("You are currently signed in, use the Sign Out option below to log out.");
                        alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.setNegativeButton("Sign out", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                FirebaseAuth.getInstance().signOut();
                                Snackbar.make(recyclerView, "Signed out successfully.", Snackbar.LENGTH_SHORT).show();
                            }
                        });

                        alert.show();

                    } else {
                        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                                        .setTheme(R.style.AppThemeSignUp)
                                        .setProviders("google")
                                        .build(),
                                16);
                    }
                }
            }, 270);

        } else if (id == R.id.nav_settings) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, UserSettingsActivity.class));
                }
            }, 270);

        }

        // The drawer is closed for every item, including ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Fetches one search page and appends its wallpapers. URLs without "page" are first-page
     * loads, which show the progress bar; paged loads add rows silently at the bottom.
     */
    private void getWallpapers(final String url) {

        if (!url.contains("page")) {
            progressBar.setVisibility(View.VISIBLE);
        }

        CustomRequest mRequest = new CustomRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                doc = Jsoup.parse(response);

                // The page header text is kept for the snackbar; when the header is absent,
                // first() returns null, the exception is swallowed and page stays "0", which
                // selects the "Nothing to show" message.
                Element pageData = doc.select("h2[class=thumb-listing-page-header]").first();
                String page = "0";

                try {
                    page = pageData.text();

                } catch (NullPointerException ne) {

                }

                Elements wallpaperElements = doc.select("figure");

                // Each figure element is one wallpaper. setId runs only after all four lookups
                // succeed, so a figure missing its img, resolution span or preview link throws
                // first. Because Jsoup's attr returns a string, never null, the id check in
                // finally keeps exactly the figures whose setters ran.
                for (Element wallpaperElement : wallpaperElements) {
                    Wallpaper wallpaper = new Wallpaper();
                    try {

                        String id = wallpaperElement.attr("data-wallpaper-id");
                        String thumbLink = wallpaperElement.select("img").first().attr("data-src");
                        String resolution = wallpaperElement.select("span[class=wall-res]").first().text();
                        String previewPageLink = wallpaperElement.select("a[class=preview]").first().attr("href");

                        wallpaper.setId(id);
                        wallpaper.setThumbImageUrl(thumbLink);
                        wallpaper.setResolution(resolution);
                        // The full-image field holds the preview page link, not a direct image
                        // URL.
                        wallpaper.setFullImageUrl(previewPageLink);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (wallpaper.getId() != null) {
                            wallpaperList.add(wallpaper);
                        }
                    }
                }


                // Undoes the INVISIBLE state set by resetRecyclerView once data has arrived.
                if (recyclerView.getVisibility() == View.INVISIBLE)
                    recyclerView.setVisibility(View.VISIBLE);

                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

                // Notifies only the appended range; for example, with count 24 and the list now at
                // 48, rows 24 to 47 are announced and count becomes 48.
                int oldCount = count;
                count = wallpaperList.size();

                for (int i = oldCount; i < count; i++) {
                    recyclerAdapter.notifyItemInserted(i);
                }


                if (!page.equals("0")) {
                    // The header text is passed through Html.fromHtml before being shown.
                    showSnackBar(recyclerView, "Loaded " + Html.fromHtml(page) + " ..");

                } else {
                    showSnackBar(recyclerView, "Nothing to show here ..");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the progress bar is hidden and an indefinite snackbar offers a retry
                // with the same URL, which goes through this same method again.
                Log.e("Response", String.valueOf(error.getLocalizedMessage()));
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

                // show snack bar with refresh option
                Snackbar.make(recyclerView, "Network Error!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getWallpapers(url);
                            }
                        })
                        .setActionTextColor(Color.WHITE)
                        .show();

            }
        });

        // Requests are queued under the tag "fetch_wallpapers", the same tag passed to
        // cancelPendingRequests just before. The Volley policy uses a 1000 ms timeout with 2
        // retries and backoff multiplier 1.0, so each retry keeps the same timeout.
        AppController.getInstance().cancelPendingRequests("fetch_wallpapers");
        mRequest.setRetryPolicy(new DefaultRetryPolicy(1000,
                2, 1.0f));
        AppController.getInstance().addToRequestQueue(mRequest, "fetch_wallpapers");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only code 2909, the storage request from onCreate, is handled; an empty result array (a
        // cancelled request) gets the same explanatory snackbar as a denial.
        switch (requestCode) {
            case 2909:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(recyclerView, "This app requires this permission for storing wallpapers to your device " +
                            "and accessing them in downloads section of the app.", Snackbar.LENGTH_LONG).show();
                }
                break;

            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns to the foreground it is tracked under "Explore" followed by
        // the current query, which may be empty.
        AppController.getInstance().trackScreenView("Explore " + query);

    }

    /**
     * A StringRequest whose response parsing is unchanged; its only change is the header map.
     */
    public class CustomRequest extends StringRequest {
        /**
         * Creates a new request with the given method.
         *
         * @param method        the request {@link Method} to use
         * @param url           URL to fetch the string at
         * @param listener      Listener to receive the String response
         * @param errorListener Error listener, or null to ignore errors
         */
        public CustomRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return super.parseNetworkResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The returned map replaces the default headers, so this single entry is the only
            // custom header sent.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Access-Control-Allow-Origin", "*");
            return params;
        }
    }
}
