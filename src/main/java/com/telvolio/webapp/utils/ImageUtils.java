/*
 * Wraps a drawable for compatible tinting and applies a ColorStateList tint. mutate() keeps the
 * tint from spreading to other drawables that share the same constant state.
 */
package com.telvolio.webapp.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * 图片着色
 */
public class ImageUtils {

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
