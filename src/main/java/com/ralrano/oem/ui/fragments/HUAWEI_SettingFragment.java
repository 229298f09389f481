/*
 * Shows a five-row settings list (storage, cache clearing, a mobile-network download switch, a
 * push switch and the app version), a back button that toggles the side menu and a logout button.
 * Logout posts to the server. Only on success does it wipe local user data, caches, preferences,
 * database tables and downloads, sign out of one third-party account and open the login page.
 * Clearing the cache goes through the Handler: row 1 posts CLEAR_DOWNLOAD, a confirmed wipe
 * follows, and a delayed PROGRESS_DISMISS closes the shared wait dialog. The switches live in
 * Preferences as "0"/"1" strings, which the adapter re-reads on every redraw.
 */
package com.ralrano.oem.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.ACache;
import com.android.gikoomlp.cache.CacheDBManager;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.MomentUtil;
import com.ralrano.common.Preferences;
import com.ralrano.common.dl.DownloadService;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnMenuToggleListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.ui.MPSHuaWeiLoginPager;
import com.ralrano.ui.MPSHuaWeiMainPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks itself, so the fragment is passed as both listeners
 * when the client is built.
 */
public class HUAWEI_SettingFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public static final String TAG = HUAWEI_SettingFragment.class.getSimpleName();

	/**
	 * Built in onViewCreated; logout checks isConnected on it to decide whether the Google
	 * sign-out branch runs.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Shared by the logout request and the cache wipe; cancelling it by the user cancels the
	 * pending Volley request.
	 */
	private MPSWaitDialog mWaitDialog;
	private ListView listView;
	
	private VolleyRequestHelper mRequestHelper;
	private HuaWeiSettingAdapter adapter;
	
	/**
	 * May be null, so both wipe paths check it before clearing its tables.
	 */
	private CacheDBManager	mDBManager;
	
	/**
	 * Message codes for handler: CLEAR_DOWNLOAD asks for confirmation, PROGRESS_DISMISS ends the
	 * wait after a wipe.
	 */
	private static final int CLEAR_DOWNLOAD = 0;
	private static final int PROGRESS_DISMISS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.galnotec.phone.huawei.R.layout.fragment_huawei_setting, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(MomentUtil.ACTIONS).build())
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		
		initViews(view);
	}
	
	private void initViews(View view)
	{
		mDBManager = AppConfig.getDBManager();
		mRequestHelper = new VolleyRequestHelper (getActivity(), TAG);
		// The cancel callback ties the dialog to mRequestHelper, so closing the dialog during
		// logout drops the request and neither response listener runs.
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		

		listView = (ListView) view.findViewById(com.galnotec.phone.huawei.R.id.setting_list);
		adapter = new HuaWeiSettingAdapter(getActivity());
		listView.setAdapter(adapter);
		
		view.findViewById(com.galnotec.phone.huawei.R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read from a static holder on the main pager and may be absent,
				// hence the null check before toggling.
				OnMenuToggleListener listener = (OnMenuToggleListener) MPSHuaWeiMainPager.listeners.getListener();
				if (listener != null) {
					listener.toggle();
				}
			}
		});
		
		view.findViewById(com.galnotec.phone.huawei.R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
				builder.setTitle(ralrano.core.R.string.login_out_title);
				builder.setMessage(ralrano.core.R.string.login_out_msg);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, 
					new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							LoginOutToken();
						}
					});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, 
					new MPSAlertInterface.NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
				builder.create().show();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Rows 0 and 4 only display values and do nothing on click; row 1 goes through the
				// Handler instead of opening the dialog here.
				if (position == 1) {
					handler.sendEmptyMessage(CLEAR_DOWNLOAD);
				}
				else if(position == 2){
					//开启2G/3G网络情况下下载
					String cando=Preferences.getString("can_download", "");
					// A missing value counts the same as "0", so the first tap on a never-set
					// switch stores "1".
					if("0".equals(cando)||"".equals(cando)){
						Preferences.putString("can_download", "1");
					}else{
						Preferences.putString("can_download", "0");
					}
					// getView reads the preference again, so this redraw is what flips the switch
					// icon.
					adapter.notifyDataSetChanged();

				}
				else if(position == 3){
					//接收推送
					String canpuhs=Preferences.getString("can_push", "");
					if("0".equals(canpuhs)||"".equals(canpuhs)){
						Preferences.putString("can_push", "1");
					}else{
						Preferences.putString("can_push", "0");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * 退出登录
	 */
	protected void LoginOutToken() {
		// The device id is sent only when one is stored; otherwise the logout body is an empty
		// map.
		Map<String, Object> map = new HashMap<String, Object>();
		String deviceId = Preferences.getString("device_id", "");
		if (!GeneralTools.isEmpty(deviceId)) {
			map.put("device", deviceId);
		}
		String url = AppConfig.getHost() +  "user/logout/";
		// Shown before the request and dismissed first thing in both the success and error
		// listeners.
		mWaitDialog.show();
		mRequestHelper.getJSONObject4PostWithJsonParam(url, map, 180000, true, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					// All local clearing sits in the success callback, so a failed logout leaves
					// the user's data and session in place.
					mWaitDialog.dismiss();
					//退出成功后才清空保存用户信息
					LoginTools.clearUserInfoOnLogoutSuccessed();
					//清楚缓存Cache
					ACache.get(getActivity(), "gikoo_huawei_cache_data").clear();
					//清除权限
					LoginTools.clearPermissions();
					
					//清除所有文件
					Tools.delete(Tools.getFile());
					//清除默认配置
					SharedPreferences defSharePreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 			// commit writes synchronously, so the defaults are empty before the login page
		 			// starts.
		 			defSharePreferences.edit().clear().commit();
		 			
		 			if (mDBManager != null) 
		 			{
		 				mDBManager.clearD_table();
		 				mDBManager.clearND_table();
		 			}
					
					// Download records live in three places (the table, the download manager and
					// the "download_list" preferences), and each one is cleared.
					DataHandler.deleteAll(getActivity(), "download_table");
					DownloadService.getDownloadManager(getActivity()).clear();
					SharedPreferences downloads = getActivity().getSharedPreferences("download_list", Context.MODE_PRIVATE);
					downloads.edit().clear().commit();
					
					//先退出新浪微博，如果为Null在判断是否退出Google
					if (mAccessToken != null && mAccessToken.isSessionValid()) {
						// SinaLogout adds the access token and runs the request asynchronously;
						// LogOutRequestListener then performs the navigation to the login page.
						SinaLogout("https://api.weibo.com/oauth2/revokeoauth2", new WeiboParameters("YOUR_SINA_APP_KEY"), "POST", mLogoutListener);
					}
					//退出Google
					else if (mGoogleApiClient.isConnected()) {
						// The default account is cleared and the client reconnected before the
						// revoke, whose callback decides whether to leave this screen.
						Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
						mGoogleApiClient.disconnect();
						mGoogleApiClient.connect();
						Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								// Only a successful revoke opens the login page; on failure a
								// toast shows and the user stays here, with local data already
								// wiped.
								if (status.isSuccess()) {	//退出成功
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The login page receives this flag in each logout branch,
									// marking that it was opened by a logout.
									bundle.putBoolean("if_login_out", true);
									intent.putExtras(bundle);
									intent.setClass(getActivity(), MPSHuaWeiLoginPager.class);
									startActivity(intent);
									getActivity().finish();
								} else {
									Toast.makeText(getActivity(), "Logout google plus failed!", Toast.LENGTH_SHORT).show();
								}		
								mGoogleApiClient.disconnect();
								mGoogleApiClient.connect();
							}
						});
					}
					else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("if_login_out", true);
						intent.putExtras(bundle);
						//退出腾讯的账号 这个方法需要做下非空判断
						if (MPSHuaWeiLoginPager.mTencent != null) {
							MPSHuaWeiLoginPager.mTencent.logout(getActivity());
						}
						//退出facebook
						Session session = Session.getActiveSession();
						if(session != null && session.isOpened()) {
							session.closeAndClearTokenInformation();
						}
						// -1 resets the stored third-party login choice before returning to the
						// login page.
						Preferences.putInt("third_login_method", -1);
						intent.setClass(getActivity(), MPSHuaWeiLoginPager.class);
						startActivity(intent);
						getActivity().finish();
					}
				}
			}, 
			
			new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError arg0) {
					mWaitDialog.dismiss();
					// Errors are passed to GeneralTools.checkTokenExpired together with the
					// activity; nothing local is cleared here.
					GeneralTools.checkTokenExpired(getActivity(), arg0);
				}
			});
	}
	
	//----------------------------------新浪微博退出登录-----------------------------------------------
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();
	Oauth2AccessToken mAccessToken;
	protected void SinaLogout(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// Any missing argument, including a null token, makes the call return silently with no
		// request sent.
		if (mAccessToken == null || TextUtils.isEmpty(url) || params == null || TextUtils.isEmpty(httpMethod) || listener == null) {
            return ;
        }
        params.put("access_token", mAccessToken.getToken());
        new AsyncWeiboRunner(getActivity()).requestAsync(url, params, httpMethod, listener);
	}
	
	/**
     * 注销 API 请求结果的监听器
     */
    private class LogOutRequestListener implements RequestListener {

		/**
		 * Whatever the response holds, parse failures included, completion resets the login
		 * method, clears local state and opens the login page.
		 */
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			Preferences.putInt("third_login_method", -1);
			GeneralTools.clear(getActivity());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("if_login_out", true);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), MPSHuaWeiLoginPager.class);
			startActivity(intent);
			getActivity().finish();
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
    }
    
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("mzw", "google + connect success === ");
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("mzw", "google + connect failed");
	}
	
	
	/**
	 * The base adapter is built with no items, so getCount is overridden to a fixed 5 and getView
	 * draws each row from its position alone.
	 */
	private class HuaWeiSettingAdapter extends ArrayAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		
		public HuaWeiSettingAdapter(Context context) {
			// Resource 0 is never inflated by the base class, because getView inflates its own
			// layout.
			super(context, 0);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingViewHolder viewHolder;
			// New rows are inflated once and hold their views in a tag; recycled rows reuse the
			// holder, so every branch below sets visibility explicitly.
			if(convertView == null) {
				viewHolder = new SettingViewHolder();
				convertView = mInflater.inflate(com.galnotec.phone.huawei.R.layout.v4_setting_fragment_item, null);
				viewHolder.title = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.setting_title);
				viewHolder.desc = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.setting_desc);
				viewHolder.detail = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.setting_detail);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (SettingViewHolder) convertView.getTag();
			}
			
			if(position == 0) {
				viewHolder.title.setText(ralrano.core.R.string.setting_storage);
				viewHolder.desc.setVisibility(View.VISIBLE);
				// Two Tools values are joined with a G suffix each, for example "12G/32G" when
				// they return 12 and 32.
				viewHolder.desc.setText(Tools. readSDCard("GB") + "G/" + Tools.totalStorage() + "G");
				viewHolder.detail.setVisibility(View.GONE);
			}
			else if(position == 1) {
				viewHolder.title.setText(ralrano.core.R.string.setting_cache);
				viewHolder.desc.setVisibility(View.GONE);
				viewHolder.detail.setVisibility(View.VISIBLE);
				viewHolder.detail.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_arrow_right_gray);
			}
			else if(position == 2) {
				viewHolder.title.setText(ralrano.core.R.string.setting_2g_3g);
				viewHolder.detail.setVisibility(View.VISIBLE);
				viewHolder.desc.setVisibility(View.GONE);
				String s=Preferences.getString("can_download", "");
				// As in the click handler, a missing value is treated like "0" and shows the off
				// icon.
				if("0".equals(s)||"".equals(s)){
					viewHolder.detail.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_off);
				}else{
					viewHolder.detail.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_on);
				}
			}
			else if(position == 3) {
				viewHolder.title.setText(ralrano.core.R.string.setting_push);
				viewHolder.detail.setVisibility(View.VISIBLE);
				viewHolder.desc.setVisibility(View.GONE);
				String s=Preferences.getString("can_push", "");
				if("0".equals(s)||"".equals(s)){
					viewHolder.detail.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_on);
				}else{
					viewHolder.detail.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.ic_v4_huawei_off);
				}
			}
			else if(position == 4) {
				viewHolder.title.setText(ralrano.core.R.string.current_version);
				viewHolder.desc.setVisibility(View.VISIBLE);
				viewHolder.desc.setText(Tools.getVersion(mContext));
				viewHolder.detail.setVisibility(View.GONE);
			}
			return convertView;
		} 
		
		/**
		 * Caches the three child views of a row so recycled rows skip findViewById.
		 */
		class SettingViewHolder {
			TextView title;
			TextView desc;
			ImageView detail;
		}
	}
	
	/**
	 * Runs on the thread that creates the fragment; its two codes are the confirmation dialog and
	 * the timed end of the wait.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLEAR_DOWNLOAD:
				MPSAlert2BDialog.Builder dialog = new MPSAlert2BDialog.Builder(getActivity());
				dialog.setTitle(ralrano.core.R.string.login_out_title);
				dialog.setMessage(ralrano.core.R.string.setting_clear_worn);
	            dialog.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
					
					@Override
					public void onPositiveClick(Dialog Maidalog) {
						Maidalog.dismiss();
						mWaitDialog.show();
	          			// The deletions below run synchronously in this same callback, so the
	          			// dismissal message can only be handled once they finish and at least 3000
	          			// ms have passed.
	          			handler.sendEmptyMessageDelayed(PROGRESS_DISMISS, 3000);
	          			//清除所有文件
						Tools.delete(Tools.getFile());
						//清除默认配置
						SharedPreferences defSharePreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			 			defSharePreferences.edit().clear().commit();
			 			
			 			//清除PDF缓存
			 			PDFOpenHelper.clearCache(getActivity());
			 			if (mDBManager != null) 
			 			{
			 				mDBManager.clearD_table();
			 				mDBManager.clearND_table();
			 			}
						
						DataHandler.deleteAll(getActivity(), "download_table");
						DownloadService.getDownloadManager(getActivity()).clear();
						SharedPreferences downloads = getActivity().getSharedPreferences("download_list", Context.MODE_PRIVATE);
						downloads.edit().clear().commit(); 
					}
				});
	            dialog.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
					
					@Override
					public void onNegativeClick(Dialog Maidalog) {
						Maidalog.dismiss();
					}
				});
				dialog.create().show();
				break;
			case PROGRESS_DISMISS:
				// Besides closing the wait dialog, this reports success with a toast; it is
				// reached only through the delayed message posted after a confirmed wipe.
				mWaitDialog.dismiss();
				Toast.makeText(getActivity(),ralrano.core.R.string.clear_cache_success,Toast.LENGTH_SHORT).show();
					break;

			default:
				break;
			}
		};
	};
}
