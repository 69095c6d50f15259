/*
 * Holds the segment list of a media playlist. Each Item carries a URL, the duration read from its
 * EXTINF tag, and a sequence number, or -1 for none. M3u8Info fills it while parsing and sets the
 * live flag and the target duration. allDuration_ grows on each add and is recomputed by
 * ReCalcDuration. Lookups by sequence or by URL let callers compare two lists, and toString writes
 * the list back as playlist text.
 */
package com.belravex.ad.player.m3u8;

import com.belravex.ad.log.PlayerLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class M3u8Url {
	static final String TAG = "M3u8Url";
    public double allDuration_;
    public boolean bIsLive_ = false;
    public int maxDuration = -1;
    
    public ArrayList<Item> list_ = null;
    
    M3u8Url() {
        list_ = new ArrayList<Item>();
        Reset();
    }

    /**
     * Copies each item with its sequence number, plus the live flag, into a new list; the adds
     * rebuild the duration total.
     */
    public M3u8Url Clone(){
        M3u8Url url = new M3u8Url();        
        int len = list_.size();
        for(int i=0; i<len; i++){
            Item tmp = list_.get(i);
            url.AddItem(tmp.url_, tmp.duration_, tmp.sequence_);
        }
        url.bIsLive_ = this.bIsLive_;
        
        return url;
    }
    
    public void Reset() {
        list_.clear();
        allDuration_ = 0.0f;
        bIsLive_ = false;
        maxDuration = -1;
    }
    
    public void AddItem(String url, double duration) {
        Item item = new Item(url, duration);
        allDuration_ += duration;
        list_.add(item);
    }

    public void AddItem(String url, double duration, long sequence) {
        Item item = new Item(url, duration, sequence);
        allDuration_ += duration;
        list_.add(item);
    }

    
    /**
     * Removes only the first item with that URL. allDuration_ is not reduced here; ReCalcDuration
     * brings it back in line with the list.
     */
    public void RemoveItem(String url) {
        int len = list_.size();
        for (int i = 0; i < len; i++) {
            Item tmpItem = list_.get(i);
            if(url.equals(tmpItem.url_)){
                list_.remove(i);
                break;
            }
        }    
    }
    
    public void ReCalcDuration() {
        allDuration_ = 0.0f;
        int len = list_.size();
        for (int i = 0; i < len; i++) {
            allDuration_ += list_.get(i).duration_; 
        }
    }

    /**
     * Matches by sequence number alone and ignores URL and duration, so two items that both lack a
     * sequence (-1) count as the same.
     */
    public boolean HasLiveItem(Item item){
        boolean bFind = false;
		int len2 = list_.size();
		for(int j=0; j<len2; j++){
			Item tmpItem = list_.get(j);
			if(item.sequence_ == tmpItem.sequence_){
				bFind = true;
				break;
			}
		}
		return bFind;
    }
       
    /**
     * An item matches when both URL and duration are equal. If both URLs carry a query, it also
     * matches, whatever the duration, when the parts before ? are equal or their last path parts
     * are, e.g. a/x/s1.ts?t=1 and b/s1.ts?t=2 match through s1.ts.
     */
    public boolean HasItem(String sUrl, double duration) {
        int len = list_.size();
        for (int i = 0; i < len; i++) {
            Item tmpItem = list_.get(i);
            String tmp = tmpItem.url_;  
            double dur = tmpItem.duration_;
            
            if (tmp.equals(sUrl) && dur == duration){
                return true;
            }
            
            if(sUrl.indexOf("?") != -1 && tmp.indexOf("?") != -1){
                String sPlayUrl = GetBasesUrl(sUrl);
                String sList_Url = GetBasesUrl(tmp);
                if(sPlayUrl.equals(sList_Url)){
                    return true;
                }
                
                try{
                    sPlayUrl = sPlayUrl.substring( sPlayUrl.lastIndexOf("/")+1, sPlayUrl.length());
                    sList_Url = sList_Url.substring( sList_Url.lastIndexOf("/")+1, sList_Url.length());
                    if(sPlayUrl.equals(sList_Url)){
                        return true;
                    } 
                }catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                 }                  
            }            
        }
        return false;
    }
    
    /**
     * Does the same rewrite as M3u8Index.AddAgent: the proxy prefix plus the URL-encoded original,
     * stopping at the first item that already has the prefix.
     */
    public void AddAgent(String sProxy) {
        int len = list_.size();
        if( 0 == len ){
            return;
        }
        
        for(int i=0; i<len; i++){            
            Item tmpItem = list_.get(i);
            if (tmpItem.url_.startsWith(sProxy)) {
                break;
            }
            
            tmpItem.url_ = sProxy + URLEncoder.encode(tmpItem.url_);
        }
    }
    
    @Override 
    public String toString() {
        StringBuffer txtContent = new StringBuffer();
        String EXTM3U = "#EXTM3U";
        
        txtContent.append(EXTM3U + "\r\n");
        
        // The target duration is written only after the parser has set it; Reset puts it back to
        // -1.
        if(maxDuration != -1){
        	txtContent.append("#EXT-X-TARGETDURATION:" + maxDuration + "\r\n");
        }

        int len = list_.size();
        for (int i = 0; i < len; i++) {
        	 Item tmpItem = list_.get(i);

        	// A MEDIA-SEQUENCE line goes before each numbered item, so items numbered 7 and 8
        	// write two such lines.
        	if(tmpItem.sequence_ != -1){
        		txtContent.append("#EXT-X-MEDIA-SEQUENCE:" + tmpItem.sequence_ + "\r\n");
        	}
            txtContent.append("#EXTINF:" + list_.get(i).duration_ + ",\r\n");
            txtContent.append(tmpItem.url_ + "\r\n");
        }
        
        // Lists not marked live end with #EXT-X-ENDLIST, the tag the parser reads as a finished
        // list.
        if( !bIsLive_ ){
            txtContent.append("#EXT-X-ENDLIST");
        }
        return txtContent.toString();
    }
    
    public void print(){
        
        PlayerLog.i(TAG, "==" + "#EXTM3U");
        
        int len = list_.size();
        for (int i = 0; i < len; i++) {
        	Item tmpItem = list_.get(i);
            if(tmpItem.sequence_ != -1){
            	PlayerLog.i(TAG, "#EXT-X-MEDIA-SEQUENCE:"+tmpItem.sequence_);
            }
           
            PlayerLog.i(TAG, "==#EXTINF:" + tmpItem.duration_ + ",");
            PlayerLog.i(TAG, tmpItem.url_);
        }
        if( !bIsLive_ ){
        	PlayerLog.i(TAG, "==#EXT-X-ENDLIST");
        }
    }
	
    public static String GetBasesUrl(String sUrl){
        if(null == sUrl || sUrl.equals("")){
            return "";
        }
        
        String sTmp = sUrl;    
        int nEnd = sTmp.indexOf("?");
        if(nEnd != -1){
            sTmp = sTmp.substring(0, nEnd);
        } 
        
        return sTmp;
    }
    
    public class Item {
        public long   sequence_ = -1; //ts序号
        public String url_;     //ts地址
        public double duration_;//持续时间
        Item(String url, double duration) {
            url_ = url;
            duration_ = duration;
            sequence_ = -1;
        }
        
        Item(String url, double duration, long sequence){
        	url_ = url;
        	duration_ = duration;
        	sequence_ = sequence;
        }
    }
}
