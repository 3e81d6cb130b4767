/*
 * Decodes the file whose path arrives in the "uri" extra and shows it in the layout's image view.
 * The decode runs on the main thread during onCreate, and a file that cannot be decoded leaves the
 * view empty.
 */
package in.callator.wallmax;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import xyz.kushal.wallmax.R;

/**
 * Shows one downloaded file; the "uri" extra is its path.
 */
public class DownloadedImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_image);
        ((ImageView) findViewById(R.id.downloaded_image)).setImageBitmap(
                BitmapFactory.decodeFile(getIntent().getStringExtra("uri")));
    }
}
