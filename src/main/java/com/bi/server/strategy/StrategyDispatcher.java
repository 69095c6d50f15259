/*
 * Routes one BI record according to its numeric upload strategy code. Count strategies persist the
 * record and run CountTask when PersistenceTask reports that the count is reached. The two
 * immediate strategies send at once while config reports a network, and otherwise keep only the
 * first entry of the logs array and persist that. Schedule strategies are not handled here.
 * Records stored after a failed send can be resent through upLoadSaveFailImmediately, which turns
 * the single logs object back into an array. Both entry points are static synchronized, so they
 * run one at a time on the class lock.
 */
package com.bi.server.strategy;

import android.text.TextUtils;
import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BIConstants;
import com.bi.server.work.task.AppenderTask;
import com.bi.server.work.task.CountTask;
import com.bi.server.work.task.PersistenceTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyDispatcher {

    static String TAG = "StrategyDispatcher";

    /**
     * 处理上传策略
     *
     * @param strategy 策略 {@link UploadStrategy}
     * @param type     BI类型
     * @param logCount 打印条数
     * @param json     BI数据
     */
    public synchronized static void excStrategy(String biSever, int strategy, int type, int logCount, String json) {
        UploadStrategy uploadStrategy = UploadStrategy.getStrategy(strategy);
        BIConfig config = BIManager.getInstance().getConfig();
        // A null or empty server argument falls back to the configured biServer.
        String biServer = biSever;
        if (TextUtils.isEmpty(biSever)) {
            biServer = config.biServer;
        }
        Log.v(TAG, "excStrategy...... " + strategy);
        switch (uploadStrategy) {
            case COUNT:
            case COUNT_PERSISTENCE: {
                BIConstants.BIModel bi = new BIConstants.BIModel(biServer, json, strategy, type, "", true, logCount);
                PersistenceTask persistenceTask = new PersistenceTask();
                persistenceTask.inputs(bi);
                // The boolean from PersistenceTask alone decides whether CountTask runs, and
                // CountTask gets no input here.
                boolean isCount = persistenceTask.doTask();
                if (isCount) {
                    CountTask countTask = new CountTask();
                    countTask.doTask();
                }
                Log.v(TAG, "COUNT_PERSISTENCE......");
                break;
            }
            case IMMEDIATELY: { //立即发送
                BIConstants.BIModel bi = new BIConstants.BIModel(biServer, json, strategy, type, "", false, logCount);
                boolean isNetConnected = config.isNetConnected;
                if (isNetConnected) { //网络可用，直接发送
                    // While online, the JSON is sent as given, with its logs still an array.
                    bi.postJson = bi.json;
                    AppenderTask appenderTask = new AppenderTask();
                    appenderTask.inputs(bi);
                    appenderTask.doTask();
                } else { //网络异常
                    // While offline, only the first entry of logs is kept, so
                    // {"logs":[{"a":1},{"a":2}]} becomes {"logs":{"a":1}}. If that conversion
                    // fails, the record is dropped without being stored.
                    String json2 = rebaseBi(bi.json);
                    if (TextUtils.isEmpty(json2)) {
                        return;
                    }
                    bi.json = json2;
                    bi.postJson = bi.json;
                    PersistenceTask persistenceTask = new PersistenceTask();
                    persistenceTask.inputs(bi);
                    persistenceTask.doTask();
                }
                Log.v(TAG, "excStrategy......IMMEDIATELY");
                break;
            }
            case IMMEDIATELY_PERSISTENCE: {
                BIConstants.BIModel bi = new BIConstants.BIModel(biServer, json, strategy, type, "", false, logCount);
                boolean isNetConnected = config.isNetConnected;
                if (isNetConnected) { //网络可用，直接发送
                    bi.postJson = bi.json;
                    AppenderTask appenderTask = new AppenderTask();
                    appenderTask.inputs(bi);
                    appenderTask.doTask();
                } else { //网络异常
                    String json2 = rebaseBi(bi.json);
                    if (TextUtils.isEmpty(json2)) {
                        return;
                    }
                    bi.json = json2;
                    bi.postJson = bi.json;
                    PersistenceTask persistenceTask = new PersistenceTask();
                    persistenceTask.inputs(bi);
                    persistenceTask.doTask();
                }
                Log.v(TAG, "excStrategy......IMMEDIATELY_PERSISTENCE");
                break;
            }
            // These four codes do nothing in this method.
            case SCHEDULE:
            case SCHEDULE_PERSISTENCE:
            case COUNT_SCHEDULE:
            case COUNT_SCHEDULE_PERSISTENCE:
                break;
            default: {
                BIConstants.BIModel bi = new BIConstants.BIModel(biServer, json, strategy, type, "", true, logCount);
                PersistenceTask persistenceTask = new PersistenceTask();
                persistenceTask.inputs(bi);
                boolean isCount = persistenceTask.doTask();
                if (isCount) {
                    CountTask countTask = new CountTask();
                    countTask.doTask();
                }
                break;
            }
        }
    }

    /**
     * 立即
     *
     * @param biModel bi
     */
    public synchronized static void upLoadSaveFailImmediately(BIConstants.BIModel biModel) {
        // Records stored under IMMEDIATELY are skipped, and the rest have their single logs object
        // wrapped back into an array before sending. If the wrapping fails, postJson becomes an
        // empty string and is still passed to AppenderTask.
        if (biModel != null && UploadStrategy.IMMEDIATELY != UploadStrategy.getStrategy(biModel.strategy)) {
            biModel.postJson = getPostBI(biModel.json);
            AppenderTask appenderTask = new AppenderTask();
            appenderTask.inputs(biModel);
            appenderTask.doTask();
        }
    }

    /**
     * Returns an empty string when the input is not JSON, has no logs array, or has an empty one,
     * because getJSONArray and getJSONObject(0) throw in those cases. Entries after the first are
     * discarded.
     */
    public static String rebaseBi(String json) {
        String newJson = "";
        try {
            JSONObject tmpObj = new JSONObject(json);

            JSONArray arry = tmpObj.getJSONArray("logs");
            JSONObject obj = arry.getJSONObject(0);
            tmpObj.put("logs", obj);
            newJson = tmpObj.toString();
        } catch (Exception e) {
            Log.v(TAG, "rebaseBi......" + e.getMessage());
        }
        return newJson;
    }

    /**
     * Does the reverse of rebaseBi, turning {"logs":{"a":1}} into {"logs":[{"a":1}]}. An empty
     * string comes back when logs is missing or is already an array, because optJSONObject then
     * gives null.
     */
    private static String getPostBI(String json) {
        String newJson = "";
        try {
            JSONObject tmpObj = new JSONObject(json);
            JSONObject tmpLogs = tmpObj.optJSONObject("logs");
            if (tmpLogs != null) {
                JSONArray newLogs = new JSONArray();
                newLogs.put(tmpLogs);
                tmpObj.put("logs", newLogs);
                newJson = tmpObj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newJson;
    }
}
