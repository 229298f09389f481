/*
 * Static helpers shared across the app for network checks, string and size formatting, toasts,
 * dialogs, view animation, the stored Weibo token, and naming downloaded media and PDF files.
 * Three pieces of static state are shared by every caller: the single current toast, the handler
 * that schedules the delayed login, and the last accepted click time. An HTTP 401 or 403 seen by
 * checkTokenExpired flows into loginWhenTokenExpired, which shows a toast through showToast and
 * then opens the login screen after a delay. Download paths are built in steps:
 * getVideoDownloadUrl picks the URL, genDownloadFileName names the file and getPdfFilePath places
 * PDFs.
 */
package com.ralrano.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.RYBBABY_MPSLoginPager;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.ui.MPSHuaWeiLoginPager;
import com.ralrano.ui.MPSLoginPager;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.MD5;

import ralrano.core.R;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.Trace;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralTools {
	
	/**
	 * Returns true as soon as any network the system reports is in the CONNECTED state. It uses
	 * the application instance, so no caller context is needed.
	 */
	public static boolean isNetworkConnected() {
        boolean bConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) MPSApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo info : networkInfo) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        bConnected = true;
                        break;
                    }
                }
            }
        }
        return bConnected;
    }

    /**
     * Same check as isNetworkConnected, but it also shows the "network disabled" toast when there
     * is no connection.
     */
    public static boolean isNetworkOk() {
        if (isNetworkConnected()) {
            return true;
        }
        Toast.makeText(MPSApplication.instance(), R.string.common_network_disable, Toast.LENGTH_SHORT).show();
        return false;
    }
    
    public static boolean isEmpty(String s) {
        return length(s) == 0;
    }

    /**
     * A null string counts as empty. With no arguments the loop does not run and the result is
     * false.
     */
    public static boolean isAnyEmpty(String... strings) {
        for (String s : strings) {
            if (length(s) == 0) {
                return true;
            }
        }
        return false;
    }
    
    public static int length(String s) {
        return (s != null) ? s.length() : 0;
    }
    
    /**
     * Returns null both for null input and when Gson throws on malformed JSON, so callers cannot
     * tell the two cases apart.
     */
    public static <T> T convertJsonToObject(String json, Class<T> clazz) {
        T entity = null;
        if (json == null) {
            return entity;
        }
        try {
            Gson gson = new Gson();
            entity = gson.fromJson(json, clazz);
        } catch (Exception e) {
            entity = null;           
        }
        return entity;
    }
 
    
    @SuppressLint("DefaultLocale")
    public static String formatTimerCount(int count) {
    	int hour = 0;
    	int minute = 0;
    	int second = 0;
    	if(count >= (60 * 60)) {
    		hour = (int)count / (60 * 60);
    		minute = (int)(count - (hour * 60 * 60)) / 60;
    		second = count - (hour * 60 * 60) - (minute * 60);
    	} else {
    		minute = count / 60;
    		second = count - (minute * 60);
    	}
    	return String.format("%02d:%02d:%02d", hour, minute, second);
    }
    
    private static final String sizeStrings[] = {"B", "KB", "MB", "GB"};
	
	/**
	 * Divides by 1024 while the value is strictly above 1024 and moves one unit up each time; 1536
	 * becomes 1.5 and formats as "1.5KB", while exactly 1024 stays "1024.0B". If formatting
	 * throws, the result is "0KB".
	 */
	public static String getFormatFileSize(long videoSize) {
        int f = 0;
        String sResult = "0KB";
        float sum = videoSize;
        try {
            while (sum > 1024){
                sum = sum / 1024;
                f ++;
            }
        	DecimalFormat df =  new DecimalFormat();
        	df.applyPattern("0.0");
        	String s = df.format(sum);
        	sResult = s + sizeStrings[f];
        } catch (Exception e) {
            
        }
        return sResult;
    }
	
	/**
	 * Probes the URL on a new background thread with 10-second connect and read timeouts. It posts
	 * message 0 to the handler for HTTP 200, and 1 for any other status or any exception; the
	 * handler's looper decides which thread receives the result.
	 */
	public static void isUrlAvailable(final String url, final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if(connection.getResponseCode() != 200) {
						if(handler != null) {
							handler.sendEmptyMessage(1);
						}
					} else {
						if(handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					if(handler != null) {
						handler.sendEmptyMessage(1);
					}
				} finally {
					if(connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}
	
	/**
	 * The input must begin with a yyyy-MM-dd date and carry a time from index 11 on. If the date
	 * part equals today, the result is "Today"/"今天" plus the time; otherwise it is just the
	 * ten-character date. Input that is too short throws inside the try, and the original string
	 * is returned.
	 */
	public static String formatDate(String dateStr, Context context) {
		String rslt = dateStr;
		try {
			if(!isEmpty(dateStr)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				String nowDate = dateFormat.format(new Date(System.currentTimeMillis()));
				String formatDate = dateStr.substring(0, 10);
				if(nowDate.equals(formatDate)) {
					if(isZhLanguage(context)) {
						rslt = "今天 " + dateStr.substring(11);
					} else {
						rslt = "Today " + dateStr.substring(11);
					}
				} else {
					rslt = formatDate;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rslt;
	}
	
	/**
	 * Holds the one toast this class keeps on screen; each showToast overload cancels it before
	 * replacing it, so rapid calls do not queue up toasts.
	 */
	private static Toast mToast;
	
	public  static void showToast(Context context, String msg) {
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = MsgHelper.createToast(context, msg);
		mToast.show();
	}
	
	public  static void showToast(Context context, int msgId) {
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = MsgHelper.createToast(context, msgId);
		mToast.show();
	}
	
	public  static void showToast(Context context, String msg, int gavity) {
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = MsgHelper.createToast(context, msg, gavity);
		mToast.show();
	}
	public  static void showToast(Context context, int msgId, int gavity) {
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = MsgHelper.createToast(context, msgId, gavity);
		mToast.show();
	}
	
	/**
	 * Created when the class is initialised, so it is bound to the looper of the thread that first
	 * loads the class; the delayed login runnable runs there.
	 */
	public static Handler handler = new Handler();
	 
	/**
	 * The stored "do_token_expired" flag ensures only the first caller shows the toast and opens
	 * the login screen; while the flag stays true, later calls do nothing. Synchronized keeps the
	 * check and the set together when several failing requests arrive at once. The one-second
	 * delay leaves the toast visible before the screen changes.
	 */
	public static synchronized void loginWhenTokenExpired(final Context context) {
		boolean hasDoExpired = Preferences.getBoolean("do_token_expired", false);
		if(!hasDoExpired) {
			showToast(context, R.string.token_invalid, Gravity.CENTER);
			Preferences.putBoolean("do_token_expired", true);
			Preferences.putBoolean("is_first_login", true);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Outside an activity (a service, the application) the login screen needs a new task.
					int flags = context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
					// Picks the login screen from the configured package: one brand-specific
					// screen, a shared screen for the several Huawei packages, or the default.
					if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
						context.startActivity(new Intent(context, RYBBABY_MPSLoginPager.class).addFlags(flags));
					} else if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE) || 
							AppConfig.getPackage().equals(AppConfig.HUAWEI_VGA_PACKAGE) || AppConfig.HUAWEI_TE_PACKAGE.equals(AppConfig.getPackage())) {
						context.startActivity(new Intent(context, MPSHuaWeiLoginPager.class).addFlags(flags));
					} else {
						context.startActivity(new Intent(context, MPSLoginPager.class).addFlags(flags));
					}
					if(context instanceof Activity) {
						((Activity)context).finish();
					}
				}
			}, 1000L);
		}
	}
	
	/**
	 * Shows the first or the last character of the name, upper-cased. A null or empty name throws,
	 * the exception is caught, and the header text stays unchanged.
	 */
	public static void showDefaultHeader(TextView header, String showname, boolean isSplitStart){
    	if(header != null){
    		try{
    			if(isSplitStart){
    	    		header.setText(showname.substring(0, 1).toUpperCase(Locale.getDefault()));
    	    	} else {
    	    		header.setText((showname.charAt(showname.length()-1)+"").toUpperCase(Locale.getDefault()));
    	    	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	/**
	 * Shared by every caller, so a click on one view can make a click on another view count as a
	 * double click.
	 */
	private static long lastClickTime;
	/**
	 * Returns true when less than 500 ms have passed since the last accepted click. The time is
	 * only recorded on accepted clicks, so a burst of rapid clicks is measured from its first
	 * click. A zero or negative gap counts as not fast.
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if ( 0 < timeD && timeD < 500 ) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}
	
	/**
	 * Display width where each character in U+4E00–U+9FA5 counts 2 and any other character counts
	 * 1; for example "ab中" gives 1+1+2 = 4.
	 */
	public static int lengthOfEng(String input){
		int length = 0;
		if(input == null){
			return length;
		}
		String regex = "[\u4e00-\u9fa5]";
		for(int i = 0; i < input.length(); i++){
			String temp = input.substring(i, i + 1);
			if(temp.matches(regex)){
				length+=2;
			} else {
				length++;
			}
		}
		return length;
	}
    //是否包含中文
	public static boolean isContainChinese(String input){
		boolean isChn = false;
		if(input == null){
			return isChn;
		}
		String regex = "[\u4e00-\u9fa5]";
		for(int i = 0; i < input.length(); i++){
			String temp = input.substring(i, i + 1);
			if(temp.matches(regex)){
				isChn = true;
				break;
			} 
		}
		return isChn;
	}
    
    /**
     * Reads the JVM default locale; the context argument is not used.
     */
    public static boolean isZhLanguage(Context context){
    	String language = Locale.getDefault().getLanguage();
    	return "zh".equals(language)?true:false;
    }
    
    public static String getSystemLanguage(Context context){
    	String language = Locale.getDefault().getLanguage();
    	Trace.i("mzw","the locale language ===  "+language);
    	return language;
    }
    
    public static void updateLanguageConfiguration(Context context){
    	
    }
    /**
     * 
     * @param view
     * @param startY
     * @param endY
     * @param context
     * @param ifUp 是否向上
     */
    public static void slideview(final View view,final float startY,float endY,final Context context,final boolean ifUp){
		 // A TranslateAnimation only moves the drawing, not the layout position, so the end
		 // listener below places the view with layout() where it should stay.
		 TranslateAnimation animation = new TranslateAnimation(0,0, startY, endY);
		   animation.setInterpolator(new OvershootInterpolator());
		   animation.setDuration(500);//设置动画持续时间
		   animation.setStartOffset(0);//执行前的等待时间
	       animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
	           // Clearing the animation first stops the view from snapping back. Moving up puts
	           // its top 15 dp below the parent top; otherwise the top goes to minus startY. The
	           // view spans the full screen width and height in both cases.
	           DisplayMetrics dm = context.getResources().getDisplayMetrics();
	           view.clearAnimation();
	           if(ifUp){
	        	    view.layout(0,GeneralTools.dip2px(context, 15),dm.widthPixels,dm.heightPixels);
	           }else{
	        	    view.layout(0,-(int)startY,dm.widthPixels,dm.heightPixels);
	           }
			}
		});
		view.startAnimation(animation);
    }
    
    
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example 15 dp at density 2.0
     * gives 30.5, which truncates to 30.
     */
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    
    
    /**
     * Inverse of dip2px with the same rounding; for example 45 px at density 1.5 gives 30.5, which
     * truncates to 30.
     */
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }
    
    /**
     * Looks up the status bar dimension id by reflection on the internal resource class, then
     * resolves it to pixels. Any failure is logged and the method returns 0.
     */
    public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
			Log.v("@@@@@@", "the status bar height is : " + statusBarHeight);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
    
    
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    /**
     * Every method below uses this one preferences file, so clear() removes only the Weibo token
     * keys, not other app settings.
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    
    /**
     * Does nothing when either argument is null. It stores the uid, the token string and the
     * absolute expiry time, and commit() writes them synchronously.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (null == context || null == token) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        editor.commit();
    }
    
    /**
     * 从SharedPreferences读取accessToken信息。
     *
     * @param context 应用程序上下文环境
     *
     * @return 返回Token对象
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // When nothing is stored, the returned token has empty uid and token strings and an expiry
        // of 0, not null.
        if (null == context) {
            return null;
        }

        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }

    /**
     * 清空SharedPreferences中Token信息。
     *
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
    
    /**
     * One-button dialog with an empty title; the listener runs when the confirm button is pressed.
     */
    public static void showMessage(Context context, int res, MPSAlertInterface.PositiveClickListener listener){
    	MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle("");
		builder.setMessage(res);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, listener);
		builder.create().show();
    }
    
    
    public static void showMessage(Context context, int res){
    	MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle("");
		builder.setMessage(res);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
		builder.create().show();
    }
    
    /**
     * Returns true, and starts the relogin flow, only for an HTTP 401 or 403 response. Errors with
     * no network response, such as timeouts, and any other status return false.
     */
    public static boolean checkTokenExpired(Context context, VolleyError error){
    	boolean isCheckOk = false; 
		if(error != null && error.networkResponse != null){
			//401(鉴权(login)过期需要重新登录),403(鉴权(login)已失效需要重新登录)
			if(401 == error.networkResponse.statusCode || 403 == error.networkResponse.statusCode){
				GeneralTools.loginWhenTokenExpired(context);
				isCheckOk = true;
			}
		}
		return isCheckOk;
    }
    
    	
	/**
	 * Types that need conversion get the ".gkpmp4" suffix on the download URL; videoPlayUrl does
	 * not affect the result.
	 */
	public static String getVideoDownloadUrl(int type, String videoDownloadUrl, String videoPlayUrl) {
		return isNeedConvert(type) ? videoDownloadUrl + ".gkpmp4" : videoDownloadUrl;
	}
	
	public static boolean isNeedConvert(int type) {
		return type == 0 || type == 3 || type == 4 || type == 5;
	}
	
	/**
	 * Prefixing the type to the MD5 hex of the URL gives the same URL separate file names for
	 * different content types.
	 */
	public static String genDownloadFileName(String videoDownloadUrl, int type) {
		return type + "_" + encodeUrlName(videoDownloadUrl);
	}

	public static String encodeUrlName(String videoDownloadUrl) {
		return MD5.hexdigest(videoDownloadUrl);
	}
	
	/**
	 * Type 2 counts as media but is not in isNeedConvert, so its URL is used without the suffix.
	 */
	public static boolean isMediaType(int type) {
        return type == 0 || type == 2 || type == 3 || type == 4 || type == 5;
    }
	
	public static boolean isPDF(int type) {
        return type == 1;
    }
	
	/**
	 * Creates the PDF directory on external storage if it is missing, and returns the absolute
	 * path for the file name without creating the file.
	 */
	public static String getPdfFilePath(String fileName){
		File file = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH);
		if(!file.exists()){
			file.mkdirs();
		} 
		return new File(file, fileName).getAbsolutePath();
	}
}
