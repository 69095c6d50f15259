/*
 * Builds one upload batch from the stored logs when a SCHEDULE or COUNT QueueItem arrives. execute
 * needs a connected network, reads every stored entry and picks a slice according to the message
 * type. It then merges the slice into the slice's first entry, which getResult returns. The merged
 * entry carries the combined JSON in extra and, for BISDK_2, the ids of every merged row. execute
 * returns false when there is nothing to send or an error occurs.
 */
package com.adsdk.bi.server.task.queue;

import android.util.Log;

import com.adsdk.bi.task.Task;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.net.NetUtils;
import com.adsdk.bi.server.queue.QueueItem;
import com.adsdk.bi.server.storage.DbGateway;
import com.adsdk.bi.server.storage.DbSchema;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.bi.server.storage.LogQuery;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueCountTask extends Task {

    static final String TAG = "QueueCountTask";

    private QueueItem message;
    private BiEntry result;

    @Override
    public <Params> void prepare(Params params) {
        this.message = (QueueItem) params;
    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) result;
    }

    @Override
    public boolean execute() {
        try {
        	// Without a network nothing is read, so the stored logs wait for a later message.
        	if (!NetUtils.isNetworkConnected(BIManager.getInstance().getContext())) {
        		return false;
        	}
            int logMaxCount = BIManager.getInstance().getConfig().logMaxCount;
            List<BiEntry> datas = null;
            List<BiEntry> dbBis = DbGateway
                    .queryBi(new LogQuery(true, false, false, ""));
            switch (this.message.type) {
                case SCHEDULE:
                    if (dbBis == null || dbBis.size() == 0) {
                        return false;
                    }
                    // SCHEDULE sends whatever is stored, capped at the first 200 entries.
                    if (dbBis.size() > 200) {
                        datas = dbBis.subList(0, 200);
                    } 
                    else {
                        datas = dbBis;
                    }
                    break;

                case COUNT:
                    // COUNT sends only once the stored entries reach logMaxCount, and then exactly
                    // that many: with a logMaxCount of 100, 150 stored rows give a batch of 100
                    // and 80 rows give none.
                    if (dbBis.size() >= logMaxCount) {
                        datas = dbBis.subList(0, logMaxCount);
                    } 
                    else {
                        return false;
                    }
                    break;
            }          
            
            Log.v(TAG, "message type: " + this.message.type + " count: " + dbBis.size());
            
            // The first entry's apiVersion picks the format for the whole batch, and that entry
            // becomes the result that carries it.
            result = datas.get(0);

            JSONArray logs = new JSONArray();
            switch (DbSchema.TableKind.fromCode(result.apiVersion)) {
                case BISDK_2:
                    // The first entry's full JSON, base fields included, is the template whose
                    // logs field is replaced by the merged array.
                    JSONObject obj = new JSONObject(result.json);

                    List<String> ids = new ArrayList<String>();
                    JSONObject logObj = null;
                    for( BiEntry entry : datas ) {
                    	ids.add(String.valueOf(entry.id));
	                    logObj = new JSONObject(entry.json);
	                    //有可能下面两种不同格式 两种都试下
	                    try {
	                    	logs.put(logObj.getJSONObject("logs"));
	                    } catch ( Exception e ) {
	                    	try {
	                    		logs.put(logObj.getJSONArray("logs").getJSONObject(0));
	                    	} catch ( Exception e2 ) {
	                    		Log.e(TAG, e.getMessage());
	                    	}
	                    }
                    }

                    obj.put("logs", logs);
                    
                    // ids is the list AppenderTask deletes after a confirmed upload.
                    result.ids = ids;
                    result.extra = obj.toString();
                    break;

                case BISDK_DEF:
                    JSONObject log = null;
                    for( BiEntry entry : datas ) {
	                    // Each entry's whole JSON becomes one array element, and extra holds the
	                    // finished array.
	                    log = new JSONObject(entry.json);
	                    logs.put(log);
                    }

                    result.extra = logs.toString();
                    break;

                case BISDK_1:
                    // BISDK_1 entries are returned as stored, with nothing merged.
                    break;
            }
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
}
