/*
 * Converts between input streams, byte arrays and strings. The stream readers drain the stream in
 * 4096-byte chunks into an in-memory buffer, then either return the bytes or decode them with
 * UTF-8 or a named charset. The string writers encode the text and wrap the bytes in a
 * ByteArrayInputStream. An IOException is printed and the method returns null instead of throwing.
 * None of the methods close the stream they are given, so the caller still owns it.
 */
package com.android.galnotec.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 处理数据转换
 *
 */
public class ConvertTools {

	//用来保存读取的字节，同时也用来确定输出流的大小
	static final int BUFFER_SIZE = 4096;

	/**
	 * 利用默认编码UTF-8
	 * 用来将一个输入流转换成字符串
	 * @param input
	 * @return String
	 */
	public static String inputStream2String(InputStream input) {
		String rs = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			// read returns -1 only at end of stream; a short read writes just len bytes, so a
			// final partial chunk is not padded.
			while ((len = input.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			rs = new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}
	/**
	 * 利用给定的编码
	 * 用来将一个输入流转换成字符串
	 * encoding e.g.: GBK
	 * @param input
	 * @return String
	 */
	public static String inputStream2String(InputStream input,String encoding) {
		String rs = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = input.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			// An unknown charset name throws UnsupportedEncodingException, a subclass of
			// IOException, so it is caught below and the method returns null.
			rs = new String(out.toByteArray(), encoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}
	/**
	 * 利用默认编码：UTF-8
	 * 用来将一个字符串转换成输入流
	 * @param string
	 */
	public static InputStream string2InputStream(String string) {
		ByteArrayInputStream bis = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached
			// with this name.
			bis = new ByteArrayInputStream(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bis;
	}
	/**
	 * 利用编码方法
	 * 用来将一个字符串转换成输入流
	 * @param string
	 * @param encoding e.g.: GBK
	 */
	public static InputStream string2InputStream(String string,String encoding) {
		ByteArrayInputStream bis = null;
		try {
			// An unknown encoding name leaves bis null, and null is returned.
			bis = new ByteArrayInputStream(string.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bis;
	}
	/**
	 * 用来将输入流转换成字节流
	 * @param input
	 */
	public static byte[] inputStream2Byte(InputStream input){
		byte[] data=null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = input.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			data=out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 用来将字节流转换之输入流
	 * @param bt
	 */
	public static InputStream byte2InputStream(byte[] bt){
		ByteArrayInputStream  data=new ByteArrayInputStream(bt);
		return data;
	}
	/**
	 * 将byte[]转换为String 对应inputStream 2 byte方法
	 * @param bt
	 */
	public static String byte2String(byte[] bt){
		// Goes through a stream so the decoding matches inputStream2String, which is always UTF-8.
		InputStream is=ConvertTools.byte2InputStream(bt);
		return ConvertTools.inputStream2String(is);
	}
}
