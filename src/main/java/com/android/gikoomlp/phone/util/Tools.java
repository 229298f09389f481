package com.android.gikoomlp.phone.util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.galnotec.phone.util.OptionEntity;
import com.android.galnotec.phone.util.QuestionEntity;
import com.android.galnotec.phone.util.TestTopic;
import com.android.gikoomlp.phone.entity.DownloadItem;
import com.ralrano.engine.MPSApplication;

/**
 * 工具方法：网络类型、存储空间、下载文件路径，以及试卷 JSON 与答案 JSON 的转换。
 */
public class Tools {

	// ---------------------------------------------------------------- network

	/** -1 no network, 1 wifi, 2 mobile data. */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	// ---------------------------------------------------------------- device

	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- storage

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space of the download storage in "Byte", "KB", "MB" or "GB". */
	public static long readSDCard(String unit) {
		StatFs fs = new StatFs(getFile().getAbsolutePath());
		return inUnit(fs.getAvailableBytes(), unit);
	}

	/** Total size of the download storage in GB. */
	public static long totalStorage() {
		StatFs fs = new StatFs(getFile().getAbsolutePath());
		return inUnit(fs.getTotalBytes(), "GB");
	}

	private static long inUnit(long bytes, String unit) {
		if ("KB".equals(unit)) {
			return bytes / 1024;
		} else if ("MB".equals(unit)) {
			return bytes / (1024 * 1024);
		} else if ("GB".equals(unit)) {
			return bytes / (1024 * 1024 * 1024);
		}
		return bytes;
	}

	public static boolean hasSufficientSpace(long bytes) {
		return readSDCard("Byte") > bytes;
	}

	/** The app's download folder: external files dir, or internal files dir without storage. */
	public static File getFile() {
		Context ctx = MPSApplication.instance();
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null) {
			dir = ctx.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Folder of the offline videos, ending with "/". */
	public static String getSavePath(String fvid) {
		File dir = new File(getFile(), "video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static File getVideoFile(String fvid) {
		return new File(getSavePath(fvid) + fvid + ".mp4");
	}

	public static boolean isVideoExist(String fvid) {
		return getVideoFile(fvid).exists();
	}

	/** Full path of a downloaded media file of the given name. */
	public static String getFilePath(String fileName) {
		return getSavePath(fileName) + fileName;
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	/** The download_table row of an item. */
	public static ContentValues getSqlString(DownloadItem item) {
		ContentValues cv = new ContentValues();
		cv.put("fvid", item.fvid);
		cv.put("title", item.title);
		cv.put("percent", item.percent);
		cv.put("readcount", item.readcount);
		cv.put("filesize", item.filesize);
		cv.put("status", item.status);
		cv.put("videoUrl", item.videoUrl);
		cv.put("completeSize", item.completeSize);
		cv.put("pic", item.pic);
		return cv;
	}

	// ---------------------------------------------------------------- exam JSON

	/**
	 * Reads an exam, survey or quiz (the object itself or its "detail"):
	 * {"duration": minutes, "questions": [{"id", "index", "type", "title", "score", "sort_answer",
	 * "answer", "images": [{"id", "category", "url"}], "options": [{"id", "order", "value",
	 * "is_correct", "is_checked", "explain", "images": [...]}]}]}.
	 * Returns null when there are no questions.
	 */
	public static TestTopic json2TestTopic(String json) {
		try {
			JSONObject root = new JSONObject(json);
			if (root.optJSONArray("questions") == null && root.optJSONObject("detail") != null) {
				root = root.optJSONObject("detail");
			}
			JSONArray questions = root.optJSONArray("questions");
			if (questions == null) {
				return null;
			}
			TestTopic topic = new TestTopic();
			topic.set_Duration(root.optInt("duration"));
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				QuestionEntity question = new QuestionEntity(q.optString("id"), q.optInt("index", i + 1),
						q.optInt("type"), q.optString("title"), q.optInt("score"), q.optString("sort_answer", null));
				if (!q.isNull("answer")) {
					question.setSubAnswer(q.optString("answer"));
				}
				JSONArray images = q.optJSONArray("images");
				for (int j = 0; images != null && j < images.length(); j++) {
					JSONObject img = images.getJSONObject(j);
					question.getQuestionImages().add(question.new QuestionImage(img.optString("id"),
							img.optInt("category"), img.optString("url")));
				}
				JSONArray options = q.optJSONArray("options");
				for (int j = 0; options != null && j < options.length(); j++) {
					JSONObject o = options.getJSONObject(j);
					OptionEntity option = new OptionEntity(o.optString("id"), o.optInt("order", j),
							o.optString("value"), o.optBoolean("is_correct"), o.optString("explain", null));
					option.setChecked(o.optBoolean("is_checked"));
					JSONArray optImages = o.optJSONArray("images");
					for (int k = 0; optImages != null && k < optImages.length(); k++) {
						JSONObject img = optImages.getJSONObject(k);
						option.getImageUrls().add(option.new ImageUrl(img.optString("id"),
								img.optInt("category"), img.optString("url")));
					}
					question.getOptions().add(option);
				}
				topic.getQuestions().add(question);
			}
			return topic;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Quiz answers: [{"question": id, "answer": [option ids] or text}]. */
	public static JSONArray getList(TestTopic topic) {
		JSONArray answers = new JSONArray();
		for (QuestionEntity q : topic.getQuestions()) {
			answers.put(answerOf(q));
		}
		return answers;
	}

	/**
	 * Exam answers: as getList, a subjective answer also carries "images" (urls), "video" and
	 * "record" when given.
	 */
	public static JSONArray getExamList(TestTopic topic) {
		JSONArray answers = new JSONArray();
		for (QuestionEntity q : topic.getQuestions()) {
			JSONObject a = answerOf(q);
			if (q.get_Type() == 2) {
				try {
					JSONArray images = new JSONArray();
					if (q.getImageUrls() != null) {
						for (QuestionEntity.imageUrl url : q.getImageUrls()) {
							images.put(url.getImageUrl());
						}
					}
					a.put("images", images);
					a.put("video", q.getVideoUrl() == null ? "" : q.getVideoUrl());
					a.put("record", q.getRecordUrl() == null ? "" : q.getRecordUrl());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			answers.put(a);
		}
		return answers;
	}

	/** Survey answers: as getList, plus "content" (the option explanation with its images). */
	public static JSONArray getSurveyList(TestTopic topic) {
		JSONArray answers = new JSONArray();
		for (QuestionEntity q : topic.getQuestions()) {
			JSONObject a = answerOf(q);
			String content = q.getSurveyContent();
			if (TextUtils.isEmpty(content)) {
				content = q.getSurveyInputText();
			}
			try {
				a.put("content", content == null ? "" : content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			answers.put(a);
		}
		return answers;
	}

	/** Checked option ids (choice, judge), the picked order (sort) or the text (subjective). */
	private static JSONObject answerOf(QuestionEntity q) {
		JSONObject a = new JSONObject();
		try {
			a.put("question", q.getId());
			if (q.get_Type() == 2) {
				a.put("answer", q.getSubAnswer() == null ? "" : q.getSubAnswer());
			} else if (q.get_Type() == 5) {
				JSONArray order = new JSONArray();
				if (!TextUtils.isEmpty(q.getSortList())) {
					for (String id : q.getSortList().split(",")) {
						order.put(id);
					}
				}
				a.put("answer", order);
			} else {
				JSONArray checked = new JSONArray();
				for (OptionEntity o : q.getOptions()) {
					if (o.isChecked()) {
						checked.put(o.getOptionID());
					}
				}
				a.put("answer", checked);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return a;
	}
}
