/*
 * Routes an event to task classes chosen by its strategy code. dispatch builds a BiEntry and, for
 * the count strategies, runs CleanupTask and then CountTask when cleanup returns true. For the two
 * immediate strategies it runs AppenderTask when reporting is enabled, and CleanupTask on a
 * reshaped entry otherwise. dispatchLog passes non-immediate entries to AppenderTask after
 * wrapLogs turns their logs field back into an array. Both dispatch methods are static
 * synchronized, so calls run one at a time under the class lock.
 */
package com.adsdk.bi.server.strategy;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.storage.BiEntry;
import com.adsdk.bi.server.task.dispatch.AppenderTask;
import com.adsdk.bi.server.task.dispatch.CleanupTask;
import com.adsdk.bi.server.task.dispatch.CountTask;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyDispatcher {
    static String TAG = "StrategyDispatcher";

    public static synchronized void dispatch(String host, int strategy, int appender, int countStrategy, String data) {
        // strategy must be a code from 0 to 7: any other value makes fromCode return null and the
        // switch below throw NullPointerException.
        Strategy sty = Strategy.fromCode(strategy);
        ConfigSettings configSettings = BIManager.getInstance().getConfig();

        // An empty or null host falls back to the configured log server URL.
        if (TextUtils.isEmpty(host)) {
            host = configSettings.configLogServerUrl;
        }
        Log.v(TAG, "excStrategy...... " + strategy);

        switch (sty) {
            case COUNT:
            case COUNT_PERSISTENCE: {
                BiEntry biEntry = new BiEntry(host, data, strategy, appender, "", true, countStrategy);
                CleanupTask cleanupTask = new CleanupTask();
                cleanupTask.prepare(biEntry);
                // CountTask runs only when cleanup reports true.
                boolean b = cleanupTask.execute();

                if (b) {
                    CountTask countTask = new CountTask();
                    countTask.execute();
                }
                Log.v(TAG, "COUNT_PERSISTENCE......");
            }
            break;

            case SCHEDULE:
            case SCHEDULE_PERSISTENCE:
            case COUNT_SCHEDULE:
            case COUNT_SCHEDULE_PERSISTENCE:


                break;
            case IMMEDIATELY:
            {

                BiEntry biEntry = new BiEntry(host, data, strategy, appender, "", false, countStrategy);

                // With reporting enabled, the entry's json goes to AppenderTask unchanged as
                // extra; otherwise it is reshaped first.
                if (configSettings.reportEnabled) {
                    biEntry.extra = biEntry.json;

                    AppenderTask appenderTask = new AppenderTask();
                    appenderTask.prepare(biEntry);
                    appenderTask.execute();
                } else {
                    String newLogJson = rebaseBi(biEntry.json);
                    // If the logs array is missing or empty, rebaseBi returns an empty string, and
                    // the method returns without running any task.
                    if (TextUtils.isEmpty(newLogJson)) {
                        return;
                    }

                    biEntry.json = newLogJson;
                    biEntry.extra = biEntry.json;

                    CleanupTask cleanupTask = new CleanupTask();
                    cleanupTask.prepare(biEntry);
                    cleanupTask.execute();
                }

                Log.v(TAG, "excStrategy......IMMEDIATELY");
            }
            break;
            case IMMEDIATELY_PERSISTENCE:
            {

                BiEntry biEntry = new BiEntry(host, data, strategy, appender, "", false, countStrategy);

                // Same handling as IMMEDIATELY; the two branches differ only in the log message.
                if (configSettings.reportEnabled) {
                    biEntry.extra = biEntry.json;

                    AppenderTask appenderTask = new AppenderTask();
                    appenderTask.prepare(biEntry);
                    appenderTask.execute();
                } else {
                    String newLogJson = rebaseBi(biEntry.json);
                    if (TextUtils.isEmpty(newLogJson)) {
                        return;
                    }

                    biEntry.json = newLogJson;
                    biEntry.extra = biEntry.json;

                    CleanupTask cleanupTask = new CleanupTask();
                    cleanupTask.prepare(biEntry);
                    cleanupTask.execute();
                }

                Log.v(TAG, "excStrategy......IMMEDIATELY_PERSISTENCE");
            }
            break;
            default: {
                BiEntry biEntry = new BiEntry(host, data, strategy, appender, "", true, countStrategy);
                CleanupTask cleanupTask = new CleanupTask();
                cleanupTask.prepare(biEntry);
                boolean b = cleanupTask.execute();

                if (b) {
                    CountTask countTask = new CountTask();
                    countTask.execute();
                }

            }


        }


    }

    public static synchronized void dispatchLog(BiEntry entry) {
        if (entry == null) return;
        Strategy strategy = Strategy.fromCode(entry.strategy);


        // Entries with the IMMEDIATELY strategy are skipped; an unknown code gives null, which is
        // not IMMEDIATELY, so such an entry is sent.
        if ((Strategy.IMMEDIATELY != strategy)) {
            // wrapLogs returns an empty string when logs is not a single object, and AppenderTask
            // still runs with that empty extra.
            entry.extra = wrapLogs(entry.json);
            AppenderTask appenderTask = new AppenderTask();
            appenderTask.prepare(entry);
            appenderTask.execute();

        }
    }



    /**
     * Replaces the logs array with its first element, e.g. {"logs":[{"a":1},{"b":2}]} becomes
     * {"logs":{"a":1}}; later elements are dropped.
     */
    public static String rebaseBi(String jsonString) {
        try {
            JSONObject bi = new JSONObject(jsonString);
            JSONArray logs = bi.getJSONArray("logs");

            JSONObject jsonObject = logs.getJSONObject(0);
            bi.put("logs", jsonObject);

            return bi.toString();


        } catch (Exception e) {
            // Invalid JSON, a missing logs array and an empty one (where getJSONObject(0) throws)
            // all end here and yield an empty string.
            Log.v(TAG, "rebaseBi......" + e.getMessage());
        }
        return "";
    }

    /**
     * Reverses rebaseBi for one element: {"logs":{"a":1}} becomes {"logs":[{"a":1}]}; if logs is
     * absent or already an array, optJSONObject gives null and the result is empty.
     */
    private static String wrapLogs(String jsonString) {
        try {
            JSONObject bi = new JSONObject(jsonString);
            JSONObject jsonObjecty = bi.optJSONObject("logs");
            if (jsonObjecty != null) {
                JSONArray array = new JSONArray();
                array.put(jsonObjecty);
                bi.put("logs", array);

                return bi.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return "";
    }

}
