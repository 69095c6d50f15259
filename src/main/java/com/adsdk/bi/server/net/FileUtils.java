/*
 * Reads and writes text in app storage and unpacks zip archives. readFile and writeFile use a
 * directory from Context.getDir, while appendFile, readPrivateFile and fileExists use a subfolder
 * of getFilesDir, so the two groups do not see each other's files. The read methods catch their
 * failures and return an empty string, so a missing file and a failed read look the same to the
 * caller. readText and unzip throw IOException instead.
 */
package com.adsdk.bi.server.net;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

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

    public static String readAsset(Context context, String assetFile) {

            String json = "";
            String[] assets;
            try {
                // Only root-level entries are listed, so a nested name such as "data/x.json" never
                // matches and the method returns an empty string.
                assets = context.getAssets().list("");
                boolean assetsExists = false;
                for (String asset : assets) {
                    if (asset.equals(assetFile)) assetsExists = true;
                }
                if (!assetsExists) return json;

            }catch(IOException e) {
                return json;
            }

            InputStream is=null;
            try {
                is = context.getAssets().open(assetFile);
                if(is != null) {
                    // The whole asset is read into one buffer sized by available() and decoded as
                    // UTF-8.
                    int size = is.available();

                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    json = new String(buffer, "utf-8");
                    return json;
                }else {
                    return "";
                }

            } catch (Exception ex) {
                // On a read failure the trace is printed and json, still empty, is returned below.
                ThrowableExtension.printStackTrace(ex);
            }finally{
                try{
                    if(is!=null)
                        is.close();
                }catch(IOException e){
                }
            }

        return json;
    }


    public static String readFile(Context context, String dirName, String fileName) {
        // getDir creates the directory if needed; a missing file gives an empty string rather than
        // an error.
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File translationFile = new File(dir, fileName);

        if (!translationFile.exists()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(translationFile);
            if (is != null) {
                int size = is.available();

                byte[] buffer = new byte[size];
                is.read(buffer);
                return new String(buffer, "utf-8");
            } else {
                return "";
            }

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }

        return "";
    }


/**
* Writes content to a file in an app private directory, replacing what it held.
*/
  public static void writeFile(Context context, String dirName, String fileName, String content) {
      // Write and close failures are printed and not rethrown.
      File dir = context.getDir(dirName, Context.MODE_PRIVATE);
      FileWriter fw =null;
      File logFile = new File(dir, fileName);
      try {
          fw = new FileWriter(logFile);
          fw.write(content);
      } catch (IOException e) {
          ThrowableExtension.printStackTrace(e);
      }finally {
          try {
              if (fw != null) fw.close();
          } catch (IOException e) {
              ThrowableExtension.printStackTrace(e);
          }
      }

  }

    /**
     * 向应用程序私有目录下某个目录中追加日志内容
     */
    public static void appendFile(Context context, String dirName, String fileName, String content) {

        // The path is getFilesDir/dirName/fileName, the same one readPrivateFile and fileExists
        // build.
        File logFile = new File(context.getFilesDir(), dirName + File.separator + fileName);

        FileWriter fw = null;
        try {
            // Missing parent folders and the file are created before opening, and the writer's
            // append flag keeps the existing content.
            if (!logFile.getParentFile().exists()) logFile.getParentFile().mkdirs();
            if (!logFile.exists()) logFile.createNewFile();

            fw = new FileWriter(logFile, true);
            fw.write(content);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (fw != null) fw.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

  public static String readText(String fileName) throws IOException {
      // Reads the whole file in 1024-char chunks with FileReader's default charset; an unknown
      // path throws from the FileReader constructor.
      StringBuffer sb = new StringBuffer();
      BufferedReader br = new BufferedReader(new FileReader(fileName));
        char[] charBuffer = new char[1024];
        while (true) {
            int count = br.read(charBuffer);

            if (count == -1) {
                break;
            }else {
                sb.append(String.valueOf(charBuffer, 0, count));
            }
        }
        br.close();
        return sb.toString();
  }

  public static void unzip(String zipFile, String targetDir) throws IOException {

      // The target directory is created if it is not already a directory.
      File file = new File(targetDir);

      if (!file.isDirectory() || !file.exists()) {
          file.mkdirs();
      }

      // 打开压缩文件
      ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
      ZipEntry zipEntry;
      String szName;
      // Every extracted path must start with this canonical prefix; the trailing separator keeps a
      // sibling such as /data/out2 from passing as /data/out.
      String targetPath = file.getCanonicalPath() + File.separator;
      try {

          while ((zipEntry = inZip.getNextEntry()) != null) {
              szName = zipEntry.getName();

              // Joined to the canonical target and its separator, so targetDir may end without one.
              String filePath = targetPath + szName;

              File tmp = new File(filePath);
              // An entry such as "../x" resolves outside the target, so extraction stops with an
              // IOException; files written from earlier entries stay.
              if (!tmp.getCanonicalPath().startsWith(targetPath)) {
                  throw new IOException("Zip entry is outside of the target directory: " + szName);
              }
              // Any existing file at the path is deleted before it is rewritten or made a
              // directory.
              if (tmp.exists()) tmp.delete();

              if (zipEntry.isDirectory()) {
                  File folder = new File(filePath);
                  if (!folder.isDirectory()) {
                      folder.mkdirs();
                  }

              } else {

                  // Parent folders are created because an entry like "a/b.txt" may come before any
                  // entry for "a/".
                  tmp.getParentFile().mkdirs();
                  FileOutputStream out = new FileOutputStream(filePath, false);
                  int len;
                  // Entry bytes are copied in 16 KB chunks until read returns -1 at the end of the
                  // current entry.
                  byte[] buffer = new byte[16 * 1024];

                  try {

                      while ((len = inZip.read(buffer)) != -1) {
                          out.write(buffer, 0, len);
                      }
                      inZip.closeEntry();

                  } finally {
                      out.close();
                  }

              }
          }
      } finally {
          inZip.close();
      }

  }


    public static String readPrivateFile(Context context, String dirName, String fileName) {

        // Reads from the same getFilesDir path that appendFile writes; a missing file or a read
        // failure yields an empty string.
        File file = new File(context.getFilesDir(), dirName + File.separator + fileName);

        if (!file.exists()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            if (is != null) {
                int size = is.available();

                // As in readFile, one buffer sized by available() is filled by a single read and
                // decoded as UTF-8.
                byte[] buffer = new byte[size];
                is.read(buffer);
                return new String(buffer, "utf-8");
            } else {
                return "";
            }

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }

        return "";
    }

    public static boolean fileExists(Context context, String dirName, String fileName){
        // Checks the getFilesDir path used by appendFile and readPrivateFile, not the getDir one.
        File file = new File(context.getFilesDir(), dirName + File.separator + fileName);
        return file.exists();
    }
}
