/*
 * Page transformer that ignores the position and sets each page's vertical translation back to 0,
 * clearing any earlier Y offset.
 */
package com.welritro.android.widget.slideshow;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 只重置页面的Y轴偏移
 */
public class LL_LinearScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    @SuppressLint("NewApi")
    public void transformPage(View page, float position) {
        page.setTranslationY(0);
    }
}
