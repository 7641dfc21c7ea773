/*
 * Resets alpha, translation, rotation and scale on each page every time the pager transforms it,
 * so pages slide plainly even after another transformer has changed them.
 */
package com.telvolio.webapp.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 默认的平移切换：清除其它效果留下的透明度/位移/旋转/缩放
 */
public class DefaultPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
