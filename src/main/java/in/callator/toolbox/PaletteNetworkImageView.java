/*
 * Extends Volley's network image view so that each bitmap it receives is run through Palette on
 * the calling thread. The vibrant colour is stored for getVibrantColor before the observer's
 * onSuccess runs. A failed load is recognised when the error image resource id is set, and that
 * calls onError.
 */
package in.callator.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that works out the palette of each image it receives and then tells its
 * observer. A failed load shows a grey tile and reports the error.
 */
public class PaletteNetworkImageView extends NetworkImageView {

    private static final int FALLBACK_COLOR = Color.parseColor("#455A64");
    /**
     * Also serves as the failure marker, because setImageResource treats being given this id as a
     * failed load.
     */
    private static final int ERROR_IMAGE = android.R.color.darker_gray;

    private ResponseObserver responseObserver;
    private int vibrantColor = FALLBACK_COLOR;

    public interface ResponseObserver {
        void onSuccess();

        void onError();
    }

    public PaletteNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setErrorImageResId(ERROR_IMAGE);
    }

    public void setResponseObserver(ResponseObserver responseObserver) {
        this.responseObserver = responseObserver;
    }

    public int getVibrantColor() {
        return vibrantColor;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Without an observer nothing is computed and vibrantColor keeps its last value. A null
        // bitmap, as when the view is cleared, reports nothing.
        if (bm != null && responseObserver != null) {
            vibrantColor = Palette.from(bm).generate().getVibrantColor(FALLBACK_COLOR);
            responseObserver.onSuccess();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Any caller that sets this same resource id also triggers onError.
        if (resId == ERROR_IMAGE && responseObserver != null) {
            responseObserver.onError();
        }
    }
}
