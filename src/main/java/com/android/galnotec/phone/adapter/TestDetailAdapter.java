/*
 * Renders a list of exam or survey questions as one scrolling cell per question and builds answer
 * controls that match each question's type: single choice, multiple choice, subjective text, judge
 * or sort. getView writes the numbered title, adding a type label (with the score only when the
 * current type is "test"), then createAnswerGroup hands off to one builder per type. Each builder
 * reads and writes answer state on the QuestionEntity and OptionEntity objects held in mList, so a
 * rebuilt cell shows the same answers. Attachments open in video, audio, image or PDF viewers, and
 * PDF loading shares the request helper and wait dialog. Uploads go through the IUpload and
 * ISurveyUpload callbacks, and a thumbnail tap posts a Message to the host handler.
 */
package com.android.galnotec.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.ActivityAudioPlayer;
import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.AirplaneImageShower;
import com.android.galnotec.phone.GikooPDFActivity;
import com.android.galnotec.phone.util.OptionEntity;
import com.android.galnotec.phone.util.QuestionEntity;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONObject;

/**
 * setCurrentType must be called before the first getView, because getView and createSubjectiveView
 * call currentType.equals without a null check.
 */
public class TestDetailAdapter extends BaseAdapter {

	/**
	 * Backing list of questions; click handlers change its entities in place, and a null list
	 * shows as an empty adapter.
	 */
	protected ArrayList<QuestionEntity> mList = null;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Shown while a PDF manifest or package is fetched and dismissed in every response and error
	 * callback; cancelling it cancels the requests queued on mRequestHelper.
	 */
	private MPSWaitDialog mDialog;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Handler handler;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Boxed flag, false by default; when true the option builders show the correct options instead
	 * of the user's picks and ignore taps. It must not be set to null, since the builders unbox it
	 * in if-conditions.
	 */
	private Boolean isDisplayAnswer = false;
	private IUpload iUpload;
	private ISurveyUpload iSurveyUpload;
	/**
	 * Compared with "test": that value adds scores to titles and shows the upload row on
	 * subjective questions, and any other value hides both.
	 */
	private String currentType;

