package ralrano.core.conceal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps downloaded documents encrypted on the SD card. encryptFile writes "encrypt-&lt;name&gt;"
 * beside the file and deletes the clear file; decryptFile writes a clear copy, without the
 * "encrypt-" prefix, into the app's private cache folder "conceal". AES/CBC with a random key,
 * made on first use and kept in the app's private preferences "conceal.pref"; the random IV is
 * the first 16 bytes of the encrypted file. The work runs on a background thread; the listener
 * hears onStart, then onCompleted or onError, on the main thread.
 */
public class ConcealUtil {

	private static final String PREFIX = "encrypt-";
	private static final String CLEAR_DIR = "conceal";
	private static final int IV_LENGTH = 16;

	private final Context mContext;
	private final ConcealListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ConcealUtil(Context context, ConcealListener listener) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mListener = listener;
	}

	public void encryptFile(final File clearFile) {
		final File cipherFile = new File(clearFile.getParentFile(), PREFIX + clearFile.getName());
		run(clearFile, cipherFile, true);
	}

	public void decryptFile(final File cipherFile) {
		String name = cipherFile.getName();
		if (name.startsWith(PREFIX)) {
			name = name.substring(PREFIX.length());
		}
		File dir = new File(mContext.getCacheDir(), CLEAR_DIR);
		run(cipherFile, new File(dir, name), false);
	}

	private void run(final File in, final File out, final boolean encrypt) {
		if (mListener != null) {
			mListener.onStart();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					transform(in, out, encrypt);
					if (encrypt) {
						in.delete();
					}
					ok = true;
				} catch (Exception e) {
					out.delete();
					ok = false;
				}
				final boolean success = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener == null) {
							return;
						}
						if (success) {
							mListener.onCompleted(out);
						} else {
							mListener.onError();
						}
					}
				});
			}
		}, "conceal").start();
	}

	private void transform(File in, File out, boolean encrypt) throws Exception {
		File dir = out.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream is = new BufferedInputStream(new FileInputStream(in));
		OutputStream os;
		try {
			os = new BufferedOutputStream(new FileOutputStream(out));
		} catch (Exception e) {
			is.close();
			throw e;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = new byte[IV_LENGTH];
			if (encrypt) {
				new SecureRandom().nextBytes(iv);
				os.write(iv);
				cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
				os = new CipherOutputStream(os, cipher);
			} else {
				int read = 0;
				while (read < IV_LENGTH) {
					int n = is.read(iv, read, IV_LENGTH - read);
					if (n < 0) {
						throw new java.io.EOFException("no IV");
					}
					read += n;
				}
				cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
				is = new CipherInputStream(is, cipher);
			}
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			is.close();
			os.close();
		}
	}

	private SecretKeySpec key() {
		synchronized (ConcealUtil.class) {
			SharedPreferences prefs = mContext.getSharedPreferences("conceal.pref", Context.MODE_PRIVATE);
			String key = prefs.getString("key", null);
			if (key == null) {
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				key = Base64.encodeToString(bytes, Base64.NO_WRAP);
				prefs.edit().putString("key", key).commit();
			}
			return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
		}
	}
}
