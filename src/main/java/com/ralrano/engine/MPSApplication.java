/*
 * Runs process-wide setup when the application is created: image loader, OEM config, cache
 * database, push, language and crash capture. It also holds process-wide singletons in static
 * fields: the application instance, one shared VolleyRequestHelper, one Volley RequestQueue and
 * the current TestTopic. Static helpers that read the instance only work after onCreate has run.
 * Permission flags from a JSON object are stored in a private SharedPreferences file.
 * shouldShowModule later reads them back, pairing company and role flags per module.
 */
package com.ralrano.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.gikoomlp.cache.CacheDBManager;
import com.android.gikoomlp.phone.entity.LoginEntity;
import com.android.galnotec.phone.util.TestTopic;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.FaceConversionUtil;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.common.http.WithoutRetryPolicy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.app.BaseConfig;
import com.huawei.mjet.datastorage.MPPreferences;
import com.huawei.mjet.system.AppConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.melrodex.MelroDexApp;
import org.json.JSONObject;

/**
 * 公共应用程序：用于启动应用程序,进行系统初始化工作
 * 
 */
public class MPSApplication extends MelroDexApp {

	public static final String TAG = "GikooVolleyPatterns";
	/**
	 * Set only by initOEMConfig. It stays null if the reflective load fails, so getAppConfig tries
	 * again on every call until one load succeeds.
	 */
	private BaseConfig appConfig;
	private CacheDBManager mDBManager;

    public BaseConfig getAppConfig() {
        if (appConfig == null) {
            initOEMConfig();
        }
        return appConfig;
    }

    /**
     * Returns the database opened in onCreate, or gets the instance and opens it if nothing has
     * been stored yet.
     */
    public CacheDBManager getDBManager() {
        if (mDBManager == null) {
            mDBManager = CacheDBManager.getInstance(this);
            mDBManager.open();
        }
        return mDBManager;
    }

    /**
     * Shared by the whole process and reset to null by onActivityClose(true).
     */
    private static TestTopic _currentTestTopic = null;

	@Override
	public void onCreate() {
		super.onCreate();		
		// getRequestQueue, storeAuthorityParams and shouldShowModule all dereference this static
		// field, so before this assignment they would fail with a NullPointerException or build on
		// null.
		instance = this;
		
		/** 永久缓存图片的初始化 */
		initImageLoader(getApplicationContext());
		// Runs before any other startup step so appConfig is filled before anything can ask for
		// it.
		initOEMConfig();
        mDBManager = CacheDBManager.getInstance(this);
        mDBManager.open();
		//不加密所有http的请求
		AppConfiguration.setEncryptAllRequest(false);
		
		//推送初始化
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true); 
		
