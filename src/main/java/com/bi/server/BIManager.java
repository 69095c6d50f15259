/*
 * Process-wide BI manager. init wires up domain defaults, preferences, a connectivity receiver,
 * the common_bi.db tables and the upload schedule. After that, postBi and postBeatBI wrap each
 * event in a GenerateBiTask model tagged with the session id and a running count. Extend data is
 * kept as one JSON row per key, shaped as an object mapping names to values, and is edited through
 * BIDBUtils. initConfig overwrites the shared BIConfig and relies on init having set mContext.
 */
package com.bi.server;

import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.db.ConfigTable;
import com.bi.config.db.DBManager;
import com.bi.config.db.PreferencesManager;
import com.bi.config.db.SQLiteCreateOrOnUpgradeListener;
import com.bi.config.util.DomainUtil;
import com.bi.domain.define.DomainDefault;
import com.bi.domain.init.DomainInit;
import com.bi.server.cfg.BIConfig;
import com.bi.server.cfg.BIConfigManager;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIConstants;
import com.bi.server.db.BIDBUtils;
import com.bi.server.db.BITable;
import com.bi.server.db.ExtendTable;
import com.bi.server.strategy.UploadStrategy;
import com.bi.server.test.NetworkReceiver;
import com.bi.server.util.BaseRequest;
import com.bi.server.util.DomainUpdater;
import com.bi.server.work.task.GenerateBiTask;
import com.bi.server.work.task.ScheduleManager;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BIManager {

    static final String TAG = "BIManager";
    private static BIManager mInstance;

    private Context mContext;
    /**
     * Sequence number within mSession. It increments only inside the synchronized post methods, so
     * every event in a session gets a distinct, increasing count.
     */
    private volatile int logCount = 0;
    /**
     * When true, postBi replaces the caller's strategy with the immediate one; postBeatBI is
     * unaffected. init resets it to false.
     */
    private boolean mImmediately = false;
    private int mLongConnectStatus = 0;
    /**
     * One random UUID for the life of this singleton, so every event from this process shares it.
     */
    private String mSession;

    private BIConfig mConfig;

    private BIManager() {
        mConfig = new BIConfig();
        mSession = UUID.randomUUID().toString();
        logCount = 0;
    }

    /**
     * Double-checked locking builds the single instance on first use.
     */
    public static BIManager getInstance() {
        if (mInstance == null) {
            synchronized (BIManager.class) {
                if (mInstance == null) {
                    mInstance = new BIManager();
                }
            }
        }
        return mInstance;
    }


    public void init(Context context, String platForm) {
        Log.d(TAG,"platForm = " + platForm);
        String finalPlatForm = platForm;
        // A null or empty platform falls back to "medusa" before the domain defaults for it are
        // loaded.
        if(TextUtils.isEmpty(finalPlatForm)){
            finalPlatForm = "medusa";
        }
        // mContext must be set before checkTestServer, which registers the receiver on it.
        this.mContext = context;
        mImmediately = false;
        mLongConnectStatus = 0;
        mConfig.platForm = finalPlatForm;

        //初始化domain
        DomainDefault.inflatDomain(DomainUtil.getInstance().getDefaultDomainMap(finalPlatForm));
        DomainInit.init(mContext,new DomainUpdater());
        //初始化preferences
        PreferencesManager.getInstance().init(mContext);
        //注册网络变化监听
        checkTestServer();

        //初始化数据库
        int version = 1;
        // The bi table holds queued events with their upload settings, extend holds JSON per
        // extendKey, and bi_config holds JSON per configKey.
        DBManager.getInstance().registerDatabase(mContext, "common_bi.db", version, new SQLiteCreateOrOnUpgradeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String CREATE_TABLE = "Create table if not exists "
                        + "bi" + " ("
                        + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "url" + " TEXT,"
                        + "strategy" + " INTEGER, "
                        + "apiVersion" + " INTEGER, "
                        + "appender" + " INTEGER, "
                        + "json" + " TEXT "
                        + ")";
                db.execSQL(CREATE_TABLE);

                CREATE_TABLE = "Create table if not exists "
                        + "extend" + " ("
                        + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "extendKey" + " TEXT,"
                        + "json" + " TEXT "
                        + ")";
                db.execSQL(CREATE_TABLE);

                CREATE_TABLE = "Create table if not exists "
                        + "bi_config" + " ("
                        + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "configKey" + " TEXT,"
                        + "json" + " TEXT "
                        + ")";
                db.execSQL(CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        });

        //绑定存储数据库
        DBManager.getInstance().bindSqLiteStorage("common_bi.db", "bi", new BITable());
        DBManager.getInstance().bindSqLiteStorage("common_bi.db", "extend", new ExtendTable());
        DBManager.getInstance().bindSqLiteStorage("common_bi.db", "bi_config", new ConfigTable());

        //开启定时器
        ScheduleManager.getInstance().startSchedule();
    }

    /**
     * Affects only postBi calls made afterwards.
     */
    public void setTotalImmediately(boolean isImmediately) {
        this.mImmediately = isImmediately;
    }

    public void setLongConnectStatus(int status) {
        mLongConnectStatus = status;
    }

    public int getLongConnectStatus() {
        return mLongConnectStatus;
    }

    private void checkTestServer() {
        // Listens for connectivity changes with NetworkReceiver. Each call registers a new
        // receiver on mContext.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkReceiver receiver = new NetworkReceiver();
        mContext.registerReceiver(receiver, filter);
    }

    public synchronized void postBi(String url, int strategy, int apiVersion, int appender, String json) {
        logCount++;
        // Example: with mImmediately true, a call with strategy 2 is stored with the IMMEDIATELY
        // strategy instead.
        if (mImmediately) {
            strategy = UploadStrategy.getStrategy(UploadStrategy.IMMEDIATELY);
        }
        GenerateBiTask bi = new GenerateBiTask();
        // The beat flag false, beat time 0 and no binder mark this as a plain event. The
        // incremented logCount becomes its sequence number.
        GenerateBiTask.BITmpModel model = new GenerateBiTask.BITmpModel(mSession, logCount, url, strategy, apiVersion, appender, json, false, 0, null);
        BaseRequest.post(model, null, bi);

    }

    public synchronized void postBeatBI(IBinder binder, String url, int strategy, int apiVersion, int appender, long beatTime, String json) throws RemoteException {
        logCount++;
        GenerateBiTask bi = new GenerateBiTask();
        // Same as postBi, but with the beat flag set and the caller's beatTime and binder. The
        // caller's strategy is kept even in immediate mode.
        GenerateBiTask.BITmpModel model = new GenerateBiTask.BITmpModel(mSession, logCount, url, strategy, apiVersion, appender, json, true, beatTime, binder);
        BaseRequest.post(model, null, bi);
    }

    public void addExtendData(String key, String name, String json) {
        // The name "base_info" skips the per-key JSON and is handed to BIDBUtils.addBaseInfo.
        if (!TextUtils.isEmpty(name) && name.equals("base_info")) {
            BIDBUtils.addBaseInfo(name, json);
            return;
        }
        try {
            List<BIConstants.ExtendModel> list = (List<BIConstants.ExtendModel>) BIDBUtils.getExtendByKey(new BICondition(true, false, false, key));
            // With no row yet, a new one is saved as {key: {name: json}}. For example, key "k",
            // name "n" and json "v" give {"k":{"n":"v"}}.
            if (list.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonValueObject = new JSONObject();

                jsonValueObject.put(name, json);

                jsonObject.put(key, jsonValueObject);
                BIDBUtils.saveExtend(new BIConstants.ExtendModel(key, jsonObject.toString()));
            } else {
                BIConstants.ExtendModel model = list.get(0);
                JSONObject jsonObject = new JSONObject(model.json);
                JSONObject valueJsonObject = jsonObject.getJSONObject(key);

                try {
                    // If json parses as an object, its re-serialized compact form is stored;
                    // otherwise the text is stored as is. Either way, an existing entry under the
                    // same name is replaced.
                    new JSONObject(json);
                    valueJsonObject.put(name, new JSONObject(json).toString());
                }catch (Exception e){
                    valueJsonObject.put(name, json);
                }

                model.json = jsonObject.toString();
                BIDBUtils.updateExtend(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanExtendData(String key, String name) {
        try {
            List<BIConstants.ExtendModel> list = (List<BIConstants.ExtendModel>) BIDBUtils.getExtendByKey(new BICondition(true, false, false, key));
            // No row for the key means there is nothing to remove. Removing an absent name leaves
            // the JSON as it was.
            if (!list.isEmpty()) {
                BIConstants.ExtendModel model = list.get(0);
                JSONObject jsonObject = new JSONObject(model.json);
                JSONObject valueJsonObject = jsonObject.getJSONObject(key);
                valueJsonObject.remove(name);
                model.json = jsonObject.toString();
                BIDBUtils.updateExtend(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanExtend(String key) {
        // Deletes the whole row for the key, using different condition flags from the lookups.
        BIDBUtils.deleteExtendByKey(new BICondition(false, true, false, key));
    }

    public String getExtend(String key) {
        // Returns "" when no row exists or parsing fails. Otherwise it returns the inner object
        // for the key as a JSON string.
        String json = "";
        try {
            List<BIConstants.ExtendModel> list = (List<BIConstants.ExtendModel>) BIDBUtils.getExtendByKey(new BICondition(true, false, false, key));
            if (!list.isEmpty()) {
                BIConstants.ExtendModel model = list.get(0);
                JSONObject jsonObject = new JSONObject(model.json);
                json = jsonObject.getJSONObject(key).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public void removeExtend() {
        // Uses the same condition flags as cleanExtend, but with an empty key.
        BIDBUtils.deleteExtendByKey(new BICondition(false, true, false, ""));
    }

    public BIConfig getConfig() {
        return mConfig;
    }

    public void addHttpHeader(String key, String value) {
        getConfig().httpHeader.put(key, value);
    }

    public Context getContext() {
        return mContext;
    }

    public void initConfig(boolean useDomain, boolean isUseNetConfigServer, String domainServer, String testDomainServer) {
        Log.v(TAG, "init config..." + "isUseDomain: " + useDomain + " isUseNetConfigServer: " + isUseNetConfigServer + " biServer: " + (TextUtils.isEmpty(domainServer) ? "" : domainServer) + " testBiServer: " + (TextUtils.isEmpty(testDomainServer) ? "" : testDomainServer));

        // Null or empty server strings keep the previous values, while both flags are always
        // overwritten.
        if (!TextUtils.isEmpty(domainServer)) {
            mConfig.biServer = domainServer;
        }

        if (!TextUtils.isEmpty(testDomainServer)) {
            mConfig.testBiServer = testDomainServer;
        }

        mConfig.isUseDomain = useDomain;

        mConfig.isUseNetConfigServer = isUseNetConfigServer;
        // With the net config server on, BIConfigManager is configured from mContext.
        if (isUseNetConfigServer) {
            BIConfigManager beatManager = BIConfigManager.getInstance();
            beatManager.config(mContext);
        }

    }


    public void initConfig(boolean useDomain, boolean isUseNetConfigServer, String domainServer, String testDomainServer,
                           String configServer, String envServer, String domainKey, String configDomainKey, String platform) {

        Log.v(TAG, "init config..." + "isUseDomain: " + useDomain + " isUseNetConfigServer: " + isUseNetConfigServer + " biServer: " + (TextUtils.isEmpty(domainServer) ? "" : domainServer) + " testBiServer: " + (TextUtils.isEmpty(testDomainServer) ? "" : testDomainServer));

        if (!TextUtils.isEmpty(domainServer)) {
            mConfig.biServer = domainServer;
        }

        if (!TextUtils.isEmpty(testDomainServer)) {
            mConfig.testBiServer = testDomainServer;
        }

        // Each optional field follows the same rule: only non-empty values replace what BIConfig
        // holds, so an empty platform keeps the one init set.
        if (!TextUtils.isEmpty(configServer)) {
            mConfig.configServer = configServer;
        }

        if (!TextUtils.isEmpty(envServer)) {
            mConfig.envServer = envServer;
        }

        if (!TextUtils.isEmpty(domainKey)) {
            mConfig.domainKey = domainKey;
        }

        if (!TextUtils.isEmpty(configDomainKey)) {
            mConfig.configDomainKey = configDomainKey;
        }

        if (!TextUtils.isEmpty(platform)) {
            mConfig.platForm = platform;
        }

        mConfig.isUseDomain = useDomain;

        mConfig.isUseNetConfigServer = isUseNetConfigServer;
        if (isUseNetConfigServer) {
            BIConfigManager beatManager = BIConfigManager.getInstance();
            beatManager.config(mContext);
        }

    }

}
