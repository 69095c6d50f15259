package com.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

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

    private static final Set<View> CREATED = Collections.newSetFromMap(new IdentityHashMap<>());

    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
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
     * Runs the main looper beside the app's worker threads until done holds, at most ms; its clock
     * moves with the real time that passes.
     */
    static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + ms; last < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return done.getAsBoolean();
    }

    /** The compositor's part: a SurfaceView's holder reports its surface once it is attached. */
    static void createSurfaces(View view) {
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
        return logs.subList(from, logs.size()).stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    protected boolean requested(String path) {
        synchronized (stub.requests) {
            return stub.requests.stream().anyMatch(line -> line.contains(" " + path));
        }
    }
}
