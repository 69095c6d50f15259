/*
 * Holds the variant list of a master playlist as URL and bandwidth pairs, kept in insertion order.
 * M3u8Info fills it while parsing, and toString writes it back out as playlist text. Callers can
 * drop an entry by URL, clone the list, or route the URLs through a proxy prefix with AddAgent.
 */
package com.belravex.ad.player.m3u8;

import com.belravex.ad.log.PlayerLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class M3u8Index {
	static final String TAG = "M3u8Index";
	
    public  ArrayList<Item> list_ = null;

    M3u8Index() {
        list_ = new ArrayList<Item>();
        Reset();
    }
    
    /**
     * Builds a fresh index and re-adds each entry, so the copy has its own Item objects; changing
     * a URL in the copy, as AddAgent does, leaves this list unchanged.
     */
    public M3u8Index Clone(){
        M3u8Index index = new M3u8Index();        
        int len = list_.size();
        for(int i=0; i<len; i++){
            Item tmp = list_.get(i);
            index.AddItem(tmp.url_, tmp.band_);
        }
        
        return index;
    }
    
    public void Reset() {
        list_.clear();
    }
    
    public void AddItem(String url, int band) {
        Item item = new Item(url, band);
        list_.add(item);
    } 
    
    /**
     * Only the first entry with an equal URL is removed. The break also matters because removal
     * shifts the later entries, so len no longer matches the size.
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
        
        int len = list_.size();
        for (int i = 0; i < len; i++) {
            Item tmpItem = list_.get(i);
            txtContent.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=" + tmpItem.band_ +",\r\n");
            txtContent.append(tmpItem.url_ + "\r\n");
        }
        
        return txtContent.toString();
    }

    public void print(){
    	PlayerLog.i(TAG, "print", "==#EXTM3U");
        
        int len = list_.size();
        for (int i = 0; i < len; i++) {
            Item tmpItem = list_.get(i);
            PlayerLog.i(TAG, "print", "==#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=" + tmpItem.band_);
            PlayerLog.i(TAG, "print", tmpItem.url_);
        }
    }

    public class Item {
        Item(String url, int band) {
            url_ = url; 
            band_ = band;
        }
        
        public String url_;     //子列表地址
        public int    band_;    //带宽
    }
}
