/*
 * Picks a batch of stored analytics records and packs them into one upload payload, driven by the
 * queue Message given to inputs. doTask returns false, meaning nothing to send, when the device is
 * offline or the batch rule for the message type is not met. Otherwise it keeps the batch's first
 * record as model, fills its ids with every batched record id and its postJson with the merged
 * body, and outputs() hands that model on. SCHEDULE messages send up to 200 records whenever any
 * exist, while COUNT messages send maxCount records only once that many are stored.
 */
package com.bi.server.work.queuetask;

import android.util.Log;

import com.bi.config.event.LinkedBaseTask;
import com.bi.server.BIManager;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIConstants.API_VERSION;
import com.bi.server.db.BIConstants.BIModel;
import com.bi.server.db.BIDBUtils;
import com.bi.server.queue.Message;
import com.bi.server.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueCountTask extends LinkedBaseTask {

    static final String TAG = "QueueCountTask";
    private Message message;
    private BIModel model;

    @Override
    public <Params> void inputs(Params input) {
        // Cast without a check; inputs must run before doTask, because doTask reads message.type.
        message = (Message) input;
    }

    @Override
    public <TResult> TResult outputs() {
        // Null until a doTask run reaches the batch; after that, the first record of the last
        // batch built.
        return (TResult) model;
    }

    @Override
    public boolean doTask() {
        try {
            //判断是否有网络连接
            if (!NetUtils.isOnline(BIManager.getInstance().getContext())) {
                return false;
            }
            int max = BIManager.getInstance().getConfig().maxCount;
            BICondition condition = new BICondition(true, false, false, "");
            List<BIModel> models = BIDBUtils.getBIs(condition);
            List<BIModel> tmodels = null;
            switch (message.type) {
                case SCHEDULE:
                    // Example: 350 stored records give a batch of the first 200, and 40 give all
                    // 40.
                    if (models == null || models.size() == 0) {
                        return false;
                    } else {
                        if (models.size() > 200) {
                            tmodels = models.subList(0, 200);
                        } else {
                            tmodels = models;
                        }
                    }
                    break;
                case COUNT:
                    // Example: with maxCount 100, 99 stored records return false and 150 give the
                    // first 100. A null list throws here and the catch below returns false.
                    if (models.size() >= max) {
                        tmodels = models.subList(0, max);
                    } else {
                        return false;
                    }
                    break;
                // Any other message type leaves tmodels null, so tmodels.get(0) throws and the
                // catch returns false.
                default:
                    break;
            }
            Log.v(TAG, "message type: " + message.type + " count: " + models.size());
            // The envelope takes its api version from this first record, and every record in the
            // batch is packed by that version's rule.
            this.model = tmodels.get(0);
            JSONObject jsonObject = null;
            JSONArray jsonArray = new JSONArray();
            // The first record's json becomes the envelope, and that record receives the batch's
            // ids and postJson.
            switch (API_VERSION.getVersion(model.apiVersion)) {
                // BISDK_1 and BISDK_DEF post a plain array of full record JSONs and set the batch's
                // ids so that the uploaded records are deleted.
                case BISDK_1:
                case BISDK_DEF:
                    // Example: records with ids 4, 7 and 9 give the body [json4, json7, json9] and
                    // ids ["4","7","9"].
                    model.ids = new ArrayList<>();
                    for (BIModel tmodel : tmodels) {
                        model.ids.add(String.valueOf(tmodel.id));
                        jsonArray.put(new JSONObject(tmodel.json));
                    }
                    model.postJson = jsonArray.toString();
                    break;
                case BISDK_2:
                    // BISDK_2 keeps the first record's whole JSON as the envelope and replaces its
                    // logs field with an array gathered from every record.
                    jsonObject = new JSONObject(model.json);
                    List<String> ids = new ArrayList<>();
                    for (BIModel tmodel : tmodels) {
                        ids.add(String.valueOf(tmodel.id));
                        JSONObject obj = new JSONObject(tmodel.json);
                        JSONObject array = null;
                        try {
                            // A record's logs may be a single object or an array. For an array
                            // only its first element is taken, and a record matching neither shape
                            // adds its id but no log.
                            array = obj.getJSONObject("logs");
                            jsonArray.put(array);
                        } catch (Exception e) {
                            try {
                                JSONArray tarray = obj.getJSONArray("logs");
                                array = tarray.getJSONObject(0);
                                jsonArray.put(array);
                            } catch (Exception ex) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }
                    // Example: two records whose logs are {a} and [{b},{c}] give the body a logs
                    // array of [{a},{b}].
                    jsonObject.put("logs", jsonArray);
                    model.ids = ids;
                    model.postJson = jsonObject.toString();
                    break;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return false;
        }
    }
}
