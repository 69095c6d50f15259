/*
 * Holds one cached media item: an M3U8 flag, an optional buffer of playlist bytes, the content
 * type, the path, the media bytes and a header map. These are set through the constructor or the
 * setters. The getters return the stored references themselves, not copies. For Serializable,
 * custom writeObject and readObject carry the transient ByteBuffer across serialization as a plain
 * byte array.
 */
package com.belravex.ad.media.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class MediaData implements Serializable {

	private static final long serialVersionUID = 4265153558580712868L;
	private boolean m3u8;
	private transient ByteBuffer m3u8DataBuffer;
	private String contentType;
	private String mediaPath;
	private Byte[] mediaBuffer;
	private Map<String, String> headers;
	
	public MediaData(){
		
	}
	
	public MediaData(boolean isM3u8, ByteBuffer m3u8DataBuffer, String contentType, String mediaPath,
			Byte[] mediaBuffer, Map<String, String> headers) {
		super();
		this.m3u8 = isM3u8;
		this.m3u8DataBuffer = m3u8DataBuffer;
		this.contentType = contentType;
		this.mediaPath = mediaPath;
		this.mediaBuffer = mediaBuffer;
		this.headers = headers;
	}

	public boolean isM3u8() {
		return m3u8;
	}

	public ByteBuffer getM3u8DataBuffer() {
		return m3u8DataBuffer;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setM3u8(boolean isM3u8) {
		this.m3u8 = isM3u8;
	}

	public void setM3u8DataBuffer(ByteBuffer m3u8DataBuffer) {
		this.m3u8DataBuffer = m3u8DataBuffer;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public Byte[] getMediaBuffer() {
		return mediaBuffer;
	}

	public void setMediaBuffer(Byte[] mediaBuffer) {
		this.mediaBuffer = mediaBuffer;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public String toString() {
		return "MediaData [isM3u8=" + m3u8 + ", m3u8DataBuffer="
				+ m3u8DataBuffer + ", contentType=" + contentType
				+ ", mediaPath=" + mediaPath + ", mediaBuffer="
				+ Arrays.toString(mediaBuffer) + ", headers=" + headers + "]";
	}

	// ByteBuffer is not serializable, so the buffer's bytes are written in its place.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		byte[] bytes = null;
		if (m3u8DataBuffer != null) {
			// Only the bytes between position and limit are copied, so a partly read buffer writes
			// just its unread rest. For example, position 4 and limit 10 give a 6-byte array.
			bytes = new byte[m3u8DataBuffer.remaining()];
			// duplicate() shares the contents but has its own position, so reading from it leaves
			// the caller's buffer position unchanged.
			m3u8DataBuffer.duplicate().get(bytes);
		}
		// Writes null when no buffer is set, so readObject can restore null.
		out.writeObject(bytes);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reads in the same order that writeObject wrote: the default fields first, then this
		// array.
		byte[] bytes = (byte[]) in.readObject();
		// The restored buffer starts at position 0, with its limit equal to the array length.
		m3u8DataBuffer = bytes == null ? null : ByteBuffer.wrap(bytes);
	}
}
