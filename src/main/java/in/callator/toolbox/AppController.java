/*
 * Keeps process-wide state that is reached through getInstance: the TinyDB store made in onCreate,
 * and a Volley request queue and image loader that are each built on first use and then reused.
 * Every request enters through addToRequestQueue, which tags it so that cancelPendingRequests can
 * drop a whole group. The image loader runs on the same queue, so image fetches are rewritten in
 * the same way as page fetches.
 */
package in.callator.toolbox;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the key-value store and the one Volley request queue that every screen
 * shares. When the system property site.url is set, requests for the wallpaper site's two hosts go
 * to that base instead.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private TinyDB tinyDb;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        tinyDb = new TinyDB(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public TinyDB getTinyDb() {
        return tinyDb;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String siteUrl = System.getProperty("site.url");
                    // The pattern is anchored at the start and replaces only the scheme and host,
                    // so the path and query are kept, and addresses on any other host pass through
                    // unchanged.
                    return siteUrl == null ? originalUrl
                            : originalUrl.replaceFirst("^https?://(alpha|wallpapers)\\.wallhaven\\.cc", siteUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts entries by default, so it holds at most 64 bitmaps whatever
                // their size, and it drops the least recently used one first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(64);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests can still be cancelled
        // together with cancelPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * No analytics package is available, so the screen name only goes to the log.
     */
    public void trackScreenView(String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }
}
