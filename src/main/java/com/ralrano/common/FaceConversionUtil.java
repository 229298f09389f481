/*
 * Holds one shared table from emoji code to drawable name and uses it to lay image spans over the
 * codes found in text. getFileText has to run before getExpressionString can match anything; until
 * then every code stays plain text. The table is replaced whole under its own lock, so a lookup
 * sees either the old table or the new one.
 */
package com.ralrano.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji codes such as "[smile]" in comment text into images. The code list comes from
 * the asset file "emoji", one "drawable_name,[code]" pair a line.
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";
	private static final String EMOJI_FILE = "emoji";
	/**
	 * Matches a bracketed run with no brackets inside it, so in "[a[smile]" only "[smile]"
	 * matches.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** Emoji code to drawable name. */
	private final Map<String, String> emojiMap = new HashMap<String, String>();

	/**
	 * Created lazily; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** Loads the emoji code list from the assets. */
	public void getFileText(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(EMOJI_FILE), "UTF-8"));
			Map<String, String> map = new HashMap<String, String>();
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(',');
				// Lines with no comma, or starting with one, are skipped. A code listed twice
				// keeps its last drawable name.
				if (comma > 0) {
					// For example, the line "f001, [smile]" maps "[smile]" to "f001" after
					// trimming.
					map.put(line.substring(comma + 1).trim(), line.substring(0, comma).trim());
				}
			}
			// The new table is built in a local map first, so a read that fails partway leaves the
			// old table untouched.
			synchronized (emojiMap) {
				emojiMap.clear();
				emojiMap.putAll(map);
			}
		} catch (IOException e) {
			Log.e(TAG, "no emoji list: " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The text with every known emoji code shown as its image, height pixels tall. */
	public SpannableString getExpressionString(Context context, String text, int height) {
		// Null text becomes an empty spannable.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = FACE_PATTERN.matcher(spannable);
		while (matcher.find()) {
			String name;
			synchronized (emojiMap) {
				name = emojiMap.get(matcher.group());
			}
			// Codes missing from the table stay as plain text.
			if (name == null) {
				continue;
			}
			int resId = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name; that code is left as text.
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// Width keeps the aspect ratio with integer division. A 64x48 drawable at height 24
			// gets width 64*24/48 = 32. A drawable with no intrinsic height is drawn square.
			int width = drawable.getIntrinsicHeight() > 0
					? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight() : height;
			drawable.setBounds(0, 0, width, height);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
