/*
 * Manages RIKI files inside an "ad-plugin" folder under the app's internal files directory. The
 * public copyAssetFiles resolves the target through getCacheDir, creates an empty file if none
 * exists, and lets the private overload stream the asset "riki/<name>" from the plugin asset
 * manager into it. copyFile copies any regular file into a given directory under its own name, and
 * deleteFile removes a single regular file. Failures are logged or printed, not thrown.
 */
package com.adsdk.riki;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.LogUtil;
import com.adsdk.util.Res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RikiUtils {
    private static String TAG = "Utils";

    /**
     * Returns "<filesDir>/ad-plugin/<name>" whether or not the copy worked. Existence is the only
     * check, so an existing file is reused as is and is never refreshed from the asset.
     */
    public static String copyAssetFiles(Context context, String name){
        String path  = getCacheDir(context) + File.separator+ name;

        try {
            File file = new File(path);
            if (!file.exists()) {
                //如果文件不存在，重新复制asset
                file.createNewFile();
                RikiUtils.copyAssetFiles(context,name,file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns null for an empty source or one that is not an existing regular file. Once target is
     * set, it is returned even if a later step throws, so a non-null result does not by itself
     * confirm a full copy.
     */
    public static String copyFile(String source, String dir){
        InputStream input = null;
        OutputStream output = null;
        String target = null;
        try {
            if (TextUtils.isEmpty(source)){
                LogUtil.d(TAG, "copyFile source is empty");
                return null;
            }
            File fileSource = new File(source);
            if (!fileSource.exists() || !fileSource.isFile()){
                return null;
            }
            File dirTarget = new File(dir);
            // Creates the whole directory chain when it is absent.
            if (!dirTarget.exists() || dirTarget.isFile()){
                dirTarget.mkdirs();
            }

            String filename = fileSource.getName();
            // For example, source "/a/b/c.bin" and dir "/d" give target "/d/c.bin". An existing
            // file there is overwritten.
            target = dir + File.separator + filename;

            input = new FileInputStream(fileSource);
            output = new FileOutputStream(target);

            // Reads in 1 KB chunks and writes only the count just read, so the last short chunk is
            // not padded.
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);//循环从输入流读取
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }finally {
            try {
                if (input != null){
                    input.close();
                }
                if (output != null){
                    // Output is flushed before closing. FileOutputStream has no buffer, so the
                    // flush does not change what is written.
                    output.flush();
                    output.close();
                }
            } catch (Exception e) {
                LogUtil.d(TAG, e.getMessage());
            }
        }
        return target;
    }

    /**
     * Does nothing for a null or empty path, or for a path that is a directory. The boolean from
     * delete is not checked, so a failed delete passes silently.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)){
            return;
        }
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "deleteFile exception:" + e.getMessage());
        }
    }

    /**
     * Builds "<filesDir>/ad-plugin" and creates it when missing. It returns the absolute path
     * without checking whether mkdirs succeeded.
     */
    public static String getCacheDir(Context context) {
        String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + "ad-plugin";
        File tmp = new File(dirPath);
        if ((!tmp.exists()) || (tmp.isFile())) {
            tmp.mkdirs();
        }
        return tmp.getAbsolutePath();
    }

    private static void copyAssetFiles(Context context, String name, File file){
        InputStream input = null;
        OutputStream output = null;
        try {
            // The asset comes from Res's plugin asset manager under the "riki" folder, not from
            // the context's own assets.
            input = Res.getPluginAssetManager().open("riki" + File.separator + name);
            output = new FileOutputStream(file.getAbsolutePath());

            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);//循环从输入流读取
            }

        } catch (IOException e) {
            // Only IOException is caught here. Any other exception reaches the public caller's
            // catch-all, which prints it and skips this delete.
            LogUtil.d(TAG, "copyAssetFiles:" + e.getMessage());
            // A failed copy leaves no file, so the next call copies again.
            file.delete();
        } finally {
            try {
                if (input != null){
                    input.close();
                }
                // FileOutputStream is unbuffered, so closing without a flush loses no written
                // bytes.
                if (output != null){
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
