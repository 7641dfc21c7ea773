/*
 * A FragmentTabHost subclass whose only constructor passes context and XML attributes to its
 * parent, changing nothing else.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 底部菜单的FragmentTabHost
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
