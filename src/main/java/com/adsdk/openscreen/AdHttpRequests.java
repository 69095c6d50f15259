/*
 * Builds a JSON report of exposed ad ids for a fixed ad place and logs it. The report is signed
 * with an MD5 over the ad place, the device value and a fixed suffix, and any exception is
 * swallowed.
 */
package com.adsdk.openscreen;

import android.util.Log;

import com.adsdk.util.MD5Util;
import com.adsdk.util.task.EventParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdHttpRequests {

    private static final String TAG = AdHttpRequests.class.getSimpleName();

    public static void uploadExposeCount(List<Integer> exposeAdCount, EventParams.IFeedback feedback) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("adPlace", "MTV_APP_KJ");
            jsonObj.put("userId", "");
            jsonObj.put("adPutting", generateIdList(exposeAdCount));
            String macDeviceInfo = "";
            jsonObj.put("mac", macDeviceInfo);
            String unSign = "MTV_APP_KJ" + macDeviceInfo + "SIGN_SALT_PLACEHOLDER";
            String md5 = MD5Util.getMD5String(unSign);
            jsonObj.put("md5", md5);
            Log.d(TAG, "uploadExposeCount: " + jsonObj.toString());
        } catch (Exception e) {

        }

    }

    /**
     * Copies the ids into a JSONArray in list order, so [3, 7] becomes [3,7]. If iterating throws,
     * as for a null list, the array built so far is returned, which is empty in that case.
     */
    private static JSONArray generateIdList(List<Integer> exposeAdCount) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (Integer i:exposeAdCount) {
                jsonArray.put(i);
            }
        } catch (Exception e) {

        }
        return jsonArray;
    }
}
