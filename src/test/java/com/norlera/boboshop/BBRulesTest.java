/*
 * Tests the helpers the screens rest on: version comparison, the shared timer and its stop and
 * start, navigation that ignores repeats, HTTP failure codes, a download with no declared length,
 * and log filtering. Callbacks record into plain lists, and waitFor idles the main looper until
 * the expected entries appear, because results arrive through main-thread handlers. The HTTP test
 * relies on the update server process via BBTestSupport.serve, while the download test runs its
 * own in-process server on a free port.
 */
package com.norlera.boboshop;

import static com.norlera.boboshop.BBTestSupport.nextStarted;
import static com.norlera.boboshop.BBTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlera.boboshop.activity.BBHomeActivity;
import com.norlera.boboshop.datas.BBGlobalVar;
import com.norlera.boboshop.logger.BBLogger;
import com.norlera.boboshop.netWork.BBFileDowloadTask;
import com.norlera.boboshop.netWork.BBHttpCtrl;
import com.norlera.boboshop.netWork.BBHttpResponseCallBack;
import com.norlera.boboshop.timer.BBTimerCallBackManage;
import com.norlera.boboshop.timer.BBTimerUtils;
import com.norlera.boboshop.winCtrl.BBActivityNames;
import com.norlera.boboshop.winCtrl.BBActivityNavi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BBRulesTest {

    @Test
    public void checkVersionIsTrueOnlyWhenTheFirstIsOlder() {
        // Parts are compared as numbers, not as strings: 0.1.0 is newer than 0.0.9 and 1.9 is
        // older than 2.0; equal versions give false.
        assertTrue(BBGlobalVar.checkVersion("0.0.1", "0.0.2"));
        assertTrue(BBGlobalVar.checkVersion("1.9", "2.0"));
        assertFalse(BBGlobalVar.checkVersion("2.0", "1.9"));
        assertFalse(BBGlobalVar.checkVersion("0.1.0", "0.0.9"));
        assertFalse(BBGlobalVar.checkVersion("1.0", "1.0"));
    }

    /**
     * A main-looper handler that records each message's what code, so ticks land only when the
     * test idles the looper.
     */
    private static Handler recorder(final List<Integer> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
    }

    @Test
    public void timerCompletesAfterFrequencyAndTakesOneRegistrationPerHandler() throws Exception {
        List<Integer> got = new ArrayList<Integer>();
        Handler handler = recorder(got);
        BBTimerUtils timer = BBTimerUtils.getInstance();
        // A second registration for the same handler returns null and leaves the first one in
        // place.
        assertNotNull(timer.addTimerCallBack(handler, 2, 2));
        assertNull(timer.addTimerCallBack(handler, 2, 2));
        assertTrue(waitFor(() -> got.contains(BBTimerUtils.TIMECOMPLETE)));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // With arguments 2 and 2, exactly three COUNTDOWN messages arrive, then TIMECOMPLETE; the
        // extra 500 ms and idle confirm that nothing follows, and the handler is no longer
        // registered.
        assertEquals(Arrays.asList(BBTimerUtils.COUNTDOWN, BBTimerUtils.COUNTDOWN, BBTimerUtils.COUNTDOWN,
                BBTimerUtils.TIMECOMPLETE), got);
        assertFalse(timer.isRegisterTimer(handler));
    }

    @Test
    public void timerStopsAndStartsAgain() throws Exception {
        List<Integer> got = new ArrayList<Integer>();
        BBTimerCallBackManage manage = BBTimerUtils.getInstance().addTimerCallBack(recorder(got), 1, 0);
        assertTrue(waitFor(() -> !got.isEmpty()));
        BBTimerUtils.stop(manage);
        // The 300 ms wait lets any already queued tick land before the count is taken; a further
        // 500 ms must then add none.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int stopped = got.size();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, got.size());
        BBTimerUtils.start(manage);
        assertTrue(waitFor(() -> got.size() > stopped));
        // Removes the callback so the shared singleton stops ticking into later tests.
        BBTimerUtils.getInstance().removeTimerCallBack(manage);
    }

    @Test
    public void aRepeatForwardToTheCurrentScreenIsIgnored() {
        Robolectric.buildActivity(BBHomeActivity.class).setup();
        // With home as the current screen, forwarding to it starts nothing; the first forward to
        // the guide starts it, and an immediate repeat is ignored too.
        BBActivityNavi.forward(BBActivityNames.HOME_PAGE_ACTIVITY);
        assertNull(nextStarted());
        BBActivityNavi.forward(BBActivityNames.GUIDE);
        assertNotNull(nextStarted());
        BBActivityNavi.forward(BBActivityNames.GUIDE);
        assertNull(nextStarted());
    }

    @Test
    public void httpFailsWith2OnANon200AnswerAnd1WhenTheHostCannotBeReached() throws Exception {
        // Starts the server if needed and empties its folder, so missing.html really is absent.
        BBTestSupport.serve();
        final List<Integer> codes = new ArrayList<Integer>();
        BBHttpResponseCallBack callBack = new BBHttpResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                codes.add(0);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failures must be delivered on the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                codes.add(statusCode);
            }
        };
        BBHttpCtrl.get("http://bo.shop.example/missing.html", callBack);
        assertTrue(waitFor(() -> codes.size() == 1));
        BBHttpCtrl.get("http://nohost.example/", callBack);
        assertTrue(waitFor(() -> codes.size() == 2));
        // A non-200 answer gives code 2 and an unreachable host gives 1, in request order.
        assertEquals(Arrays.asList(2, 1), codes);
    }

    @Test
    public void aDownloadWithoutALengthSucceedsOnceWithTheWholeFile() throws Exception {
        // Port 0 picks a free port; a length of 0 in sendResponseHeaders makes the JDK server send
        // chunked data with no Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[5000]);
            }
        });
        server.start();
        final List<Long> sizes = new ArrayList<Long>();
        try {
            BBFileDowloadTask task = new BBFileDowloadTask(RuntimeEnvironment.getApplication(), "nolength.zip",
                    new BBFileDowloadTask.BBOnDownloadResultCallBack() {
                        @Override
                        public void downloadSuccess(String file) {
                            sizes.add(new File(file).length());
                        }

                        @Override
                        public void downloadFail(String msg) {
                            sizes.add(-1L);
                        }
                    });
            task.execute("http://localhost:" + server.getAddress().getPort() + "/web.zip");
            // Waits until the AsyncTask has finished; exactly one success with the full 5000-byte
            // file is expected, with no failure and no second call.
            assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        } finally {
            server.stop(0);
        }
        assertEquals(Arrays.asList(5000L), sizes);
    }

    @Test
    public void loggerFiltersByTheDebugTagElseByLevel() {
        try {
            // With DEBUG_TAG set, only that tag is logged, whatever the level: an Error under
            // another tag is dropped.
            BBLogger.DEBUG_TAG = "only";
            BBLogger.Info("only", "shown");
            BBLogger.Error("other", "hidden");
            // With no tag filter, DEBUG_LEVEL decides: at LVL_ERROR an Info call is dropped and an
            // Error call kept.
            BBLogger.DEBUG_TAG = null;
            BBLogger.DEBUG_LEVEL = BBLogger.LVL_ERROR;
            BBLogger.Info("level", "hidden");
            BBLogger.Error("level", "shown");
        } finally {
            // Restores the static fields so later tests log as usual.
            BBLogger.DEBUG_TAG = null;
            BBLogger.DEBUG_LEVEL = BBLogger.LVL_INFO;
        }
        assertEquals(1, ShadowLog.getLogsForTag("only").size());
        assertTrue(ShadowLog.getLogsForTag("other").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("level").size());
        assertEquals("shown", ShadowLog.getLogsForTag("level").get(0).msg);
    }
}