	public TestDetailAdapter(Context context, Handler handler, VolleyRequestHelper mRequestHelper) {
		this.context = context;
		this.handler = handler;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mRequestHelper = mRequestHelper;
		// The wait dialog is cancelable, and its cancel callback aborts in-flight requests so a
		// dismissed dialog leaves no download that opens a viewer later.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				TestDetailAdapter.this.mRequestHelper.cancelRequest();
			}
		});
		// One placeholder drawable covers the loading, empty-URI and failed states; RGB_565 uses
		// two bytes per pixel instead of four, which halves bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
				.showImageForEmptyUri(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
				.showImageOnFail(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Configures the shared ImageLoader singleton with defaults built from this context each
		// time an adapter is constructed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Swaps the list reference instead of copying it, so later changes the caller makes to the
	 * same list also appear after the next refresh.
	 */
	public void setList(ArrayList<QuestionEntity> l) {
		mList = l;
		notifyDataSetChanged();
	}

	public ArrayList<QuestionEntity> getList() {
		return mList;
	}

	/**
	 * Loads url into imageView asynchronously with the shared placeholder and cache options.
	 */
	private void DisplayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView never calls getView before setList has
		// supplied data.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, so they are not stable when the list changes.
		return position;
	}

	/**
	 * convertView is ignored and a new cell is inflated on every call, so every control is rebuilt
	 * from entity state; any state not saved on the entities is lost when a row scrolls away or
	 * notifyDataSetChanged runs.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ScrollView topicCell = (ScrollView) mInflater
				.inflate(com.galnotec.phone.huawei.R.layout.topic_cell, null);
		TextView content = (TextView) topicCell.findViewById(com.galnotec.phone.huawei.R.id.topic_content);
		// Read before the null check below; getView is only reached when getCount is above zero,
		// which needs a non-null list.
		List<QuestionEntity.QuestionImage> questionImages = mList.get(position).getQuestionImages();
		GridView image = (GridView) topicCell.findViewById(com.galnotec.phone.huawei.R.id.topic_imgs);
		// The grid gets an adapter and click handler only when the question has attachments;
		// otherwise it stays as inflated.
		if (questionImages != null && questionImages.size() > 0) {
			TestTopicAdapter adapter = new TestTopicAdapter(context, questionImages);
			image.setAdapter(adapter);
			image.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					QuestionEntity.QuestionImage entity = (QuestionEntity.QuestionImage) parent.getItemAtPosition(position);
					int category = entity.getImageCategory();
					String imageId = entity.getImageID();
					String url = entity.getImageUrl();
					Trace.e("mzw", "the category == " + category);
					if (1 == category) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url", url);
						bundle.putString("play_type", "2");
						intent.putExtras(bundle);
						intent.setClass(context, ActivityVideoPlayer.class);
						context.startActivity(intent);
					} else if (2 == category) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url", url);
						bundle.putBoolean("from_record", true);
						intent.putExtras(bundle);
						intent.setClass(context, ActivityAudioPlayer.class);
						context.startActivity(intent);
					} else if (4 == category) { // pdf
						openPDFDocument(imageId, url);
					} else if (3 == category) {
						Intent intent = new Intent(context, AirplaneImageShower.class);
						intent.putExtra("image_url", url);
						context.startActivity(intent);
					}
				}
			});
		}
		LinearLayout answerLayout = (LinearLayout) topicCell
				.findViewById(com.galnotec.phone.huawei.R.id.topic_answer_layout);
		RelativeLayout mSurveyTopic = (RelativeLayout) topicCell.findViewById(com.galnotec.phone.huawei.R.id.survey_topic_add);

		// Guard for the title and answer area; when it fails the cell is returned with only the
		// attachment grid set up.
		if (mList != null && mList.size() > 0) {
			QuestionEntity topic = mList.get(position);
			// In "test" mode the type label is a format string filled with the score; for example
			// index 3, title "Foo", type 1 gives "3.Foo" followed by answer_multiply formatted
			// with get_Score(). In other modes a fixed label without the score is appended. Type 3
			// or any unlisted type leaves the title unset.
			if (currentType.equals("test")) {
				if (topic.get_Type() == 0) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + String.format(context.getString(R.string.answer_single), topic.get_Score()));
				} else if (topic.get_Type() == 1) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + String.format(context.getString(R.string.answer_multiply), topic.get_Score()));
				} else if (topic.get_Type() == 2) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + String.format(context.getString(R.string.answer_subjective), topic.get_Score()));
				} else if (topic.get_Type() == 4) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + String.format(context.getString(R.string.answer_judge), topic.get_Score()));
				} else if (topic.get_Type() == 5) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + String.format(context.getString(R.string.answer_sort), topic.get_Score()));
				}
			} else {
				if (topic.get_Type() == 0) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + context.getString(R.string.answer_single_other));
				} else if (topic.get_Type() == 1) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + context.getString(R.string.answer_multiply_other));
				} else if (topic.get_Type() == 2) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + context.getString(R.string.answer_subjective_other));
				} else if (topic.get_Type() == 4) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + context.getString(R.string.answer_judge_other));
				} else if (topic.get_Type() == 5) {
					content.setText(String.valueOf(topic.getIndex()) + "."
							+ topic.get_Title() + context.getString(R.string.answer_sort_other));
				}
			}

			// Builds the answer area into answerLayout; only the single-choice builder receives
			// the survey panel.
			createAnswerGroup(content, answerLayout, topic, mSurveyTopic);
		}
		return topicCell;
	}

	// 设置答题区
	private void createAnswerGroup(final TextView content,
								   final LinearLayout answerLayout, QuestionEntity topic, RelativeLayout surveyTopic) {
		if (topic.get_Type() == 0) {
			createSingleChoiceView(content, answerLayout, topic, surveyTopic);
		} else if (topic.get_Type() == 1) {
			createMultipleChoiceView(content, answerLayout, topic);
		} else if (topic.get_Type() == 2) {
			createSubjectiveView(content, answerLayout, topic);
		} else if (topic.get_Type() == 4) {
			createJudgeView(content, answerLayout, topic);
		} else if (topic.get_Type() == 5) {
			createSortView(content, answerLayout, topic);
		}
	}

	/**
	 * Builds a two-option question with exclusive selection that works like single choice, but
	 * without the survey panel. Only option orders 0 and 1 get a letter and text.
	 */
	private void createJudgeView(final TextView contentTextView,
								 final LinearLayout answerLayout, final QuestionEntity topic) {
		List<OptionEntity> answerSet = topic.getOptions();
		int size = answerSet.size();
		// Every row's icon and background are kept so that a click can reset all rows before it
		// highlights the chosen one.
		final TextView[] tempIconArray = new TextView[size];
		final LinearLayout[] tempBackArray = new LinearLayout[size];
		contentTextView.getText().toString();
		for (int i = 0; i < size; i++) {
			final RelativeLayout answer = (RelativeLayout) mInflater.inflate(
					com.galnotec.phone.huawei.R.layout.answer_selection_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer
					.findViewById(com.galnotec.phone.huawei.R.id.answer_bg);

			final TextView icon = (TextView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_icon);
			ImageView optionImage = (ImageView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_image);
			tempIconArray[i] = icon;
			tempBackArray[i] = answer_bg;
			final TextView content = (TextView) answer
					.findViewById(com.galnotec.phone.huawei.R.id.answer_content);

			final OptionEntity answerEntity = answerSet.get(i);

			// In answer mode the highlight follows get_correctOrder and ignores what the user
			// checked; otherwise it follows isChecked so that a rebuilt cell shows the earlier
			// pick.
			if (getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(com.galnotec.phone.huawei.R.color.test_light_blue);
					icon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_bg);
				} else {
					icon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_unbg);
					answer_bg.setBackgroundResource(com.galnotec.phone.huawei.R.color.white);
				}
			} else {
				int iconResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
						: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg;
				int colorResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.color.test_light_blue
						: com.galnotec.phone.huawei.R.color.white;
				answer_bg.setBackgroundColor(context.getResources().getColor(colorResId));
				icon.setBackgroundResource(iconResId);
			}

			// Orders other than 0 or 1 leave both the letter and the option text empty.
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			}
			else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			}

			optionImage.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);

			GridView answerPics = (GridView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_pics);

			// Per-option attachments get their own grid adapter; options without attachments keep
			// an empty grid.
			List<OptionEntity.ImageUrl> images = topic.getOptions().get(i).getImageUrls();
			if (images != null && images.size() > 0) {
				TestOptionPicsAdapter picsAdapter = new TestOptionPicsAdapter(context, topic.getOptions().get(i).getImageUrls());
				answerPics.setAdapter(picsAdapter);
				answerPics.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						OptionEntity.ImageUrl entity = (OptionEntity.ImageUrl) parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageId = entity.getImageID();
						String url = entity.getImageUrl();
						if (1 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						} else if (2 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						} else if (4 == category) { // pdf
							openPDFDocument(imageId, url);
						} else {
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			}

			answerLayout.addView(answer);
			// In answer mode no listener is attached, so tapping a row has no effect.
			if (!getIsDisplayAnswer()) {
				// The loop index is copied to a final local so the listener can tell its own row
				// apart from the others.
				final int index = i;
				answer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The toggle comes first so that tapping a picked option clears it. All
						// rows are then painted white, the other options are unchecked, and only
						// this row is repainted from its new state. For example, with A picked,
						// tapping B checks B, unchecks A and highlights B alone; tapping B again
						// leaves nothing picked.
						answerEntity.setChecked(!answerEntity.isChecked());
						int iconResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
								: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg;
						int iconBack = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.color.test_light_blue
								: com.galnotec.phone.huawei.R.color.white;
						for (int j = 0; j < size; j++) {
							tempIconArray[j]
									.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_unbg);
							tempBackArray[j]
									.setBackgroundColor(context.getResources().getColor(com.galnotec.phone.huawei.R.color.white));
							if (j != index) {
								answerSet.get(j).setChecked(false);
							}
						}
						icon.setBackgroundResource(iconResId);
						answer_bg.setBackgroundColor(context.getResources()
								.getColor(iconBack));
					}
				});
			}
		}

	}

	/**
	 * Opens a PDF attachment. If a manifest for pdfId is already stored it opens at once;
	 * otherwise it fetches baseUrl plus ".manlist", stores the response and opens it, and falls
	 * back to download(baseUrl) when the fetch gives nothing or fails for a reason other than 401.
	 */
	private void openPDFDocument(String pdfId, String baseUrl) {
		// An empty id or URL shows an error dialog and opens nothing.
		if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
			PDFOpenHelper.showDialog(context, R.string.pdf_params_null);
		} else {
			String storeManlist = PDFOpenHelper.getManlistContent(context, pdfId);
			if (GeneralTools.isEmpty(storeManlist)) { // 本地没有存储
				// With no stored manifest and no network, nothing can be loaded, so only a notice
				// is shown.
				if (!GeneralTools.isNetworkConnected()) { // 检测网络是否可用
					PDFOpenHelper.showDialog(context, R.string.common_network_disable);
				} else {
					mDialog.show();
					Listener<JSONObject> success = new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mDialog.dismiss();
							if (response != null) {
								// The manifest is saved before it opens, so the next call for the
								// same pdfId takes the local branch and skips the network.
								PDFOpenHelper.saveManlistContent(context, pdfId, response.toString());
								PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(), PDFManlist.class);
								PDFParams params = new PDFParams(manlist, pdfId, 0, false, false);
								PDFOpenHelper.openDocument(context, params, false, null, PDFConfig.Direct.None);
							} else {
								download(baseUrl);
							}
						}

					};
					ErrorListener error = new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mDialog.dismiss();
							// A 401 status sends the user to log in again; any other failure,
							// including one with no network response, tries the package download.
							if ((error != null && error.networkResponse != null && error.networkResponse.statusCode == 401)) {
								GeneralTools.loginWhenTokenExpired(context);
							} else {
								download(baseUrl);
							}
						}
					};
					// The timeout is 180 * 1000 = 180000 ms, three minutes; the query string is
					// appended as written.
					mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014", 180 * 1000, false, success, error);
				}
			} else { // 本地存在manlist
				// The stored manifest text is parsed the same way as a fresh response, with the
				// same open parameters.
				PDFManlist manlist = GeneralTools.convertJsonToObject(storeManlist, PDFManlist.class);
				PDFParams params = new PDFParams(manlist, pdfId, 0, false, false);
				PDFOpenHelper.openDocument(context, params, false, null, PDFConfig.Direct.None);
			}
		}
	}

	/**
	 * Fetches baseUrl plus ".gkp" as text, parses it with Gson into a PDFGkp and starts the PDF
	 * activity with it; the ratio-update flag is always false.
	 */
	protected void download(final String baseUrl) {
		// An empty URL gets the same toast as a null response, without a request.
		if (!TextUtils.isEmpty(baseUrl)) {
			String requestUrl = baseUrl + ".gkp";
			mDialog.show();
			// Uses the same three-minute timeout as the manifest request and shows the shared wait
			// dialog.
			mRequestHelper.getStringObject4Get(requestUrl, 180 * 1000, true, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					mDialog.dismiss();
					if (response == null) {
						Toast.makeText(context, "The download link is invalid", Toast.LENGTH_SHORT).show();
					} else {
						PDFGkp pdfGkp = new Gson().fromJson(response, PDFGkp.class);
						// When parsing yields null, nothing opens and no message is shown.
						if (pdfGkp != null) {
							Intent intent = new Intent(context, GikooPDFActivity.class);
							intent.putExtra("pdf_gkp", pdfGkp);
							intent.putExtra("pdf_update_ratio_flag", false);
							context.startActivity(intent);
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					// The error path only dismisses the dialog and hands the error to the
					// token-expiry check; it does not retry.
					GeneralTools.checkTokenExpired(context, error);
				}
			});
		} else {
			Toast.makeText(context, "The download link is invalid", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a free-text answer capped at 600 characters, plus image, video and voice upload
	 * controls whose work goes to iUpload. The text is saved on the topic at every edit, and the
	 * upload row is hidden unless the current type is "test".
	 */
	private void createSubjectiveView(final TextView contentView,
									  final LinearLayout answerLayout, final QuestionEntity topic) {
		Trace.i("mzw", "the subject view ===== ");
		final ScrollView anwser = (ScrollView) mInflater.inflate(
				com.galnotec.phone.huawei.R.layout.answer_edit_cell, null);
		answerLayout.addView(anwser);
		final TextView tv = (TextView) anwser
				.findViewById(com.galnotec.phone.huawei.R.id.answer_content_title);
		// The remaining-character hint starts at the full 600 and is hidden here.
		tv.setText(String.format(context.getString(R.string.answer_subjective_tips), 600));
		tv.setVisibility(View.GONE);

		View uploadLl = anwser.findViewById(com.galnotec.phone.huawei.R.id.upload_ll);
		if (!currentType.equals("test")) {
			uploadLl.setVisibility(View.GONE);
		}

		final EditText et = (EditText) anwser.findViewById(com.galnotec.phone.huawei.R.id.answer_content);

		final ImageButton imageUpload = (ImageButton) anwser.findViewById(com.galnotec.phone.huawei.R.id.image_upload);
		final TextView imgNum = (TextView) anwser.findViewById(com.galnotec.phone.huawei.R.id.uploaded_img_num);
		final RoundedImageView imageShow = (RoundedImageView) anwser.findViewById(com.galnotec.phone.huawei.R.id.image_show);
		// Tapping the uploaded-image thumbnail posts message what 12 with the serialized topic to
		// the host handler; putSerializable requires QuestionEntity to be Serializable.
		imageShow.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View arg0) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("question_entity", topic);
				msg.what = 12;
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		// Uploads do nothing until setUploadListener has supplied a callback; the callback gets
		// the thumbnail and count views so it can update them.
		imageUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iUpload != null) {
					iUpload.uploadImage(topic, imageShow, imgNum);
				}
			}
		});
		final ImageButton videoUpload = (ImageButton) anwser.findViewById(com.galnotec.phone.huawei.R.id.video_upload);
		final ImageView videoShow = (ImageView) anwser.findViewById(com.galnotec.phone.huawei.R.id.video_short);
		final ImageView videoPlay = (ImageView) anwser.findViewById(com.galnotec.phone.huawei.R.id.play_video_btn);
		final ImageView videoDeleteBtn = (ImageView) anwser.findViewById(com.galnotec.phone.huawei.R.id.delete_video_btn);
		// Deleting the video hides its three views and clears the topic's video URL to an empty
		// string, not null.
		videoDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoShow.setVisibility(View.INVISIBLE);
				videoPlay.setVisibility(View.INVISIBLE);
				videoDeleteBtn.setVisibility(View.INVISIBLE);
				topic.setVideoUrl("");

			}
		});
		videoUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (iUpload != null) {
					iUpload.uploadVideo(topic, videoShow, videoPlay, videoDeleteBtn);
				}
			}
		});

		final ImageButton recordUpload = (ImageButton) anwser.findViewById(com.galnotec.phone.huawei.R.id.record_upload);
		final ImageView recordListen = (ImageView) anwser.findViewById(com.galnotec.phone.huawei.R.id.record_listen);
		final TextView recordDuration = (TextView) anwser.findViewById(com.galnotec.phone.huawei.R.id.record_duration);
		final ImageView recordDeleteBtn = (ImageView) anwser.findViewById(com.galnotec.phone.huawei.R.id.delete_record_btn);
		// Deleting a recording hides its views with GONE, unlike the video views above, and clears
		// the record URL to an empty string.
		recordDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recordListen.setVisibility(View.GONE);
				recordDuration.setVisibility(View.GONE);
				recordDeleteBtn.setVisibility(View.GONE);
				topic.setRecordUrl("");

			}
		});

		// On focus change it only posts a Runnable that logs.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				anwser.post(new Runnable() {
					@Override
					public void run() {
						Trace.e("mzw", "foces down scrollView");
					}
				});
			}
		});

		// Outside a Chinese locale the record button uses the English image; the touch handler
		// below keeps the same choice.
		if (!GeneralTools.isZhLanguage(context)) {
			recordUpload.setImageResource(com.galnotec.phone.huawei.R.drawable.push_to_record_en);
		}
		// A long press starts recording through uploadRecord with request code 20.
		recordUpload.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (imageUpload != null) {
					iUpload.uploadRecord(topic, recordDuration, recordListen, recordDeleteBtn, 20);
				}
				return true;
			}
		});

		// Press shows the release image; release calls uploadRecord with code 22 and restores the
		// push image. Returning false lets the button's own handling run, which is what detects
		// the long press above.
		recordUpload.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (!GeneralTools.isZhLanguage(context)) {
							recordUpload.setImageResource(com.galnotec.phone.huawei.R.drawable.release_to_send_en);
						} else {
							recordUpload.setImageResource(com.galnotec.phone.huawei.R.drawable.release_to_send);
						}
						break;
					case MotionEvent.ACTION_UP:
						iUpload.uploadRecord(topic, recordDuration, recordListen, recordDeleteBtn, 22);
						if (!GeneralTools.isZhLanguage(context)) {
							recordUpload.setImageResource(com.galnotec.phone.huawei.R.drawable.push_to_record_en);
						} else {
							recordUpload.setImageResource(com.galnotec.phone.huawei.R.drawable.push_to_record);
						}
					default:
						break;
				}
				return false;
			}
		});
		// In answer mode the box first shows getSortAnswer, but a non-null saved subjective answer
		// below replaces it.
		if (getIsDisplayAnswer()) {// 显示正确答案状态
			et.setText(topic.getSortAnswer());
		}

		// Restores the saved text and its counter; for example a 120-character answer shows 480
		// remaining in black, and a 600-character one shows 0 in red.
		if (topic.getSubAnswer() != null) {
			et.setText(topic.getSubAnswer());
			int num = topic.getSubAnswer().length();
			if (num == 600) {
				tv.setTextColor(Color.rgb(255, 0, 0));
			} else {
				tv.setTextColor(Color.rgb(0, 0, 0));
			}
			tv.setText(String.format(context.getString(R.string.answer_subjective_tips), 600 - num));
		}

		TextWatcher tw = new TextWatcher() {
			// Holds the CharSequence reference passed to beforeTextChanged; its length is read in
			// the next two callbacks.
			private CharSequence temp;//监听前的文本
			private int startEdit;
			private int endEdit;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				int num = temp.length();
				// Remaining count is 600 minus temp's length.
				tv.setText(String.format(context.getString(R.string.answer_subjective_tips), 600 - num));
			}

			@Override
			public void afterTextChanged(Editable s) {


				// Text longer than 600 is cut back to 600 first; for example a 650-character paste
				// loses characters 600 to 649.
				if (s.length() > 600) {
					s.delete(600, s.length());
				}
				// setText inside afterTextChanged runs this watcher again, and the delete uses
				// selectionStart - 1, which can go below zero; the catches only print these errors
				// so that typing does not crash.
				try {

					startEdit = et.getSelectionStart();
					endEdit = et.getSelectionEnd();
					// Over the limit the user sees a centered toast, the span just before the
					// cursor is removed, the text is set back and the cursor goes to the old end
					// position.
					if (temp.length() > 600) {
						Toast toast = Toast.makeText(context,
								context.getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						s.delete(startEdit - 1, endEdit);
						int tempSelection = endEdit;
						et.setText(s);
						et.setSelection(tempSelection);
						tv.setTextColor(Color.rgb(255, 0, 0));
					} else if (temp.length() == 600) {
						tv.setTextColor(Color.rgb(255, 0, 0));
					} else {
						tv.setTextColor(Color.rgb(0, 0, 0));
					}
					// Saving on every edit keeps the answer on the topic, because a rebuilt cell
					// gets a new EditText that reads it back through getSubAnswer.
					topic.setSubAnswer(s.toString());
				} catch (StackOverflowError e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		};
		et.addTextChangedListener(tw);
	}

	/**
	 * Builds an ordering question: the user taps options in sequence, each first tap records that
	 * option, and a clear button resets the order. The header with the order text sits above the
	 * option rows.
	 */
	private void createSortView(final TextView contentView,
								final LinearLayout answerLayout, final QuestionEntity topic) {
		final List<OptionEntity> answerSet = topic.getOptions();
		final RelativeLayout sortTextView = (RelativeLayout) mInflater.inflate(
				com.galnotec.phone.huawei.R.layout.sort_view_sort_text, null);
		final TextView sortText = (TextView) sortTextView.findViewById(com.galnotec.phone.huawei.R.id.sort_view_sort_text);
		final Button sortBtn = (Button) sortTextView.findViewById(com.galnotec.phone.huawei.R.id.sort_view_clear);
		//恢复上次操作顺序
		String questionAnswer = topic.getSortListText();
		if (questionAnswer != null && !TextUtils.isEmpty(questionAnswer)) {
			sortText.setVisibility(View.VISIBLE);
			sortBtn.setVisibility(View.VISIBLE);
			sortText.setText(questionAnswer);
		}
		// Clearing empties the shown text and the topic's saved order and unchecks every option so
		// that each can be tapped again.
		sortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sortText.setText("");
				topic.clearSortList();
				topic.setSortListText("");
				sortBtn.setVisibility(View.INVISIBLE);
				for (int l = 0; l < answerSet.size(); l++) {
					answerSet.get(l).setChecked(false);
				}
			}
		});
		answerLayout.addView(sortTextView);
		for (int i = 0; i < answerSet.size(); i++) {
			final RelativeLayout answer = (RelativeLayout) mInflater.inflate(
					com.galnotec.phone.huawei.R.layout.answer_sort_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_bg);
			final Button icon = (Button) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_icon);
			final TextView content = (TextView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_content);
			ImageView optionImage = (ImageView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_image);

			final OptionEntity answerEntity = answerSet.get(i);

			// In answer mode every iteration writes the same correct order into the header; icons
			// are not colored in that mode.
			if (getIsDisplayAnswer()) {
				sortText.setText(topic.getSortAnswer());
			} else {
				icon.setBackgroundResource(answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
						: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg);
			}

			// Option orders 0 to 9 map to letters A to J; a higher order leaves the letter and
			// text empty.
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			}
			else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			}
			else if (answerEntity.get_OptionOrder() == 2) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("C");
			}
			else if (answerEntity.get_OptionOrder() == 3) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("D");
			}
			else if (answerEntity.get_OptionOrder() == 4) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("E");
			}
			else if (answerEntity.get_OptionOrder() == 5){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("F");
			}
			else if (answerEntity.get_OptionOrder() == 6){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("G");
			}
			else if (answerEntity.get_OptionOrder() == 7){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("H");
			}
			else if (answerEntity.get_OptionOrder() == 8){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("I");
			}
			else if (answerEntity.get_OptionOrder() == 9) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("J");
			}
			optionImage.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);


			GridView answerSinglePics = (GridView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_pics);

			List<OptionEntity.ImageUrl> images = topic.getOptions().get(i).getImageUrls();
			if (images != null && images.size() > 0) {
				TestOptionPicsAdapter picsSingleAdapter = new TestOptionPicsAdapter(context, topic.getOptions().get(i).getImageUrls());
				answerSinglePics.setAdapter(picsSingleAdapter);
				answerSinglePics.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						OptionEntity.ImageUrl entity = (OptionEntity.ImageUrl) parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageId = entity.getImageID();
						String url = entity.getImageUrl();
						if (1 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						} else if (2 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						} else if (4 == category) { // pdf
							openPDFDocument(imageId, url);
						} else {
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			}

			answerLayout.addView(answer);

			// The listener is on the inner background, not the whole row, and it checks answer
			// mode when tapped because it is always attached.
			answer_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!getIsDisplayAnswer()) {
						ShowSort(sortBtn, icon, sortText, answerEntity, topic);
					}
				}
			});
		}
	}

	/**
	 * Only an option's first tap counts: marking it checked blocks repeats until clear. It hands
	 * the option id to setSortList and the letter to setSortListText, then shows whatever
	 * getSortListText returns and reveals the clear button.
	 */
	protected void ShowSort(Button sortBtn, TextView icon, TextView sortText,
							OptionEntity topic, QuestionEntity questionEntity) {
		if (!topic.isChecked()) {
			topic.setChecked(true);
			sortBtn.setVisibility(View.VISIBLE);
			questionEntity.setSortList(topic.getOptionID());
			questionEntity.setSortListText(icon.getText().toString());
			sortText.setText(questionEntity.getSortListText());
		}
	}

	/**
	 * Builds a multiple-choice question in which each row toggles on its own, so no shared arrays
	 * are needed; the listener is always attached and returns early in answer mode.
	 */
	private void createMultipleChoiceView(final TextView contentTextView,
										  final LinearLayout answerLayout, final QuestionEntity topic) {
		final List<OptionEntity> answerSet = topic.getOptions();
		for (int i = 0; i < answerSet.size(); i++) {
			final RelativeLayout answer = (RelativeLayout) mInflater.inflate(
					com.galnotec.phone.huawei.R.layout.answer_selection_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer
					.findViewById(com.galnotec.phone.huawei.R.id.answer_bg);

			final TextView icon = (TextView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_icon);
			final TextView content = (TextView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_content);
			ImageView optionImage = (ImageView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_image);

			final OptionEntity answerEntity = answerSet.get(i);

			if (getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(com.galnotec.phone.huawei.R.color.test_light_blue);
					icon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_bg);
				} else {
					icon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_unbg);
					answer_bg.setBackgroundResource(com.galnotec.phone.huawei.R.color.white);
				}
			} else {
				int iconResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
						: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg;
				int colorResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.color.test_light_blue
						: com.galnotec.phone.huawei.R.color.white;
				answer_bg.setBackgroundColor(context.getResources().getColor(colorResId));
				icon.setBackgroundResource(iconResId);
			}

			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			}
			else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			}
			else if (answerEntity.get_OptionOrder() == 2) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("C");
			}
			else if (answerEntity.get_OptionOrder() == 3) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("D");
			}
			else if (answerEntity.get_OptionOrder() == 4) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("E");
			}
			else if (answerEntity.get_OptionOrder() == 5){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("F");
			}
			else if (answerEntity.get_OptionOrder() == 6){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("G");
			}
			else if (answerEntity.get_OptionOrder() == 7){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("H");
			}
			else if (answerEntity.get_OptionOrder() == 8){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("I");
			}
			else if (answerEntity.get_OptionOrder() == 9) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("J");
			}

			optionImage.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);

			GridView answerSinglePics = (GridView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_pics);

			List<OptionEntity.ImageUrl> images = topic.getOptions().get(i).getImageUrls();
			if (images != null && images.size() > 0) {
				TestOptionPicsAdapter picsSingleAdapter = new TestOptionPicsAdapter(context, topic.getOptions().get(i).getImageUrls());
				answerSinglePics.setAdapter(picsSingleAdapter);
				answerSinglePics.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						OptionEntity.ImageUrl entity = (OptionEntity.ImageUrl) parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageId = entity.getImageID();
						String url = entity.getImageUrl();
						if (1 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						} else if (2 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						} else if (4 == category) { // pdf
							openPDFDocument(imageId, url);
						} else {
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			}

			answerLayout.addView(answer);
			answer.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (getIsDisplayAnswer()) {
						return;
					}
					// Only this option's checked state and colors change; other options keep
					// theirs.
					answerEntity.setChecked(!answerEntity.isChecked());
					int iconResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
							: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg;
					icon.setBackgroundResource(iconResId);
					int colorResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.color.test_light_blue
							: com.galnotec.phone.huawei.R.color.white;
					answer_bg.setBackgroundColor(context.getResources().getColor(colorResId));
				}
			});
		}
	}

	/**
	 * Builds an exclusive single-choice question. Picking an option that has explain text opens a
	 * survey panel with a text box, up to three image uploads and a submit button that writes the
	 * combined content to the topic.
	 */
	private void createSingleChoiceView(final TextView contentTextView,
										final LinearLayout answerLayout, final QuestionEntity topic, final RelativeLayout surveyTopic) {
		final List<OptionEntity> answerSet = topic.getOptions();
		// A null or empty option list returns before the survey listeners are wired.
		if (answerSet == null || answerSet.isEmpty()) {
			return;
		}
		final int size = answerSet.size();
		final TextView[] tempIconArray = new TextView[size];
		final LinearLayout[] tempBackArray = new LinearLayout[size];
		final EditText mSurveyTxt = (EditText) surveyTopic.findViewById(com.galnotec.phone.huawei.R.id.survey_topic_add_txt);
		final ImageButton mSurveyAddBtn = (ImageButton) surveyTopic.findViewById(com.galnotec.phone.huawei.R.id.survey_add_btn);
		final Button mSurveySubmit = (Button) surveyTopic.findViewById(com.galnotec.phone.huawei.R.id.survey_add_submit_btn);
		// Captured once per build; the list on the topic is shared, so the add button, submit
		// button and re-selection below all see the same entries.
		final List<QuestionEntity.surveyImageUrl> surveyImageUrls = topic.getSurveyImageUrls();
		// Submit builds HTML from the trimmed text and each image URL; for example text "ok" with
		// u1 and u2 gives "ok<br/><img src='u1'/><br/><img src='u2'/><br/>", and with no images
		// "ok<br/>". Both branches of the inner if append the same tag.
		mSurveySubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String contentEditTxt = mSurveyTxt.getText().toString().trim();
				String contentImage = "";
				if (surveyImageUrls != null) {
					for (int i = 0; i < surveyImageUrls.size(); i++) {
						if (TextUtils.isEmpty(contentImage)) {
							contentImage = "<img src='" + surveyImageUrls.get(i).getImageUrl() + "'/><br/>";
						} else {
							contentImage = contentImage + "<img src='" + surveyImageUrls.get(i).getImageUrl() + "'/><br/>";
						}
					}
				}
				topic.setSurveyContent(contentEditTxt + "<br/>" + contentImage);
				Toast.makeText(context, R.string.survey_submit_success, Toast.LENGTH_SHORT).show();
			}
		});
		// The typed text is saved on the topic before the upload starts. A new upload is refused
		// once the list holds more than two entries, so one is allowed at sizes 0, 1 and 2.
		mSurveyAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				topic.setSurveyInputText(mSurveyTxt.getText().toString().trim());
				if (surveyImageUrls != null) {
					if (surveyImageUrls.size() > 2) {
						Toast.makeText(context, R.string.survey_more_worn, Toast.LENGTH_SHORT).show();
					} else {
						if (iSurveyUpload != null) {
							iSurveyUpload.uploadImage(topic);
						}
					}
				} else {
					if (iSurveyUpload != null) {
						iSurveyUpload.uploadImage(topic);
					}
				}
			}
		});
		for (int i = 0; i < size; i++) {
			final RelativeLayout answer = (RelativeLayout) mInflater.inflate(
					com.galnotec.phone.huawei.R.layout.answer_selection_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_bg);

			final TextView icon = (TextView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_icon);
			ImageView optionImage = (ImageView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_image);
			tempIconArray[i] = icon;
			tempBackArray[i] = answer_bg;
			final TextView content = (TextView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_content);

			final OptionEntity answerEntity = answerSet.get(i);
			// Reopens the survey panel for an option that was already checked and has explain
			// text, so a rebuilt cell keeps the panel and its hint.
			if (!getIsDisplayAnswer() && answerEntity.isChecked() && !TextUtils.isEmpty(answerEntity.getExplain())) {
				surveyTopic.setVisibility(View.VISIBLE);
				mSurveyTxt.setHint(answerEntity.getExplain());
			}

			if (getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(com.galnotec.phone.huawei.R.color.test_light_blue);
					icon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_bg);
				} else {
					icon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_unbg);
					answer_bg.setBackgroundResource(com.galnotec.phone.huawei.R.color.white);
				}
			} else {
				int iconResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
						: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg;
				int colorResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.color.test_light_blue
						: com.galnotec.phone.huawei.R.color.white;
				answer_bg.setBackgroundColor(context.getResources().getColor(colorResId));
				icon.setBackgroundResource(iconResId);
			}


			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			}
			else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			}
			else if (answerEntity.get_OptionOrder() == 2) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("C");
			}
			else if (answerEntity.get_OptionOrder() == 3) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("D");
			}
			else if (answerEntity.get_OptionOrder() == 4) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("E");
			}
			else if (answerEntity.get_OptionOrder() == 5){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("F");
			}
			else if (answerEntity.get_OptionOrder() == 6){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("G");
			}
			else if (answerEntity.get_OptionOrder() == 7){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("H");
			}
			else if (answerEntity.get_OptionOrder() == 8){
				content.setText(answerEntity.get_OptionValue());
				icon.setText("I");
			}
			else if (answerEntity.get_OptionOrder() == 9) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("J");
			}

			optionImage.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);

			GridView answerSinglePics = (GridView) answer.findViewById(com.galnotec.phone.huawei.R.id.answer_pics);

			List<OptionEntity.ImageUrl> images = topic.getOptions().get(i).getImageUrls();
			// Only the single-choice builder hides the grid when an option has no attachments.
			if (images != null && images.size() > 0) {
				TestOptionPicsAdapter picsSingleAdapter = new TestOptionPicsAdapter(context, topic.getOptions().get(i).getImageUrls());
				answerSinglePics.setAdapter(picsSingleAdapter);
				answerSinglePics.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						OptionEntity.ImageUrl entity = (OptionEntity.ImageUrl) parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageId = entity.getImageID();
						String url = entity.getImageUrl();
						if (1 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						} else if (2 == category) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						} else if (4 == category) { // pdf
							openPDFDocument(imageId, url);
						} else if (3 == category) { // image
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			} else {
				answerSinglePics.setVisibility(View.GONE);
			}

			answerLayout.addView(answer);
			if (!getIsDisplayAnswer()) {
				final int index = i;
				answer.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						answerEntity.setChecked(!answerEntity.isChecked());
						int iconResId = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.drawable.exam_icon_bg
								: com.galnotec.phone.huawei.R.drawable.exam_icon_unbg;
						int iconBack = answerEntity.isChecked() ? com.galnotec.phone.huawei.R.color.test_light_blue
								: com.galnotec.phone.huawei.R.color.white;
						for (int j = 0; j < size; j++) {
							tempIconArray[j]
									.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.exam_icon_unbg);
							tempBackArray[j]
									.setBackgroundColor(context.getResources().getColor(com.galnotec.phone.huawei.R.color.white));
							if (j != index) {
								answerSet.get(j).setChecked(false);
							}
						}
						icon.setBackgroundResource(iconResId);
						answer_bg.setBackgroundColor(context.getResources()
								.getColor(iconBack));
						// A newly checked option with explain text shows the survey panel with an
						// empty box and the explain text as hint; unchecking, or picking an option
						// without explain text, hides the panel.
						if (answerEntity.isChecked()) { // 选项如果为选中状态
							if (!TextUtils.isEmpty(answerEntity.getExplain())) {
								surveyTopic.setVisibility(View.VISIBLE); // 判定该选项是否存在调查，如果存在显示调查答题区
								mSurveyTxt.setText("");
								mSurveyTxt.setHint(answerEntity.getExplain());
								if (surveyImageUrls != null) {
									// Clearing the shared image list and calling
									// notifyDataSetChanged rebuilds every cell through getView;
									// the checked option then reopens the panel through the
									// restore step above.
									surveyImageUrls.clear(); //图片url集合
									notifyDataSetChanged();
								}
							} else {
								surveyTopic.setVisibility(View.GONE);
							}
						} else { //未选中
							surveyTopic.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}

	public Boolean getIsDisplayAnswer() {
		return isDisplayAnswer;
	}

	public void setIsDisplayAnswer(Boolean isDisplayAnswer) {
		this.isDisplayAnswer = isDisplayAnswer;
	}

	/**
	 * Implemented by the host to carry out uploads; each method gets the topic plus the views it
	 * should update once done.
	 */
	public interface IUpload {
		void uploadImage(QuestionEntity topic, ImageView iv, TextView tv);

		void uploadVideo(QuestionEntity topic, ImageView videoLengthShow,
						 ImageView videoShow, ImageView videoDeleteBtn);

		/**
		 * The recording controls pass 20 on long press and 22 on release.
		 */
		void uploadRecord(QuestionEntity topic, TextView recordDurationText,
						  ImageView recordListen, ImageView recordDeleteBtn, int requestCode);
	}

	public void setUploadListener(IUpload iUpload) {
		this.iUpload = iUpload;
	}

	public void setCurrentType(String currentType) {
		this.currentType = currentType;
	}

	/**
	 * Survey image upload callback; the add button calls it with the topic only, and the host is
	 * expected to add to the topic's survey image list.
	 */
	public interface ISurveyUpload {
		void uploadImage(QuestionEntity topic);
	}

	public void setSurveyUploadListener(ISurveyUpload iSurveyUpload) {
		this.iSurveyUpload = iSurveyUpload;
	}
}
