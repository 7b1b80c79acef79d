/*
 * Names two font files in the asset folder and builds a Typeface from any asset file name through
 * the context's AssetManager.
 */
package de.belrivik.reddot.droid.asset;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceAsset {
    public static final String FONT_ROTIS_SEMI_SANS_LIGHT = "rotis_semi_sans_ligth.ttf";
    public static final String FONT_ROTIS_SEMI_SANS_BOLD = "rotis_semi_sans_bold.ttf";

    public static Typeface getTypeFace(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }
}
