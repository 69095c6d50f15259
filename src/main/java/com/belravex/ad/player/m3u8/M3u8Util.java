/*
 * Reads a whole playlist response into a String, in one helper with a deadline. PickSame merges
 * two segment lists so that the first keeps only the segments the second did not already hold.
 */
package com.belravex.ad.player.m3u8;

import com.belravex.ad.log.PlayerLog;

import java.io.IOException;
import java.io.InputStream;

public class M3u8Util {
	static final String TAG = "M3u8Util";
	
    /**
     * Reads in 512 KiB chunks until the end of the stream, decoding each chunk with the platform
     * default charset, and puts the prefix first when it is not null.
     */
    public static String GetStringFromStream(String sPrefix, InputStream is){
        StringBuffer txtContent = new StringBuffer();
        
        txtContent.append("");
        if(sPrefix != null){
            txtContent.append(sPrefix);
        }
        
        byte[] buffer = new byte[512 * 1024]; 
        int len = 0; 
        while ((len) != -1) {
            try {
                len = is.read(buffer, 0, buffer.length);
                if(len == -1){
                    continue;
                }
                
                String sNetInfo = new String(buffer, 0, len);
                txtContent.append(sNetInfo);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read ends the stream, so a broken connection does not loop forever.
                len = -1;
            }
        }
        
        return txtContent.toString();
    }
    
	/**
	 * timeOut is in seconds, e.g. 5 sets a deadline 5000 ms after the call. The deadline is
	 * checked only between reads, so one blocking read can run past it. A timeout discards what
	 * was read and returns an empty string. Failed reads are logged, and the loop keeps reading
	 * until the end of the stream or the deadline.
	 */
	public static String GetStringFromStream(InputStream is, long timeOut) {
		PlayerLog.i(TAG, "getM3u8FromStream ");
        StringBuffer txtContent = new StringBuffer();
       
        byte[] buffer = new byte[512 * 1024]; 
        int len = 0; 
        long nCurTime = System.currentTimeMillis();
        long nTimeOut = timeOut*1000 + nCurTime;
        while ((len) != -1) {
            if(nCurTime > nTimeOut){
                PlayerLog.i(TAG, "getM3u8FromStream  timeOut! ");
                txtContent.delete(0, txtContent.length());
                break;
            }
      
            try {
        		len = is.read( buffer, 0, buffer.length);
                if(len != -1 && len > 0){
                    String sNetInfo = new String(buffer, 0, len);
                    txtContent.append(sNetInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            nCurTime = System.currentTimeMillis();
        }
        PlayerLog.i(TAG, "getM3u8FromStream  end ");
        return txtContent.toString();
	}

	public static void PickSame(M3u8Info m3u8Info1, M3u8Info m3u8Info2){
	    // Iterates over a clone because matching segments are removed from m3u8Info1 inside the
	    // loop, which would shift its indexes. Each segment already in m3u8Info2 is dropped from
	    // m3u8Info1; each other one is appended to m3u8Info2 without its sequence number.
	    M3u8Info tmp = m3u8Info1.Clone();
	    
	    int len = tmp.m3u8Url_.list_.size();
        for (int i = 0; i < len; i++) {
            boolean bRet = m3u8Info2.m3u8Url_.HasItem(
                    tmp.m3u8Url_.list_.get(i).url_,
                    tmp.m3u8Url_.list_.get(i).duration_);
            if (bRet) {
                m3u8Info1.m3u8Url_.RemoveItem(tmp.m3u8Url_.list_.get(i).url_);           
            }else{
                m3u8Info2.m3u8Url_.AddItem(tmp.m3u8Url_.list_.get(i).url_, 
                        tmp.m3u8Url_.list_.get(i).duration_);
            }
        }
        
        
        PlayerLog.i(TAG, "PickSame", 
        		"PickSame size:"+m3u8Info1.m3u8Url_.list_.size()+"; duration:"+m3u8Info1.m3u8Url_.allDuration_);
	}
}
