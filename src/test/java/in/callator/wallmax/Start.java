package in.callator.wallmax;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import in.callator.models.Wallpaper;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The app's start, with Robolectric as the device: MainActivity launched as the launcher icon does
 * against the wallpaper-site stand-in; prints the first page and saves the window as
 * target/start.png. Not a test: the README's start command runs it.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        idleUntil(() -> shows(activity, "Loaded"));
        for (Wallpaper wallpaper : wallpapers(activity)) {
            System.out.println(wallpaper.getId() + " " + wallpaper.getResolution());
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
