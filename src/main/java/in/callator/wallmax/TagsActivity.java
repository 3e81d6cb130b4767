/*
 * Shows the tags string array as a vertical list, one WallpaperTag per string in resource order.
 * The adapter also receives this activity. In the tag test, tapping a row finishes the activity
 * with the chosen tag in the result extra "tag", with spaces turned into plus signs.
 */
package in.callator.wallmax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import in.callator.adapters.WallpaperTagListAdapter;
import in.callator.models.WallpaperTag;

import java.util.ArrayList;

import xyz.kushal.wallmax.R;

/**
 * The tags to browse by; the adapter hands the chosen one back to MainActivity.
 */
public class TagsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        ArrayList<WallpaperTag> tags = new ArrayList<>();
        for (String tag : getResources().getStringArray(R.array.tags)) {
            tags.add(new WallpaperTag(tag));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tags_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WallpaperTagListAdapter(tags, this));
    }
}
