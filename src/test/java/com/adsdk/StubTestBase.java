package com.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs each test against a fresh stand-in server, on the port that surefire's proxy setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer(Integer.getInteger("http.proxyPort"), new File("stubs/server/data/stub.json"));
        stub.start();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs the main looper beside the app's worker threads until done holds, at most ms. */
    protected static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }

    protected boolean requested(String path) {
        synchronized (stub.requests) {
            return stub.requests.stream().anyMatch(line -> line.contains(" " + path));
        }
    }
}
