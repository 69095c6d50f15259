/*
 * File helpers that report failure through return values (false or null) and logs instead of
 * exceptions. They cover overwriting a file with UTF-8 text, reading it back as one string,
 * deleting, renaming with replacement of the target, byte-for-byte copying, and downloading a URL
 * to a path. writeFile returns nothing, so its failures are visible only in the printed stack
 * trace.
 */
package com.belravex.ad.player.utils;

import com.belravex.ad.log.PlayerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
	private static final String TAG = "FileUtils";
	public static void writeFile(String fileName, String content){
		try {
			File f = new File(fileName);
			if(!f.exists()){
				f.createNewFile();
			}

			// With append set to false, any earlier content is replaced rather than extended.
			FileOutputStream fos = new FileOutputStream(f,false);

			fos.write(content.getBytes("utf-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null only when the file is missing. Line terminators are dropped, so "a\nb\n" reads
	 * back as "ab". Bytes are decoded with the platform default charset, not the UTF-8 used by
	 * writeFile. After an IOException, whatever was read so far is returned.
	 */
	public static String readFile(String fileName){
		StringBuffer content = new StringBuffer();
		try {
			File f = new File(fileName);
			if(!f.exists()){
				return null;
			}

			FileInputStream fis = new FileInputStream(f);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while((line = br.readLine()) != null){
				content.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}

	/**
	 * 删除单个文件

	 * @param	filePath
	 * @return	true - 删除文件成功
	 * 			false - 删除文件失败
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// 如果filePath文件为文件且存在则删除,否则返回false(不存在该文件)
		if (file.isFile() && file.exists()) {
			return file.delete();
		} else {
			return false;
		}
	}
	
	/**
	 * 重命名文件
	 * 
	 * @param oldFilePath
	 * @param newFilePath
	 */
	public static boolean renameFile(String oldFilePath, String newFilePath) {
		// Identical paths are refused up front and return false.
		if(!oldFilePath.equals(newFilePath)) {
			File oldFile = new File(oldFilePath);
			File newFile = new File(newFilePath);

			if(!oldFile.exists()) {
				PlayerLog.w(TAG, oldFile + " is not exist.");
				return false;
			}
			
			// An existing target is deleted first so the rename replaces it. The result of that
			// deletion is only logged, and renameTo then decides the outcome.
			if(newFile.exists()) {
				PlayerLog.w(TAG, newFilePath + " is already exist. delete it-result : " + 
						FileUtils.deleteFile(newFilePath));
			}
			
			PlayerLog.d(TAG, "rename-oldName : " + oldFilePath + " newName : " + newFilePath + " success.");
			return oldFile.renameTo(newFile);
		} else {
			PlayerLog.w(TAG, oldFilePath + " equals " + newFilePath + ", cannot rename.");
			return false;
		}
		
	}
	
	/**
	 * 功能描述：<把一个文件的内容copy到另一个文件>
	 * 
	 * @param sourFile 源文件
	 * @param destFile 目标文件
	 * @return	true - copy成功，false - copy失败
	 */
	public static boolean copyFile(String sourFile, String destFile) {
		InputStream i = null;
		FileOutputStream fos = null;
		boolean isSuccess = false;
		try {
			File f = new File(sourFile);
			if(!f.exists()) {
				PlayerLog.e(TAG, sourFile + " not exist.");
				return false;
			} else if(!f.isFile()) {
				PlayerLog.e(TAG, sourFile + " is not a file.");
				return false;
			} else if(!f.canRead()) {
				PlayerLog.e(TAG, sourFile + " cannot read.");
				return false;
			}
			
			// destFile is created or truncated. The source checks above return false before either
			// stream is opened.
			i = new FileInputStream(sourFile);
			fos = new FileOutputStream(destFile);
			
			int rc;
			byte[] buff = new byte[1024];
			while((rc = i.read(buff)) != -1) {
				fos.write(buff, 0, rc);
			}
			// Set only after the whole copy loop completes, so any exception leaves the result
			// false. Both streams are closed in finally either way.
			isSuccess = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if(i != null) {
				try {
					i.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 下载字幕文件
	 */
	public static boolean downloadfile(String urlStr, String path) {		
		// Any earlier file is deleted and an empty one is created before connecting. On a failed
		// download, the empty or partly written file stays in place and false is returned.
		File file = new File(path);
		if (file.exists()){
			if(!file.delete()){
				PlayerLog.e(TAG, "can not delete previous download");
				return false;
			}
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {
			PlayerLog.e(TAG, "can not create download file");			
			e1.printStackTrace();
			return false;
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			URL url = new URL(urlStr);
	        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
	        // Only the connect timeout is set, at 6 seconds.
	        urlConn.setConnectTimeout(6 * 1000);
	        // For error status codes, HttpURLConnection.getInputStream throws an IOException,
	        // which the catch below turns into false.
	        inputStream = urlConn.getInputStream();
    	    outputStream = new FileOutputStream(file);
	        int readLength = 0;
	        byte[] bufferByte = new byte[4096];
	     
	        while ((readLength = inputStream.read(bufferByte)) != -1){
	            outputStream.write(bufferByte, 0, readLength);
	        }
	        inputStream.close();
	        outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();	
			PlayerLog.e(TAG, "down load subtitle error");
			return false;
		}finally {
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
