/*
 * Drives the main screen's share, social login and payment flows under Robolectric, checking what
 * reaches the platform SDK classes and what comes back to the page. setUp launches the activity,
 * waits for startup, and clears the static last-request fields of Tencent and WXAPIFactory so that
 * each await sees only the current test's request. tearDown nulls ShareManage's static instance
 * through reflection and puts PayTask's answer back to "6001", so the next test starts with a new
 * share manager and an unpaid result. Each test starts a flow from the nav menu, a page call or a
 * local URL caught by the WebViewClient. It then plays the platform's answer by calling the
 * recorded listener or building the platform's entry activity, and checks the toast or the URL
 * loaded back into the browser.
 */
package com.telvolio.webapp.manage;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telvolio.kmqeafd.R;
import com.telvolio.kmqeafd.wxapi.WXEntryActivity;
import com.telvolio.kmqeafd.wxapi.WXPayEntryActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.telvolio.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share, login and pay, answered by the platform SDK stand-ins as the platforms would. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginPayTest {

    /**
     * Kept so a test can drive the lifecycle: shareToEachPlatform destroys the screen and launches
     * it again, and shareAnswers delivers a new intent to it.
     */
    private ActivityController<MainActivityFixup> controller;
    private MainActivityFixup activity;
    private Browser browser;
    private WebViewClient client;

    @Before
    public void setUp() {
        controller = launch();
        activity = controller.get();
        idle(5000);
        browser = web(activity).getBrowser();
        client = engine(browser).getWebViewClient();
        pageStarted(browser);
        // These static records outlive a test, so an await for a non-null value would otherwise
        // pass at once on an earlier test's request.
        Tencent.lastShareParams = null;
        WXAPIFactory.lastReq = null;
    }

    @After
    public void tearDown() throws Exception {
        reset();
        // ShareManage keeps itself in a static mInstance; nulling it makes the next test build a
        // new one instead of reusing the one made for this test's activity.
        Field share = ShareManage.class.getDeclaredField("mInstance");
        share.setAccessible(true);
        share.set(null, null);
        // pay() sets the answer to "9000"; restoring "6001" keeps later tests unpaid.
        PayTask.answer = "6001";
    }

    /** Opens the share sheet from the nav menu's share item (id 100) and taps a platform. */
    private void shareFromNavMenu(String platform) {
        web(activity).getView().findViewById(R.id.share).performClick();
        // The share button opens a popup menu, and its first row (position 0) opens the platform
        // sheet as a dialog.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.lvActionMenus);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The short idle lets the dialog show before its view tree is searched for the platform
        // label; assertTrue fails the test if that label was not clicked.
        idle(10);
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), platform));
    }

    @Test
    public void shareToEachPlatform() {
        // The description becomes the QQ summary, the WeChat description and the first line of the
        // Weibo text, while the title and URL come from the loaded page.
        browser.description = "About the page";
        RecyclerView sheet;
        shareFromNavMenu("QQ好友");
        await(() -> Tencent.lastShareParams != null);
        assertEquals(browser.getTitle(), Tencent.lastShareParams.getString("title"));
        assertEquals("About the page", Tencent.lastShareParams.getString("summary"));
        assertEquals(browser.getUrl(), Tencent.lastShareParams.getString("targetUrl"));
        // The QQ friend entry leaves cflag out, while the QQ space entry below sets cflag to 1;
        // that key is what tells the two requests apart.
        assertFalse(Tencent.lastShareParams.containsKey("cflag"));
        Tencent.lastShareParams = null;
        shareFromNavMenu("QQ空间");
        await(() -> Tencent.lastShareParams != null);
        assertEquals(1, Tencent.lastShareParams.getInt("cflag"));

        String[] wechat = {"发送给朋友", "微信朋友圈"};
        // The loop index follows the sheet order and is checked against req.scene: 0 for the first
        // WeChat entry, 1 for the second.
        for (int scene = 0; scene < 2; scene++) {
            WXAPIFactory.lastReq = null;
            shareFromNavMenu(wechat[scene]);
            await(() -> WXAPIFactory.lastReq != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
            assertEquals(scene, req.scene);
            assertEquals(browser.getTitle(), req.message.title);
            assertEquals("About the page", req.message.description);
            assertEquals(browser.getUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // A thumbnail is attached even though the page gave no image.
            assertNotNull(req.message.thumbData);
        }

        // There is no await here, so the Weibo request must already be in
        // WeiboShareSDK.lastRequest when the tap returns.
        shareFromNavMenu("新浪微博");
        WebpageObject page = (WebpageObject) ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.mediaObject;
        assertEquals(browser.getTitle(), page.title);
        // For Weibo, the description and the URL are joined by a newline into actionUrl.
        assertEquals("About the page\n" + browser.getUrl(), page.actionUrl);

        shareFromNavMenu("复制当前链接");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(browser.getUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        sheet = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.mRlv);
        // The sheet lists six entries, one for each label tapped above: two QQ, two WeChat, Weibo
        // and copy link.
        assertEquals(6, sheet.getAdapter().getItemCount());

        // After the rebuild, the copy entry must give the new screen's current URL (other.html),
        // not a URL held over from the first screen.
        controller.pause().stop().destroy(); // the screen is built again
        activity = launch().get();
        idle(5000);
        web(activity).getBrowser().loadUrl("http://127.0.0.1:18080/site/other.html");
        shareFromNavMenu("复制当前链接");
        assertEquals("http://127.0.0.1:18080/site/other.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareEntriesAndRefusals() {
        // An empty imageurl is accepted; only the content and title are required, as the refusals
        // below show.
        js(browser, "share", "{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"\",\"targetUrl\":\"http://127.0.0.1:18080/site/t.html\"}");
        idle(10);
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ好友"));
        await(() -> Tencent.lastShareParams != null);
        assertEquals("C", Tencent.lastShareParams.getString("summary"));
        assertEquals("http://127.0.0.1:18080/site/t.html", Tencent.lastShareParams.getString("targetUrl"));
        Tencent.lastShareParams = null;
        // The URL form returns true and arrives with targeturl percent-decoded: %3A, %2F, %3F, %3D
        // and %26 become the ":", "/", "?", "=" and "&" of t2.html?a=1&b=2 asserted below.
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/share?title=T2&content=C2&imageurl=&targeturl=http%3A%2F%2F127.0.0.1%3A18080%2Fsite%2Ft2.html%3Fa%3D1%26b%3D2"));
        idle(10);
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ好友"));
        await(() -> Tencent.lastShareParams != null);
        assertEquals("T2", Tencent.lastShareParams.getString("title"));
        assertEquals("http://127.0.0.1:18080/site/t2.html?a=1&b=2", Tencent.lastShareParams.getString("targetUrl"));

        // Each call leaves one required part out or breaks the JSON, and each is answered by its
        // own toast.
        String[][] refused = {{"{\"title\":\"T\",\"content\":\"\"}", "分享内容不能为空！"},
                {"{\"title\":\"\",\"content\":\"C\"}", "分享标题不能为空！"}, {"{title", "分享数据格式错误！"}};
        for (String[] call : refused) {
            js(browser, "share", call[0]);
            assertEquals(call[1], toast());
        }
        config(R.bool.is_share, false);
        // replace turns {"title":"T","content":""} into {"title":"T","content":"C"}, a valid
        // share, so the switch alone causes the refusal.
        js(browser, "share", refused[0][0].replace("\"\"", "\"C\""));
        idle(10);
        assertEquals("你没有开通分享功能哦!", toast());
        config(R.bool.is_share, true);
        // is_share is back on, so the same valid share now reaches the network check, and with no
        // active network it is refused.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        js(browser, "share", refused[0][0].replace("\"\"", "\"C\""));
        idle(10);
        assertEquals("请链接网络！", toast());
    }

    @Test
    public void shareAnswers() throws Exception {
        shareFromNavMenu("QQ好友");
        await(() -> Tencent.lastShareParams != null);
        // Plays QQ's three answers on the listener the share registered: complete, error and
        // cancel each give their own toast.
        Tencent.lastListener.onComplete(new JSONObject("{\"ret\":0}"));
        assertEquals("分享成功", toast());
        Tencent.lastListener.onError(new UiError(-6, "failed", ""));
        assertEquals("分享失败", toast());
        Tencent.lastListener.onCancel();
        assertEquals("取消分享", toast());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        // WeChat answers by starting WXEntryActivity with the response packed into its extras. The
        // activity shows the success toast and then finishes.
        resp.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
        assertEquals("分享成功", toast());
        assertTrue(entry.isFinishing());

        shareFromNavMenu("新浪微博");
        // Weibo answers through a new intent to the main activity, and errcode 1 is shown with the
        // cancel toast.
        controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
        assertEquals("取消", toast());
    }

    /**
     * Starts a QQ login from the page, answers it with a fixed openid and nickname, and returns
     * the URL the browser loaded next, which shows where the result went.
     */
    private String loginThroughQQ(String json) throws Exception {
        js(browser, "login", json);
        idle(10);
        Tencent.lastListener.onComplete(new JSONObject("{\"openid\":\"QQ-OPENID\",\"nickname\":\"Ann\"}"));
        idle(10);
        return loadedUrl(browser);
    }

    @Test
    public void login() throws Exception {
        // With forwardurl, each user field is appended as a query pair followed by "&", so the URL
        // ends in a trailing "&".
        assertEquals("http://127.0.0.1:18080/site/done?platform=QQ&openid=QQ-OPENID&nickname=Ann&",
                loginThroughQQ("{\"platform\":\"QQ\",\"forwardurl\":\"http://127.0.0.1:18080/site/done\"}"));
        String called = loginThroughQQ("{\"platform\":\"QQ\",\"callbackMethod\":\"onLogin\"}");
        // With callbackMethod, the result is passed to onLogin as a single-quoted JSON string
        // whose inner quotes are escaped.
        assertTrue(called, called.startsWith("javascript:onLogin('{") && called.contains("\\\"openid\\\":\\\"QQ-OPENID\\\""));

        serve(); // WeChat's code exchange answers from stubs/server
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/login?platform=weixin&callbackMethod=onLogin"));
        assertTrue(WXAPIFactory.lastReq instanceof SendAuth.Req);
        // WeChat login returns only a code. The app trades CODE7 with the served endpoints for the
        // user, which is why this waits with await rather than a fixed idle.
        SendAuth.Resp code = new SendAuth.Resp();
        code.code = "CODE7";
        Bundle extras = new Bundle();
        code.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
        await(() -> loadedUrl(browser).contains("stub-wx-openid"));
        // The platform is reported upper-cased as WEIXIN, although the request said weixin.
        assertTrue(loadedUrl(browser).contains("\\\"platform\\\":\\\"WEIXIN\\\""));

        js(browser, "login", "{\"platform\":\"SINA\",\"callbackMethod\":\"onLogin\"}");
        idle(10);
        Bundle token = new Bundle();
        token.putString("uid", "WB-UID");
        token.putString("access_token", "wb-token");
        token.putString("expires_in", "3600");
        // Weibo login is answered on SsoHandler's recorded listener with a token bundle, and the
        // uid reaches the page callback.
        SsoHandler.lastListener.onComplete(token);
        idle(10);
        assertTrue(loadedUrl(browser).contains("WB-UID"));

        js(browser, "login", "{\"platform\":\"QQ\",\"callbackMethod\":\"onLogin\"}");
        idle(10);
        // The QQ error message is shown as the toast as it came.
        Tencent.lastListener.onError(new UiError(-1, "QQ登录出错", ""));
        idle(10);
        assertEquals("QQ登录出错", toast());

        // The first call has no platform. The second has a platform but neither forwardurl nor
        // callbackMethod, and at least one of these is required.
        String[][] refused = {{"{\"platform\":\"\",\"callbackMethod\":\"f\"}", "登录平台不能为空！"},
                {"{\"platform\":\"QQ\"}", "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！"}};
        for (String[] call : refused) {
            js(browser, "login", call[0]);
            assertEquals(call[1], toast());
        }
        config(R.string.QQ_APP_ID, "");
        js(browser, "login", "{\"platform\":\"QQ\",\"callbackMethod\":\"f\"}");
        idle(10);
        assertEquals("请检查QQ_APP_ID或者QQ_AppSecret是否配置正确", toast());
        // QQ_APP_ID is still empty here, yet the toast is the switch's, so the is_login check is
        // reached before the app id check.
        config(R.bool.is_login, false);
        js(browser, "login", "{\"platform\":\"QQ\",\"callbackMethod\":\"f\"}");
        idle(10);
        assertEquals("你没有开通联合登陆功能哦!", toast());
    }

    @Test
    public void pay() {
        // With PayTask's default "6001" answer, onPaid gets '0', and the order string reaches
        // PayTask unchanged.
        js(browser, "payType", "alipay-order", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"onPaid\"}");
        await(() -> "javascript:onPaid('0')".equals(loadedUrl(browser))); // the stand-in's default: not paid
        assertEquals("alipay-order", PayTask.lastOrder);
        PayTask.answer = "9000";
        // The URL form carries the order Base64-encoded without line breaks in forwardurl. The app
        // decodes it back to alipay-order-2, and the "9000" answer is reported as '1'.
        String order = Base64.encodeToString("alipay-order-2".getBytes(), Base64.NO_WRAP);
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/pay?paytype=ALIPAY&forwardurl=" + order + "&callbackMethod=onPaid"));
        await(() -> "javascript:onPaid('1')".equals(loadedUrl(browser)));
        assertEquals("alipay-order-2", PayTask.lastOrder);

        js(browser, "payType", "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}",
                "{\"paytype\":\"WEIXIN\",\"callbackMethod\":\"onPaid\"}");
        // The WeChat order JSON is turned into a PayReq; prepayid becomes prepayId.
        assertEquals("pre1", ((PayReq) WXAPIFactory.lastReq).prepayId);
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL};
        String[] answers = {"javascript:onPaid('1')", "javascript:onPaid('0')"};
        // Each round first loads about:blank so the assertion sees this round's callback. ERR_OK
        // is reported as '1' and user cancel as '0'.
        for (int i = 0; i < codes.length; i++) {
            browser.loadUrl("about:blank");
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup();
            idle(10);
            assertEquals(answers[i], loadedUrl(browser));
        }

        browser.loadUrl("about:blank");
        // An unknown pay type still calls back, with '0'.
        js(browser, "payType", "o", "{\"paytype\":\"CARD\",\"callbackMethod\":\"onPaid\"}"); // no such pay type
        idle(10);
        assertEquals("javascript:onPaid('0')", loadedUrl(browser));
        // A pay URL with no parameters is still claimed by the client.
        assertTrue(client.shouldOverrideUrlLoading(sys(browser), "http://local/pay?"));

        // Each call leaves one required part empty: the order string, the pay type or the callback
        // name.
        String[][] refused = {{"", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"f\"}", "支付所用串不能为空（具体生成方式请参考相关平台的技术文档！"},
                {"o", "{\"paytype\":\"\",\"callbackMethod\":\"f\"}", "支付类型不能为空！"},
                {"o", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"\"}", "支付完成之后回调方法不能为空！"}};
        for (String[] call : refused) {
            js(browser, "payType", call[0], call[1]);
            assertEquals(call[2], toast());
        }
        config(R.bool.is_pay, false);
        js(browser, "payType", "o", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"f\"}");
        // No idle is needed before reading the toast, so the refusal happens within the call.
        assertEquals("你没有开通支付功能哦!", toast());
        config(R.bool.is_pay, true);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        js(browser, "payType", "o", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"f\"}");
        assertEquals("请链接网络！", toast());
    }
}
