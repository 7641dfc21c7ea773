/*
 * Launches MainActivityFixup under Robolectric with the device set up by AppTestSupport. It then
 * prints each bottom tab's title with the URL its WebFragmentFixup last loaded, and each left-menu
 * entry's name and URL. It asserts nothing; the output shows what the first screen holds.
 */
package com.telvolio.webapp;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.modes.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run (README: mvn -q test -Dtest=AppHost): starts the launcher, lets the splash time
 * pass and prints what the first screen holds. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() {
        MainActivityFixup activity = AppTestSupport.launch().get();
        // Advances the main looper's clock five seconds so tasks posted with a delay during
        // start-up run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        int current = tabHost.getCurrentTab();
        System.out.println("Bottom tabs:");
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            // Selecting a tab commits a fragment transaction through the main looper, so the
            // looper is idled before getCurrentFragment is asked for the new page.
            tabHost.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getCurrentFragment();
            String name = ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_title)).getText().toString();
            System.out.println("  " + name + " -> " + AppTestSupport.loadedUrl(((WebFragmentFixup) fragment).getBrowser()));
        }
        // Puts back the tab that was selected before the loop.
        tabHost.setCurrentTab(current);
        System.out.println("Left menu:");
        ListAdapter menu = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            MenuItem item = (MenuItem) menu.getItem(i);
            System.out.println("  " + item.getName() + " -> " + item.getUrl());
        }
    }
}
