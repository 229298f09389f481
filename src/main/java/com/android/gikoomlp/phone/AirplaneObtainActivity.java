/*
 * Shows one entry from a list passed in the launching intent: its owner header, its pictures, a
 * reply list fetched from the server, and a bottom bar for replying and for toggling attention.
 * onCreate reads the serialized entity and the index, binds the views, then calls
 * initBottomControllers, initListHeaderData and initListData in that order; the last one starts
 * the GETLIST request that fills the reply adapter. doHttpAction dispatches all four request
 * types, and its Volley callbacks update the title, the list and the attention state, while cancel
 * results reach the views through the handler. The attention id used by delete requests is kept in
 * the "AirPref_Attention" preferences under attentionKey.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.adapter.AirplanePicsAdapter;
import com.android.gikoomlp.phone.adapter.ObtainPlaneAdapter;
import com.android.gikoomlp.phone.entity.AirPlaneGetEntity;
import com.android.gikoomlp.phone.entity.AirPlaneGetReplyEntity;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.galnotec.phone.AirplaneImageShower;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.google.gson.Gson;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AirplaneObtainActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra keys: ENTITY_DATA carries the serialized AirPlaneGetEntity, and
	 * MINE_ATTENTION_ID supplies the attention id to store when the FROM_ZHILIAO_MINE flag is
	 * true.
	 */
	public final static String 		ENTITY_DATA	= "entity_data";
	public final static String		MINE_ATTENTION_ID = "mine_attention_id";
	public final static String		FROM_ZHILIAO_MINE = "from_zhiliao_mine_action";
	
	private final static String 	TAG = AirplaneObtainActivity.class.getSimpleName();
	/**
	 * Request type codes, switched on only inside doHttpAction; they reuse the values of the
	 * handler message codes below, but the two sets go to separate switches.
	 */
	private final static int 		REQTYPE_GETLIST = 0;
	private final static int 		REQTYPE_ADDREPLY = 1;
	private final static int		REQTYPE_ADD_ATTENTION = 2;
	private final static int		REQTYPE_CANCEL_ATTENTION = 3;
	/**
	 * Preference key for the current attention id; a missing entry reads back as "-1", which the
	 * cancel request treats as nothing to delete.
	 */
	private final static String		attentionKey = "attention_key";
	
	/**
	 * Held per instance, so each screen keeps its own index from its own onCreate. It
	 * selects the entry in airEntity.getResults() that the whole screen shows, and is 0 when the
	 * intent has no "position" extra.
	 */
	private int      		position = 0;
	
	/**
	 * Deserialized in onCreate; several methods return early when it is null, which leaves the
	 * header empty and sends no list request.
	 */
	private AirPlaneGetEntity   	airEntity = null;
	
	private ImageView        		mBackImg;
	private TextView         		mTitle;
	private LinearLayout     		mOperatorView;
	private LinearLayout     		mReplyView;
	private ImageView        		mAttentionImg;
	private TextView		 		mAttentionText;
	private TextView		 		mReply;
	private Button           		mReplySubmit;
	private EditText         		mReplyEdit;
	private View             		mHeaderView;
	private RoundedImageView 		mOwnerImg;
	private TextView         		mOwnerImgDefault;
	private GridView         		mOwnerPics;
	private TextView         		mOwnerCreatetime;
	private TextView         		mOwnerName;
	private TextView         		mOwnerQuestionTip;
	private TextView         		mOwnerQuestionContent;

	private LayoutInflater 			inflater = null;
	private InputMethodManager 		inputManager = null;
	/**
	 * True while the shown entry is attended; on a click it chooses between the cancel and add
	 * requests, and it is set together with the matching icon and label.
	 */
	private boolean			 		isAttention = false;
	private SharedPreferences  		airPref = null;
	
	private AirPlaneGetReplyEntity  replyListEntity = null;
	/**
	 * Backing list handed to listAdapter; the GETLIST callback clears and refills it in place, so
	 * the adapter keeps the same reference and only needs notifyDataSetChanged.
	 */
	private List<AirPlaneGetReplyEntity.ReplyResults>	    listData = null;
	private ObtainPlaneAdapter		listAdapter = null;
	
	private View      				bottomView;
	private Animation 				animationUp;
	private Animation 				animationDown;
	/**
	 * Message codes for handler: the first two show or hide the bottom bar with an animation, and
	 * the rest report the result of the cancel request.
	 */
	private final static int  		SHOW_BOTTOM 	 = 0;
	private final static int  		GONE_BOTTOM      = 1;
	private final static int        CANCEL_ATTENTION_SUCCESS = 2;
	private final static int        CANCEL_ATTENTION_FAILED = 3;
	private final static int        CANCEL_ATTENTION_NETERROR = 4;
		
	/**
	 * Lets SHOW_BOTTOM and GONE_BOTTOM act only on a real change; the reply callback also resets
	 * it to true.
	 */
	private boolean			    	isBottomShow = true;
		
	private GestureDetector     	mGestureDetector;
	
	private ListView			    listView;	

	// api volley
	private VolleyRequestHelper		mRequestHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airplane_obtain_main);
		
		mRequestHelper = new VolleyRequestHelper(this, TAG);
		
		// Fed from the list's touch listener below, so a tap on the list can hide the reply pane.
		mGestureDetector = new GestureDetector(new MyGestureListener());
		
		// Keeps the keyboard closed when the screen opens, until showReplyPane asks for it.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		
		airPref = getSharedPreferences("AirPref_Attention", 0);
		// Both reads assume the intent carries extras; getInt returns 0 when "position" is absent.
		airEntity = (AirPlaneGetEntity) getIntent().getExtras().getSerializable(ENTITY_DATA);
		position = getIntent().getExtras().getInt("position");
		
		mBackImg = (ImageView)findViewById(R.id.airplane_back_img);
		mTitle   = (TextView)findViewById(R.id.airplane_title_txt);
		
		// Inflated without a parent and added as a list header, so the owner block scrolls
		// together with the replies.
		mHeaderView = inflater.inflate(R.layout.airplane_obtain_header, null);
		mOwnerImg = (RoundedImageView)mHeaderView.findViewById(R.id.airplane_owner_img);
		mOwnerImgDefault = (TextView)mHeaderView.findViewById(R.id.airplane_owner_img_default);
		mOwnerPics = (GridView)mHeaderView.findViewById(R.id.airplane_owner_pics);
		mOwnerCreatetime = (TextView)mHeaderView.findViewById(R.id.airplane_owner_createtime);
		mOwnerName = (TextView)mHeaderView.findViewById(R.id.airplane_owner_name);
		mOwnerQuestionTip = (TextView)mHeaderView.findViewById(R.id.airplane_owner_question_tip);
		mOwnerQuestionContent = (TextView)mHeaderView.findViewById(R.id.airplane_owner_question_content);
		mAttentionText = (TextView)mHeaderView.findViewById(R.id.attention_txt);
		mReply = (TextView)mHeaderView.findViewById(R.id.reply_txt);
		
		bottomView = (View)findViewById(R.id.bottomLayout);
		mOperatorView = (LinearLayout)findViewById(R.id.airplane_bottom_operator);
		mReplyView = (LinearLayout)findViewById(R.id.airplane_bottom_reply);
		mAttentionImg = (ImageView)findViewById(R.id.airplane_attention_img);
		mReplySubmit = (Button)findViewById(R.id.airplane_reply_submit);
		mReplyEdit = (EditText)findViewById(R.id.airplane_reply_eidt);
		
		animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		animationDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		// Fill-after keeps the bar at the end state of each animation; the up animation plays once
		// here when the screen opens.
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);
		
		bottomView.startAnimation(animationUp);
		
		listView = (ListView)findViewById(R.id.airplane_list);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AirplaneObtainActivity.this.mGestureDetector.onTouchEvent(event);
				// Returning false passes the event on, so the list still scrolls and clicks while
				// the detector sees every touch.
				return false;
			}
		});
		// Added before initListData sets the adapter; on older platform versions a header cannot
		// be added after an adapter is set.
		listView.addHeaderView(mHeaderView);

		mBackImg.setOnClickListener(this);
		mOperatorView.setOnClickListener(this);
		mAttentionImg.setOnClickListener(this);
		mReplySubmit.setOnClickListener(this);
		mAttentionText.setOnClickListener(this);
		mReply.setOnClickListener(this);
		
		// Order matters: the first two calls read airEntity and position set above, and
		// initListData sets the adapter only after the header is in place.
		initBottomControllers();
		initListHeaderData();
		initListData();
		
	}
	
	/**
	 * Sets up the attention icon and text. From the mine screen it stores the intent's
	 * MINE_ATTENTION_ID and marks the entry attended without looking at the entity. Otherwise the
	 * entity's is_inPlaneApron flag decides, and its plane_apron_id is stored as the attention id.
	 */
	private void initBottomControllers(){
		boolean fromMine = getIntent().getBooleanExtra(FROM_ZHILIAO_MINE, false);
		if(fromMine){
			String jsonShow = Preferences.getString("account_name", "");
			String jsonAccount_name = airEntity.getResults().get(position).getOwner_info().getAccount_name();
			// The controls are hidden only when a local account name exists and equals the
			// owner's; with no stored name their visibility stays as the layout set it.
			if(!TextUtils.isEmpty(jsonShow)){
				if(jsonShow.equals(jsonAccount_name)){
					mAttentionImg.setVisibility(View.GONE);
					mAttentionText.setVisibility(View.GONE);
				}else{
					mAttentionText.setVisibility(View.VISIBLE);
					mAttentionImg.setVisibility(View.VISIBLE);
				}
			}
			
			String attentionId = getIntent().getStringExtra(MINE_ATTENTION_ID);
			airPref.edit().putString(attentionKey, attentionId).commit();
			
			isAttention = true;
			mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
			mAttentionText.setText(ralrano.core.R.string.zhiliao_has_attention);
		}else{
			if(airEntity ==null) return ;
			String jsonShow = Preferences.getString("account_name", "");
			String jsonAccount_name = airEntity.getResults().get(position).getOwner_info().getAccount_name();
			if(!TextUtils.isEmpty(jsonShow)){
				if(jsonShow.equals(jsonAccount_name)){
					mAttentionImg.setVisibility(View.GONE);
					mAttentionText.setVisibility(View.GONE);
				}else{
					mAttentionText.setVisibility(View.VISIBLE);
					mAttentionImg.setVisibility(View.VISIBLE);
				}
			}
			
			String isInPlaneApron = airEntity.getResults().get(position).getIs_inPlaneApron();
			// Any value other than the exact string "true", including null, is treated as not
			// attended.
			if("true".equals(isInPlaneApron)){
				String attentionId = airEntity.getResults().get(position).getPlane_apron_id()+"";
				airPref.edit().putString(attentionKey, attentionId).commit();
				
				isAttention = true;
				mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
				mAttentionText.setText(ralrano.core.R.string.zhiliao_has_attention);
			}else{
				// Nothing is written to the preferences here, so an id stored on an earlier screen
				// stays until add attention overwrites it.
				isAttention = false;
				mAttentionText.setText(ralrano.core.R.string.zhiliao_add_attention);
				mAttentionImg.setImageResource(R.drawable.airplane_cancel_attention);
			}
		}
	}
	
	/**
	 * Fills the header from the selected entry. The display name is real_name unless that is empty
	 * or the literal "null", in which case account_name is used; if both fail, "#" is shown. A
	 * non-empty icon URL loads into the round image at 100 by 100, otherwise the default header
	 * shows text built from that name.
	 */
	private void initListHeaderData(){
		if(airEntity ==null) return ;
		
		String jsonRealName =  airEntity.getResults().get(position).getOwner_info().getReal_name();
		String jsonAccountName = airEntity.getResults().get(position).getOwner_info().getAccount_name();
		String realNameTxt = "";
		if(GeneralTools.isEmpty(jsonRealName)|| "null".equals(jsonRealName)){
			realNameTxt = jsonAccountName;
		}else{
			realNameTxt = jsonRealName;
		}
		
		// fall back to a placeholder when neither name is usable
		if (GeneralTools.isEmpty(realNameTxt) || "null".equals(realNameTxt)) {
			realNameTxt = "#";
		}
		mOwnerName.setText(realNameTxt);
		
		String jsonImg =  airEntity.getResults().get(position).getOwner_info().getIcon();
		if(!GeneralTools.isEmpty(jsonImg)){
			mOwnerImg.setVisibility(View.VISIBLE);
			mOwnerImgDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(jsonImg, mOwnerImg, 100, 100);
		}else{
			mOwnerImgDefault.setVisibility(View.VISIBLE);
			mOwnerImg.setVisibility(View.GONE);
			// The last argument to showDefaultHeader is false only when the configured package
			// equals this constant, and true for every other package.
			if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
				GeneralTools.showDefaultHeader(mOwnerImgDefault, realNameTxt
						, false);
			} else {
				GeneralTools.showDefaultHeader(mOwnerImgDefault, realNameTxt
						, true);
			}
		}
		
		String jsonCreateTime = airEntity.getResults().get(position).getCreate_time();
		// create_time must be at least 11 characters long or substring throws; only its first 11
		// characters are shown.
		mOwnerCreatetime.setText(jsonCreateTime.substring(0, 11));
		mOwnerQuestionTip.setText(ralrano.core.R.string.zhiliao_ta_question);
		
		
		String jsonQuestionContent = airEntity.getResults().get(position).getContent();
		mOwnerQuestionContent.setText(jsonQuestionContent);
		
		AirplanePicsAdapter pictureAdapter = new AirplanePicsAdapter(this,
				airEntity.getResults().get(position).getImages());
		
		if(mOwnerPics!= null && pictureAdapter != null){
			mOwnerPics.setAdapter(pictureAdapter);

			// The click parameter position shadows the field; here it is the tapped grid cell,
			// whose image URL is passed to AirplaneImageShower as "image_url".
			mOwnerPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AirPlaneGetEntity.AirPlaneImages entity = 
							(AirPlaneGetEntity.AirPlaneImages)parent.getItemAtPosition(position);
					String url = entity.getImage();

					Intent intent = new Intent(AirplaneObtainActivity.this, 
							AirplaneImageShower.class);
					intent.putExtra("image_url", url);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * The adapter starts on an empty list, so only the header shows until the GETLIST callback
	 * fills the rows.
	 */
	private void initListData(){
		listData = new ArrayList<AirPlaneGetReplyEntity.ReplyResults>();
		listAdapter = new ObtainPlaneAdapter(this, listData);
		
		listView.setAdapter(listAdapter);
		
		doHttpAction(REQTYPE_GETLIST);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == mBackImg){
			finish();
			overridePendingTransition(
					  R.anim.v4_anim_zoomin_100p_3s, 
					  R.anim.v4_anim_right_out_3s);
		}
		else if(v == mOperatorView){
			showReplyPane();
		}
		else if(v == mAttentionImg){
			if(isAttention){
				new Thread(){

					@Override
					public void run() {
						doHttpAction(REQTYPE_CANCEL_ATTENTION);
					}
					
				}.start();
			}
			else{
				doHttpAction(REQTYPE_ADD_ATTENTION);
			}
		}
		else if(v == mReplySubmit){
			doHttpAction(REQTYPE_ADDREPLY);
		}
		else if(v == mReply){
			showReplyPane();
		}
		else if(v == mAttentionText){
			if(isAttention){
				new Thread(){

					@Override
					public void run() {
						doHttpAction(REQTYPE_CANCEL_ATTENTION);
					}
					
				}.start();
			}
			else{
				doHttpAction(REQTYPE_ADD_ATTENTION);
			}
		}
	}
	
	/**
	 * Every request uses the AppConfig host and a 180000 ms timeout, and every error listener
	 * passes the error to checkTokenExpired.
	 */
	private void doHttpAction(int type){
		String action = null;
		
		switch (type) {
			case REQTYPE_GETLIST:
				if(airEntity ==null) return ;
				// Asks for the replies of this entry's id with a count parameter of 9999.
				action = "social/plane/discuss/?count=9999&plane="+airEntity.getResults().get(position).getId()+"";
				
				mRequestHelper.getStringObject4Get(AppConfig.getHost() + action, 180000, true, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (null != response) {
							Gson gson = new Gson();
							replyListEntity = gson.fromJson(response, AirPlaneGetReplyEntity.class);

							if (null != replyListEntity) {
								// A count of 0 or 1 uses the single form, so 1 gives the single
								// string and 2 the plural one.
								if (replyListEntity.getCount() <= 1) {
									mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_single,
											replyListEntity.getCount()));
								} else {
									mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_mult,
											replyListEntity.getCount()));
								}
								
								List<AirPlaneGetReplyEntity.ReplyResults> list = replyListEntity.getResults();
								// A missing or empty result list leaves the rows already shown
								// instead of clearing them.
								if (null != list && list.size() > 0) {
									listData.clear();
									listData.addAll(list);

									listAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GeneralTools.checkTokenExpired(AirplaneObtainActivity.this, error);
					}
				});
				break;
				
			case REQTYPE_ADDREPLY:
				String text = mReplyEdit.getText().toString();
				// Blank input shows a toast and sends nothing.
				if(TextUtils.isEmpty(text)){
					showToastMessage(ralrano.core.R.string.zhiliao_reply_nocontent);
					return ;
				}

				action = "social/plane/discuss/";
				HashMap<String, Object> paramMap = new HashMap<>();
				paramMap.put("plane", airEntity.getResults().get(position).getId());
				paramMap.put("content", text);
				
				mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + action, paramMap, 180000, true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only a non-null response refreshes the list, re-adds attention and
						// clears the text; the pane closes and isBottomShow resets in either case.
						if(response != null) {
							doHttpAction(REQTYPE_GETLIST);
							//分享成功默认关注 ， 重置状态 
							doHttpAction(REQTYPE_ADD_ATTENTION);
							mReplyEdit.setText("");
						}
						
						mReplyView.setVisibility(View.GONE);
						mOperatorView.setVisibility(View.VISIBLE);
						isBottomShow = true;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						GeneralTools.checkTokenExpired(AirplaneObtainActivity.this, arg0);
					}
				});
				break;
				
			case REQTYPE_ADD_ATTENTION:
				if(airEntity ==null) return ;
				// The entry's id is posted as "plane"; the later delete request uses the "id"
				// returned by this call, not this value.
				String shouldAttentionId = "" + airEntity.getResults().get(position).getId();
				Log.v("tbp", "shouldAttentionId:"+shouldAttentionId);
				action = "social/plane/parking-apron/";
				paramMap = new HashMap<>();
				paramMap.put("plane", shouldAttentionId);
				mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost()+action, paramMap, 180000, true, new Response.Listener<JSONObject>() {
					
		        	@Override
					public void onResponse(JSONObject object) {
						if(object != null){
			        		Log.v("sstemp", "add attention res:"+object);
			    			JSONObject jsonObj = object;
							// optString gives "" when the response has no "id"; whatever it
							// returns is stored as the attention id that cancel will read.
							String planeId = jsonObj.optString("id");
							
							isAttention = true;
							mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
							mAttentionText.setText(ralrano.core.R.string.zhiliao_has_attention);
							
							airPref.edit().putString(attentionKey, planeId).commit();
						}
					}
		        	
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						GeneralTools.checkTokenExpired(AirplaneObtainActivity.this, arg0);
					}
				});
				break;
        	
			case REQTYPE_CANCEL_ATTENTION:
				// An APN type of -1 counts as no network: the handler shows a toast and no request
				// is sent.
				if(Tools.getAPNType(this) == -1){
					handler.sendEmptyMessage(CANCEL_ATTENTION_NETERROR);
					return ;
				}
				String attentionId = airPref.getString(attentionKey, "-1");
				
				Log.v("tbp", "attentionId="+attentionId);
				
				// When no id is stored, no request goes out and no message is posted, so the icon
				// and label stay as they are.
				if(!"-1".equals(attentionId)){
					
			    	action = "social/plane/parking-apron/" + attentionId + "/";
			    	paramMap = new HashMap<>();

					mRequestHelper.getJSONObject4Delete(AppConfig.getHost() + action, paramMap, 180000, true, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {
							handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							// a 204 reply carries no body but still means the attention was removed
							if (!GeneralTools.checkTokenExpired(AirplaneObtainActivity.this , error)
									&& error != null && error.networkResponse != null && 204 == error.networkResponse.statusCode) {
								handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
							}else{
								handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
							}
						}
					});
				}
		}
	}
	
	private void showToastMessage(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the language configuration again each time the screen resumes.
		GeneralTools.updateLanguageConfiguration(this);
	}	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	    // Uses the same exit transition as the back image in onClick.
	    overridePendingTransition(
	    		  R.anim.v4_anim_zoomin_100p_3s, 
	    		  R.anim.v4_anim_right_out_3s);
	}
	
    /**
     * 管理上滑与下滑手势的动作的类
     * @ClassName: MyGestureListener 
     */
    class MyGestureListener implements GestureDetector.OnGestureListener {

    	@Override
    	public boolean onSingleTapUp(MotionEvent arg0) {
    		// A tap while the input method is active closes the reply pane; every callback returns
    		// false, so the list still receives the event.
    		if(inputManager.isActive())
    			hiddenReplyPane();
    		return false;
    	}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (null != e1 && null != e2) {
				float y1 = e1.getY();
				float y2 = e2.getY();
			}

			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}
		
		@Override
		public void onShowPress(MotionEvent arg0) {
		}
	}
    
	/**
	 * Swaps the operator bar for the reply bar; focus is requested before showSoftInput because
	 * the keyboard opens for the focused edit view.
	 */
	private void showReplyPane() {
		mOperatorView.setVisibility(View.GONE);
        mReplyView.setVisibility(View.VISIBLE);
        mReplyEdit.requestFocus();
        inputManager.showSoftInput(mReplyEdit, 0);
	}
	
	/**
	 * Reverses showReplyPane, using the edit view's window token to close the keyboard.
	 */
	private void hiddenReplyPane() {
		mReplyEdit.clearFocus();
        mReplyView.setVisibility(View.GONE);
        mOperatorView.setVisibility(View.VISIBLE);
        inputManager.hideSoftInputFromWindow(mReplyEdit
        		.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
    /**
     * Created with the field initializers on the thread that builds the activity, so its messages
     * run there and can touch the views even when the cancel request was started from a background
     * thread.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BOTTOM:
				// Shows the bar only when it is hidden, so repeated SHOW_BOTTOM messages do not
				// replay the animation.
				if (isBottomShow) {
					
				} else {
					isBottomShow = true;
					bottomView.setVisibility(View.VISIBLE);
					mOperatorView.setVisibility(View.VISIBLE);
					bottomView.startAnimation(animationUp);
				}
				break;
             case GONE_BOTTOM:
				if(isBottomShow){
					isBottomShow = false;
					bottomView.setVisibility(View.GONE);
					mOperatorView.setVisibility(View.GONE);
					bottomView.startAnimation(animationDown);
				}else{
					
				}
				break;
             // Marks the entry not attended and swaps the icon and label; the stored attention id
             // is left in the preferences. CANCEL_ATTENTION_FAILED matches no case, so that
             // message changes nothing on screen.
             case CANCEL_ATTENTION_SUCCESS:
            	 isAttention = false;
            	 mAttentionImg.setImageResource(R.drawable.airplane_cancel_attention);
    			 mAttentionText.setText(ralrano.core.R.string.zhiliao_add_attention);
						break;
             case CANCEL_ATTENTION_NETERROR:
            	 showToastMessage(ralrano.core.R.string.common_network_disable);
            	 return ;
             }

		}

    };
}
