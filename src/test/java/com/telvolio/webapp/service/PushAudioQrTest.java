/*
 * Covers push registration, push message display, background audio and QR scanning on the main
 * screen. setUp clears JPushInterface.initialized before starting the activity, so
 * pushRegistration shows that startup itself initialises push. tearDown restores nextResult to 0
 * so a refused tag registration does not carry into later tests. For audio, the test starts
 * AudioPlayService by hand from the intent the app asked for, reads its private player through
 * reflection, and makes the activity manager list the service as running. For scanning, the test
 * answers the capture activity's result and reads the javascript callback loaded into the browser.
 */
package com.telvolio.webapp.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.MessageActivity;
import com.telvolio.webapp.browser.Browser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.telvolio.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, background audio and the QR scan result; the tests play the push server and the camera. */
@RunWith(RobolectricTestRunner.class)
public class PushAudioQrTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivityFixup activity;
    private Browser browser;
    private WebViewClient client;

    @Before
    public void setUp() {
        JPushInterface.initialized = false;
        activity = started();
        browser = web(activity).getBrowser();
        client = engine(browser).getWebViewClient();
    }

    @After
    public void tearDown() {
        reset();
        JPushInterface.nextResult = 0;
    }

    @Test
    public void pushRegistration() {
        assertTrue(JPushInterface.initialized);
        js(browser, "registerPush", "user-7");
        assertEquals("user-7", JPushInterface.alias);
        // JPushInterface posts its answer to the main Looper, so the idle is needed before the
        // onTags callback can be read. Code 0 is reported as '0'.
        js(browser, "registerPushTag", "{\"tag\":[\"news\",\"vip\"],\"callbackMethod\":\"onTags\"}");
        idle(10);
        assertEquals(new HashSet<>(Arrays.asList("news", "vip")), JPushInterface.tags);
        assertEquals("javascript:onTags('0')", loadedUrl(browser));
        JPushInterface.nextResult = 6002; // the push server refuses
        js(browser, "registerPushTag", "{\"tag\":[\"news\"],\"callbackMethod\":\"onTags\"}");
        idle(10);
        // Code 6002 is reported as '1'.
        assertEquals("javascript:onTags('1')", loadedUrl(browser));

        // The calls give an empty tag list, a missing callback and unparsable JSON, in that order.
        String[][] refused = {{"{\"tag\":[],\"callbackMethod\":\"onTags\"}", "至少添加一个Tag"},
                {"{\"tag\":[\"a\"]}", "请添加回调方法"}, {"{tag", "数据格式错误"}};
        for (String[] call : refused) {
            js(browser, "registerPushTag", call[0]);
            assertEquals(call[1], toast());
        }
        config(R.bool.is_tag_push, false);
        js(browser, "registerPushTag", "{\"tag\":[\"a\"],\"callbackMethod\":\"onTags\"}");
        assertEquals("您没有开通此功能！", toast());
    }

    @Test
    public void receivedMessageOpensMessageActivity() {
        // The broadcast carries the JPush action, the app's package as category, and the title and
        // message extras that MessageActivity shows.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "Notice").putExtra(JPushInterface.EXTRA_MESSAGE, "Doors open at nine"));
        idle(10);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        reset();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("Notice", ((TextView) message.findViewById(R.id.navTitle)).getText().toString());
        assertEquals("Doors open at nine", ((TextView) message.findViewById(R.id.msg)).getText().toString());
        message.onBackPressed(); // the only screen: back to the main one
        // Back from the message screen starts the main activity rather than just closing.
        assertEquals(MainActivityFixup.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    private MediaPlayer player(ServiceController<AudioPlayService> service) throws Exception {
        // AudioPlayService keeps its player in a private mMediaPlayer, which is null once the
        // service has stopped playing.
        Field field = AudioPlayService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service.get());
    }

    /** The host starts the service the app asked for, and reports it running from then on. */
    private ServiceController<AudioPlayService> runAudioService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the app's intent with no flags and start id 1. The service
        // list set below is what makes later operators reach this service.
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        List<ActivityManager.RunningServiceInfo> list = Collections.singletonList(running);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
        return service;
    }

    @Test
    public void audio() throws Exception {
        // The decoder reports a 300 ms track with no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the device's decoder
        shadowOf(app).clearStartedServices(); // the splash's ad service
        // operator=1 starts the named raw track, looping when isLooping is true. The intent
        // carries the name as rawName.
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=1&musicName=ring_one&isLooping=true"));
        Intent intent = shadowOf(app).peekNextStartedService();
        assertEquals("ring_one", intent.getStringExtra("rawName"));
        ServiceController<AudioPlayService> service = runAudioService();
        MediaPlayer player = player(service);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Operator 2 pauses and operator 1 resumes on the same player.
        client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=2");
        idle(10);
        assertFalse(player.isPlaying());
        client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=1&musicName=ring_one");
        idle(10);
        assertTrue(player.isPlaying());
        // Operator 3 releases the player, which reads back as null, and the service stops itself.
        client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=3");
        idle(10);
        assertNull(player(service));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // With the service no longer listed as running, an unknown track name gets the
        // missing-file toast.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=1&musicName=nope");
        assertEquals("文件不存在", toast());
        // With is_system on and no musicName, the start intent carries isSystem=true and the
        // service still plays.
        config(R.bool.is_system, true);
        client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=1");
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("isSystem", false));
        assertTrue(player(runAudioService()).isPlaying());
        config(R.bool.is_music, false);
        client.shouldOverrideUrlLoading(sys(browser), "http://local/audio?operator=1&musicName=ring_one");
        assertEquals("未开通音乐播放功能哦!", toast());
    }

    /** The camera's part: the scanner answers the text it read, with the callback it was given. */
    private void scan(String text) {
        // getNextStartedActivityForResult takes the recorded launch, so each scan checks a new
        // one. The result returns the callback the capture intent carried, and the page receives
        // the text double-quoted in qrcodeCallback.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("callback", capture.getStringExtra("callback")).putExtra("data", text));
        idle(10);
        assertEquals("javascript:qrcodeCallback(\"" + text + "\")", loadedUrl(browser));
    }

    @Test
    public void qrScan() {
        web(activity).getView().findViewById(R.id.share).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvActionMenus);
        // The second row (position 1) of the nav popup menu starts the scanner.
        items.performItemClick(items.getChildAt(1), 1, 1);
        scan("from the nav menu");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        js(browser, "qrcoderWithCallback");
        scan("from the page");
        // The link form also starts the scanner.
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/qrcoder?"));
        scan("from a link");
        config(R.bool.is_qcode, false);
        js(browser, "qrcoderWithCallback");
        assertEquals("您没有开通扫一扫功能哦!", toast());
    }
}
