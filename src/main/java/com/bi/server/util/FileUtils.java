/*
 * Static helpers for reading and writing small text files and extracting zip archives. Files are
 * kept in two separate trees: getFileConfig and saveFile use the context.getDir(folder) directory,
 * while saveFilesFile, getFile and isFileExits use getFilesDir()/folder. A file saved with one
 * group is not found by the other. Reads decode the bytes as UTF-8 and return "" when the file is
 * missing or reading fails.
 */
package com.bi.server.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * Returns the content of a top-level asset, or "" if no asset in the root listing matches
     * configName exactly or the listing fails.
     */
    public static String getAssetsConfig(final Context context, final String configName) {
        String configs = "";
        InputStream inputStream = null;
        try {
            //Check if file exist.
            String[] files = context.getAssets().list("");
            boolean isExist = false;
            for(String str : files){
                if(str.equals(configName)){
                    isExist = true;
                }
            }
            if (isExist) {
                try{
                    inputStream = context.getAssets().open(configName);
                    if(inputStream != null){
                        // The buffer is sized by available() and filled by a single read, and the
                        // bytes are decoded as UTF-8.
                        byte[] buffer = new byte[inputStream.available()];
                        inputStream.read(buffer);
                        configs = new String(buffer, "utf-8");
                    }
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
            return configs;
        } catch(IOException e) {
            return  "";
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException io) {
                }
            }
        }
    }

    /**
     * Reads fileName from the private directory returned by getDir(folder), which Android creates
     * if absent; returns "" when the file is missing or an exception occurs.
     */
    public static String getFileConfig(Context context, String folder, String fileName) {
        String configs = "";
        File configDir = context.getDir(folder, Context.MODE_PRIVATE);
        File file = new File(configDir, fileName);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                if (null != fis) {
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    configs = new String(buffer,"utf-8");
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return configs;
    }



    /**
     * Overwrites fileName in the getDir(folder) directory with configs, the counterpart of
     * getFileConfig; IO errors are printed and swallowed, so callers cannot tell whether the write
     * succeeded.
     */
    public static void saveFile(Context context, String folder, String fileName, String configs) {
        FileWriter fileWriter = null;
        File path = context.getDir(folder, Context.MODE_PRIVATE);
        File file = new File(path, fileName);
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(configs);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends configs to getFilesDir()/folder/filename, creating the parent directories and the
     * file first; repeated calls accumulate text rather than replacing it.
     */
    public static void saveFilesFile(Context context, String folder, String filename, String configs) {
        FileWriter fileWriter = null;
        File path = new File(context.getFilesDir(), folder + File.separator + filename);
        try {

            if(!path.getParentFile().exists()) {
                path.getParentFile().mkdirs();
            }

            if(!path.exists()) {
                path.createNewFile();
            }

            // The true argument opens the file in append mode, so existing content is kept.
            fileWriter = new FileWriter(path, true);
            fileWriter.write(configs);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a whole text file in chunks of 1024 chars and returns it; IO errors reach the caller
     * as IOException.
     */
    public static String loadFileAsString(final String fileName) throws java.io.IOException {
        final StringBuffer fileData = new StringBuffer();
        final BufferedReader reader = new BufferedReader(new FileReader(fileName));
        final char[] buf = new char[1024];
        int numRead=0;
        while((numRead = reader.read(buf)) != -1){
            fileData.append(String.valueOf(buf, 0, numRead));
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Extracts every zip entry from inFile into outFile, replacing existing files. Entry paths are
     * joined to outFile by plain string concatenation, so outFile needs a trailing separator.
     */
    public static void decompressZip(final String inFile, final String outFile) throws IOException {
        File file = new File(outFile);
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }
        // The canonical form is taken after mkdirs so that the containment check below compares
        // resolved paths.
        final String outPath = file.getCanonicalPath();
        final ZipInputStream zip = new ZipInputStream(new FileInputStream(inFile));
        try {
            ZipEntry zipEntry = null;
            while (null != (zipEntry=zip.getNextEntry())) {
                // For example, outFile "/d/x/" and entry "a/b.txt" give "/d/x/a/b.txt". Without
                // the trailing slash, "/d/xa/b.txt" fails the check below and the entry is
                // skipped.
                String szName = outFile + zipEntry.getName();
                // skip entries that would resolve outside the target directory
                if (!new File(szName).getCanonicalPath().startsWith(outPath + File.separator)) {
                    continue;
                }
                // An existing file at the target is removed first; for a directory, delete only
                // succeeds when it is empty.
                File delF = new File(szName);
                if (delF.exists()) {
                    delF.delete();
                }
                if (zipEntry.isDirectory()) {
                    File newF = new File(szName);
                    if (!newF.isDirectory()) {
                        newF.mkdirs();
                    }
                } else {
                    // Parent directories are created because a file entry can appear before, or
                    // without, an entry for its folder.
                    delF.getParentFile().mkdirs();
                    FileOutputStream fileout = new FileOutputStream(szName, false);
                    final byte[] buffer = new byte[16 * 1024];
                    try {
                        int len;
                        // The zip stream's read stops at the end of the current entry, so this
                        // loop copies exactly one entry's bytes.
                        while ((len = zip.read(buffer)) != -1) {
                            fileout.write(buffer, 0, len);
                        }
                        zip.closeEntry();
                    } finally {
                        fileout.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Reads getFilesDir()/folder/fileName, the files written by saveFilesFile; returns "" when it
     * is missing or reading fails.
     */
    public static String getFile(Context context, String folder, String fileName) {
        String configs = "";
        File path = new File(context.getFilesDir(), folder + File.separator + fileName);
        if (path.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                if (null != fis) {
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    configs = new String(buffer,"utf-8");

                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return configs;
    }

    /**
     * Reports whether getFilesDir()/folder/fileName exists, using the same path that getFile and
     * saveFilesFile use.
     */
    public static boolean isFileExits(Context context, String folder, String fileName) {
        File path = new File(context.getFilesDir(), folder + File.separator + fileName);
        return path.exists();
    }
}
