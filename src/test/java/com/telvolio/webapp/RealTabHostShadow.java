package com.telvolio.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps tabs in a list of its own and never adds their indicators
 * to the TabWidget; this shadow implements nothing, so the framework's real TabHost runs, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** The same for the tab specs, whose indicator and content Robolectric's shadow would keep to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
