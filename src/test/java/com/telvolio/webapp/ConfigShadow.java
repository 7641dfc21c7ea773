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

/** Lets a test turn one of the app's config bools off (res/values/bools.xml has every feature on). */
@Implements(Resources.class)
public class ConfigShadow extends ShadowResources {

    static final Map<Integer, Boolean> BOOLS = new HashMap<>();

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean value = BOOLS.get(id);
        return value != null ? value : reflector(Direct_.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Direct_ {
        @Direct
        boolean getBoolean(int id);
    }
}
