package in.callator.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Random;

public class HelperMethods {

    /**
     * One column for every 180 dp of screen width, and never fewer than two.
     */
    public static int getColumnsCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / 180));
    }

    /**
     * The image files in the given folder of external storage; empty when there are none.
     */
    public static File[] getImageFiles(String folderName) {
        File[] files = new File(Environment.getExternalStorageDirectory(), folderName).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().matches("(?i).*\\.(jpe?g|png|webp|gif|bmp)");
            }
        });
        return files == null ? new File[0] : files;
    }

    public static Bitmap getRandomImageFromFolder(String folderName, Context context) throws FileNotFoundException {
        File[] files = getImageFiles(folderName);
        if (files.length == 0) {
            throw new FileNotFoundException("No images in " + folderName);
        }
        return BitmapFactory.decodeFile(files[new Random().nextInt(files.length)].getPath());
    }

    /**
     * A blurred copy: the image is shrunk by the radius and stretched back with filtering.
     */
    public static Bitmap getBlurBitmap(Bitmap bitmap, float radius, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width / radius)),
                Math.max(1, (int) (height / radius)), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
