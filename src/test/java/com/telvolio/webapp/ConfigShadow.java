/*
 * Replaces Resources.getBoolean and getText with lookups in a static map keyed by resource id, and
 * falls back to the real methods when no value is set.
 */
package com.telvolio.webapp;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Lets a test turn one of the app's config bools off (res/values/bools.xml has every feature on) or empty a string. */
@Implements(Resources.class)
public class ConfigShadow extends ShadowResources {

    /**
     * Shared by every Resources instance; AppTestSupport.reset() clears it.
     */
    static final Map<Integer, Object> VALUES = new HashMap<>();

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        Object value = VALUES.get(id);
        // A null entry means no override; @Direct calls the real Resources method, bypassing this
        // shadow so the call does not recurse. A value of the wrong type throws
        // ClassCastException.
        return value != null ? (Boolean) value : reflector(Direct_.class, real).getBoolean(id);
    }

    @Implementation
    protected CharSequence getText(int id) {
        Object value = VALUES.get(id);
        return value != null ? (CharSequence) value : reflector(Direct_.class, real).getText(id);
    }

    @ForType(Resources.class)
    interface Direct_ {
        @Direct
        boolean getBoolean(int id);

        @Direct
        CharSequence getText(int id);
    }
}
