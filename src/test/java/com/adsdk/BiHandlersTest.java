/*
 * Checks the two ways a BI event reaches BIManager's store: a broadcast and the exported service's
 * binder. Both tests send the same EVENT JSON, tagged handler_test. stored polls for up to five
 * seconds until that event is either in the bi table or already uploaded.
 */
package com.adsdk;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.adsdk.upload.UploadUtils;
import com.bi.server.IBIService;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIDBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BiHandlersTest extends StubTestBase {

    /**
     * log_type handler_test is the marker that stored and uploaded search for.
     */
    private static final String EVENT = "{\"logs\":{\"log_type\":\"handler_test\"},\"base_info\":{},\"log_format_version\":\"03\"}";

    private final Context app = RuntimeEnvironment.getApplication();

    /** The event is in BIManager's table, or BIManager has already uploaded it on its schedule. */
    private boolean stored() throws InterruptedException {
        return idleUntil(() -> uploaded("handler_test") || BIDBUtils.getBIs(new BICondition(true, false, false, "")).stream()
                .anyMatch(model -> model.json.contains("handler_test")), 5000);
    }

    @Test
    public void uploadLogBroadcastIsStoredByBIManagerAndUploaded() throws Exception {
        startBi();
        // setPackage keeps the broadcast inside the app; an empty LogUrl and Strategy 1 travel
        // with the event.
        app.sendBroadcast(new Intent("com.alnofen.middleware.bi.action.UPLOADLOG").setPackage(app.getPackageName())
                .putExtra("LogUrl", "").putExtra("Strategy", 1).putExtra("LogString", EVENT));
        assertTrue(stored());
        // The broadcast's record heads the batch that the SDK's events fill up to logMaxCount 3.
        UploadUtils.uploadInit(true);
        UploadUtils.uploadAdClick(7, true);
        // rows() == 0 requires the table to be drained after the upload, not only that both events
        // were seen.
        assertTrue(idleUntil(() -> uploaded("handler_test") && uploaded("\"ad_click\"") && rows() == 0, 15000));
    }

    @Test
    public void postBIThroughTheBoundServiceIsStoredByBIManager() throws Exception {
        Intent intent = new Intent().setClassName(app, "com.bi.server.BIService");
        ResolveInfo declared = app.getPackageManager().resolveService(intent, 0);
        // The test fails unless the manifest declares the service exported.
        assertTrue(declared.serviceInfo.exported);
        // The class comes from the manifest entry, so the test follows whatever name is declared
        // there.
        Class<? extends Service> type = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);
        // asInterface on a binder from the same process returns the Stub itself, so the calls
        // below run in-process.
        IBIService service = IBIService.Stub.asInterface(
                Robolectric.buildService(type, intent).create().get().onBind(intent));
        service.configAll(true, false, "", "", "", "", "opinfo", "biconfig", "adsdk");
        // postBI gets an empty url and the same EVENT as the broadcast test.
        service.postBI("", 1, 2, 4, EVENT);
        assertTrue(stored());
    }
}
