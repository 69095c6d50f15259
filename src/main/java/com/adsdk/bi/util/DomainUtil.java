/*
 * Static helpers for string checks, timestamp comparison, finding the current process name, and
 * Java serialization of objects into a domainCache folder under the app cache directory.
 * saveObject and readObject both go through ensureCacheFile, which creates the folder and file
 * only when saving.
 */
package com.adsdk.bi.util;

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
import java.util.List;

public class DomainUtil {

	private static final String TAG = "DomainUtil";
	private static final String CACHE_DIR_NAME = "domainCache";

	public static boolean isNullOrEmpty(String str) {
		// Besides null and "", the literal text "null" in any letter case counts as empty.
		return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
	}

	/**
	 * 判断两个时间戳的间隔是否在特定的间隔阈值内
	 */
	public static boolean isWithinInterval(long t1, long t2, long interval) {
		if (t1 < 0 || t2 < 0) {
			return false;
		}
		// The bound is strict: t1 = 1000 and t2 = 1500 with interval 500 gives 500 < 500, which is
		// false, while interval 501 gives true.
		return Math.abs(t2 - t1) < interval;
	}

	/**
	 * get current process name
	 */
	public static String getProcessName(Context context) {
		// Returns "" when no running process has this pid or when any error occurs, since every
		// Throwable is caught.
		String currentProcessName = "";
		try {
			int pid = android.os.Process.myPid();

			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
				if (appProcess.pid == pid) {
					currentProcessName = appProcess.processName;
					break;
				}
			}
		} catch (Throwable e) {
		}
		return currentProcessName;
	}

	/* 保存Object */
	public static void saveObject(Context context, Serializable ser, String filename) {
		ObjectOutputStream oos = null;
		try {
			// Creates the folder and an empty file first; if that fails, the object is not written
			// and no error reaches the caller.
			boolean success = ensureCacheFile(context, filename, true);
			if (!success) {
				return;
			}
			oos = new ObjectOutputStream(new FileOutputStream(context.getCacheDir() + "/" + CACHE_DIR_NAME + "/" + filename));
			oos.writeObject(ser);
		} catch (Exception e) {
			Log.d(TAG, "save error:" + e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/* 读取对象 */
	public static Object readObject(Context context, String filename) {
		ObjectInputStream ois = null;
		try {
			boolean success = ensureCacheFile(context, filename, false);
			if (!success) {
				return null;
			}
			ois = new ObjectInputStream(new FileInputStream(context.getCacheDir() + "/" + CACHE_DIR_NAME + "/" + filename));
			// Returns null on any failure, such as a missing, empty or corrupt file or an unknown
			// class, so a failure cannot be told apart from a stored null.
			return ois.readObject();
		} catch (Exception e) {
			Log.d(TAG, "read error:" + e);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}

	/***
	 * 若文件未创建, 且 setCreate 为 true, 则创建文件
	 *
	 * @param setCreate 如果文件不存在的时候是否创建
	 */
	private static boolean ensureCacheFile(Context context, String filename, boolean setCreate) {
		try {
			File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
			if (!dir.exists()) {
				if (setCreate) {
					dir.mkdirs();
				} else {
					// When reading, a missing folder or file ends the check at once and nothing is
					// created.
					return false;
				}
			}
			File file = new File(dir, filename);
			if (!file.exists()) {
				if (setCreate) {
					file.createNewFile();
				} else {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			Log.d(TAG, "creat file error:" + e);
			return false;
		}
	}
}
