/*
 * Checks the app's first screen after start-up. There must be one bottom tab per item in the
 * bottom.json asset, and each tab must show a WebFragmentFixup whose browser last loaded that
 * item's URL. The left menu must list the names of the left_menu.json items in order. Expected
 * values are read from the assets at run time, so the test follows edits to those files.
 */
package com.telvolio.webapp;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.modes.MenuItem;
import com.telvolio.webapp.modes.Menus;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: MainActivityFixup, the launcher, as the host builds it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<MainActivityFixup> controller;

    @After
    public void tearDown() {
        // The controller is null only if launch threw; otherwise the activity is ended through
        // pause, stop and destroy before the static state is reset.
        if (controller != null) controller.pause().stop().destroy();
        AppTestSupport.reset();
    }

    @Test
    public void startShowsTabsAndMenu() {
        controller = AppTestSupport.launch();
        MainActivityFixup activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Menus bottom = GsonUtils.jsonToBean(Utils.readJsonFileFromAsset(activity, "bottom.json"), Menus.class);
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(bottom.getItems().size(), tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < bottom.getItems().size(); i++) {
            tabHost.setCurrentTab(i);
            // The tab switch commits its fragment through the main looper, so the looper is idled
            // before the current fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getCurrentFragment();
            assertTrue(fragment instanceof WebFragmentFixup);
            assertEquals(bottom.getItems().get(i).getUrl(), AppTestSupport.loadedUrl(((WebFragmentFixup) fragment).getBrowser()));
        }

        Menus left = GsonUtils.jsonToBean(Utils.readJsonFileFromAsset(activity, "left_menu.json"), Menus.class);
        ListView menu = (ListView) activity.findViewById(R.id.listView);
        List<MenuItem> items = left.getItems();
        assertEquals(items.size(), menu.getAdapter().getCount());
        for (int i = 0; i < items.size(); i++) {
            // Only names are compared for the left menu; URLs are not checked here.
            assertEquals(items.get(i).getName(), ((MenuItem) menu.getAdapter().getItem(i)).getName());
        }
    }
}
