/*
 * Robolectric tests that drive the screens reached from the main activity and check what each
 * screen starts or shows. awakeOtherBrowser fills the shadow package manager with 60 browsable
 * packages, picks one in the browser chooser dialog and checks the intent that gets started. The
 * other tests build WebActivity, ThirdpartyActivity and AboutActivity from a launch intent. That
 * intent is either taken from a click on the main screen or built by hand. Navigation, error and
 * title handling are checked by firing WebViewClient callbacks on the shadow engine and reading
 * its invocation counters.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.MenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.telvolio.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens the main screen opens: the browser chooser, WebActivity, ThirdpartyActivity, AboutActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs after every test. webActivityFromTheLeftMenuAndTheCopyrightLink also calls reset()
     * partway through, before it builds WebActivity.
     */
    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void awakeOtherBrowser() {
        MainActivityFixup activity = started();
        Browser browser = web(activity).getBrowser();
        // Every fake package answers this one VIEW intent, which has the BROWSABLE category and an
        // http: URI, so the chooser is expected to list all of them.
        Intent browsable = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse("http://"));
        // With i running from 0 to 59, packages b0 to b59 are browsable, but only b0 to b58 get a
        // MAIN/LAUNCHER entry.
        for (int i = 0; i < 60; i++) { // the last one has no launcher activity
            String pkg = "org.example.b" + i;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browsable, appInfo(pkg));
            if (i < 59) shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), appInfo(pkg));
        }
        js(browser, "awakeOtherWebview", "");
        idle(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("browserListDialog");
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.rvBrowerList);
        // The count is 60, so b59 is listed even though it has no launcher entry.
        assertEquals(60, list.getAdapter().getItemCount());
        // Pressing OK before any row is picked must leave the dialog showing, with the toast
        // checked next.
        dialog.getView().findViewById(R.id.btnOk).performClick();
        assertEquals("请选择浏览器", toast());
        assertTrue(dialog.getDialog().isShowing());

        // Child 1 is the second row, b1. The started intent must carry the browser's current URL
        // and b1's component.
        list.getChildAt(1).performClick();
        dialog.getView().findViewById(R.id.btnOk).performClick();
        Intent open = nextStarted(activity);
        assertEquals(browser.getUrl(), open.getDataString());
        assertEquals("org.example.b1", open.getComponent().getPackageName());
        assertEquals("org.example.b1.Main", open.getComponent().getClassName());

        js(browser, "awakeOtherWebview", "");
        idle(100);
        // A second request brings up the dialog again, so the fragment and its list are looked up
        // again under the same tag.
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("browserListDialog");
        list = (RecyclerView) dialog.getView().findViewById(R.id.rvBrowerList);
        list.getChildAt(1).performClick();
        list.scrollToPosition(59); // the selected one scrolls away
        idle(100);
        // Row 1 is picked but has scrolled out of the RecyclerView, so its holder is null. Picking
        // row 59 must replace that choice, so OK starts b59 and not b1.
        assertNull(list.findViewHolderForAdapterPosition(1));
        list.findViewHolderForAdapterPosition(59).itemView.performClick();
        dialog.getView().findViewById(R.id.btnOk).performClick();
        assertEquals("org.example.b59.Main", nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void webActivityFromTheLeftMenuAndTheCopyrightLink() {
        MainActivityFixup main = started();
        main.findViewById(R.id.copyright).performClick();
        Intent copyright = nextStarted(main);
        assertEquals(WebActivity.class.getName(), copyright.getComponent().getClassName());
        assertEquals(main.getString(R.string.copyrightUrl), copyright.getStringExtra("url"));
        ListView menu = (ListView) main.findViewById(R.id.listView);
        // Menu position 1 is the item whose URL and name the opened page must show.
        MenuItem item = (MenuItem) menu.getAdapter().getItem(1);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Intent intent = nextStarted(main);
        reset();
        // setup() takes the activity through create, start and resume before the asserts run.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Browser browser = (Browser) page.findViewById(R.id.browser);
        ShadowWebView engine = engine(browser);
        assertEquals(item.getUrl(), loadedUrl(browser));
        TextView title = (TextView) page.findViewById(R.id.navTitle);
        assertEquals(item.getName(), title.getText().toString());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. After the error, one click on the reload image
        // must reload the engine once.
        engine.getWebViewClient().onReceivedError(sys(browser), -2, "failed", item.getUrl());
        page.findViewById(R.id.imgReload).performClick();
        assertEquals(1, engine.getReloadInvocations());
        engine.getWebViewClient().onPageFinished(sys(browser), item.getUrl());
        // A finished load hides the reload image and a new error shows it again, so the error view
        // follows the latest callback.
        View error = page.findViewById(R.id.imgReload);
        assertFalse(error.isShown());
        engine.getWebViewClient().onReceivedError(sys(browser), -2, "failed", item.getUrl());
        assertTrue(error.isShown());

        page.onBackPressed(); // the only screen: back to the main one
        // Back on a WebActivity that is the only screen starts MainActivityFixup and finishes the
        // page.
        assertEquals(MainActivityFixup.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());

        // The intent has a url extra only, with no title, so the nav title must take the page's
        // own title once onPageFinished has run.
        Intent adOnly = new Intent().putExtra("url", "http://127.0.0.1:18080/site/ad.html");
        WebActivity ad = Robolectric.buildActivity(WebActivity.class, adOnly).setup().get();
        Browser adBrowser = (Browser) ad.findViewById(R.id.browser);
        engine(adBrowser).getWebViewClient().onPageFinished(sys(adBrowser), "http://127.0.0.1:18080/site/ad.html");
        assertEquals(adBrowser.getTitle(), ((TextView) ad.findViewById(R.id.navTitle)).getText().toString());
    }

    @Test
    public void thirdpartyActivity() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/site/a.html").putExtra("titleText", "Partner");
        // setup() runs create through resume, so the url and titleText extras are already in use
        // when the view is read.
        ThirdpartyActivity page = Robolectric.buildActivity(ThirdpartyActivity.class, intent).setup().get();
        Browser browser = (Browser) page.findViewById(R.id.browser);
        ShadowWebView engine = engine(browser);
        assertEquals("http://127.0.0.1:18080/site/a.html", loadedUrl(browser));
        assertEquals("Partner", ((TextView) page.findViewById(R.id.navTitle)).getText().toString());
        // With two history entries and b.html current, the page can go back but not forward. The
        // button states are read after onPageFinished for b.html.
        engine.pushEntryToHistory("http://127.0.0.1:18080/site/a.html");
        engine.pushEntryToHistory("http://127.0.0.1:18080/site/b.html");
        engine.getWebViewClient().onPageFinished(sys(browser), "http://127.0.0.1:18080/site/b.html");
        View previous = page.findViewById(R.id.img_pre);
        View next = page.findViewById(R.id.img_next);
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());
        previous.performClick();
        assertEquals(1, engine.getGoBackInvocations());
        // performClick calls the listener even on a disabled view, so goForward is counted once
        // although next is disabled.
        next.performClick();
        assertEquals(1, engine.getGoForwardInvocations());
        page.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, engine.getReloadInvocations());
        page.findViewById(R.id.img_close).performClick();
        // Close finishes the activity rather than only going back in the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutFromTheLeftMenu() {
        MainActivityFixup main = started();
        // The About entry in the left menu starts AboutActivity. The version text there must equal
        // the inside_version_code resource string.
        main.findViewById(R.id.mLlAbout).performClick();
        Intent intent = nextStarted(main);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.inside_version_code),
                ((TextView) about.findViewById(R.id.tv_code)).getText().toString());
    }
}
