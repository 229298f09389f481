/*
 * Lets the user write a question, attach square photos taken with the camera or picked from the
 * gallery, and post both to the server. Each chosen image goes through the system crop screen to
 * onActivityResult. There the bitmap is added to datas and its JPEG stream to mUploads at the same
 * index, and the stream is handed to UploadImageUtil. Upload results come back as messages to
 * handler, which swaps the stream for its URL and appends that URL to mImageList. Sending posts
 * the trimmed text with mImageList. Every path that removes a thumbnail must remove the same index
 * from both datas and mUploads.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gikoomlp.phone.adapter.AddImageListAdapter;
import com.android.galnotec.phone.util.UploadImageUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.gikoomlp.phone.MyMessageCenterActivity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

import ralrano.core.component.HorizontalListView;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendQuestionActivity extends Activity {

	private static final String TAG = SendQuestionActivity.class.getSimpleName();
	
	/**
	 * The what code of a handler message asking to drop the thumbnail whose index is in its Bundle
	 * under "position".
	 */
	private static final int DELET_IMAGE = 0x0004;
	/**
	 * The image source popup; it is created on first use and built again each time it is shown.
	 */
	private PopupWindow pw = null;
	private View textEntryView, parentView;

	private Button fromGallery;
	private Button cancle;
	private Button fromCamera;
	private ImageButton mAddPicBtn;
	
	/**
	 * Compared with resultCode in onActivityResult; 0 is the value of Activity.RESULT_CANCELED, so
	 * any other result code goes ahead.
	 */
	public static final int  NONE = 0;
    /**
     * Request codes for camera capture, gallery pick and crop; only the crop result carries the
     * bitmap.
     */
    public static final int  PHOTOHRAPH = 1;
    public static final int  PHOTOZOOM = 2;
    public static final int  PHOTORESOULT = 3;
    public static final String  IMAGE_UNSPECIFIED = "image/*";
    
    private static final int ADD_PIC_FROM_SD = 0x0001;
    private static final int FRESH_UPLOAD_ARRAY = 0x0005;
    
    /**
     * Camera output name: a slash, a timestamp and ".jpg". It is kept across recreation by
     * onSaveInstanceState because the camera result is read from this path.
     */
    private String ImageName;
    
	/**
	 * Thumbnails shown by the adapter; every index here must match the same index in mUploads.
	 */
	private ArrayList<Bitmap> datas = new ArrayList<Bitmap>();
	// Each thumbnail's upload, at its index in datas: the stream sent until its URL arrives.
	private ArrayList<Object> mUploads = new ArrayList<Object>();
	private HorizontalListView mListView;
	private AddImageListAdapter mAdapter;
	private Context context;
	private LayoutInflater inflater;
	private ImageButton back;
	private MPSWaitDialog mWaitDialog;
	/**
	 * URLs of finished uploads, in the order they arrived; upload2Server sends this array.
	 */
	private JSONArray mImageList;
	/**
	 * Set by the first accepted activity result, after which the image list area replaces the
	 * large add button for good.
	 */
	private boolean firstWorn;
	private View mAddView;
	private TextView mSendContent;
	private UploadImageUtil uploadImageUtil;
	private Button mSendBtn;
	private String questionKey;
	/**
	 * Made visible whenever the popup is shown and hidden whenever it is dismissed.
	 */
	private TextView bgTxt;
	
	private VolleyRequestHelper mRequestHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_send_question);
		
		// Restores the camera file name if the activity is rebuilt while the camera is open.
		if (savedInstanceState != null) {
			ImageName = savedInstanceState.getString("image_name");
		}
		
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		// Cancelling the wait dialog also cancels the helper's pending request.
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		initUI();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_name", ImageName);
	}
	
	@Override
	protected void onDestroy() {
		// Pending requests of the helper are cancelled before the activity goes away.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		super.onResume();
		GeneralTools.updateLanguageConfiguration(this);
	}



	private void initUI() {
		

		context = this;
		// The util and the adapter both receive handler, so the messages they post land in
		// handleMessage.
		uploadImageUtil = new UploadImageUtil(context, handler);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		bgTxt = (TextView)findViewById(R.id.bg_txt);
		mAddPicBtn = (ImageButton) findViewById(R.id.add_pic);
		// Non-Chinese languages get the English add-picture image.
		if (!GeneralTools.isZhLanguage(SendQuestionActivity.this)) {
			mAddPicBtn.setImageResource(R.drawable.add_pic_btn_en);
		}
		mAddView = findViewById(R.id.add_pic_ll);
		mListView = (HorizontalListView) findViewById(R.id.pic_list);
		mAdapter = new AddImageListAdapter(context, datas, handler);
		mListView.setAdapter(mAdapter);
		inflater = LayoutInflater.from(context);
		back = (ImageButton) findViewById(R.id.back);
		mImageList = new JSONArray();
		// popup offering camera / gallery as image source
		textEntryView = inflater.inflate(R.layout.head_dialog, null);
		parentView = getWindow().getDecorView();
		fromGallery = (Button) textEntryView.findViewById(R.id.from_gallery);
		fromCamera = (Button) textEntryView.findViewById(R.id.from_camare);
		cancle = (Button) textEntryView.findViewById(R.id.cancle);
		mSendContent = (TextView) findViewById(R.id.send_content);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			questionKey = bundle.getString("question_key");
			// A question_key extra pre-fills the text and puts the cursor after its last
			// character.
			if (!TextUtils.isEmpty(questionKey)) {
				mSendContent.setText(questionKey);
				Editable etext = (Editable) mSendContent.getText();  
				Selection.setSelection(etext, questionKey.length());  
			}
		}
		
		setOnClickListener();
	}
	
	private void setOnClickListener() {
		MyOnClickListener listener = new MyOnClickListener();
		mAddPicBtn.setOnClickListener(listener);
		fromGallery.setOnClickListener(listener);
		fromCamera.setOnClickListener(listener);
		cancle.setOnClickListener(listener);
		mSendBtn.setOnClickListener(listener);
		back.setOnClickListener(listener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// the slot after the last image toggles the image source popup
					if (position == datas.size()) {
						// An existing popup is dismissed when showing, or rebuilt and shown
						// otherwise. The null check below only fires on first use, so one tap
						// never runs both blocks.
						if (pw != null) {
							if (pw.isShowing()) {
								pw.dismiss();
								bgTxt.setVisibility(View.GONE);
							}else {
								pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								pw.setAnimationStyle(R.style.popwin_anim_style);
								pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
								bgTxt.setVisibility(View.VISIBLE);
							}
						}
						
						if (pw == null) {
							pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							pw.setAnimationStyle(R.style.popwin_anim_style);
							pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
							bgTxt.setVisibility(View.VISIBLE);
						}
					}else {
						// Removing from datas and then calling RemoveItem with the same index
						// keeps both lists aligned.
						datas.remove(position);
						RemoveItem(position);
						mAdapter.notifyDataSetChanged();
					}
				
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The trailing add slot has no image, so a long press on it removes nothing.
				if (position >= datas.size()) {
					return false;
				}
				datas.remove(position);
				RemoveItem(position);
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/**
	 * Drops the upload of the thumbnail at position and rebuilds the URL array without its URL.
	 * Example: URLs [a, b, c] with the thumbnail of b removed become [a, c].
	 */
	public void RemoveItem(int position){
		// While its upload is pending the removed entry is the stream, which no URL equals, so the
		// rebuilt array matches the old one. Once the stream has been replaced by its URL, every
		// array entry equal to that URL is dropped.
		Object removed = mUploads.remove(position);
		JSONArray array = mImageList;
		mImageList = null;
		mImageList = new JSONArray();
		for(int i = 0; i < array.length(); i++){
			if(!removed.equals(array.opt(i))){
				try {
					mImageList.put(array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
		}
	}
	
	/**
	 * Handles clicks on the page's buttons and the image source popup.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same toggle as the add slot in the list: dismiss when showing, otherwise show a
			// fresh popup, with the null block used only on first use.
			if (v == mAddPicBtn) {
				if (pw != null) {
					if (pw.isShowing()) {
						pw.dismiss();
						bgTxt.setVisibility(View.GONE);
					} else {
						pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pw.setAnimationStyle(R.style.popwin_anim_style);
						pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
						bgTxt.setVisibility(View.VISIBLE);
					}
				}
				
				if (pw == null) {
					pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					pw.setAnimationStyle(R.style.popwin_anim_style);
					pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
					bgTxt.setVisibility(View.VISIBLE);
				}
			} else if (v == fromCamera) {
				// Each capture gets a new name, "/" plus 14 timestamp digits plus ".jpg".
				ImageName = "/" + getStringToday() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// the camera writes the photo to the external storage root under ImageName
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName)));  
				startActivityForResult(intent, PHOTOHRAPH);
			
			} else if (v == fromGallery) {
				
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
				// The pick result goes to onActivityResult and from there to the crop screen.
				startActivityForResult(intent, PHOTOZOOM);
			
			} else if (v == cancle) {
				
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					bgTxt.setVisibility(View.GONE);
				}
			} else if (v == mSendBtn) {
				String content = mSendContent.getText().toString().trim();
				
				// Only empty trimmed text stops the send. Images are optional, and mImageList
				// holds only URLs already received, so thumbnails still uploading are not sent.
				if (TextUtils.isEmpty(content) || mImageList == null) {
					GeneralTools.showToast(context, ralrano.core.R.string.send_question_empty, Gravity.CENTER);
					return;
				}
				
				upload2Server(content);
				
			} else if (v == back) {
				finish();
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getStringToday() {
	    Date currentTime = new Date();
	    // Local time to the second, 14 digits, so two captures within the same second get the same
	    // name.
	    SimpleDateFormat formatter = new  SimpleDateFormat("yyyyMMddHHmmss");
	    String dateString = formatter.format(currentTime);
	    return dateString;
	}
	
	/**
	 * Posts the question text together with the uploaded image URLs.
	 * @param content
	 */
	public void upload2Server(String content) {
		new JSONObject();
		
		Trace.e("图片格式：" + mImageList);
		
		// Posted as JSON, with images as the URL array and content as the text; the timeout is
		// 3*60*1000 = 180000 ms.
		String url = AppConfig.getHost() + "social/plane/";
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("images", mImageList);
		params.put("content", content);
		
		mWaitDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 3*60*1000, true,
				new Response.Listener<JSONObject>() {
			
					@Override
					public void onResponse(final JSONObject response) {
						mWaitDialog.dismiss();
						if (response != null) {
							Trace.i("sqa", "the json == "+response);
							// Codes 40701 and 40201 show a timeout or input-error toast and keep
							// the page open; any other code counts as success.
							if ("40701".equals(response.optString("code"))) {
								GeneralTools.showToast(context, ralrano.core.R.string.send_question_time_out, Gravity.CENTER);
							} else if ("40201".equals(response.optString("code"))) {
								GeneralTools.showToast(context, ralrano.core.R.string.send_question_input_error, Gravity.CENTER);
							} else {
								GeneralTools.showToast(context, ralrano.core.R.string.send_question_callback_worn, Gravity.CENTER);
								// Only when the running package equals AppConfig.YIXIN_PACKAGE
								// does success also open the message center before this page
								// closes.
								if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
									Intent intent=new Intent(SendQuestionActivity.this,MyMessageCenterActivity.class);
									startActivity(intent);
								}
								finish();
							}
						} else {
							// A null response is treated like a network error.
							GeneralTools.showToast(context, ralrano.core.R.string.send_question_failed, Gravity.CENTER);
						}
					}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				mWaitDialog.dismiss();
				GeneralTools.showToast(context, ralrano.core.R.string.send_question_failed, Gravity.CENTER);
			}
		});
	}
	
	public void startPhotoZoom(Uri uri) {  
        
	    // Asks the system crop activity for a 1:1 crop scaled to 256 by 256. With return-data set,
	    // the bitmap comes back in the result extras under "data", which the PHOTORESOULT branch
	    // reads.
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    intent.putExtra("crop", "true");  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	    intent.putExtra("outputX", 256);  
	    intent.putExtra("outputY", 256);  
	    intent.putExtra("return-data", true);  
	      
	    startActivityForResult(intent, PHOTORESOULT);  
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != NONE) {
			if (!firstWorn) {
				mAddPicBtn.setVisibility(View.GONE);
				mAddView.setVisibility(View.VISIBLE);
				firstWorn = true;
			}
			
			// The camera branch comes before the data null check because it reads the file saved
			// at ImageName, not the returned intent, and passes it to crop.
			if (requestCode == PHOTOHRAPH){  
	            //设置文件保存路径这里放在跟目录下   
	        	File picture = new File(Environment.getExternalStorageDirectory() + ImageName);  
	            startPhotoZoom(Uri.fromFile(picture)); 
	        }
			
			if (data == null) {  
	            return;  
	        } 
			
			if (requestCode == PHOTOZOOM) {
				// The picked content URI goes straight to crop.
				startPhotoZoom(data.getData());  
			}
			
			if (requestCode == PHOTORESOULT) {  
            	 //这里是开始解析图片的地方
            	Bundle extras = data.getExtras();  
    	        if (extras != null) {  
    	            Bitmap photo = extras.getParcelable("data");
    	            ByteArrayOutputStream stream = new ByteArrayOutputStream();  
    	            // Compressed as JPEG at quality 100 and wrapped as a stream over those bytes.
    	            // This same stream object is stored in mUploads, and handler finds it again by
    	            // comparing msg.obj, so upload results must carry this object.
    	            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);  
    	            InputStream isBm = new ByteArrayInputStream(stream.toByteArray());  
    	            datas.add(photo);
    	            mUploads.add(isBm);
			        mAdapter.notifyDataSetChanged();
			        uploadImageUtil.change2Local(isBm);
    	         }  
            }
		}
		
	}

	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELET_IMAGE:
				// The thumbnail index comes from the message Bundle under "position".
				Bundle data = msg.getData();
				int position = data.getInt("position");
				SendQuestionActivity.this.datas.remove(position);
				RemoveItem(position);
				mAdapter.notifyDataSetChanged();
				break;
			// Each finished upload appends its URL, so list order follows the order in which
			// messages arrive. The URL of a thumbnail removed meanwhile is not kept.
			case FRESH_UPLOAD_ARRAY:
				Bundle images = msg.getData();
				String imageUrl = images.getString("image_url");
				// Replacing the stream with its URL lets RemoveItem later find and drop that URL
				// from mImageList; -1 means the stream is no longer listed.
				int uploaded = mUploads.indexOf(msg.obj);
				if (uploaded >= 0) {
					mUploads.set(uploaded, imageUrl);
					mImageList.put(imageUrl);
				}
				break;
			// A failed upload takes its thumbnail away.
			case UploadImageUtil.MSG_IMAGE_FAILED:
				int failed = mUploads.indexOf(msg.obj);
				if (failed >= 0) {
					datas.remove(failed);
					RemoveItem(failed);
					mAdapter.notifyDataSetChanged();
				}
				// The failure toast is shown even when the thumbnail had already been removed.
				GeneralTools.showToast(context, ralrano.core.R.string.upload_fail, Gravity.CENTER);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// The popup and bgTxt are closed whenever the page leaves the foreground.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			bgTxt.setVisibility(View.GONE);
		}
	}
	
}
