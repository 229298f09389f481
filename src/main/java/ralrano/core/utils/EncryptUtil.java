/*
 * Groups three unrelated helpers that share no mutable state: a time-salted MD5 token, UTF-8
 * Base64 encoding and decoding, and an in-place XOR of a file's first 250 bytes with a fixed key.
 * getMD5String hashes its input, then passes the digest through bufferToHex and appendHexPair to
 * build the hex text. encryptVideo and decryptVideo each rewrite the same leading region with the
 * same per-byte key, so running one after the other restores the original bytes.
 */
package ralrano.core.utils;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * 加密辅助类 
 */  
public class EncryptUtil {  
    private static final String ENCRYPT_PSD = "gikoo";
	/**
	 * Maps a nibble value 0 to 15 to its lowercase hex digit; getMD5String uppercases the finished
	 * string.
	 */
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',  
	        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	    
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String getMD5String(String token) {
		// The timestamp is taken to the second in the default time zone, so the same token gives
		// the same hash only within one second.
		String time = new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(new Date());
		String secret = token + "_" + time;
		String rslt = null;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(secret.getBytes());
			// The 16-byte digest becomes 32 hex characters; if MD5 is unavailable the method
			// returns null.
			rslt = bufferToHex(messagedigest.digest()).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return rslt;
	}
	
	private static String bufferToHex(byte bytes[]) {  
	    return bufferToHex(bytes, 0, bytes.length);  
	}  
	  
	/**
	 * m is the start index and n the byte count, so bytes[m] through bytes[m+n-1] are converted,
	 * two characters each.
	 */
	private static String bufferToHex(byte bytes[], int m, int n) {  
	    StringBuffer stringbuffer = new StringBuffer(2 * n);  
	    int k = m + n;  
	    for (int l = m; l < k; l++) {  
	        appendHexPair(bytes[l], stringbuffer);  
	    }  
	    return stringbuffer.toString();  
	}  
	  
	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {  
	    // Masking before the shift keeps the sign bits out: byte -89 (0xA7) gives 0xA0 >> 4 = 10,
	    // which maps to 'a', and 0xA7 & 0xf = 7 gives '7'.
	    char c0 = hexDigits[(bt & 0xf0) >> 4];  
	    char c1 = hexDigits[bt & 0xf];  
	    stringbuffer.append(c0);  
	    stringbuffer.append(c1);  
	}
    
    /** 
     * BASE64 加密 
     * @param originStr 
     * @return the encoded string, or null for null or empty input
     */  
    public static String encryptBASE64(String originStr) {
    	if(null == originStr || originStr.length() == 0) return null;
    	
    	String result = null;
    	try {
    		byte[] targetByteArray = originStr.getBytes("UTF-8");
    		// Base64.DEFAULT wraps long output into lines and ends it with a newline.
    		result = new String(Base64.encode(targetByteArray,0,targetByteArray.length,Base64.DEFAULT),"UTF-8");
    	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    	return result;
    }  
    
    /** 
     * BASE64 解密 
     * @param secretStr 
     * @return the decoded string, or null for null or empty input
     */  
    public static String decryptBASE64(String secretStr) {
    	if(null == secretStr || secretStr.length() == 0) return null;
    	
    	String result = null;
    	try {
			byte[] secretByteArray = secretStr.getBytes("UTF-8");
			// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
			// caught here.
			result = new String(Base64.decode(secretByteArray, 0, secretByteArray.length, Base64.DEFAULT),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	       
    	return result;
    }
    
    public static void encryptVideo(String filePath){
    	try {
    		byte[] byteArrayRegistry = ENCRYPT_PSD.getBytes();

			RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
			byte[] buf = new byte[250];
			// Only the first 250 bytes are transformed; the rest of the file is left as it is.
			randomAccessFile.read(buf, 0, 250);
			byte[] destBuf = new byte[buf.length];
			System.arraycopy(buf, 0, destBuf, 0, buf.length);
			for (int i = 0; i < destBuf.length; i++) { 
				if(i > 0){
					destBuf[i] = (byte)(destBuf[i] ^ destBuf[i-1]);
				}
				// Each output byte ends as the original byte XORed with key byte i mod the key
				// length, for example i = 7 uses key byte 2.
				destBuf[i] = (byte)(buf[i] ^ byteArrayRegistry[i % byteArrayRegistry.length]);
		    }
			
			randomAccessFile.seek(0);
			randomAccessFile.write(destBuf);
			if(randomAccessFile != null){
				randomAccessFile.close();
			}
		} catch (Exception e) {
			// Any failure is only logged at verbose level, so the caller cannot tell whether the
			// file changed.
			Log.v("sstemp", "encrypt download file exception:" + e.toString());
		}
    }
    
    public static void decryptVideo(String filePath){
    	byte[] byteArrayRegistry = ENCRYPT_PSD.getBytes();
		try {
			RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
			byte[] srcBuf = new byte[250];
			randomAccessFile.read(srcBuf, 0, 250);
			byte[] destBuf = new byte[srcBuf.length];
			System.arraycopy(srcBuf, 0, destBuf, 0, srcBuf.length);
		    for (int i = 0; i < srcBuf.length; i++) { 
		    	if(i > 0){
		    		destBuf[i] = (byte)(destBuf[i] ^ srcBuf[i-1]);
		    	}
		        // Each byte gets the same key XOR that encryptVideo applies, and XOR with the same
		        // value cancels, so this restores the bytes.
		        destBuf[i] = (byte)(srcBuf[i] ^ byteArrayRegistry[i % byteArrayRegistry.length]);
		    }
			
			randomAccessFile.seek(0);
			randomAccessFile.write(destBuf);

			if(randomAccessFile != null){
				randomAccessFile.close();
			}
		} catch (Exception e) {
			Log.v("sstemp", "decrypt download file exception:" + e.toString());
		}
    }
}
