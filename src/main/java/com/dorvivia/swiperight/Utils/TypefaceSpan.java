/*
 * Sets a typeface loaded from an asset file on the paint used to measure and to draw a span of
 * text. The constructor looks the file name up in a static cache shared by all spans and reads the
 * asset only when the name is not yet cached.
 */
package com.dorvivia.swiperight.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies a font from the assets folder to a span of text. Loaded fonts are cached by file name,
 * so each file is read only once.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    /**
     * Keyed by asset file name and static, so it lasts for the life of the process, and a later
     * span with the same name reuses the loaded Typeface.
     */
    private static final Map<String, Typeface> TYPEFACE_CACHE = new HashMap<>();

    private Typeface typeface;

    public TypefaceSpan(Context context, String fontFileName) {
        typeface = TYPEFACE_CACHE.get(fontFileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
            TYPEFACE_CACHE.put(fontFileName, typeface);
        }
    }

    /**
     * Measuring and drawing both set the same typeface, so the width given to the text at layout
     * matches the glyphs that are drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
