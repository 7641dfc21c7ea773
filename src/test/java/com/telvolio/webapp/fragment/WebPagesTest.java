/*
 * Robolectric tests of the main activity's web tab. They cover page lifecycle callbacks, link
 * handling in shouldOverrideUrlLoading, and bridge calls that control orientation, the bars, the
 * drawer, the clipboard, the device id, location, the cache, the file chooser and full-screen
 * video. setUp starts the main activity and keeps its fragment, Browser, WebView, ShadowWebView,
 * WebViewClient and first loaded URL in fields. Each test then fires callbacks straight on the
 * client and reads the effects from the views and the shadow's counters. Those goBack, reload and
 * goForward counters keep adding up within a test, so expected counts depend on the order of the
 * steps before them.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;

import static com.telvolio.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web screens of the app's start: a tab's page life, links, the JS bridge's screen controls. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private MainActivityFixup activity;
    private WebFragmentFixup fragment;
    private Browser browser;
    private WebView view;
    private ShadowWebView engine;
    /**
     * The client the Browser installed on the shadow engine. Its callbacks are called directly, in
     * place of the engine calling them.
     */
    private WebViewClient client;
    /**
     * The URL loaded when the tab first opened. Later loads and the tab reselect are compared
     * against it.
     */
    private String start;

    @Before
    public void setUp() {
        activity = started();
        fragment = web(activity);
        browser = fragment.getBrowser();
        view = sys(browser);
        engine = engine(browser);
        client = engine.getWebViewClient();
        start = loadedUrl(browser);
    }

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void tabPageLife() {
        // The loading view is dismissed first, so the next assertion can fail only if
        // onPageStarted shows it again.
        fragment.loadingView.dismiss();
        client.onPageStarted(view, start, null);
        assertFalse(fragment.loadingView.isShowing()); // not on the first load
        client.onPageFinished(view, start);
        idle(10);
        // After the first finish, appFinishiLoad is run on the page through a javascript: URL.
        assertEquals("javascript:appFinishiLoad()", loadedUrl(browser));
        client.onPageStarted(view, start + "?next", null);
        // A later page start shows the loading view, and its finish hides it.
        assertTrue(fragment.loadingView.isShowing());
        client.onPageFinished(view, start + "?next");
        assertFalse(fragment.loadingView.isShowing());

        engine.getWebChromeClient().onReceivedTitle(view, "Page title");
        assertEquals("Page title", ((TextView) fragment.getView().findViewById(R.id.navTitle)).getText().toString());

        // An error makes layoutError visible and loads Browser.errorUrl in place of the page.
        client.onReceivedError(view, -2, "failed", start);
        View error = fragment.getView().findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(Browser.errorUrl, loadedUrl(browser));
        // canGoBack is forced true, so the back step taken from the error page has somewhere to
        // go.
        engine.setCanGoBack(true);
        fragment.onRefreshBegin(null); // from error.html: back
        assertEquals(1, engine.getGoBackInvocations());
        fragment.getView().findViewById(R.id.imgReload).performClick();
        assertEquals(1, engine.getReloadInvocations());

        // A history entry and 100% progress make the left-menu icon go back. Across the icon and
        // the back key, goBack invocations climb from 1 to 2 to 3.
        engine.pushEntryToHistory(start + "?other");
        engine.getWebChromeClient().onProgressChanged(view, 100);
        fragment.getView().findViewById(R.id.ivOpenLeft).performClick(); // with history: back
        assertEquals(2, engine.getGoBackInvocations());
        // The key event is handed straight to the page view's OnKeyListener through backKey().
        backKey(browser.getView());
        assertEquals(3, engine.getGoBackInvocations());
        // Off the error page, the same refresh reloads instead, bringing reloads to 2.
        fragment.onRefreshBegin(null);
        assertEquals(2, engine.getReloadInvocations());

        // Reselecting the tab loads the start URL again.
        fragment.onTabReselect();
        assertEquals(start, loadedUrl(browser));
    }

    @Test
    public void clickedLinks() {
        // tel: links are taken over and dialled with ACTION_DIAL on the same URI.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // sms: links become ACTION_SENDTO with the scheme rewritten to smsto:.
        assertTrue(client.shouldOverrideUrlLoading(view, "sms:10086"));
        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());

        String chat = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
        assertTrue(client.shouldOverrideUrlLoading(view, chat));
        // No package resolves the chat URI here, so the link is still consumed but nothing starts
        // and a toast is shown instead.
        assertNull(nextStarted(activity));
        assertEquals("未检测到您的手机QQ", toast());
        Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse(chat));
        // Once a package resolves the same VIEW intent, the link opens with that URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(qq, appInfo("com.tencent.mobileqq"));
        assertTrue(client.shouldOverrideUrlLoading(view, chat));
        assertEquals(chat, nextStarted(activity).getDataString());

        // Ordinary http links return false, so the WebView loads them itself and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/site/other.html"));
        assertNull(nextStarted(activity));
    }

    @Test
    public void pageDescriptionAndCharset() {
        client.onPageFinished(view, start);
        // The script evaluated on finish must call both local_telvolio_obj.getDescription and
        // getCharset.
        assertTrue(engine.getLastEvaluatedJavascript().contains("local_telvolio_obj.getDescription"));
        assertTrue(engine.getLastEvaluatedJavascript().contains("local_telvolio_obj.getCharset"));
        js(browser, "getDescription", "A page about things");
        js(browser, "getCharset", "text/html; charset=gbk");
        assertEquals("A page about things", browser.description);
        // The charset is the part after charset=, so "text/html; charset=gbk" gives gbk. An empty
        // value falls back to utf-8.
        assertEquals("gbk", browser.charset);
        js(browser, "getCharset", "");
        assertEquals("utf-8", browser.charset);
    }

    @Test
    public void screenControls() {
        // A value of 2 asks for landscape, and the choice carries over: a newly launched activity
        // also starts in landscape. A value of 1 returns to portrait.
        js(browser, "setScreenOrientation", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        MainActivityFixup next = launch().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
        js(browser, "setScreenOrientation", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        View nav = fragment.getView().findViewById(R.id.navLayout);
        View tabs = activity.findViewById(android.R.id.tabhost);
        // Pairs of flag and expected visibility. 0 hides and 1 shows, while an empty flag toggles,
        // so the two empty entries give GONE after VISIBLE and then VISIBLE again.
        String[] flags = {"0", "1", "", ""};
        int[] shown = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < flags.length; i++) {
            js(browser, "controlNavigatorLayout", flags[i]);
            js(browser, "controlBottomTabLayout", flags[i]);
            idle(10);
            assertEquals(shown[i], nav.getVisibility());
            assertEquals(shown[i], tabs.getVisibility());
        }
        DrawerLayout drawer =
                (DrawerLayout) activity.findViewById(R.id.id_drawerLayout);
        js(browser, "controlLeftMenuLayout", "1");
        // The drawer slides through its scroller, so frames are stepped until the open or close is
        // complete.
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        js(browser, "controlLeftMenuLayout", "0");
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        int[] bools = {R.bool.is_js_screen, R.bool.is_js_navigator, R.bool.is_js_BottomTab, R.bool.is_js_LeftMenu};
        String[] calls = {"setScreenOrientation", "controlNavigatorLayout", "controlBottomTabLayout", "controlLeftMenuLayout"};
        for (int i = 0; i < bools.length; i++) {
            // Each bridge call is switched off in turn through its config bool. A switched-off
            // call only shows the toast, and the call name serves as the assertion message.
            config(bools[i], false);
            ShadowToast.reset();
            js(browser, calls[i], "0");
            assertEquals(calls[i], "您没有开通此功能哦", toast());
        }
        // The last flag in the visibility loop left the bar VISIBLE, and the disabled
        // controlNavigatorLayout call kept it that way.
        assertEquals(View.VISIBLE, nav.getVisibility());

        activity.onBackPressed();
        activity.onBackPressed();
        // After two back presses, the latest dialog must have the confirm button. Confirming
        // clears js_orientation and finishes the activity.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("", SPUtils.get(activity, "js_orientation", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardDeviceAndLocation() {
        js(browser, "clipboardManager");
        idle(10);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // clipboardManager puts the browser's current URL on the primary clip.
        assertEquals(browser.getUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // With a null ANDROID_ID, the device call only shows the permission toast. With a value
        // set, it answers through javascript:onDevice('...').
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        js(browser, "getDeviceIndentify", "onDevice");
        assertEquals("请打开允许读取设备信息权限", toast());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        js(browser, "getDeviceIndentify", "onDevice");
        idle(10);
        assertEquals("javascript:onDevice('a1b2c3')", loadedUrl(browser));
        // After a page from another host starts, the device call gets no answer, so the last load
        // is still the onDevice one. The start URL is started again afterwards.
        client.onPageStarted(view, "http://other.example/page.html", null); // another site's page
        js(browser, "getDeviceIndentify", "onOther");
        idle(10);
        assertEquals("javascript:onDevice('a1b2c3')", loadedUrl(browser));
        client.onPageStarted(view, start, null);

        // The permission and an enabled network provider are set up before getLocation. Then one
        // simulated fix is fed to the location listener.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        js(browser, "getLocation", "onPlace");
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(31.5);
        place.setLongitude(121.25);
        shadowOf(lm).simulateLocation(place);
        idle(10);
        assertTrue(loadedUrl(browser), loadedUrl(browser).startsWith("javascript:onPlace('{"));
        // The reply is a call to the named function with a JSON string argument, in which latitude
        // and longitude are written as strings.
        assertTrue(loadedUrl(browser).contains("\"Latitude\":\"31.5\"") && loadedUrl(browser).contains("\"Longitude\":\"121.25\""));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // one fix answers the page
    }

    @Test
    public void clearCache() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.cache");
        // A file in the cache dir, last modified 60000 ms ago, must be gone after cleanCache.
        assertTrue(cached.createNewFile() && cached.setLastModified(System.currentTimeMillis() - 60000));
        js(browser, "cleanCache");
        // A dialog shows at once, the engine's cache and the cache files are cleared, and the
        // dialog closes within 1100 ms.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(10);
        assertTrue(engine.wasClearCacheCalled());
        assertFalse(cached.exists());
        idle(1100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(client.shouldOverrideUrlLoading(view, "http://local/cleanCache?"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.mLlClearCache).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileInput() {
        WebChromeClient chrome = engine.getWebChromeClient();
        final Uri[][] answer = new Uri[1][];
        // answer[0] keeps the last value delivered and calls counts the deliveries, so each
        // chooser request must answer exactly once.
        final int[] calls = {0};
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
                calls[0]++;
            }
        };
        Uri picked = Uri.parse("content://files/1");
        // The FileChooserParams passed is null. The request starts an ACTION_CHOOSER intent, and
        // its result is fed back through receiveResult.
        chrome.onShowFileChooser(view, callback, null);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);

        chrome.onShowFileChooser(view, callback, null);
        // A cancelled chooser still answers, with null, so two requests give two calls.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
        assertEquals(2, calls[0]);
    }

    @Test
    public void fullScreenVideo() {
        View video = new View(activity);
        final boolean[] hidden = {false};
        engine.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // Showing moves the custom view into frameLayout and hides the browser. Hiding reverses
        // both and calls onCustomViewHidden.
        FrameLayout full = (FrameLayout) activity.findViewById(R.id.frameLayout);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertSame(full, video.getParent());
        assertEquals(View.GONE, browser.getVisibility());
        engine.getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, full.getVisibility());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertTrue(hidden[0]);
    }

    /** The renderer's part: the frames that let the drawer slide. */
    private static void frames(View view) {
        // 60 steps of 16 ms come to 960 ms, and each step is followed by computeScroll, so the
        // scroller advances once per step.
        for (int i = 0; i < 60; i++) {
            idle(16);
            view.computeScroll();
        }
    }

    /** The back key, as the focused page view gets it. */
    private static void backKey(View view) {
        // Reads View.mListenerInfo and its mOnKeyListener by reflection, then calls that listener
        // with a BACK key-down event. A missing field is rethrown as IllegalStateException.
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
            key.setAccessible(true);
            ((View.OnKeyListener) key.get(listeners)).onKey(view, KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
