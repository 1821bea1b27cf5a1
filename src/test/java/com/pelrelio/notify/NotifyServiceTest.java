/*
 * Drives each NotifyService call against NotifyStubServer on a local port and checks what reaches
 * the callbacks. Before every test the server starts and NotifyServiceProxy's static instance is
 * cleared, so getInstance builds a client for this test's application and server; the server is
 * stopped afterwards. Preferences written through setLinkIp steer which hosts the client tries,
 * and Reply turns the asynchronous callbacks into a list the test can compare.
 */
package com.pelrelio.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordaren.utils.AppConfigUtil;
import com.nordaren.utils.KeyUtil;
import com.pelrelio.stub.notify.NotifyStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Each NotifyService job against the stand-in announcement server (NotifyStubServer). */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    /**
     * What Reply records for onFailure, so failures compare like any other result.
     */
    private static final List<Object> FAILURE = Collections.<Object>singletonList("onFailure");

    private Context context;
    private NotifyStubServer server;
    private NotifyService notify;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = NotifyStubServer.start(context);
        // The proxy is a process singleton; each test starts with its own application.
        Field instance = NotifyServiceProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        notify = NotifyServiceProxy.getInstance(context, "CN");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void announcementAppLogAndDevLog() throws Exception {
        // The msg notice carries id 7, while the applog notice has none.
        server.setNotice("msg", "7", true, "Notice", "line 1\r\nline 2");
        server.setNotice("applog", null, true, "Version 2.0", "Faster login");
        // the primary host (webcn for CN) is down: the client turns to the alternate one
        setLinkIp("{\"webcn\":\"127.0.0.1:1\",\"weben\":\"" + server.getAddress() + "\"}");

        Reply msg = new Reply();
        notify.fetchMessage(msg);
        // The first fetch reports the announcement as new, with title and body passed on
        // unchanged, line break included.
        assertEquals(Arrays.<Object>asList(true, "Notice", "line 1\r\nline 2"), msg.await());
        Reply appLog = new Reply();
        notify.fetchAppLog(appLog);
        assertEquals(Arrays.<Object>asList(true, "Version 2.0", "Faster login"), appLog.await());
        Reply devLog = new Reply();
        notify.fetchDevLog(devLog);
        // No devlog notice was set, so the callback gets false with empty strings instead of a
        // failure.
        assertEquals(Arrays.<Object>asList(false, "", ""), devLog.await());

        // the announcement's id was kept as mid: a new client is told it is not new
        Reply again = new Reply();
        // A separate NotifyServiceImpl, not the proxy, still sees the kept id, so that state lives
        // outside the client object.
        new NotifyServiceImpl(context, "CN").fetchMessage(again);
        assertEquals(Arrays.<Object>asList(false, "Notice", "line 1\r\nline 2"), again.await());
    }

    @Test
    public void downloadLinks() throws Exception {
        server.setLink("cn_sm", "https://cn.example/sm");
        server.setLink("en_sm", "https://en.example/sm");
        server.setLink("cn_360", "https://cn.example/360");
        server.setLink("en_360", "https://en.example/360");

        Reply own = new Reply();
        notify.fetchDownloadLink(own);
        // Results come Chinese address first, then English.
        assertEquals(Arrays.<Object>asList("https://cn.example/sm", "https://en.example/sm"), own.await());
        Reply other = new Reply();
        // Passing ipc360 selects that app's pair of links instead of the default sm pair.
        notify.fetchDownloadLink(other, "ipc360");
        assertEquals(Arrays.<Object>asList("https://cn.example/360", "https://en.example/360"), other.await());
    }

    @Test
    public void jumpLinkFollowsTheModelsBinding() throws Exception {
        // The app's configured SDK identifier is the value a model must be bound to for a match.
        String identifier = AppConfigUtil.getConfigString(context, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        server.setJump(identifier, true, "https://cn.example/jump", "https://en.example/jump");
        server.bindModel("IPC-A1", identifier);
        server.bindModel("IPC-B2", "other");

        Reply bound = new Reply();
        notify.queryJumpLink("IPC-A1", bound);
        assertEquals(Arrays.<Object>asList(true, "https://cn.example/jump", "https://en.example/jump"), bound.await());
        Reply unmatched = new Reply();
        notify.queryJumpLink("IPC-B2", unmatched);
        // A model bound elsewhere gets status false, yet the same two links come back.
        assertEquals(Arrays.<Object>asList(false, "https://cn.example/jump", "https://en.example/jump"), unmatched.await());
    }

    @Test
    public void uploadLogArrivesWhole() throws Exception {
        // The log holds ampersands, equals signs, a percent sign and quotes, which must all reach
        // the server intact.
        String log = "[{\"actionType\":\"Login\",\"tz\":\"GMT+08:00\",\"url\":\"a?b=1&c=2\",\"rate\":\"5%\"}]";
        Reply upload = new Reply();
        notify.uploadLog(log, upload);
        assertEquals(Arrays.<Object>asList(true, "success"), upload.await());
        // The server saw exactly one upload, identical to the string sent.
        assertEquals(Collections.singletonList(log), server.getLogs());
    }

    @Test
    public void manualUrlAndParams() {
        assertEquals("https://" + server.getAddress() + "/Phone/Show_AppManual", notify.getManualUrl());
        // Parameters carry app name 105, English, and the default key while the server accepts it.
        assertEquals("appname=105&lan=en&key=" + KeyUtil.getDefaultKey(), notify.getAppInfoParams());
    }

    @Test
    public void wrongKeys() throws Exception {
        // only the single key is accepted: the client falls back to it
        server.setKeys(KeyUtil.getSingleKey());
        // After the default key is refused, the parameters switch to the single key.
        assertEquals("appname=105&lan=en&key=" + KeyUtil.getSingleKey(), notify.getAppInfoParams());
        Reply upload = new Reply();
        notify.uploadLog("[]", upload);
        assertEquals(Arrays.<Object>asList(true, "success"), upload.await());

        // no key is accepted: failures, and the proxy's built-in links
        server.setKeys();
        Reply appLog = new Reply();
        notify.fetchAppLog(appLog);
        assertEquals(FAILURE, appLog.await());
        Reply links = new Reply();
        notify.fetchDownloadLink(links);
        // Download and jump queries answer from the proxy's built-in defaults instead of failing.
        assertEquals(Arrays.<Object>asList("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelrelio",
                "https://play.google.com/store/apps/details?id=com.pelrelio"), links.await());
        Reply jump = new Reply();
        notify.queryJumpLink("IPC-A1", jump);
        assertEquals(Arrays.<Object>asList(false, "http://a.app.qq.com/o/simple.jsp?pkgname=com.ipc360",
                "https://play.google.com/store/apps/details?id=com.ipc360"), jump.await());
        Reply refused = new Reply();
        notify.uploadLog("[]", refused);
        // The upload reports the refusal through onResult with info key_error, not through
        // onFailure.
        assertEquals(Arrays.<Object>asList(false, "key_error"), refused.await());
    }

    @Test
    public void fetchRightAfterAFailedRefreshIsAnswered() throws Exception {
        // nothing listens on either host, so each refresh fails at once
        setLinkIp("{\"webcn\":\"127.0.0.1:1\",\"weben\":\"127.0.0.1:1\"}");
        // Fifty rounds, each with a new client whose refresh fails, check that every fetch still
        // reaches a callback within Reply's ten-second wait.
        for (int i = 0; i < 50; i++) {
            NotifyService impl = new NotifyServiceImpl(context, "CN");
            Reply appLog = new Reply();
            impl.fetchAppLog(appLog);
            assertEquals(FAILURE, appLog.await());
            Reply links = new Reply();
            impl.fetchDownloadLink(links);
            assertEquals(FAILURE, links.await());
        }
    }

    /**
     * Writes the host map into the preferences file the client reads its hosts from; commit writes
     * synchronously, so the value is in place before the next fetch.
     */
    private void setLinkIp(String json) {
        context.getSharedPreferences("__NotifyNetConfigSp__" + AppConfigUtil.getSpNameSuffix(context), 0)
                .edit().putString("__notify_link_ip__", json).commit();
    }

    /** Records what one callback received; callbacks may come on ThreadPool threads. */
    private static class Reply implements NotifyService.AnnouncementCallback, NotifyService.AddressCallback,
            NotifyService.JumpCallback, NotifyService.DownloadCallback {
        /**
         * Opened by the first callback of any kind; each Reply expects exactly one.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile so a value written on a pool thread is visible to the test thread once the
         * latch opens.
         */
        private volatile List<Object> received;

        private void received(Object... args) {
            received = Arrays.asList(args);
            done.countDown();
        }

        List<Object> await() throws InterruptedException {
            // Fails the test if nothing arrives within ten seconds.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            return received;
        }

        @Override
        public void onFailure() {
            // Stores the shared FAILURE list so results compare with equals.
            received = FAILURE;
            done.countDown();
        }

        @Override
        public void onResult(boolean status, String first, String second) {
            received(status, first, second);
        }

        @Override
        public void onResult(String addressCN, String addressEN) {
            received(addressCN, addressEN);
        }

        @Override
        public void onResult(boolean upload, String info) {
            received(upload, info);
        }
    }
}
