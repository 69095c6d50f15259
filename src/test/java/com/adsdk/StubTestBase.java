/*
 * Base for the tests that need the stub server: each test gets a new server on the http.proxyPort
 * port, so the app's HTTP traffic reaches it through the JVM proxy. The helpers stand in for the
 * parts of the platform that Robolectric leaves still: idleUntil moves the main looper with real
 * time, and connectNetwork and createSurfaces send the broadcasts and surface callbacks. logged,
 * uploaded, requested and rows read progress from ShadowLog, the server's request record and the
 * BI database. startStub runs before each test and stopStub after it, so helpers that reach the
 * server work only within a test.
 */
package com.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.upload.scene.BIControl;
import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfigManager;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIDBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs each test against a fresh stand-in server, on the port that surefire's proxy setting names,
 * and does the host's part of running the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    /**
     * Identity set, held for the whole JVM run, so each SurfaceView gets surfaceCreated only once
     * however often createSurfaces walks the tree.
     */
    private static final Set<View> CREATED = Collections.newSetFromMap(new IdentityHashMap<>());

    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        // The property must be set: Integer.getInteger gives null without it, and unboxing that
        // for the int parameter throws NullPointerException.
        stub = new StubServer(Integer.getInteger("http.proxyPort"), new File("stubs/server/data/stub.json"));
        stub.start();
    }

    /**
     * The system's part: the connectivity broadcast that a receiver registered at the app's start
     * gets once the start is done.
     */
    static void connectNetwork() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /**
     * Starts the BI library as the SDK does, then waits for the env check and for the BI config
     * that the stand-in serves (logMaxCount 3) to be cached and in use.
     */
    static void startBi() throws InterruptedException {
        BIControl.init(RuntimeEnvironment.getApplication());
        connectNetwork();
        // Waits for the env check to finish before anything else depends on the config.
        assertTrue(idleUntil(() -> BIManager.getInstance().getConfig().isCheckedTestServer, 5000));
        // The cached copy and the server's answer are both applied, in either order; once the
        // answer is cached, a second fetch makes both agree.
        assertTrue(idleUntil(() -> configResults() == 2, 5000));
        BIConfigManager.getInstance().config(RuntimeEnvironment.getApplication());
        assertTrue(idleUntil(() -> configResults() == 4, 5000));
    }

    private static long configResults() {
        return ShadowLog.getLogsForTag("BIConfigManager").stream()
                .filter(item -> item.msg.startsWith("BI request the config")).count();
    }

    static int rows() {
        // Tests read 0 as every stored event having been sent and deleted.
        return BIDBUtils.getBICounts(new BICondition(false, false, true, ""));
    }

    protected boolean uploaded(String text) {
        synchronized (stub.requests) {
            // The leading space ties the match to the path field of the "METHOD host path body"
            // record. The lock is needed because the server's threads append while the stream
            // reads.
            return stub.requests.stream().anyMatch(line -> line.contains(" /log/") && line.contains(text));
        }
    }

    /**
     * Runs the main looper beside the app's worker threads until done holds, at most ms; its clock
     * moves with the real time that passes.
     */
    static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long last = System.currentTimeMillis();
        // A pass sleeps 20 ms, then idles the looper by the real time that passed, for example 23
        // ms, so messages that worker threads post with a delay run when wall time reaches them.
        for (long end = last + ms; last < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        // One last check after time runs out, so a condition that became true during the last idle
        // still counts.
        return done.getAsBoolean();
    }

    /** The compositor's part: a SurfaceView's holder reports its surface once it is attached. */
    static void createSurfaces(View view) {
        // A SurfaceView is not a ViewGroup, so the walk stops there; add returns false for a view
        // already handled.
        if (view instanceof SurfaceView && CREATED.add(view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static boolean logged(String text, int from) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // from must not exceed the log's size, or subList throws; entries with a null message are
        // skipped.
        return logs.subList(from, logs.size()).stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    protected boolean requested(String path) {
        synchronized (stub.requests) {
            // Only the path's start has to match, since the query and body follow it in the
            // record, so a prefix such as "/sdkconfig/config" also matches a longer path.
            return stub.requests.stream().anyMatch(line -> line.contains(" " + path));
        }
    }
}
