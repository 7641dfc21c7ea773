/*
 * Shared test helpers that set up the simulated device (a connected mobile network and mounted
 * external storage), launch the main activity and start StubServer on port 18080 from a copy of
 * stubs/server. Other helpers run the main looper until a condition holds, record EventBus events,
 * fire the shadow WebView's page-start callback, call the page's JavaScript bridge by reflection,
 * override config resources through ConfigShadow and click views by their text. reset() must run
 * after each test, because the server, the config overrides and several singletons are static and
 * would survive into the next test.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.stubserver.StubServer;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.manage.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/** What the host does for a run (a mobile, never Wi-Fi, network; the launcher), and the page engine's part. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static ActivityController<MainActivityFixup> launch() {
        // host() runs first so that the network and storage state are already set when setup()
        // takes the activity through create, start and resume.
        host();
        return Robolectric.buildActivity(MainActivityFixup.class).setup();
    }

    /** The device: a mobile network and mounted external storage. */
    public static void host() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network: Utils.isNetworkAvailable answers 2 under this setup, not the
        // Wi-Fi value 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow answers the general storage state and the state of a given directory
        // separately, so the external cache directory is marked mounted as well.
        ShadowEnvironment.setExternalStorageState(
                RuntimeEnvironment.getApplication().getExternalCacheDir(), Environment.MEDIA_MOUNTED);
    }

    private static StubServer server;

    /** The stand-in back end on the port the string resources name, serving a copy of stubs/server. */
    public static File serve() throws IOException {
        // Tests work on a temporary copy, so the files they change or add never touch
        // stubs/server, which is resolved against the working directory.
        File root = Files.createTempDirectory("server").toFile();
        Path from = new File("stubs/server").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each parent exists before a
            // file is copied into it; the start directory relativizes to "" and maps onto root.
            for (Path path : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) to.toFile().mkdirs();
                else Files.copy(path, to);
            }
        }
        server = StubServer.start(root, 18080);
        return root;
    }

    /** Runs the main looper until done holds (other threads' answers arrive through it). */
    public static void await(BooleanSupplier done) {
        // Uses a wall-clock deadline of ten seconds, and the condition is checked before each
        // looper pass.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Short sleeps let background threads progress between passes; an interrupt is
                // rethrown as an unchecked exception.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every EventBus event posted while it listens. */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        public static Events listen() {
            Events events = new Events();
            // Registers on the default bus, which reset() replaces, so a listener lasts for one
            // test.
            EventBus.getDefault().register(events);
            return events;
        }

        /**
         * EventBus finds this handler by its name; its Object parameter takes every event type,
         * delivered on the main thread, so events appear only when the looper runs.
         */
        public void onEventMainThread(Object event) {
            posted.add(event);
        }
    }

    /** The launcher after the splash time, its tab page started by the engine. */
    public static MainActivityFixup started() {
        MainActivityFixup activity = launch().get();
        // Five seconds on the looper clock let the delayed start-up work run before the page start
        // is fired.
        idle(5000);
        pageStarted(web(activity).getBrowser());
        return activity;
    }

    /** The engine starts the page the browser loaded, as on a device (the shadow engine never does). */
    public static void pageStarted(Browser browser) {
        engine(browser).getWebViewClient().onPageStarted(sys(browser), loadedUrl(browser), null);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static WebFragmentFixup web(MainActivityFixup activity) {
        return (WebFragmentFixup) activity.getCurrentFragment();
    }

    public static WebView sys(Browser browser) {
        return (WebView) browser.getView();
    }

    public static ShadowWebView engine(Browser browser) {
        return shadowOf(sys(browser));
    }

    public static String loadedUrl(Browser browser) {
        return engine(browser).getLastLoadedUrl();
    }

    /** Calls local_telvolio_obj's method as the page's JavaScript would. */
    public static Object js(Browser browser, String name, String... args) {
        Object bridge = engine(browser).getJavascriptInterface("local_telvolio_obj");
        // Searches only the methods declared on the bridge's own class and picks the first whose
        // name and parameter count match; every argument is passed as a String.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    // setAccessible allows the call through a non-public class; the String array
                    // is spread as the argument list, and a void method yields null.
                    return m.invoke(bridge, (Object[]) args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Overrides a config bool or string resource. */
    public static void config(int id, Object value) {
        // The value must be a Boolean for a bool id or a CharSequence for a string id, because
        // ConfigShadow casts it; it stays until reset().
        ConfigShadow.VALUES.put(id, value);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the first view under root that shows text (its nearest clickable ancestor takes the click). */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View target = root;
            // If no ancestor has a listener, the climb stops at the root view, whose performClick
            // then returns false.
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches depth-first in child order; a match whose click returned false does not
                // stop the search, so later matches are still tried.
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The sandbox is shared between test classes: drop what outlives an activity. */
    public static void reset() {
        ConfigShadow.VALUES.clear();
        if (server != null) server.stop();
        server = null;
        ScreenManager.getScreenManager().finishAllActivity();
        DownloadTaskManager.getInstance().exitDownLoad();
        try {
            // Nulling the private static instance makes the next EventBus.getDefault() build a
            // fresh bus with no subscribers from this test; a renamed field fails as
            // IllegalStateException.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field db = DownloadModeDb.class.getDeclaredField("mInstance"); // opened on this test's storage
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An installed app's activity, as the package manager answers it. */
    public static ResolveInfo appInfo(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }
}
