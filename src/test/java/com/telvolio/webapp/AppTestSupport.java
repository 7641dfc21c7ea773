package com.telvolio.webapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/** What the host does for a run: a mobile (never Wi-Fi) network, then the launcher activity. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static ActivityController<MainActivityFixup> launch() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        return Robolectric.buildActivity(MainActivityFixup.class).setup();
    }

    public static String loadedUrl(Browser browser) {
        return shadowOf((android.webkit.WebView) browser.getView()).getLastLoadedUrl();
    }

    /** The sandbox is shared between test classes: drop what outlives an activity. */
    public static void reset() {
        ScreenManager.getScreenManager().finishAllActivity();
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
