/*
 * Parses playlist text into either a master variant list (M3u8Index) or a segment list (M3u8Url)
 * and records which one in M3u8_type. Every count, clone, reset, removal, text or log call is then
 * routed to the sub-object that type selects. The type starts Unknown, is set by parserString and
 * goes back to Unknown on Reset, so calls made before a successful parse act on neither list.
 * Parsing also copies each line it reads into an internal text buffer.
 */
package com.belravex.ad.player.m3u8;

import com.belravex.ad.log.PlayerLog;
import com.belravex.ad.player.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class M3u8Info {
    static final String TAG = "M3u8Info";
    public static final int  M3u8_Type_Index    = 1;
    public static final int  M3u8_Type_Url      = 2;
    public static final int  M3u8_Type_Unknown  = -1;
    
    /**
     * Holds one of the three type constants. The parser sets it from each STREAM-INF or EXTINF tag
     * it meets, so in mixed input the kind seen last wins.
     */
    public int M3u8_type = M3u8_Type_Unknown;
    public M3u8Index m3u8Index_ = null;
    public M3u8Url   m3u8Url_ = null;
    
    private StringBuffer txtContent_ = new StringBuffer();
    
    public static final String M3u8_PreFix = "#EXTM3U";
    public static final String Content_Type = "application/octet-stream";
    
    public M3u8Info() {
        M3u8_type = M3u8_Type_Unknown;
        m3u8Index_ = new M3u8Index();
        m3u8Url_ = new M3u8Url();
    }
    
    /**
     * Only text that begins with #EXTM3U is parsed; other text leaves every field as it was, and
     * the result is the size of whichever list the current type selects, or 0. Entries are
     * appended to the existing lists, which are not cleared here.
     */
    public int parserString(String content, String baseUrl) throws IOException{
    	PlayerLog.i(TAG, "ParserString", "ParserString =======>");

    	if(content.startsWith(M3u8_PreFix)){
        txtContent_.delete(0, txtContent_.length());
        
        StringReader stringReader = new StringReader(content);
        BufferedReader in = new BufferedReader(stringReader);
        
        int duration = -1;
        // Stays -1 until a MEDIA-SEQUENCE tag is read, so segments listed before that tag get no
        // sequence number.
        long sequence = -1;
        
        String tmp = in.readLine();
        // The list counts as live until an #EXT-X-ENDLIST line is seen.
        m3u8Url_.bIsLive_ = true;
        M3u8_type = M3u8_Type_Unknown;
        while (tmp != null) {
        	PlayerLog.i(TAG, " =======>tmp:"+tmp);
            if(tmp.startsWith("#EXT-X-TARGETDURATION")){
            	duration	= StringUtils.StringToInt(
            			tmp.substring(tmp.indexOf("#EXT-X-TARGETDURATION")));
            	m3u8Url_.maxDuration = duration;
            }else if (tmp.startsWith("#EXT-X-STREAM-INF")) {
                M3u8_type = M3u8_Type_Index;
                int band = StringUtils.StringToInt(tmp.substring(tmp.indexOf("BANDWIDTH=")));

                txtContent_.append(tmp);
                // The line after the tag is consumed here as the variant URL, so it is never
                // checked as a tag itself. A blank, missing or # line adds no entry.
                tmp = in.readLine();
                if (tmp != null && !tmp.equals("") && !tmp.startsWith("#")) {
                    if (!tmp.startsWith("http://") && !tmp.startsWith("https://")) {
                        if (tmp.startsWith("/")) {
                            tmp = baseUrl.substring(0, baseUrl.indexOf("/", baseUrl.indexOf("://") + 3)) + tmp;
                        } else {
                            tmp = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1) + tmp;
                        }
                    }
                    m3u8Index_.AddItem(tmp, band);
                }

            } else if (tmp.startsWith("#EXTINF:")) {
                M3u8_type = M3u8_Type_Url;
                double time = 0.00f;
                String regex = ":";
                String a[] = tmp.split(regex);
                if (a.length > 1) {
                	time = StringUtils.StringToDouble(a[1]);

                    txtContent_.append(tmp);
                    tmp = in.readLine();

                    if (tmp != null && !tmp.equals("") && !tmp.startsWith("#")) {
                        if (!tmp.startsWith("http://") && !tmp.startsWith("https://")) {
                            if (tmp.startsWith("/")) {
                                tmp = baseUrl.substring(0, baseUrl.indexOf("/", baseUrl.indexOf("://") + 3)) + tmp;
                            } else {
                                tmp = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1) + tmp;
                            }
                        }
                        // Once a media sequence is known, each segment takes the next number, e.g.
                        // MEDIA-SEQUENCE:7 numbers three segments 7, 8 and 9. Before that, the
                        // item keeps -1.
                        if( -1 != sequence ){
                        	m3u8Url_.AddItem(tmp, time, sequence++);
                        }else{
                        	m3u8Url_.AddItem(tmp, time);
                        }
                    } else {
                        PlayerLog.i(TAG, "============ get err : " + tmp);
                    }
                }

            } else if (tmp.indexOf("#EXT-X-ENDLIST") != -1) {
                m3u8Url_.bIsLive_ = false;
            } else if(tmp.indexOf("#EXT-X-MEDIA-SEQUENCE:") != -1){
            	String a[] = tmp.split(":");
            	// A number that fails to parse, or a tag with nothing after the colon, starts the
            	// numbering at 0.
            	if( a.length > 1){
					try {
						sequence = StringUtils.StringToLong(a[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						sequence = 0;
					}
            	}else{
            		sequence = 0;
            	}
            }

            // Adds the current line to the internal text copy. After a STREAM-INF or EXTINF tag,
            // this is the URL line in its resolved form.
            if (null != tmp) {
                txtContent_.append(tmp + "\r\n");
            }
            tmp = in.readLine();
        }
    	}
        
        PlayerLog.i(TAG, "ParserString end=======>");        
        if (M3u8_type == M3u8_Type_Index) {
            return m3u8Index_.list_.size();
        } else if (M3u8_type == M3u8_Type_Url) {
            // Recomputes the total from the stored items after parsing.
            m3u8Url_.ReCalcDuration();
            return m3u8Url_.list_.size();
        }
        
        return 0;
    }
    
    public int ItemCount() {
        if (M3u8_type == M3u8_Type_Index) {
            return m3u8Index_.list_.size();
        } else if (M3u8_type == M3u8_Type_Url) {
            return m3u8Url_.list_.size();
        }
        
        return 0;
    }
    
    /**
     * Master playlists and unparsed input always report not live. Only a segment list reports its
     * ENDLIST state.
     */
    public boolean IsLive(){
    	if (M3u8_type == M3u8_Type_Url) {
    		return m3u8Url_.bIsLive_;
    	}
    	
    	return false;
    }
    
    /**
     * Only the list of the current type is cloned; in the copy, the other sub-object and the text
     * buffer start empty.
     */
    public M3u8Info Clone(){
        M3u8Info m3u8Info2 = new M3u8Info();        
        m3u8Info2.M3u8_type = M3u8_type;
        if(M3u8_type == M3u8_Type_Index){
            m3u8Info2.m3u8Index_ = m3u8Index_.Clone(); 
        }else if(M3u8_type == M3u8_Type_Url){
            m3u8Info2.m3u8Url_ = m3u8Url_.Clone(); 
        }
        
        return m3u8Info2;
    }
    
    /**
     * Clears only the list of the current type.
     */
    public void Reset() {
        if (M3u8_type == M3u8_Type_Index) {
            m3u8Index_.Reset();
        } else if (M3u8_type == M3u8_Type_Url) {
            m3u8Url_.Reset();
        }
        M3u8_type = M3u8_Type_Unknown;
    }
    
    public void RemoveItem(String url){
        if (M3u8_type == M3u8_Type_Index) {
            m3u8Index_.RemoveItem(url);
        } else if (M3u8_type == M3u8_Type_Url) {
            m3u8Url_.RemoveItem(url);
        }
    }
    
    @Override public String toString() {
        String str = "";
        if (M3u8_type == M3u8_Type_Index) {
            str = m3u8Index_.toString();
        } else if (M3u8_type == M3u8_Type_Url) {
            if( !m3u8Url_.bIsLive_ ){
               str = m3u8Url_.toString();
            }else{
               str = m3u8Url_.toString();
            }
        }
        return str; 
    }
    
    public void print(){
        if ( M3u8_type == M3u8_Type_Index){
            m3u8Index_.print();
        } else if (M3u8_type == M3u8_Type_Url) {
            if( !m3u8Url_.bIsLive_ ){
                m3u8Url_.print();
            }else{
                m3u8Url_.print();
            }
        }
    }
}
