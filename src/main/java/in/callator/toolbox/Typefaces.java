/*
 * Loads typefaces from asset files by name and keeps them in one static map for the life of the
 * process, so every later call with the same name returns the same instance. Locking the map makes
 * the check and the load a single step, so two threads cannot load one name twice.
 */
package in.callator.toolbox;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets folder, each loaded once.
 */
public class Typefaces {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface get(Context context, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                cache.put(name, Typeface.createFromAsset(context.getAssets(), name));
            }
            return cache.get(name);
        }
    }
}
