package in.callator.wallmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.callator.fragments.GalleryFragment;

import xyz.kushal.wallmax.R;

/**
 * Hosts GalleryFragment. The fragment's sign-in result (request 16) comes here; the gallery is only
 * attached when the fragment's view is made, so a new fragment takes its place after sign-in.
 */
public class MyGalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);
        if (savedInstanceState == null) {
            showGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK) {
            showGallery();
        }
    }

    private void showGallery() {
        getFragmentManager().beginTransaction().replace(R.id.gallery_container, new GalleryFragment()).commit();
    }
}
