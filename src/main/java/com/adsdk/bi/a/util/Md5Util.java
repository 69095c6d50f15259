/*
 * Computes lowercase hexadecimal MD5 digests of strings, byte arrays and files, and checks a
 * string against an expected digest. md5String, md5Bytes and md5File share one static
 * MessageDigest created when the class loads, and they format results through a 16-entry lookup
 * table. md5Legacy creates its own digest and formats each byte with Integer.toHexString.
 */
package com.adsdk.bi.a.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Md5Util {

	/**
	 * 十六进制字符
	 */
	protected static char  hexDigits[] = {'0', '1', '2', '3', '4', '5','6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Shared by md5String, md5Bytes and md5File; MessageDigest.digest() resets it after each
	 * result, so each call starts from a clean state.
	 */
	static protected MessageDigest  digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsaex) {
			System.err.println(Md5Util.class.getName() + "初始化失败，MessageDigest不支持MD5Util。");
			ThrowableExtension.printStackTrace(nsaex);
		}
	}


	/**
	 * 字符串的md5值
	 */
	public static String md5String(String data) {
		// Encodes with the platform default charset, so for non-ASCII text the digest depends on
		// that charset.
		byte[] dataBytes = data.getBytes();
		return md5Bytes(dataBytes);
	}

	/**
	 * 验证字符串和md5值是否一致
	 */
	public static boolean verify(String str, String md5Str) {
		String tmpStr = md5String(str);
		// The comparison is case-sensitive, so an expected digest written in uppercase hex does
		// not match.
		return (tmpStr.equals(md5Str));
	}

	/**
	 * 文件的md5值
	 */
	public static String md5File(File file) throws IOException {

		InputStream in = new FileInputStream(file);
		byte buffer[] = new byte[1024];
		int numRead = 0;
		try {
			while ((numRead = in.read(buffer)) > 0) {
				digest.update(buffer, 0, numRead);
			}
		} catch (IOException e) {
			// Discards the partial input so it does not carry into the next hash computed on the
			// shared digest.
			digest.reset();
			throw e;
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	public static String md5Bytes(byte[] data) {
		digest.update(data);
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		return bytesToHex(bytes, 0, bytes.length);
	}

	private static String bytesToHex(byte[] bytes, int offset, int length) {
		StringBuffer hexBuf = new StringBuffer(2 * length);
		int bound = offset + length;
		for (int i = offset; i < bound; i++) {
			appendByteHex(bytes[i], hexBuf);
		}
		return hexBuf.toString();
	}

	private static void appendByteHex(byte b, StringBuffer hexBuf) {
		// Masks before shifting so the sign bits of negative bytes are dropped. For example, byte
		// -1 gives indices 15 and 15, producing "ff", and 0x3c gives 3 and 12, producing "3c".
		char high = hexDigits[(b & 0xf0) >> 4];
		char low = hexDigits[b & 0xf];
		hexBuf.append(high);
		hexBuf.append(low);
	}

	public static String md5Legacy(String msg){
		MessageDigest md ;
		byte[] b ;
		try{
			md = MessageDigest.getInstance("MD5");
		}catch (Exception e){
			System.out.println(e.toString());
			ThrowableExtension.printStackTrace(e);
			return "";
		}
		char[] c = msg.toCharArray();
		b = new byte[c.length];
		for(int i=0; i<c.length; i++) {
			// Keeps only the low 8 bits of each char, so characters above 255 lose their high
			// byte.
			b[i] = (byte)c[i];
		}
		b = md.digest(b);
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<b.length; i++) {
			int h = b[i] & 0xff;
			// Pads values below 16, so 10 becomes "0a" rather than "a" and every byte yields
			// exactly two characters.
			if(h < 16)
				buf.append("0");
			buf.append(Integer.toHexString(h));
		}
		return buf.toString();
	}
}
