package com.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsdk.upload.UploadUtils;
import com.adsdk.upload.scene.BIControl;
import com.bi.config.db.ConfigDbUtil;
import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfigManager;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIDBUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

// The failing upload goes last: the BI library keeps retrying it on its schedule.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BiLogTest extends StubTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts the BI library as the SDK does, then waits for the env check and for the BI config
     * that the stand-in serves (logMaxCount 3) to be cached and in use.
     */
    private void startBi() throws InterruptedException {
        BIControl.init(app);
        connectNetwork();
        assertTrue(idleUntil(() -> BIManager.getInstance().getConfig().isCheckedTestServer, 5000));
        // The cached copy and the server's answer are both applied, in either order; once the
        // answer is cached, a second fetch makes both agree.
        assertTrue(idleUntil(() -> configResults() == 2, 5000));
        BIConfigManager.getInstance().config(app);
        assertTrue(idleUntil(() -> configResults() == 4, 5000));
    }

    private static long configResults() {
        return ShadowLog.getLogsForTag("BIConfigManager").stream()
                .filter(item -> item.msg.startsWith("BI request the config")).count();
    }

    private static int rows() {
        return BIDBUtils.getBICounts(new BICondition(false, false, true, ""));
    }

    private boolean uploaded(String text) {
        synchronized (stub.requests) {
            return stub.requests.stream().anyMatch(line -> line.contains(" /log/") && line.contains(text));
        }
    }

    @Test
    public void eventsAreStoredAndDeletedOnceUploaded() throws Exception {
        startBi();
        assertEquals(3, BIManager.getInstance().getConfig().maxCount);
        UploadUtils.uploadInit(true);
        UploadUtils.uploadAdClick(7, true);
        assertTrue(idleUntil(() -> rows() == 2, 3000));
        assertTrue(!uploaded("\"init\""));
        // The third event reaches logMaxCount, so the three go up in one batch.
        UploadUtils.uploadSdkAdRequest(true, "200", "[1]");
        assertTrue(idleUntil(() -> uploaded("\"sdk_ad_request\"") && rows() == 0, 5000));
        assertTrue(uploaded("\"init\"") && uploaded("\"ad_click\""));
    }

    @Test
    public void uploadThatFailsKeepsTheRows() throws Exception {
        stub.data.add("logStatus", new JsonPrimitive(500));
        startBi();
        UploadUtils.uploadInit(true);
        UploadUtils.uploadInit(true);
        UploadUtils.uploadInit(true);
        // The upload is tried on every domain of the BI server before the queue moves on.
        assertTrue(idleUntil(() -> logged("do sent message type: COUNT", 0), 20000));
        assertTrue(uploaded("\"init\""));
        assertEquals(3, rows());
    }

    @Test
    public void biConfigSetsScheduleAndMaxCount() throws Exception {
        JsonObject strategy = stub.data.getAsJsonObject("biConfig").getAsJsonObject("biStrategy");
        strategy.add("logSchedule", new JsonPrimitive(7));
        startBi();
        assertEquals(7000, BIManager.getInstance().getConfig().schedule);
        assertEquals(3, BIManager.getInstance().getConfig().maxCount);
        List<?> cached = ConfigDbUtil.getConfig();
        assertEquals(1, cached.size());
    }
}
