/*
 * Caches typefaces from the app's assets by file name, so each asset is loaded once per process
 * and later calls reuse it.
 */
package shu;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font under assets/ once, by its file name, and reuses it.
 */
public class FontLoader {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized so concurrent first calls for one name load it only once. The cache is never
     * emptied, and the Context matters only on the first load of each name.
     */
    public static synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
