/*
 * Shows wallpaper tags as "#name" labels. When one is tapped, the tag is returned to whichever
 * activity started the hosting one, and the host closes. Binding formats the label and sets its
 * font and tap handler. The tap builds a result Intent instead of starting a new screen.
 */
package in.callator.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.callator.models.WallpaperTag;
import in.callator.toolbox.Typefaces;

import java.util.ArrayList;

import xyz.kushal.wallmax.R;

public class WallpaperTagListAdapter extends RecyclerView.Adapter {

    private ArrayList<WallpaperTag> wallpaperTagList = new ArrayList<>();
    private Activity activity;

    public WallpaperTagListAdapter(ArrayList<WallpaperTag> wallpaperTagList, Activity activity) {
        this.wallpaperTagList = wallpaperTagList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaper_tag, parent, false);
        return new WallpaperTagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A tag named "nature" is shown as "#nature".
        final String text = "#" + wallpaperTagList.get(position).getTagName();
        ((WallpaperTagViewHolder) holder).getTagNameView().setText(text);
        ((WallpaperTagViewHolder) holder).getTagNameView().setTypeface(Typefaces.get(activity, "Rosario-Regular.ttf"));
        ((WallpaperTagViewHolder) holder).getTagNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent();
                // Spaces become '+', so "dark night" is returned as "dark+night" under the "tag"
                // extra.
                searchIntent.putExtra("tag", wallpaperTagList.get(position).getTagName().replace(" ", "+"));
                // The result is set before finish, so a caller that started this activity for a
                // result receives RESULT_OK with the tag. The intent names no target because it
                // only carries data back.
                activity.setResult(Activity.RESULT_OK, searchIntent);
                activity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return wallpaperTagList.size();
    }

    public class WallpaperTagViewHolder extends RecyclerView.ViewHolder {

        private TextView tagNameView;

        public WallpaperTagViewHolder(View itemView) {
            super(itemView);
            tagNameView = (TextView) itemView.findViewById(R.id.resolution_text);
        }

        public TextView getTagNameView() {
            return tagNameView;
        }
    }
}
