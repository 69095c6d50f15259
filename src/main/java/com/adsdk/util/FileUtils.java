/*
 * Static helpers that read and write small text files as whole strings, unpack zip archives and
 * delete single files. Files are read from three places: the app's assets root, a private
 * directory from Context.getDir, and a subfolder of Context.getFilesDir. saveFile and
 * getFileConfig share the getDir location, while saveFilesFile, getFile and isFileExits share the
 * getFilesDir location, so text written through one pair is not seen by the other. The reading
 * helpers return an empty string on a missing file or error and the saving helpers print errors;
 * loadFileAsString and decompressZip let IOException reach the caller.
 */
package com.adsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.LogUtil;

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
     * Returns the UTF-8 text of an asset, or an empty string when no root entry has exactly that
     * name or listing throws IOException; a name containing a subfolder never matches a root
     * entry.
     */
    public static String getAssetsConfig(Context context, String filename) {
        try {
            String data = "";
            // 检查本地所有assets文件列表中是否有该文件
            String[] assetList = context.getAssets().list("");
            boolean haveIt = false;
            for (String name : assetList) {
                if (name.equals(filename)) {
                    haveIt = true;
                }
            }

            if (haveIt) {
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open(filename);
                    if (inputStream != null) {
                        // The buffer is sized from available() and filled by a single read, so the
                        // whole asset must arrive in one call; a read error is printed and leaves
                        // data empty.
                        byte[] buffer = new byte[inputStream.available()];
                        inputStream.read(buffer);
                        data = new String(buffer, "utf-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            return data;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads filename from the getDir(dirName) directory that saveFile writes to, decoding UTF-8; a
     * missing file or read error gives an empty string.
     */
    public static String getFileConfig(Context context, String dirName, String filename) {
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File cfgFile = new File(dir, filename);
        if (cfgFile.exists()) {
            String data = "";
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(cfgFile);
                if (inputStream == null) {
                    return data;
                }
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                data = new String(buffer, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return data;
        }
        return "";
    }

    /**
     * Replaces any earlier content, because the FileWriter is not in append mode. FileWriter uses
     * the platform default charset, which on Android is UTF-8 and so matches the decoding in
     * getFileConfig.
     */
    public static void saveFile(Context context, String dirName, String filename, String fileContent) {
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File cfgFile = new File(dir, filename);

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(cfgFile);
            fileWriter.write(fileContent);
        } catch (IOException e) {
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
     * Appends rather than overwrites, creating the subfolder and file first: calling it with "a"
     * and then "b" leaves "ab", which getFile reads back.
     */
    public static void saveFilesFile(Context context, String dirName, String filename, String fileContent) {
        File destFile = new File(context.getFilesDir(), dirName + File.separator + filename);
        FileWriter fileWriter = null;
        try {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            fileWriter = new FileWriter(destFile, true);
            fileWriter.write(fileContent);
        } catch (IOException e) {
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
     * loads a file as string
     *
     * @param file file name
     * @return file content
     * @throws IOException when file doesn't exist
     */
    public static String loadFileAsString(String file) throws IOException {
        // Reads in 1024-char chunks using the platform default charset; a missing file surfaces as
        // FileNotFoundException, a subclass of IOException.
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Entry paths are built by plain concatenation, so destPath needs a trailing separator. With
     * "/x/out/", the entry "a/b.txt" lands at "/x/out/a/b.txt". With "/x/out", it resolves to
     * "/x/outa/b.txt" and the check below skips it.
     */
    public static void decompressZip(String sourceZip, String destPath) throws IOException {
        File destFile = new File(destPath);
        if ((!destFile.isDirectory()) || (!destFile.exists())) {
            destFile.mkdirs();
        }
        // The canonical form resolves ".." and symbolic links, giving the prefix that every
        // entry's canonical path is compared against.
        String destCanonicalPath = destFile.getCanonicalPath();
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(sourceZip));
        try {
            for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream
                    .getNextEntry()) {
                String uncompressedFilePath = destPath + zipEntry.getName();
                File uncompressedFile = new File(uncompressedFilePath);
                // skip entries that would end up outside the destination directory
                if (!uncompressedFile.getCanonicalPath().startsWith(destCanonicalPath + File.separator)) {
                    continue;
                }
                if (uncompressedFile.exists()) {
                    uncompressedFile.delete();
                }
                if (zipEntry.isDirectory()) {
                    File decompressDirFile = new File(uncompressedFilePath);
                    if (!decompressDirFile.isDirectory()) {
                        decompressDirFile.mkdirs();
                    }
                } else {
                    // Parent folders are created here because an archive may list a file before
                    // its directory entry, or have no directory entries at all.
                    uncompressedFile.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(uncompressedFilePath, false);
                    try {
                        byte[] buffer = new byte[16384];
                        int count = 0;
                        // read returns -1 at the end of the current entry, not the archive, so
                        // each pass copies exactly one entry.
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                        zipInputStream.closeEntry();
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Same reading steps as getFileConfig, but for filesDir/dirName/filename, the file
     * saveFilesFile appends to and isFileExits checks.
     */
    public static String getFile(Context context, String dirName, String filename) {
        File file = new File(context.getFilesDir(), dirName + File.separator + filename);
        if (file.exists()) {
            String data = "";
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                if (inputStream == null) {
                    return data;
                }
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                data = new String(buffer, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return data;
        }
        return "";
    }

    public static boolean isFileExits(Context context, String dirName, String filename) {
        File file = new File(context.getFilesDir(), dirName + File.separator + filename);
        return file.exists();
    }

    /**
     * Only an existing regular file is deleted; null or empty paths and directories are ignored,
     * and exceptions are logged, not thrown.
     */
    public static void deleteFile(String file) {
        if (TextUtils.isEmpty(file))
            return;
        try {
            File destFile = new File(file);
            if (destFile.exists() && destFile.isFile()) {
                destFile.delete();
            }
        } catch (Exception ex) {
            LogUtil.d("FileUtils", "deleteFile exception:" + ex.getMessage());
        }
    }
}
