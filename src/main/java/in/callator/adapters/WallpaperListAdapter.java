/*
 * Lists online wallpapers as thumbnails, opens a tapped one in WallpaperActivity, and downloads
 * the full image on request. onBindViewHolder loads the thumbnail through the app's shared image
 * loader and tints the info bar with the vibrant colour the image view reports once loading
 * finishes. It also wires the thumbnail tap and the download button. downloadWallpaper fetches the
 * item's full-image page with Volley, uses Jsoup to pull the real image address out of its HTML,
 * and hands that address to the system DownloadManager unless a file with the same name already
 * exists. All rows share one persistent download counter in TinyDb and one interstitial ad, which
 * is reloaded each time it closes.
 */
package in.callator.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.callator.models.Wallpaper;
import in.callator.toolbox.AppController;
import in.callator.toolbox.PaletteNetworkImageView;
import in.callator.toolbox.Typefaces;
import in.callator.wallmax.WallpaperActivity;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import xyz.kushal.wallmax.R;

public class WallpaperListAdapter extends RecyclerView.Adapter {

    private ArrayList<Wallpaper> wallpaperList = new ArrayList<>();
    private Activity activity;
    private InterstitialAd mInterstitialAd;

    public WallpaperListAdapter(ArrayList<Wallpaper> wallpaperList, Activity activity) {
        this.wallpaperList = wallpaperList;
        this.activity = activity;
        // The interstitial is created and its first load is requested here, so one can be ready
        // before any download tap. The ad unit id comes from string resources.
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.full_ad_unit_id));
        requestNewInterstitial();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaper_thumbnail, parent, false);
        return new WallpaperViewHolder(v);
    }

    /**
     * Rows are recycled, so the bar background is reset to transparent and the text to white
     * before the new thumbnail loads. Without this, the previous item's palette colour would stay
     * until onSuccess runs.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((WallpaperViewHolder) holder).getInfoView().setBackgroundColor(Color.TRANSPARENT);
        ((WallpaperViewHolder) holder).getResolutionView().setTextColor(Color.WHITE);
        ((WallpaperViewHolder) holder).getThumbnailView().setImageUrl(wallpaperList.get(position).getThumbImageUrl(),
                AppController.getInstance().getImageLoader());
        ((WallpaperViewHolder) holder).getResolutionView().setText(wallpaperList.get(position).getResolution());
        ((WallpaperViewHolder) holder).getResolutionView().setTypeface(Typefaces.get(activity, "Rosario-Regular.ttf"));
        ((WallpaperViewHolder) holder).getThumbnailView().setResponseObserver(new PaletteNetworkImageView.ResponseObserver() {
            // This runs once the thumbnail has loaded, because only then can the image view supply
            // a vibrant colour for the info bar. onError leaves the transparent reset in place.
            @Override
            public void onSuccess() {
                ((WallpaperViewHolder) holder).getInfoView().setBackgroundColor(
                        ((WallpaperViewHolder) holder).getThumbnailView().getVibrantColor());
                ((WallpaperViewHolder) holder).getResolutionView().setTextColor(Color.WHITE);
            }

            @Override
            public void onError() {

            }
        });
        ((WallpaperViewHolder) holder).getThumbnailView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // makeSceneTransitionAnimation needs API 21, so older devices start the same
                // activity without the shared-element animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(activity, WallpaperActivity.class);
                    // The item is looked up with holder.getAdapterPosition() at click time, so it
                    // matches the row's current position. The fullImage and fullImageUrl extras
                    // carry the same URL.
                    i.putExtra("fullImage", wallpaperList.get(holder.getAdapterPosition()).getFullImageUrl());
                    i.putExtra("thumbImage", wallpaperList.get(holder.getAdapterPosition()).getThumbImageUrl());
                    i.putExtra("id", wallpaperList.get(holder.getAdapterPosition()).getId());
                    i.putExtra("fullImageUrl", wallpaperList.get(holder.getAdapterPosition()).getFullImageUrl());

                    View sharedView = ((WallpaperViewHolder) holder).getThumbnailView();
                    // Shared-element transitions pair views by name, so the receiving activity's
                    // view must also use "common".
                    String transitionName = "common";
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, transitionName);
                    activity.startActivity(i, transitionActivityOptions.toBundle());
                } else {

                    Intent intent = new Intent(activity, WallpaperActivity.class);
                    intent.putExtra("fullImage", wallpaperList.get(holder.getAdapterPosition()).getFullImageUrl());
                    intent.putExtra("thumbImage", wallpaperList.get(holder.getAdapterPosition()).getThumbImageUrl());
                    intent.putExtra("id", wallpaperList.get(holder.getAdapterPosition()).getId());
                    intent.putExtra("fullImageUrl", wallpaperList.get(holder.getAdapterPosition()).getFullImageUrl());
                    activity.startActivity(intent);
                }
            }
        });

        // When an interstitial is dismissed, the next one is requested and the download that
        // triggered it goes ahead.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
                downloadWallpaper(holder);
            }
        });

        ((WallpaperViewHolder) holder).getDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count persists in TinyDb across launches and is raised after every tap at
                // the end of this handler. Once it passes 1000 it restarts: for example, a stored
                // 1001 becomes 0 here and is then saved as 1.
                int downloadCount = AppController.getInstance().getTinyDb().getInt("downloadCount", 0);
                if (downloadCount > 1000) {
                    AppController.getInstance().getTinyDb().putInt("downloadCount", 0);
                    downloadCount = 0;
                }
                // Build flavour check: ads are only shown in the free build
                if ("paid".equals("free") && downloadCount % 5 == 0) {
                    // If no ad has finished loading, the download starts straight away instead of
                    // waiting for one.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        downloadWallpaper(holder);
                    }
                } else {
                    downloadWallpaper(holder);
                }
                AppController.getInstance().getTinyDb().putInt("downloadCount", downloadCount + 1);
            }
        });
    }

    private void downloadWallpaper(final RecyclerView.ViewHolder holder) {
        final String thumbLink =  wallpaperList.get(holder.getAdapterPosition()).getThumbImageUrl();
        // The id is the text between the last '-' and the last '.' of the thumbnail URL; for
        // example, ".../thumb-4521.jpg" gives "4521". It names the saved file, so repeat downloads
        // of the same wallpaper can be detected.
        final String ID = thumbLink.substring(thumbLink.lastIndexOf("-") + 1, thumbLink.lastIndexOf("."));
        String previewUrl = wallpaperList.get(holder.getAdapterPosition()).getFullImageUrl();


        // The full-image URL points to an HTML preview page rather than the image itself, so the
        // page is first fetched as text.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                previewUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // The first img element with id "wallpaper" holds the real image address.
                        // If the page has no such element, the user is told and nothing is
                        // downloaded.
                        Element downloadUrlElem = Jsoup.parse(s).select("img[id=wallpaper]").first();
                        if (downloadUrlElem == null) {
                            Snackbar.make(holder.itemView, "Download failed..", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // The src attribute is expected to be scheme-relative, such as
                        // "//host/file.jpg", so "http:" is prefixed. The extension is taken from
                        // the last '.' with the dot included, for example ".jpg".
                        String downloadUrl = "http:" + downloadUrlElem.attr("src");
                        String imgExtension = downloadUrl.substring(downloadUrl.lastIndexOf("."));
                        String root = Environment.getExternalStorageDirectory().toString();
                        String dirRoot = root + File.separator + "Wallmax";
                        File myDir = new File(dirRoot);
                        // The Wallmax folder under external storage is created if it is missing.
                        // DownloadManager writes to this same folder below, which is why the
                        // exists check finds earlier downloads.
                        myDir.mkdirs();
                        String fileName = "Wallmax-" + ID + imgExtension;
                        File file = new File(dirRoot, File.separator + fileName);
                        if (!file.exists()) {
                            Snackbar.make(holder.itemView, "Downloading..", Snackbar.LENGTH_SHORT).show();
                            DownloadManager.Request dmRequest = new DownloadManager
                                    .Request(Uri.parse(downloadUrl));
                            dmRequest.setTitle(fileName);
                            dmRequest.setDescription("Wallmax");
                            // The system service carries out the download. It shows a notification
                            // while the download runs and after it completes, and it makes the
                            // file visible to the media scanner.
                            dmRequest.allowScanningByMediaScanner();
                            dmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            dmRequest.setDestinationInExternalPublicDir("Wallmax", File.separator + fileName);

                            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(dmRequest);

                        } else {
                            Snackbar.make(holder.itemView, "Already on device..", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Snackbar.make(holder.itemView, "Network Error!", Snackbar.LENGTH_SHORT).show();
                    }
                });
        // The request runs on the app-wide Volley queue. Volley delivers its callbacks on the main
        // thread, which the Snackbar calls rely on.
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return wallpaperList.size();
    }

    /**
     * The thumbnail, resolution label, download button and info bar are looked up once per
     * inflated row, so binding does not search the view tree again.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private PaletteNetworkImageView thumbnailView;
        private TextView resolutionView;
        private ImageButton downloadButton;
        private RelativeLayout infoView;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (PaletteNetworkImageView) itemView.findViewById(R.id.wallpaper_thumbnail);
            resolutionView = (TextView) itemView.findViewById(R.id.resolution_text);
            downloadButton = (ImageButton) itemView.findViewById(R.id.my_gallery_button);
            infoView = (RelativeLayout) itemView.findViewById(R.id.info_view);
        }

        public PaletteNetworkImageView getThumbnailView() {
            return thumbnailView;
        }

        public TextView getResolutionView() {
            return resolutionView;
        }

        public ImageButton getDownloadButton() {
            return downloadButton;
        }

        public RelativeLayout getInfoView() {
            return infoView;
        }
    }

    /**
     * An interstitial is shown once per load, so a fresh one is requested at construction and
     * after every close. The request registers one test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("8EEA2F5B52DD54071995253442173EF6")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