		//初始化表情
		if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			// Face text is loaded on a background thread, and only for the MIDH package, so
			// onCreate does not wait for it.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					FaceConversionUtil.getInstace().getFileText(getApplicationContext());
				}
			}).start();
		}
		//默认设置语言
		Log.e("--APP-- Default Language", Locale.getDefault().getLanguage());
		// Applies the device's default language to the application resources at every start.
		updateLocale(Locale.getDefault().getLanguage());
		//初始化捕获异常配置
		initCrashConfig();
	}
	
	private void initCrashConfig() {
		// 捕获未处理的异常
		MobclickAgent.setCatchUncaughtExceptions(true);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("onLowMemory", "do clear ...");
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String currentLanguage = MPPreferences.read(this, "mjet_preferences", "system_lanuage", null);
		String newlanguage = newConfig.locale.getLanguage();
		// A stored value of null, or a language that differs ignoring case, counts as a change.
		// For example, stored "zh" and new "en" saves "en", updates resources and finishes all
		// tracked activities. Stored "EN" and new "en" does nothing.
		if(currentLanguage == null || !currentLanguage.equalsIgnoreCase(newlanguage)){
			Log.e("--APP--", "onConfigurationChanged new -->"
					+ newConfig.locale.getLanguage());
			MPPreferences.save(context, "mjet_preferences", "system_lanuage", newlanguage);
			updateLocale(newlanguage);
			AppManager.clear();
		}
	}

	/**
	 *   修改应用的语言配置
	 * 	   @param newLanguage
	 * */
	private void updateLocale(String newLanguage) {
		Configuration config = getResources().getConfiguration();

		Locale locale = new Locale(newLanguage);
		config.locale = locale;
		// Changes the live Configuration in place. Passing null metrics keeps the current display
		// metrics.
		getResources().updateConfiguration(config, null);

	}

	@Override
	public void onTerminate() {
	}

	/**
	 * 单例模式
	 */
	private static MPSApplication instance;

	/**
	 * Returns the object assigned in onCreate, or null before that.
	 */
	public static synchronized MPSApplication instance() {
		return instance;
	}

	public void initOEMConfig() {
		// The package name maps to a class name, e.g. "a.b.c" becomes com.ralrano.oem.app.a_b_c.
		String classname = this.getPackageName();
		classname = classname.replace(".", "_");
		try {
			@SuppressWarnings("unchecked")
			Class<BaseConfig> config = (Class<BaseConfig>) Class
					.forName("com.ralrano.oem.app." + classname);
			// The target class needs a public no-argument constructor. Any failure, including a
			// missing class or one that is not a BaseConfig, is printed and leaves appConfig as it
			// was.
			appConfig = config.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the one shared helper with its tag reset to null. Every holder sees the tag from the
	 * latest call.
	 */
	public VolleyRequestHelper getAppRequestHelper() {
		return initRequestHelper(); 
	};
	
	/**
	 * Returns the same shared helper, with its tag replaced by this one.
	 */
	public VolleyRequestHelper getAppRequestHelper(String tag) {
		return initRequestHelper(tag); 
	};
	
	/**
	 * 初始化网络请求帮助类，单例
	 * @return
	 */
	private static VolleyRequestHelper requestHelper;
	
	/**
	 * Double-checked lock on the helper class. Whichever overload runs first decides the
	 * constructor used. Later calls only change the tag through setVolleyTag.
	 */
	private VolleyRequestHelper initRequestHelper(){
		if (requestHelper == null){
			synchronized (VolleyRequestHelper.class) {
				if (requestHelper == null)
					requestHelper = new VolleyRequestHelper(this);
			}
			
		}
		requestHelper.setVolleyTag(null);
		return requestHelper;
	}
	
	private VolleyRequestHelper initRequestHelper(String tag){
		if (requestHelper == null){
			synchronized (VolleyRequestHelper.class) {
				if (requestHelper == null)
					requestHelper = new VolleyRequestHelper(this,tag);
			}
		}
		requestHelper.setVolleyTag(tag);
		return requestHelper;
	}

	/**
	 * 全局网络请求队列管理
	 */
	private static RequestQueue volleyRequestQueue;

	public RequestQueue getRequestQueue() {

		// Created lazily from the static instance, so this needs onCreate to have run.
		if (volleyRequestQueue == null) {

			// 实例化全局请求队列
			volleyRequestQueue = Volley.newRequestQueue(instance);
		}

		return volleyRequestQueue;
	}

	protected <T> void addToRequestQueue(Request<T> req, String tag,int timeout,boolean isRetry) {
		if (req != null) {
			// set the default tag if tag is empty
			String defaultTag = GeneralTools.isEmpty(tag) ? MPSApplication.TAG : tag;
			req.setTag(defaultTag);
			
			if(timeout <= 0){
				// Zero or negative means no timeout was given; 180000 ms, three minutes, is used
				// instead.
				timeout = 180000;
			}
			// Only GET requests with isRetry set get retries. A POST with isRetry true still gets
			// WithoutRetryPolicy.
			if(isRetry && req != null && req.getMethod() == Request.Method.GET){
				req.setRetryPolicy(new DefaultRetryPolicy(timeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}else{
				req.setRetryPolicy(new WithoutRetryPolicy());
			}
			getRequestQueue().add(req);
		}
	}
	
	protected <T> void addToRequestQueue(Request<T> req,int timeout) {
		if (req != null) {
			req.setTag(MPSApplication.TAG);
			// Unlike the tagged overload, every GET retries here. The timeout default applies only
			// on this path; non-GET requests ignore the timeout and never retry.
			if(req != null && req.getMethod() == Request.Method.GET){
				if(timeout <= 0){
					timeout = 180000;
				}
				req.setRetryPolicy(new DefaultRetryPolicy(timeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}else{
				req.setRetryPolicy(new WithoutRetryPolicy());
			}
			getRequestQueue().add(req);
		}
	}

	protected void cancelPendingRequests(Object tag) {
		// Does nothing if no request was ever queued. Otherwise it cancels every queued request
		// whose tag equals the given one.
		if (volleyRequestQueue != null) {
			volleyRequestQueue.cancelAll(tag);
		}
	}

	@SuppressWarnings("deprecation")
	public static void initImageLoader(Context context) {
		// Worker threads run two levels below normal priority. Only one size per image is kept in
		// memory, and disk cache names are MD5 hashes of the URI. LIFO order loads the most
		// recently requested images first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				 .denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * 设置是否是metro风格. true为metro ui, false 为iphone ui. 设置频道metro风格
	 */
	public static void setMetroStyle(boolean metroStyle) {
		// Kept in Preferences under "is_metro_style".
		Preferences.putBoolean("is_metro_style", metroStyle);
	}
	
	/**
	 * Called when the main screen closes: the shared helper's pending requests are cancelled and
	 * the current test topic is dropped.
	 */
	public static void onActivityClose(boolean mainClosed) {
		// Passing false does nothing. Passing true cancels requests on the shared helper if one
		// exists and drops the current test topic.
		if (mainClosed) {
			if (requestHelper != null) {
				requestHelper.cancelRequest();
			}
			_currentTestTopic = null;
		}
	}

	public static TestTopic getCurrentTestTopic() {
		return _currentTestTopic;
	}

	public static void setCurrentTestTopic(TestTopic topic) {
		_currentTestTopic = topic;
	}
	
	
	public static void storeLoginParams(String username, String password,
			String domain, LoginEntity loginEntry) {
		Log.v("tbp", "store login params");
		Log.v("tbp", "params username:"+username);
		// The password itself is never logged, only "******" when it is non-empty.
		Log.v("tbp", "params password:"+(isNull(password) ? "" : "******"));
		Log.v("tbp", "params domain:"+domain);
		Log.v("tbp", "params entity:"+loginEntry);
		// Returns when the entity is null or any of the three strings is null or empty.
		if (loginEntry == null || isNull(username) || isNull(password) || isNull(domain)) return;
		String oldUsername = Preferences.getString("username", "");
		String oldPassword = Preferences.getString("password", "");
		String oldDomain = Preferences.getString("domain", "");
	}	
	
	private static boolean isNull(String parameter) {
		// True for both null and "".
		return TextUtils.isEmpty(parameter);
	}
	
	public static void storeAuthorityParams(JSONObject jsonObj) {
		if (jsonObj == null)
			return;

		// Writes the version string, then nine company ints and nine role ints, all into
		// "auth_config_pref_name". optInt turns a missing key into 0, so an absent flag is later
		// read as off.
		SharedPreferences preferences = instance.getSharedPreferences(
				"auth_config_pref_name", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = preferences.edit();

		// 版本json
		String version = jsonObj.optString("version");
		mEditor.putString("auth_config_version", version);
		JSONObject companyObj = jsonObj.optJSONObject("company");
		int companyId = companyObj.optInt("company_id");
		int company_task = companyObj.optInt("task");
		int company_history = companyObj.optInt("history");
		int company_news = companyObj.optInt("news");
		int company_zhiliao = companyObj.optInt("zhiliao");
		int company_offline = companyObj.optInt("offline");
		int company_note =  companyObj.optInt("note");
		int company_chat = companyObj.optInt("chat");
		mEditor.putInt("auth_company_id", companyId);
		mEditor.putInt("auth_company_task", company_task);
		mEditor.putInt("auth_company_history", company_history);
		mEditor.putInt("auth_company_news", company_news);
		mEditor.putInt("auth_company_zhiliao", company_zhiliao);
		mEditor.putInt("auth_company_offline", company_offline);
		mEditor.putInt("auth_company_note", company_note);
		mEditor.putInt("auth_company_chat", company_chat);
		mEditor.putInt("auth_company_course", companyObj.optInt("course"));
		
		JSONObject roleObj = jsonObj.optJSONObject("role");
		int roleId = roleObj.optInt("role_id");
		int role_task = roleObj.optInt("task");
		int role_history = roleObj.optInt("history");
		int role_news = roleObj.optInt("news");
		int role_zhiliao = roleObj.optInt("zhiliao");
		int role_offline = roleObj.optInt("offline");
		int role_note = roleObj.optInt("note");
		int role_chat = roleObj.optInt("chat");
		mEditor.putInt("auth_role_id", roleId);
		mEditor.putInt("auth_role_task", role_task);
		mEditor.putInt("auth_role_history", role_history);
		mEditor.putInt("auth_role_news", role_news);
		mEditor.putInt("auth_role_zhiliao", role_zhiliao);
		mEditor.putInt("auth_role_offline", role_offline);
		mEditor.putInt("auth_role_note", role_note);
		mEditor.putInt("auth_role_chat", role_chat);
		mEditor.putInt("auth_role_course", roleObj.optInt("course"));

		// commit writes synchronously on the calling thread, so shouldShowModule sees the new
		// values as soon as this returns.
		mEditor.commit();
	}
	
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached so classes in secondary dex files can
		// load before onCreate.
		MultiDex.install(this);
	}
	
	public static  boolean shouldShowModule(int module) {

		SharedPreferences preferences = instance.getSharedPreferences(
				"auth_config_pref_name", Context.MODE_PRIVATE);

		int company = 0;
		int role = 0;

		// 公司与角色权限都开启时才显示模块
		switch (module) {
		case 0:
			company = preferences.getInt("auth_company_task", 0);
			role = preferences.getInt("auth_role_task", 0);
			break;
		case 1:
			company = preferences.getInt("auth_company_history", 0);
			role = preferences.getInt("auth_role_history", 0);
			break;
		case 2:
			company = preferences.getInt("auth_company_news", 0);
			role = preferences.getInt("auth_role_news", 0);
			break;
		case 3:
			company = preferences.getInt("auth_company_zhiliao", 0);
			role = preferences.getInt("auth_role_zhiliao", 0);
			break;
		case 4:
			company = preferences.getInt("auth_company_offline", 0);
			role = preferences.getInt("auth_role_offline", 0);
			break;
		case 5:
			company = preferences.getInt("auth_company_note", 0);
			role = preferences.getInt("auth_role_note", 0);
			break;
		case 6:
			company = preferences.getInt("auth_company_chat", 0);
			role = preferences.getInt("auth_role_chat", 0);
			break;
		case 7:
			company = preferences.getInt("auth_company_course", 0);
			role = preferences.getInt("auth_role_course", 0);
			break;

		}
		// Bitwise AND, not a logical one. Company 1 with role 1 shows the module, but company 2
		// with role 1 gives 0 and hides it.
		if ((company & role) != 0) {
			return true;
		}
		return false;

	}
	
	/** 获取经理平台主题颜色 */
	public static int getManagerTheme() {
		// The homeinns and trend packages share the homeinns style; every other package gets the
		// default.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) 
		||  AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
			return R.style.ManagerTheme_homeinns;
		}
		return R.style.ManagerTheme_defaut;
	}
	
	/** 获取广播主题颜色 */
	public static int getNoticeTheme() {
		// Same package choice as getManagerTheme, for the notice screens.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
		||  AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
			return R.style.NoticeTheme_homeinns;
		}
		return R.style.NoticeTheme_defaut;
	}
	
	/** 获取消息中心主题颜色 */
	public static int getMessageCenterTheme() {
		// Same package choice again, returning message center styles.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
		||  AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
			return R.style.MessegeCenter_homeinns;
		}
		return R.style.MessegeCenter_defaut;
	}
}
