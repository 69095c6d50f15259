/*
 * Holds one M3U8 document: an HTTP type string, a return code, whether it is an index or a
 * resource playlist, a live flag, and its raw text built line by line.
 */
package com.belravex.ad.player.m3u8;

/**
 * m3u8 文件信息结构
 *
 */
public class M3u8File {
    private String httpType = "";
    private int retCode ;// 状态码
    private M3u8Type m_type = M3u8Type.Unknown; // 文档类型
    private StringBuffer txtContent_ = new StringBuffer(); // 原始内容
    /**
     * Defaults to true, so a file counts as live until setIsLive(false) is called.
     */
    private boolean m_bIsLive = true; // 是否直播

    public void sethttpType(String httpType) {
        this.httpType = httpType;
    }

    public String gethttpType() {
        return this.httpType;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setType(M3u8Type type) {
        m_type = type;
    }

    public M3u8Type getType() {
        return m_type;
    }

    public void setIsLive(boolean bIsLive) {
        m_bIsLive = bIsLive;
    }

    public boolean isLive() {
        return m_bIsLive;
    }

    /**
     * Each line gets a CRLF ending, so two added lines print back as "a\r\nb\r\n", with a break
     * after the last line.
     */
    public void addLine(String strLine) {
        txtContent_.append(strLine + "\r\n");
    }

    @Override
    public String toString() {
        return txtContent_.toString();
    }

    /**
     * m3u8文档类型
     * 
     */
    public enum M3u8Type {
        Unknown, // 未初始化
        Index, // 索引播放列表
        Url // 资源播放列表
    };
}
