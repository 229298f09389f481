/*
 * Stores string values on disk, one file per key, inside a named folder under the app's cache
 * directory. get resolves that folder, then reuses or creates its instance under a lock on the
 * shared map, so each folder has one instance. Each instance runs its reads, writes, removals and
 * clears through synchronized methods. The JSON helpers store toString output through put and
 * parse the text from getAsString, so text that cannot be parsed comes back as null. Putting a
 * null value deletes the key's file.
 */
package com.android.galnotec.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * 文件缓存：每个缓存名对应应用缓存目录下的一个文件夹，每个 key 存为其中的一个 UTF-8 文本文件。
 * JSON 以字符串形式保存，读取时再解析；不存在或无法解析时返回 null。
 */
public class ACache {

	private static final String DEFAULT_NAME = "ACache";
	/**
	 * Keyed by absolute folder path, so two cache names that resolve to the same folder share one
	 * instance and therefore one lock.
	 */
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File cacheDir;

	public static ACache get(Context ctx) {
		return get(ctx, DEFAULT_NAME);
	}

	public static ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		// Lookup and insert happen under one lock, so two threads cannot create two instances for
		// the same folder.
		synchronized (INSTANCES) {
			ACache cache = INSTANCES.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				INSTANCES.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private ACache(File dir) {
		cacheDir = dir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	private File fileFor(String key) {
		// The key becomes a file name, so its hash keeps it short and free of path characters.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public synchronized void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		// Recreates the folder if it has gone since construction, so the write below still finds
		// its parent directory.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so a put replaces the old value
			// entirely rather than appending to it.
			out = new FileOutputStream(fileFor(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void put(String key, JSONObject value) {
		put(key, value == null ? null : value.toString());
	}

	public void put(String key, JSONArray value) {
		put(key, value == null ? null : value.toString());
	}

	public synchronized String getAsString(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop reads until the buffer is
			// full or the stream ends. Only the bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public JSONObject getAsJSONObject(String key) {
		String value = getAsString(key);
		if (value == null) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		String value = getAsString(key);
		if (value == null) {
			return null;
		}
		try {
			return new JSONArray(value);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns false when no file existed for the key, or when it could not be deleted.
	 */
	public synchronized boolean remove(String key) {
		return fileFor(key).delete();
	}

	public synchronized void clear() {
		// Only the files are deleted. The folder stays and the instance remains usable. listFiles
		// gives null when the folder is missing, which is why the null check is needed.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
