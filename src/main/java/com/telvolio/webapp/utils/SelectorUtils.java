/*
 * Builds state-dependent drawables and color lists in code for tab backgrounds, icons and text.
 * The active states share one look, and every other state gets the normal one.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * 代码生成选择器（底部tab的背景、图标、文字颜色）
 */
public class SelectorUtils {

    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    private static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    /**
     * The empty set matches any state, and StateListDrawable uses the first matching entry. So the
     * empty set must be added last, or it would hide every other entry.
     */
    private static final int[] STATE_NORMAL = new int[]{};

    /**
     * 背景颜色选择器：选中/按下为 checkedColor，其余为 normalColor
     */
    public static StateListDrawable generatorDrawableState(int normalColor, int checkedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, new ColorDrawable(checkedColor));
        drawable.addState(STATE_PRESSED, new ColorDrawable(checkedColor));
        drawable.addState(STATE_CHECKED, new ColorDrawable(checkedColor));
        drawable.addState(STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * 图标选择器：iconNormalName/iconPressName 为 mipmap 名称
     */
    public static StateListDrawable generatorDrawableState(Context context, String iconNormalName, String iconPressName) {
        StateListDrawable drawable = new StateListDrawable();
        int normalId = ResourcesUtil.getMipmapId(context, iconNormalName);
        int pressId = ResourcesUtil.getMipmapId(context, iconPressName);
        // Missing mipmaps are skipped rather than passed to getDrawable. If neither is found, the
        // result has no states.
        if (pressId != 0) {
            Drawable press = ContextCompat.getDrawable(context, pressId);
            drawable.addState(STATE_SELECTED, press);
            drawable.addState(STATE_PRESSED, press);
            drawable.addState(STATE_CHECKED, press);
        }
        // Added after the active states so the first-match rule still reaches them. If the normal
        // icon is missing, inactive states have no drawable.
        if (normalId != 0) {
            drawable.addState(STATE_NORMAL, ContextCompat.getDrawable(context, normalId));
        }
        return drawable;
    }

    /**
     * 文字颜色选择器：选中/按下为 pressed，其余为 normal
     */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // Only selected and pressed map to the pressed color. The empty set comes last so it does
        // not hide them.
        int[][] states = new int[][]{STATE_SELECTED, STATE_PRESSED, STATE_NORMAL};
        int[] colors = new int[]{pressed, pressed, normal};
        return new ColorStateList(states, colors);
    }
}
