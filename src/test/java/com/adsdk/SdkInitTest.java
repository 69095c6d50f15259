/*
 * Tests AdInterfaceImpl.init against the stub server: the success path through location, auth and
 * config, the failures when config has no data or the appId is unknown, and the plugin download
 * chosen by the served versionCode. init() starts the SDK and blocks until the callback has put a
 * result in results. Each test edits stub.data before calling init, and release runs after each
 * test, before the base class stops the server.
 */
package com.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adsdk.adInterface.InitCallback;
import com.adsdk.impl.AdInterfaceImpl;
import com.adsdk.util.DevUtils;
import com.adsdk.util.PreferencesManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SdkInitTest extends StubTestBase {

    /**
     * JUnit builds a new instance for every test, so each test gets its own SDK object and an
     * empty results list.
     */
    private final AdInterfaceImpl sdk = new AdInterfaceImpl();
    private final List<String> results = new ArrayList<>();

    private void init() throws InterruptedException {
        sdk.init(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_TOKEN", new InitCallback() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFailed(String msg) {
                results.add("failed:" + msg);
            }
        });
        // Runs the main looper so a callback posted there can arrive; if there is no callback
        // within 10 s, the test fails here.
        assertTrue(idleUntil(() -> !results.isEmpty(), 10000));
    }

    @After
    public void release() {
        // JUnit runs a subclass's @After before the superclass's, so the SDK is released while the
        // server is still up.
        sdk.releaseSdk();
    }

    @Test
    public void initRunsLocationAuthConfigAndStoresSuidAndToken() throws Exception {
        init();
        assertEquals(List.of("success"), results);
        assertTrue(requested("/basicservice/location") && requested("/sdkconfig/auth") && requested("/sdkconfig/config"));
        // The server maps each token it issued to the suid it computed, so this shows that the SDK
        // kept the pair from one auth answer.
        assertEquals(stub.tokens.get(DevUtils.getToken()), DevUtils.getSuid());
        assertEquals(DevUtils.getSuid(), PreferencesManager.getInstance().getData("spf_key_suid", ""));
        // The start happens after init succeeds, so the test gives it up to 2 s more.
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("RikiManager").stream()
                .anyMatch(item -> item.msg.equals("start rikiDomain:riki.ad-server.example")), 2000));
    }

    @Test
    public void configAnswerWithoutDataFailsInit() throws Exception {
        // Without "config", the server answers "no config" with no data field, which the SDK
        // reports as "requestConfig failed".
        stub.data.remove("config");
        init();
        assertEquals(List.of("failed:requestConfig failed"), results);
    }

    @Test
    public void authErrorFailsInitNamingAuth() throws Exception {
        // An empty appIds list makes auth answer 403, and the next check shows that config is then
        // never requested.
        stub.data.add("appIds", new JsonArray());
        init();
        assertTrue(results.toString(), results.get(0).startsWith("failed:auth failed"));
        assertFalse(requested("/sdkconfig/config"));
    }

    @Test
    public void pluginIsDownloadedOnlyWhenItsVersionIsNewer() throws Exception {
        File plugin = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                PluginManager.PLUGIN_UPDATE_DIR + "/" + PluginManager.PLUGIN_NAME);
        // With versionCode 100, the metadata is fetched but no plugin file is written; with 101
        // below, the file is downloaded.
        stub.data.getAsJsonObject("plugin").add("versionCode", new JsonPrimitive(100));
        init();
        assertTrue(idleUntil(() -> requested("/sdkconfig/plan/metadata"), 5000));
        // This gives a download that might have started 500 ms to write its file before the check.
        idleUntil(() -> false, 500);
        assertFalse(plugin.exists());

        // An older plugin's file is replaced, not resumed.
        plugin.getParentFile().mkdirs();
        // The file holds 3 bytes. A resumed download would ask for "bytes=3-" and keep "old" at
        // the front, which the length and content checks would catch.
        Files.write(plugin.toPath(), "old".getBytes());
        byte[] served = Files.readAllBytes(new File("stubs/server/data/files/adsdk_plugin.apk").toPath());
        stub.data.getAsJsonObject("plugin").add("versionCode", new JsonPrimitive(101));
        // init waits for results to be non-empty, so the first run's result must be cleared or the
        // wait would end at once.
        results.clear();
        init();
        assertTrue(idleUntil(() -> plugin.exists() && plugin.length() == served.length, 5000));
        assertArrayEquals(served, Files.readAllBytes(plugin.toPath()));
    }
}
