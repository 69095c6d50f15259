/*
 * Helpers for the domain cache: a check for missing domain strings, a time-window test, a lookup
 * of the current process name, and Java serialization of objects into files under the app cache
 * directory's domainCache folder. saveDomain and readDomain both call checkFileExists first, which
 * creates the folder and file only when saving. Failures are caught rather than thrown, so callers
 * see only a no-op, a null or an empty string.
 */
package com.bi.domain.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DomainUtil {
    private final static String TAG = "DomainUtil";

    // 域名缓存的文件夹名字
    private final static String CACHE_DIR = "domainCache";


    // check domain
    public static boolean checkDomain(String domain) {
        // Returns true when the value is absent: null, empty, or the literal text "null" in any
        // letter case.
        return TextUtils.isEmpty(domain) || "null".equalsIgnoreCase(domain);
    }


    /** 保证期间
     * @param curTime  当前的时间
     * @param tarTime  比较的时间
     * @param period  期间
     * @return 任意时间为负值时，直接返回false.
     */
    public static boolean isInTime(long curTime, long tarTime, long period) {
        if(curTime<0||tarTime<0){
            return false;
        }
        // The bound is strict and works in both directions. With curTime 1000 and tarTime 1500,
        // the gap of 500 is in time for a period of 600 but not for a period of 500.
        return Math.abs(tarTime-curTime)<period;
    }

    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches the running process whose pid equals this one. Returns "" when none matches
            // or any call throws.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /*
    * 将可序列化的对象存入文件中
    * */
    public static void saveDomain(Context context, Serializable value, String fileName) {
        ObjectOutputStream out = null;
        try {
            if (!checkFileExists(context, fileName, true)) {
                // 创建文件失败
                return;
            }

            // The path is cacheDir/domainCache/fileName, the same file checkFileExists just
            // ensured. The stream replaces the file's previous contents.
            out = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "/" + CACHE_DIR + "/" + fileName));
            out.writeObject(value);

        } catch (Exception e) {
            // 保存失败
            Log.d(TAG,"save error:"+e);
        } finally {
            // 不管有没保存成功，都需要尝试关闭资源
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // 将可序列化的对象取出来
    public static Object readDomain(Context context, String fileName) {
        ObjectInputStream out = null;
        try {
            if (!checkFileExists(context, fileName, false)) {
                return null;
            }

            out = new ObjectInputStream(new FileInputStream(context.getCacheDir() + "/" + CACHE_DIR + "/" + fileName));
            // Reads a single object, and the caller must cast it to the type that was saved.
            Object result = out.readObject();

            return result;

        } catch (Exception e) {
            // 读取失败
            Log.d(TAG,"read error:"+e);
        } finally {
            // 不管有没读取成功，都需要尝试关闭资源
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        return null;
    }

    // 检查文件是否存在
    private static boolean checkFileExists(Context context, String fileName, boolean needToCreate) {
        try {
            // With needToCreate false, a missing folder or file yields false, so readDomain
            // returns null without opening a stream. With it true, both are created and the result
            // is true unless an IOException occurs.
            File dir = new File(context.getCacheDir(), CACHE_DIR);
            if (!dir.exists()) {
                // 需要创建的话，就创建一个
                if (needToCreate) {
                    dir.mkdirs();
                } else {
                    return false;
                }
            }
            File saveFile = new File(dir, fileName);
            if (!saveFile.exists()) {
                if (needToCreate) {
                    saveFile.createNewFile();
                } else {
                    return false;
                }
            }

            return true;
        } catch (IOException e) {
            Log.d(TAG,"creat file error:"+e);
            return false;
        }
    }

}
