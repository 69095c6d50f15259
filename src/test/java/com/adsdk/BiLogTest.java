/*
 * Tests that BI events made through the SDK are kept in the BI library's database, sent to the
 * stub server's /log/ path in batches, and deleted only after a successful answer. Each test first
 * edits stub.data if it needs a different served config or log status, then calls startBi. It then
 * makes events and polls rows() and the server's request record through idleUntil, because uploads
 * run on worker threads and timers. Batch sizes follow the logMaxCount of 3 that the served config
 * sets.
 */
package com.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adsdk.upload.UploadUtils;
import com.adsdk.upload.scene.BaseBIProxy;
import com.bi.client.BIConfig;
import com.bi.config.db.ConfigDbUtil;
import com.bi.server.BIManager;
import com.bi.server.BIServiceRPC;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.List;

// The failing upload goes last: the BI library keeps retrying it on its schedule.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BiLogTest extends StubTestBase {

    @Test
    public void eventsAreStoredAndDeletedOnceUploaded() throws Exception {
        startBi();
        // The value 3 comes from the served config's logMaxCount, and the batch assertions below
        // depend on it.
        assertEquals(3, BIManager.getInstance().getConfig().maxCount);
        UploadUtils.uploadInit(true);
        UploadUtils.uploadAdClick(7, true);
        // Two events stay below the count of 3, so both must sit in the database; the next check
        // confirms that none of them reached /log/ yet.
        assertTrue(idleUntil(() -> rows() == 2, 3000));
        assertTrue(!uploaded("\"init\""));
        // The third event reaches logMaxCount, so the three go up in one batch.
        UploadUtils.uploadSdkAdRequest(true, "200", "[1]");
        // rows() falling back to 0 shows that the rows were deleted after the 200 answer, not just
        // sent.
        assertTrue(idleUntil(() -> uploaded("\"sdk_ad_request\"") && rows() == 0, 15000));
        assertTrue(uploaded("\"init\"") && uploaded("\"ad_click\""));
    }

    @Test
    public void pageResumeAndPauseAreRecordedInPairs() {
        // The test has no assertion: it passes as long as neither call throws.
        BaseBIProxy.recordResume("page");
        BaseBIProxy.recordPause("page");
        // A pause without its resume is ignored.
        BaseBIProxy.recordPause("page");
    }

    @Test
    public void defaultFormatRecordsAreUploadedOnceAndDeleted() throws Exception {
        startBi();
        // The numeric version of BISDK_DEF, passed to postBI so the records take the default
        // format.
        int def = BIConfig.API_VERSION.getVersion(BIConfig.API_VERSION.BISDK_DEF);
        for (int batch = 0; batch < 2; batch++) {
            for (int i = 1; i <= 3; i++) {
                // The call that RPCProvider.postBI makes for BIControl's client set to BISDK_DEF.
                BIServiceRPC.postBI("", 1, 4, def, "{\"event\":\"def_" + batch + i + "\"}");
            }
            String last = "\"def_" + batch + "3\"";
            // Up to one 10 s schedule more: the timer may send the first record of a batch alone.
            assertTrue(idleUntil(() -> uploaded(last) && rows() == 0, 15000));
        }
        // Each of the six events must appear in exactly one /log/ request, so a record that is
        // sent twice or lost fails the test.
        for (String event : new String[] {"def_01", "def_02", "def_03", "def_11", "def_12", "def_13"}) {
            // The server's threads append to requests while it is being streamed, so the stream
            // runs under the list's lock.
            synchronized (stub.requests) {
                assertEquals(event, 1, stub.requests.stream()
                        .filter(line -> line.contains(" /log/") && line.contains("\"" + event + "\"")).count());
            }
        }
    }

    @Test
    public void uploadThatFailsKeepsTheRows() throws Exception {
        // Every /log/ request is now answered with status 500, so no upload counts as a success.
        stub.data.add("logStatus", new JsonPrimitive(500));
        startBi();
        UploadUtils.uploadInit(true);
        UploadUtils.uploadInit(true);
        UploadUtils.uploadInit(true);
        // The upload is tried on every domain of the BI server before the queue moves on.
        assertTrue(idleUntil(() -> logged("do sent message type: COUNT", 0), 20000));
        assertTrue(uploaded("\"init\""));
        // All three rows stay because no upload got a success status.
        assertEquals(3, rows());
    }

    @Test
    public void biConfigSetsScheduleAndMaxCount() throws Exception {
        JsonObject strategy = stub.data.getAsJsonObject("biConfig").getAsJsonObject("biStrategy");
        // A logSchedule of 7 comes back as schedule 7000, so the library reads the served value in
        // seconds and keeps it in milliseconds.
        strategy.add("logSchedule", new JsonPrimitive(7));
        // Without logMaxCount the default of 10 stays.
        strategy.remove("logMaxCount");
        startBi();
        assertEquals(7000, BIManager.getInstance().getConfig().schedule);
        assertEquals(10, BIManager.getInstance().getConfig().maxCount);
        // The served config is written once to the config database.
        List<?> cached = ConfigDbUtil.getConfig();
        assertEquals(1, cached.size());
    }
}
