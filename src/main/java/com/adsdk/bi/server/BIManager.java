/*
 * Process-wide singleton holding the reporting configuration, a random session id and a running
 * request count. init stores the Context, resolves the platform host and registers a connectivity
 * receiver. It then opens the SQLite database with its bi, extend and bi_config tables and their
 * handlers, and starts the scheduler. postBI and postBeatBI wrap each event, with the session id
 * and its sequence number, into GenerateBiTask parameters and hand them to EventPoster. The extend
 * methods keep one row per key whose json looks like {"key":{"subkey":value}}, and the initConfig
 * methods copy server settings into ConfigSettings.
 */
package com.adsdk.bi.server;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.config.db.BiConfigTable;
import com.adsdk.bi.config.db.DbCallback;
import com.adsdk.bi.config.db.DbManager;
import com.adsdk.bi.config.db.PrefsManager;
import com.adsdk.bi.core.DomainConfig;
import com.adsdk.bi.common.ParamStore;
import com.adsdk.bi.domain.DomainInitializer;
import com.adsdk.bi.server.config.ConfigManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.net.DomainUpdater;
import com.adsdk.bi.server.net.EventPoster;
import com.adsdk.bi.server.storage.BiTable;
import com.adsdk.bi.server.storage.DbGateway;
import com.adsdk.bi.server.storage.ExtendTable;
import com.adsdk.bi.server.storage.LogQuery;
import com.adsdk.bi.server.storage.ExtendEntry;
import com.adsdk.bi.server.strategy.Strategy;
import com.adsdk.bi.server.task.dispatch.GenerateBiTask;
import com.adsdk.bi.server.task.dispatch.ScheduleManager;
import com.adsdk.bi.server.test.NetworkReceiver;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BIManager {

    static final String TAG = "BIManager";

    private static BIManager instance;
    /**
     * Sequence number of posted events in this session. It is raised only inside the synchronized
     * post methods and reset only by the constructor, never by init. Being an int, it wraps to a
     * negative value after 2147483647 posts.
     */
    private volatile int requestCount = 0;
    /**
     * When true, postBI forces the immediate strategy on every event; postBeatBI ignores this
     * flag, and init sets it back to false.
     */
    private boolean immediate = false;
    private int longConnState = 0;

    private ConfigSettings config;

    /**
     * Created once per instance, so every event from this process shares the same session id.
     */
    private String sessionId;

    private Context context;

    public static BIManager getInstance() {
        if (instance == null) {
            synchronized (BIManager.class) {
                if (instance == null) {
                    instance = new BIManager();
                }
            }
        }
        return instance;
    }

    private BIManager() {
        config = new ConfigSettings();
        sessionId = UUID.randomUUID().toString();
        // Because the count starts at 0, the first event posted gets number 1.
        requestCount = 0;
    }

    public void init(Context context, String platForm) {
        Log.d(TAG, "platForm = " + platForm);
        // Null and empty names both fall back to "medusa", which then drives both config.host and
        // the host parameter lookup.
        if (TextUtils.isEmpty(platForm)) {
            platForm = "medusa";
        }
        this.context = context;
        immediate = false;
        longConnState = 0;
        config.host = platForm;
        ParamStore.addGlobalParams(DomainConfig.getInstance().getServiceHosts(platForm));
        DomainInitializer.init(context, new DomainUpdater());
        PrefsManager.getInstance().init(context);
        registerNetworkReceiver();

        // This is a version 1 database. Every CREATE statement uses "if not exists", so running
        // them against an existing file leaves its data in place.
        DbManager.getInstance().init(context, "common_bi_asdk.db", 1, new DbCallback() {
            @Override
            public void onCreateTables(SQLiteDatabase db) {
                db.execSQL("Create table if not exists bi (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "url TEXT," +
                        "strategy INTEGER, " +
                        "apiVersion INTEGER, " +
                        "appender INTEGER, " +
                        "json TEXT " +
                        ")");
                db.execSQL("Create table if not exists extend (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "extendKey TEXT," +
                        "json TEXT " +
                        ")");
                db.execSQL("Create table if not exists bi_config (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "configKey TEXT," +
                        "json TEXT " +
                        ")");
            }

            @Override
            public void onUpgradeTables(SQLiteDatabase db, int old, int now) {

            }
        });
        // The table names passed here match the names created in onCreateTables above.
        DbManager.getInstance().registerHandler("common_bi_asdk.db",
                "bi", new BiTable());
        DbManager.getInstance().registerHandler("common_bi_asdk.db",
                "extend", new ExtendTable());
        DbManager.getInstance().registerHandler("common_bi_asdk.db",
                "bi_config", new BiConfigTable());

        // The scheduler starts only after the database and its table handlers are registered.
        ScheduleManager.getInstance().start();
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    /**
     * 设置长连接状态位
     */
    public void setLongConnState(int longConnState) {
        this.longConnState = longConnState;
    }

    public int getLongConnState() {
        return this.longConnState;
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkReceiver receiver = new NetworkReceiver();
        // Uses the Context stored in init, so this runs only after context has been assigned.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Synchronized so that each count increment stays paired with the parameters built from it;
     * two threads posting at once still get distinct numbers, for example 5 and 6.
     */
    public synchronized void postBI(String url, int strategy, int output, int type, String json) {
        requestCount++;
        if (immediate) {
            strategy = Strategy.toCode(Strategy.IMMEDIATELY);
        }
        final GenerateBiTask task = new GenerateBiTask();
        // The values false, 0 and null mark this as a one-off event with no heartbeat interval and
        // no client binder.
        EventPoster.post(new GenerateBiTask.TaskParams(sessionId, requestCount, url, strategy, output, type, json, false, 0, null), null, task);
    }

    public synchronized void postBeatBI(IBinder client, String url, int strategy, int output, int type, long interval, String json) throws RemoteException {
        requestCount++;
        final GenerateBiTask task = new GenerateBiTask();
        // Heartbeat events pass true, the interval and the client binder, and keep the caller's
        // strategy even in immediate mode.
        EventPoster.post(new GenerateBiTask.TaskParams(sessionId, requestCount, url, strategy, output, type, json, true, interval, client), null, task);
    }

    public void putExtendValue(String key, String subkey, String json) {
        // A base_info subkey is saved as a preference under that name, and key is not used at all.
        if (!TextUtils.isEmpty(subkey) && subkey.equals("base_info")) {
            DbGateway.savePreference(subkey, json);
            return;
        }
        try {
            List<ExtendEntry> list = DbGateway.queryExtend(new LogQuery(true, false, false, key));
            if (!list.isEmpty()) {
                ExtendEntry entry = list.get(0);
                JSONObject jsonTarget = new JSONObject(entry.json);
                // If the stored row has no object under key, getJSONObject throws; the catch below
                // prints the error and nothing is saved.
                JSONObject json1 = jsonTarget.getJSONObject(key);
                boolean isJson = true;
                try {
                    // 判断是否为json格式
                    new JSONObject(json);
                } catch (Exception e){
                    isJson = false;
                }
                // Both branches store a string. Valid JSON is parsed and written back in compact
                // form; anything else is stored as given. For example, putExtendValue("user", "a",
                // "{ \"x\" : 1 }") stores "{\"x\":1}" under user.a.
                if (isJson){
                    json1.put(subkey, new JSONObject(json).toString());
                }else {
                    json1.put(subkey, json);
                }
                entry.json = jsonTarget.toString();
                DbGateway.updateExtend(entry);
            } else {
                // New rows skip the JSON check, so the value is stored exactly as given:
                // putExtendValue("user", "a", "1") inserts {"user":{"a":"1"}}.
                JSONObject jsonTarget = new JSONObject();
                JSONObject json1 = new JSONObject();
                json1.put(subkey, json);
                jsonTarget.put(key, json1);
                DbGateway.insertExtend(new ExtendEntry(key, jsonTarget.toString()));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void removeExtendValue(String key, String subkey) {
        try {
            List<ExtendEntry> list = DbGateway.queryExtend(new LogQuery(true, false, false, key));
            if (!list.isEmpty()) {
                ExtendEntry entry = list.get(0);
                JSONObject jsonTarget = new JSONObject(entry.json);
                JSONObject json = jsonTarget.getJSONObject(key);
                // Removing a subkey that is absent changes nothing, but the row is still
                // rewritten.
                json.remove(subkey);
                entry.json = jsonTarget.toString();
                DbGateway.updateExtend(entry);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void clearExtend(String key) {
        // The delete query sets the second flag rather than the first one used by the lookups,
        // with the same key.
        DbGateway.deleteExtend(new LogQuery(false, true, false, key));
    }

    public String getExtendJson(String key) {
        try {
            List<ExtendEntry> list = DbGateway.queryExtend(new LogQuery(true, false, false, key));
            if (!list.isEmpty()) {
                ExtendEntry entry = list.get(0);
                JSONObject jsonTarget = new JSONObject(entry.json);
                JSONObject json = jsonTarget.getJSONObject(key);
                return json.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Returns "" when no row exists for key or when the stored json cannot be read, and never
        // returns null.
        return "";
    }

    public void clearAll() {
        DbGateway.deleteExtend(new LogQuery(false, true, false, ""));
    }

    public ConfigSettings getConfig() {
        return config;
    }

    //给http请求加头信息
    public void addHttpHeader(String key, String value) {
        // Headers are stored in the shared ConfigSettings, so every caller of this singleton
        // shares them.
        getConfig().requestHeaders.put(key, value);
    }

    public Context getContext() {
        return context;
    }

    //初始化bi相关的setconfig
    public void initConfig(boolean isUseDomain, boolean isUseNetConfigServer, String LogServerUrl, String testLogServerUrl) {
        Log.v(TAG,
                "init config..." + "isUseDomain: " + isUseDomain + " isUseNetConfigServer: " + isUseNetConfigServer
                        + " biServer: " + (TextUtils.isEmpty(LogServerUrl) ? "" : LogServerUrl) +
                        " testBiServer: " + (TextUtils.isEmpty(testLogServerUrl) ? "" : testLogServerUrl));
        // An empty URL keeps the previous value, so a server URL cannot be cleared through this
        // method.
        if (!TextUtils.isEmpty(LogServerUrl)){
            config.configLogServerUrl = LogServerUrl;
        }
        if (!TextUtils.isEmpty(testLogServerUrl)){
            config.testLogServerUrl = testLogServerUrl;
        }
        // Unlike the URLs, the two flags are always overwritten.
        config.useDomain = isUseDomain;
        config.configEnabled = isUseNetConfigServer;
        if (isUseNetConfigServer) {
            // The fetch takes the Context set by init; if init has not run, it is null.
            ConfigManager.getInstance().fetchConfig(context);
        }
    }

    //初始化bi相关的setconfig
    public void initConfigFull(boolean isUseDomain, boolean isUseNetConfigServer, String LogServerUrl, String testLogServerUrl, String configToken, String testConfigServerUrl,
                               String opInfoPath, String configPath, String platForm) {
        Log.v(TAG,
                "init config..." + "isUseDomain: " + isUseDomain + " isUseNetConfigServer: " + isUseNetConfigServer
                        + " biServer: " + (TextUtils.isEmpty(LogServerUrl) ? "" : LogServerUrl) +
                        " testBiServer: " + (TextUtils.isEmpty(testLogServerUrl) ? "" : testLogServerUrl));
        if (!TextUtils.isEmpty(LogServerUrl)){
            config.configLogServerUrl = LogServerUrl;
        }
        if (!TextUtils.isEmpty(testLogServerUrl)){
            config.testLogServerUrl = testLogServerUrl;
        }

        if (!TextUtils.isEmpty(configToken)) {
            config.configToken = configToken;
        }
        if (!TextUtils.isEmpty(testConfigServerUrl)) {
            config.testConfigServerUrl = testConfigServerUrl;
        }
        if (!TextUtils.isEmpty(opInfoPath)) {
            config.opInfoPath = opInfoPath;
        }
        if (!TextUtils.isEmpty(configPath)) {
            config.configPath = configPath;
        }
        // A platform given here changes only config.host. Unlike init, it neither falls back to
        // "medusa" nor refreshes the global host parameters.
        if (!TextUtils.isEmpty(platForm)) {
            config.host = platForm;
        }

        config.useDomain = isUseDomain;
        config.configEnabled = isUseNetConfigServer;
        if (isUseNetConfigServer) {
            ConfigManager.getInstance().fetchConfig(context);
        }
    }
}
