/*
 * Shows the thumbnail address from the "thumbImage" extra through the shared image loader, which
 * can answer from its memory cache. At the same time it fetches the page at the "fullImageUrl"
 * extra as text. When that page holds an img with id wallpaper, its address is loaded into the
 * second view.
 */
package in.callator.wallmax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import in.callator.toolbox.AppController;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import xyz.kushal.wallmax.R;

/**
 * One wallpaper: the thumbnail (the shared element "common") shows at once, then the full image
 * found on the wallpaper's page covers it.
 */
public class WallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        ((NetworkImageView) findViewById(R.id.thumb_image)).setImageUrl(getIntent().getStringExtra("thumbImage"),
                AppController.getInstance().getImageLoader());

        final NetworkImageView fullImage = (NetworkImageView) findViewById(R.id.full_image);
        // The extra named fullImageUrl is a page address, not an image, so only the page's HTML is
        // downloaded here.
        StringRequest request = new StringRequest(Request.Method.GET, getIntent().getStringExtra("fullImageUrl"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The page's img#wallpaper has a protocol-relative src, as downloadWallpaper reads it.
                        Element image = Jsoup.parse(s).select("img[id=wallpaper]").first();
                        // A page without that element, such as a search page, leaves only the
                        // thumbnail on screen.
                        if (image != null) {
                            fullImage.setImageUrl("http:" + image.attr("src"), AppController.getInstance().getImageLoader());
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are dropped, so the thumbnail stays and no message is shown.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        // Queued under the default TAG, so cancelPendingRequests(AppController.TAG) would also
        // cancel it.
        AppController.getInstance().addToRequestQueue(request);
    }
}
