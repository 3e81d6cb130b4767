/*
 * Builds the grid of saved images from the image files of one fixed folder on external storage.
 * The files are ordered by modification time, turned into paths and handed to the adapter, whose
 * positions then follow that order. The column count comes from the screen width and is at least
 * two.
 */
package in.callator.wallmax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import in.callator.adapters.DownloadedImageAdapter;
import in.callator.toolbox.HelperMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import xyz.kushal.wallmax.R;

/**
 * The image files in the Wallmax folder, newest first.
 */
public class DownloadsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        // Gives an empty array, not null, when the folder is missing, so the sort and the loop
        // below need no check and the grid is simply empty.
        File[] files = HelperMethods.getImageFiles("Wallmax");
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to put the newest first. With a modified at 1000 and b
                // at 61000, Long.compare(61000, 1000) is positive, so a sorts after b.
                // Long.compare also avoids the overflow that subtracting two times could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.downloads_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, HelperMethods.getColumnsCount(this)));
        recyclerView.setAdapter(new DownloadedImageAdapter(paths, this));
    }
}
