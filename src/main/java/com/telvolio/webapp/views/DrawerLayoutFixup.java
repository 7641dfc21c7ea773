/*
 * A DrawerLayout subclass whose only constructor passes context and XML attributes to its parent;
 * it adds no behaviour.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 主界面左侧菜单的DrawerLayout
 */
public class DrawerLayoutFixup extends DrawerLayout {

    public DrawerLayoutFixup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
