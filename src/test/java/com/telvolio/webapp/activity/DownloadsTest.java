/*
 * Tests the download flow against a local JDK HttpServer that serves 200 KiB of seeded random
 * bytes for any path. The handler honours "bytes=N-" Range headers and records each one, and it
 * can answer a chosen error status or stall halfway on a semaphore. Robolectric only records
 * service starts, so runServices delivers each started intent to a DownLoadFileService by hand.
 * await then runs the main looper until the first row reaches the wanted state.
 */
package com.telvolio.webapp.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.adapter.DownLoadRecyclerViewAdapter;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.service.DownLoadFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import static com.telvolio.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads: from a page into the download manager, fetched over HTTP from a server the test holds. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds 204800 bytes, so the midpoint is 102400.
     */
    private final byte[] data = new byte[200 * 1024];
    /**
     * Range headers as received; a missing header is stored as the text "null".
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * Volatile because server threads read it while the test thread changes it; any value other
     * than 200 is sent with no body.
     */
    private volatile int status = 200;
    private volatile Semaphore gate; // when set, the server sends half the file, then waits for it
    private HttpServer server;
    private String url;
    private ServiceController<DownLoadFileService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(data);
        // Port 0 lets the system pick a free port, and the URL is built from the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            if (status != 200) {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            }
            // Parses "bytes=N-" by cutting the six-character prefix and the trailing dash:
            // "bytes=102400-" gives 102400, answered with 206 and a length of 102400.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                int half = data.length / 2;
                // With the gate set, a request starting before the midpoint gets bytes up to the
                // midpoint, flushed so the client can store them, and then blocks until a permit
                // is released.
                if (gate != null && from < half) {
                    out.write(data, from, half - from);
                    out.flush();
                    gate.acquireUninterruptibly();
                    from = half;
                }
                out.write(data, from, data.length - from);
            }
        });
        // A cached pool gives each request its own thread, so a handler blocked on the gate does
        // not hold up a later request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
    }

    @After
    public void tearDown() throws Exception {
        // Releases enough permits to free any handler still blocked, so stopping the server is not
        // held up.
        if (gate != null) gate.release(10);
        server.stop(0);
        reset();
    }

    /** The host's part: each service start reaches the running DownLoadFileService (a new one after it stopped). */
    private void runServices() {
        Intent intent;
        // Robolectric queues started services without running them, so each queued intent is
        // delivered here in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that stopped itself is replaced by a newly created one, as the system
            // would create it again for a new start.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(DownLoadFileService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private DownLoadManageActivity open(Intent intent) {
        host();
        DownLoadManageActivity screen = Robolectric.buildActivity(DownLoadManageActivity.class, intent).setup().get();
        runServices();
        return screen;
    }

    private static List<DownLoadMode> rows(DownLoadManageActivity screen) {
        return ((DownLoadRecyclerViewAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter()).getmDataset();
    }

    private static View row(DownLoadManageActivity screen, int index) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // A short idle lets the RecyclerView lay out before a child is looked up; the view for
        // data index i is found at layout position i + 1.
        idle(10);
        return list.getLayoutManager().findViewByPosition(index + 1);
    }

    private void awaitState(DownLoadManageActivity screen, int state) {
        await(() -> !rows(screen).isEmpty() && rows(screen).get(0).downState == state);
    }

    private byte[] saved(DownLoadManageActivity screen) throws Exception {
        return Files.readAllBytes(new File(rows(screen).get(0).getSavePath()).toPath());
    }

    private DownLoadManageActivity downloaded() {
        DownLoadManageActivity screen = open(new Intent().putExtra("URL", url).putExtra("mimetype", "application/pdf")
                .putExtra("fileName", "report.pdf").putExtra("contentLength", (long) data.length));
        awaitState(screen, DownLoadMode.State_DownLoadOk);
        return screen;
    }

    @Test
    public void pageDownloadIntoTheManager() throws Exception {
        MainActivityFixup main = started();
        Browser browser = web(main).getBrowser();
        // Calls the WebView's download listener as the engine would for a link served as an
        // attachment.
        engine(browser).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=report.pdf",
                "application/pdf", data.length);
        Intent intent = nextStarted(main);
        assertEquals(DownLoadManageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
        assertEquals("application/pdf", intent.getStringExtra("mimetype"));
        assertEquals("report.pdf", intent.getStringExtra("fileName"));
        assertEquals(data.length, intent.getLongExtra("contentLength", 0));

        // Set before the manager opens, so the transfer stalls at the midpoint while the row is
        // checked.
        gate = new Semaphore(0);
        DownLoadManageActivity screen = open(intent);
        DownloadModeDb db = DownloadModeDb.getInstance(app, null);
        // Right after opening, before the looper runs, the record is still waiting.
        assertEquals(DownLoadMode.State_wait, db.findDataByUrl(url).downState);
        awaitState(screen, DownLoadMode.State_DownLoading);
        // Only the total is fixed: 204800 / 1048576 = 0.195 M, shown as 0.20M; the part before the
        // slash changes with progress.
        assertTrue(((TextView) row(screen, 0).findViewById(R.id.tv_size)).getText().toString().endsWith("M/0.20M"));
        gate.release();
        awaitState(screen, DownLoadMode.State_DownLoadOk);
        assertArrayEquals(data, saved(screen));
        assertEquals(DownLoadMode.State_DownLoadOk, db.findDataByUrl(url).downState);

        DownLoadManageActivity again = open(intent); // the same url is not added twice
        assertEquals(1, rows(again).size());
        assertEquals(DownLoadMode.State_DownLoadOk, rows(again).get(0).downState);

        // Only the resulting intent is checked here, so nothing is fetched from port 18080.
        js(browser, "downloadFile", "http://127.0.0.1:18080/files/notes.txt");
        Intent byJs = nextStarted(main);
        assertEquals("http://127.0.0.1:18080/files/notes.txt", byJs.getStringExtra("URL"));
        assertEquals("notes.txt", byJs.getStringExtra("fileName"));
        assertEquals("text/plain", byJs.getStringExtra("mimetype"));
    }

    @Test
    public void pauseAndContinue() throws Exception {
        gate = new Semaphore(0);
        DownLoadManageActivity screen = open(new Intent().putExtra("URL", url).putExtra("fileName", "report.pdf"));
        awaitState(screen, DownLoadMode.State_DownLoading);
        File file = new File(rows(screen).get(0).getSavePath());
        // Waits until at least 102400 bytes are on disk, so that the pause lands mid-file.
        await(() -> file.length() >= data.length / 2);
        // Tapping a downloading row asks the service to pause, and runServices delivers that
        // start.
        row(screen, 0).findViewById(R.id.layout_item).performClick();
        runServices();
        gate.release();
        awaitState(screen, DownLoadMode.State_Pause);
        long kept = rows(screen).get(0).current;
        assertTrue(kept >= data.length / 2 && kept < data.length);
        assertEquals(kept, saved(screen).length);

        gate = null;
        row(screen, 0).findViewById(R.id.layout_item).performClick();
        runServices();
        awaitState(screen, DownLoadMode.State_DownLoadOk);
        // The resumed request asked only for the missing tail, starting at the kept offset.
        assertEquals("bytes=" + kept + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(data, saved(screen));
    }

    @Test
    public void reloadFetchesTheWholeFileAgain() throws Exception {
        DownLoadManageActivity screen = downloaded();
        // Changing the first byte lets the test tell a full fetch from a resumed one, because only
        // a new fetch from byte 0 writes the new value.
        data[0]++;
        row(screen, 0).findViewById(R.id.tv_reload).performClick();
        idle(600);
        runServices();
        awaitState(screen, DownLoadMode.State_DownLoadOk);
        assertEquals("null", ranges.get(ranges.size() - 1));
        assertArrayEquals(data, saved(screen));
    }

    @Test
    public void deleteRemovesRowRecordAndFile() throws Exception {
        DownLoadManageActivity screen = downloaded();
        File file = new File(rows(screen).get(0).getSavePath());
        row(screen, 0).findViewById(R.id.tv_delete).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The row disappears before any service start is delivered; the file and the record are
        // checked once the dialog closes.
        assertTrue(rows(screen).isEmpty());
        runServices();
        await(() -> !dialog.isShowing());
        assertFalse(file.exists());
        assertNull(DownloadModeDb.getInstance(app, null).findDataByUrl(url));
    }

    @Test
    public void finishedRowOpensTheFile() throws Exception {
        DownLoadManageActivity screen = downloaded();
        // With activity checking on, starting an intent that nothing can handle throws, so the
        // first tap, made with no viewer installed, ends in the toast.
        shadowOf(app).checkActivities(true);
        row(screen, 0).findViewById(R.id.layout_item).performClick();
        assertEquals("未发现可以打开的软件", toast());
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.Main");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW); // a viewer's filter
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("content");
        pdf.addDataScheme("file");
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        row(screen, 0).findViewById(R.id.layout_item).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", opened.getType());
        try (InputStream in = app.getContentResolver().openInputStream(opened.getData())) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    public void failedDownloadCanBeContinued() throws Exception {
        status = 500;
        DownLoadManageActivity screen = open(new Intent().putExtra("URL", url).putExtra("fileName", "report.pdf"));
        awaitState(screen, DownLoadMode.State_Fail);
        status = 200;
        row(screen, 0).findViewById(R.id.layout_item).performClick();
        runServices();
        awaitState(screen, DownLoadMode.State_DownLoadOk);
        assertArrayEquals(data, saved(screen));

        // With the listener gone, the reload's connection fails outright instead of getting an
        // error status.
        server.stop(0); // unreachable
        row(screen, 0).findViewById(R.id.tv_reload).performClick();
        idle(600);
        runServices();
        awaitState(screen, DownLoadMode.State_Fail);
    }

    @Test
    public void openTheManagerFromThePage() {
        MainActivityFixup main = started();
        Browser browser = web(main).getBrowser();
        js(browser, "openDownLoadFile");
        assertEquals(DownLoadManageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        WebViewClient client = engine(browser).getWebViewClient();
        // The page can also ask by navigating to this URL; true means the client handled it
        // instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/openDownLoadFile"));
        assertEquals(DownLoadManageActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // With downloads switched off, the bridge call starts nothing, while the URL is still
        // claimed and opened with an ACTION_VIEW intent.
        config(R.bool.download_file, false);
        js(browser, "openDownLoadFile");
        assertNull(nextStarted(main));
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/openDownLoadFile"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }
}
