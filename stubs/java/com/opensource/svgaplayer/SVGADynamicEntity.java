// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served): the dynamic images and texts put into an animation, kept by key.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;

public class SVGADynamicEntity {
    /**
     * These maps are only filled here and never read back, while the library draws their images
     * and texts into the animation.
     */
    private final HashMap<String, Bitmap> dynamicImage = new HashMap<>();
    private final HashMap<String, String> dynamicText = new HashMap<>();
    private final HashMap<String, TextPaint> dynamicTextPaint = new HashMap<>();
    private final HashMap<String, StaticLayout> dynamicStaticLayoutText = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImage.put(forKey, bitmap);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        dynamicText.put(forKey, text);
        dynamicTextPaint.put(forKey, textPaint);
    }

    public void setDynamicText(StaticLayout layoutText, String forKey) {
        dynamicStaticLayoutText.put(forKey, layoutText);
    }
}
