/*
 * Robolectric tests of what MainActivityFixup does as it starts: the guide pager, the splash ad
 * and its download, the side ad, the update check with the APK download, and the init-data
 * request. serve() returns a directory that several tests edit between launches. The assertions
 * tie those files to what the app downloads and shows. Values kept in SPUtils, such as isfirst,
 * advName and advObject, carry over from one launch to the next within a test, and this is how the
 * guide, the kept ad and the changed ad are exercised. Services are run by hand: the next
 * started-service intent is taken from the shadow application and run with buildService, then a
 * condition is polled.
 */
package com.telvolio.webapp.fragment;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.service.DownLoadFileService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.MainView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static com.telvolio.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up jobs: guide, splash ad, side ad, update check, init data. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * The Robolectric application, used by SPUtils, the service runs and the cache file checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        reset();
    }

    /**
     * Saves the current long version code under isfirst, so the later launches in a test skip the
     * guide. guideOnTheFirstStartOfAVersion shows that removing this key brings the guide back.
     */
    private void laterStart() {
        SPUtils.put(app, "isfirst", Utils.longVersionCode(app));
    }

    @Test
    public void guideOnTheFirstStartOfAVersion() {
        // Records posted events, so the test can check for guideOk1 and splashOk1 and read the
        // CheckUpdate event posted just before the last one.
        Events events = Events.listen();
        MainActivityFixup activity = launch().get();
        idle(3100);
        DialogFragment guide = (DialogFragment) activity.getFragmentManager().findFragmentByTag("guideFragment");
        // The ViewPager is the first child of the banner view, not the banner itself. Its page
        // count must match the guide_images array.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.getView().findViewById(R.id.banner_splash_pager)).getChildAt(0);
        assertEquals(app.getResources().getStringArray(R.array.guide_images).length, pager.getAdapter().getCount());
        idle(1100);
        // While the guide is up, no splash fragment is added and splashOk1 is not posted, even
        // 1100 ms later.
        assertNull(activity.getFragmentManager().findFragmentByTag("splashFragment"));
        assertFalse(events.posted.contains("splashOk1"));
        // Moves to the last page without animation before btn_last_main is pressed.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(10);
        guide.getView().findViewById(R.id.btn_last_main).performClick();
        idle(10);
        // A dismissed DialogFragment returns a null dialog, so this checks that the guide was
        // closed.
        assertNull(guide.getDialog());
        assertTrue(events.posted.contains("guideOk1"));
        // The event posted just before the last one must be a CheckUpdate whose getDialogOrPage()
        // returns 0.
        assertEquals(0, ((CheckUpdate) events.posted.get(events.posted.size() - 2)).getDialogOrPage());

        MainActivityFixup next = launch().get(); // the version is saved: no guide
        idle(4200);
        assertNull(next.getFragmentManager().findFragmentByTag("guideFragment"));

        SPUtils.remove(app, "isfirst"); // a new version: the guide again, left by a swipe past its last page
        MainActivityFixup again = launch().get();
        idle(3100);
        guide = (DialogFragment) again.getFragmentManager().findFragmentByTag("guideFragment");
        View banner = guide.getView().findViewById(R.id.banner_splash_pager);
        pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // A DOWN at x=300 followed 50 ms later by a MOVE to x=100 is a 200-pixel drag to the left
        // on the last page, and it must close the guide.
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 305, 0));
        idle(10);
        assertNull(guide.getDialog());
    }

    @Test
    public void splashAd() throws Exception {
        File root = serve();
        // Skipping the guide lets the splash fragment appear on the later launches.
        laterStart();
        // The first service run downloads ad_start.png into the external cache and keeps the ad
        // description serialized under advObject. The copy must match the served file's length.
        runAdService(advName("ad_start.png"));
        File picture = new File(app.getExternalCacheDir(), "ad_start.png");
        assertEquals(new File(root, "files/ad_start.png").length(), picture.length());
        AdveMode kept = (AdveMode) ObjectSerializer.deserialize((String) SPUtils.get(app, "advObject", ""));
        assertEquals("http://127.0.0.1:18080/site/ad.html", kept.getDatas().getAd_url());

        MainActivityFixup next = launch().get();
        idle(3100);
        DialogFragment splash = (DialogFragment) next.getFragmentManager().findFragmentByTag("splashFragment");
        assertEquals(View.VISIBLE, splash.getView().findViewById(R.id.btnSkip).getVisibility());
        ImageView ad = (ImageView) splash.getView().findViewById(R.id.ivAdvertisement);
        // The picture is set on the ImageView asynchronously, so the drawable is polled before the
        // click.
        await(() -> ad.getDrawable() != null);
        // Clicking the picture opens WebActivity on the ad's url and dismisses the splash.
        ad.performClick();
        Intent page = nextStarted(next);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(kept.getDatas().getAd_url(), page.getStringExtra("url"));
        assertNull(splash.getDialog());

        MainActivityFixup third = launch().get();
        idle(3100);
        splash = (DialogFragment) third.getFragmentManager().findFragmentByTag("splashFragment");
        // Counted from launch, 3100 + 3800 = 6900 ms, which is still inside the 3000 + 4000 = 7000
        // ms window, so the splash must still be showing.
        idle(3800);
        assertNotNull(splash.getDialog()); // the ad's 4000 ms delay from 3000 ms on
        // Skip closes the splash before its delay runs out.
        splash.getView().findViewById(R.id.btnSkip).performClick();
        assertNull(splash.getDialog());

        // the picture is fetched again only when it changed
        Files.write(picture.toPath(), new byte[]{1});
        // The cached copy was overwritten with one byte, so a fetch of the same picture would
        // change its length from 1. after(800) gives the run a fixed time, because there is no
        // name change to wait for.
        runAdService(after(800)); // same picture: kept as it is
        assertEquals(1, picture.length());

        // The served description now names ad_side.png and drops its ad_delay_time field, which
        // the fourth launch relies on.
        File info = new File(root, "api/adve/ad.json");
        Files.write(info.toPath(), new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8)
                .replace("ad_start.png", "ad_side.png").replace(",\"ad_delay_time\":4000", "").getBytes(StandardCharsets.UTF_8));
        File side = new File(root, "files/ad_side.png");
        File away = new File(root, "away.png");
        assertTrue(side.renameTo(away)); // the new picture can't be fetched this time
        runAdService(after(800));
        // With the new picture missing, advName stays ad_start.png, so a failed download does not
        // replace the stored ad name.
        assertEquals("ad_start.png", SPUtils.get(app, "advName", ""));
        assertTrue(away.renameTo(side));
        // Once the file is back, the run switches advName to ad_side.png, removes the old picture
        // from the cache and stores the new one at full length.
        runAdService(advName("ad_side.png"));
        assertFalse(picture.exists());
        assertEquals(new File(root, "files/ad_side.png").length(), new File(app.getExternalCacheDir(), "ad_side.png").length());

        MainActivityFixup fourth = launch().get(); // an ad without a display time shows for 3000 ms
        idle(3100);
        splash = (DialogFragment) fourth.getFragmentManager().findFragmentByTag("splashFragment");
        // At 3100 + 2400 = 5500 ms the splash is still showing, and at 6200 ms it is gone. This
        // fits the 3000 ms default counted from 3000 ms.
        idle(2400);
        assertNotNull(splash.getDialog());
        idle(700);
        assertNull(splash.getDialog());
    }

    /** Each start asks for the ad service; the host runs it. */
    private void runAdService(BooleanSupplier done) {
        launch();
        // The service intent is taken from the shadow application's started-service queue, so the
        // service runs only when it is built here. startCommand(0, 1) passes flags 0 and start id
        // 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAdveService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownloadAdveService.class, intent).create().startCommand(0, 1);
        // done is the finish condition: either an advName match or a fixed delay from after().
        await(done);
    }

    private BooleanSupplier advName(String name) {
        // Holds once the advName stored in SPUtils equals the given name.
        return () -> name.equals(SPUtils.get(app, "advName", ""));
    }

    @Test
    public void sideAd() throws Exception {
        File root = serve();
        MainActivityFixup activity = launch().get();
        ImageView ad = (ImageView) activity.findViewById(R.id.mIvAdve);
        // The side ad image is filled asynchronously, so it is polled before the click.
        await(() -> ad.getDrawable() != null);
        ad.performClick();
        assertEquals("http://127.0.0.1:18080/site/side.html", nextStarted(activity).getStringExtra("url"));

        // A reply with code 500 must leave the side ad GONE. 600 ms is given for the request to
        // come back.
        Files.write(new File(root, "api/adve/sidead.json").toPath(), "{\"code\":\"500\",\"msg\":\"none\"}".getBytes(StandardCharsets.UTF_8));
        MainActivityFixup refused = launch().get();
        await(after(600));
        assertEquals(View.GONE, refused.findViewById(R.id.mIvAdve).getVisibility());
        // From here no server answers, and a failed request must hide the side ad just as a
        // refused one does.
        reset();
        MainActivityFixup failed = launch().get(); // no server
        await(after(600));
        assertEquals(View.GONE, failed.findViewById(R.id.mIvAdve).getVisibility());
    }

    @Test
    public void updateCheck() throws Exception {
        File root = serve();
        laterStart();
        MainActivityFixup activity = started();
        Browser browser = web(activity).getBrowser();
        // The update check is awaited only after onPageFinished is fired by hand for the loaded
        // URL.
        engine(browser).getWebViewClient().onPageFinished(sys(browser), loadedUrl(browser));
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // Pressing the update button in the CustomDialog must start DownLoadManageActivity with
        // the APK URL, file name and APK MIME type.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新"));
        Intent download = nextStarted(activity);
        assertEquals(DownLoadManageActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/files/telvolio-1.0.1.apk", download.getStringExtra("URL"));
        assertEquals("telvolio-1.0.1.apk", download.getStringExtra("fileName"));
        assertEquals("application/vnd.android.package-archive", download.getStringExtra("mimetype"));
        Robolectric.buildActivity(DownLoadManageActivity.class, download).setup();
        Intent fetch = shadowOf(app).getNextStartedService();
        // Queued service intents are read in start order, so the earlier ones are passed over
        // until the DownLoadFileService intent comes up.
        while (!DownLoadFileService.class.getName().equals(fetch.getComponent().getClassName())) {
            fetch = shadowOf(app).getNextStartedService(); // the start's ad service comes first
        }
        Robolectric.buildService(DownLoadFileService.class, fetch).create().startCommand(0, 1);
        DownloadModeDb db = DownloadModeDb.getInstance(app, null);
        String apk = download.getStringExtra("URL");
        // Polls the database row for the APK URL until downState is State_DownLoadOk. Then the
        // saved file must match the served one in length.
        await(() -> db.findDataByUrl(apk).downState == DownLoadMode.State_DownLoadOk);
        assertEquals(new File(root, "files/telvolio-1.0.1.apk").length(), new File(db.findDataByUrl(apk).getSavePath()).length());

        File version = new File(root, "api/version.json"); // the same version: no dialog
        // versionCode in version.json is set to the app's own long version code, so no newer
        // version is offered.
        Files.write(version.toPath(), new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8)
                .replaceAll("\"versionCode\":\\d+", "\"versionCode\":" + Utils.longVersionCode(app)).getBytes(StandardCharsets.UTF_8));
        // Clears the earlier CustomDialog, so the check below sees only dialogs from this launch.
        ShadowDialog.reset();
        MainActivityFixup same = started();
        browser = web(same).getBrowser();
        engine(browser).getWebViewClient().onPageFinished(sys(browser), loadedUrl(browser));
        // No event marks that the check has finished, so 600 ms is given before checking that no
        // update dialog appeared.
        await(after(600));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void initData() throws Exception {
        serve();
        // Clearing the log means only this launch's lines are searched for the InitDataMode
        // message under the webapp tag.
        ShadowLog.clear();
        launch();
        await(() -> ShadowLog.getLogsForTag("webapp").stream().anyMatch(l -> l.msg.startsWith("InitDataMode{code='200'")));

        reset(); // the server fails
        // answer[0] holds a successful InitDataMode and answer[1] the error flag. Arrays are used
        // because the anonymous MainView can only write through effectively final locals.
        final Object[] answer = new Object[2];
        new PageDataPresenter(new MainView() {
            @Override
            public void initMainDatas(InitDataMode response) {
                answer[0] = response;
            }

            @Override
            public void error(String error, Object flag) {
                answer[1] = flag;
            }
        }).initPageData(app);
        // Once error() has passed a non-null flag, initMainDatas must not have been called.
        await(() -> answer[1] != null);
        assertNull(answer[0]);
    }

    /**
     * end is fixed when after() is called, not when the condition is first checked. For example,
     * after(800) made at t = 1000 holds from t = 1801 on.
     */
    private static BooleanSupplier after(long millis) {
        long end = System.currentTimeMillis() + millis;
        return () -> System.currentTimeMillis() > end;
    }
}
