/*
 * Keeps two process-wide parameter maps, one global and one local, which every caller shares
 * through static methods. Values are added in bulk or singly, and later keys overwrite earlier
 * ones. getParam looks in the local map before the global one, and only the global map can be
 * cleared.
 */
package com.adsdk.bi.common;

import java.util.HashMap;
import java.util.Map;

public class ParamStore {
    private static Map<String,String> globalParams = new HashMap<>();
    private static HashMap<String,String> localParams = new HashMap<>();

    public static void addGlobalParams(Map<String,String> params){
        if(params!=null){
            globalParams.putAll(params);
        }
    }

    public static void addLocalParams(Map<String,String> params){
        if(params!=null){
            localParams.putAll(params);
        }
    }

    public static void putLocalParam(String key,String value){
        localParams.put(key,value);
    }

    // local params take precedence over global ones
    public static String getParam(String key){
        String value = null;
        // containsKey decides precedence, so a local key stored with a null value still hides the
        // global value, and getParam returns null.
        if(localParams!= null && localParams.containsKey(key)){
            value = localParams.get(key);
        }else if(globalParams!=null&&globalParams.containsKey(key)){
            value = globalParams.get(key);
        }
        return value;
    }

    public static void clearGlobalParams(){
        if(globalParams!=null){
            globalParams.clear();
        }
    }

    public static boolean isEmpty(){
        return globalParams.isEmpty()&&localParams.isEmpty();
    }

}
