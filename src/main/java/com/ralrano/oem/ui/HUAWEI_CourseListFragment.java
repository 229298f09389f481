/*
 * Shows the sections of one course as a list and opens a tapped row as a quiz screen, a video or a
 * PDF. initData takes the task and course ids from the fragment arguments and shows any cached
 * list at once. When the network is up it also fetches the list from the server, shows it through
 * refreshData and writes it back to the cache. onItemClick maps the list position to mDataArray,
 * and onOpen picks a path by media type: videos are handed to the listener held by
 * HUAWEI_CourseDetailPager.listeners, and PDFs go through a manlist lookup or the changeURL then
 * download chain that opens GikooPDFActivity. Progress reports come back through onDataChanged,
 * which patches the row's "ratio" field and passes an update on to the pager's listener.
 */
package com.ralrano.oem.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.galnotec.cache.ACache;
import com.android.galnotec.phone.GikooPDFActivity;
import com.android.galnotec.phone.TestDetailOfflineActivity;
import com.android.galnotec.phone.adapter.HUAWEI_CourseDetailListAdapter;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnDataChangedListener;
import com.ralrano.listeners.OnUpdateListener;
import com.ralrano.listeners.OnVideoChangedListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.google.gson.Gson;

import galnotec.core.pdf.PDFGkp;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import org.melrodex.ui.viewer.PDFConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HUAWEI_CourseListFragment extends Fragment implements
        OnDataChangedListener, AdapterView.OnItemClickListener, OnUpdateListener {
    /**
     * Log tag, also handed to VolleyRequestHelper when the helper is built in initView.
     */
    private static final String TAG = HUAWEI_CourseListFragment.class.getSimpleName();

    private Context mContext;

    /**
     * Set from the fragment arguments in initData, and used with mCourseId to build the cache key;
     * stays null when there are no arguments.
     */
    private String mTaskId;
    private String mCourseId;
    private String mBigCover;
    /**
     * Sent on with every video, and decides the PDF viewer's pdf_update_ratio_flag: false when
     * this is true, true otherwise.
     */
    private boolean isFromRecord = false;

    /**
     * Holds the same array as mDataArray, so list positions and array indexes match.
     */
    private HUAWEI_CourseDetailListAdapter mAdapter;
    /**
     * Wait dialog shared by the list load and the PDF requests; cancelling it cancels the helper's
     * pending request.
     */
    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Download progress as an int percent, keyed by the media or PDF URL; 100 means a finished
     * download and -1 is the default when the key is absent.
     */
    private SharedPreferences mDownloadPrefs;
    /**
     * Holds GKP JSON keyed by PDF id, written in download and read back when the server gives no
     * usable answer.
     */
    private SharedPreferences mPdfPrefs;
    /**
     * Set in changeURL before its request and read by every branch of download, so the GKP cache
     * key reaches download through this field, not through a parameter.
     */
    private String mPdfId;

    /**
     * Static proxy built for the OnDataChangedListener and OnUpdateListener interfaces and shared
     * by all instances; each fragment adds itself in onViewCreated and removes itself in
     * onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnDataChangedListener.class, OnUpdateListener.class);

    /**
     * Cache key prefix; the full key is prefix + task id + "_" + course id, e.g. task "7" and
     * course "12" give "huawei_course_list_7_12".
     */
    private final String KEY_COURSE_LIST = "huawei_course_list_";

    private ListView mListView;
    private ACache mACache;

    /**
     * Rows actually shown: rebuilt by refreshData and changed in place by onDataChanged.
     */
    private JSONArray mDataArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.huawei_course_detail_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before initView and initData, which both use mContext.
        mContext = getActivity();

        // initView has to run first: initData uses the cache, dialog, request helper and adapter
        // that it creates.
        initView(view);
        initData();

        listeners.addListener(this);
    }

    private void initView(View view) {
        mACache = ACache.get(mContext, "gikoo_huawei_cache_data");

        mDownloadPrefs = mContext.getSharedPreferences("download_list", Context.MODE_PRIVATE);
        mRequestHelper = new VolleyRequestHelper(mContext, TAG);
        // Cancelling the wait dialog cancels the pending request, so backing out of a slow load
        // stops it.
        mDialog = new MPSWaitDialog(mContext, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mPdfPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mAdapter = new HUAWEI_CourseDetailListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Taps are handled by onItemClick below.
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // Without arguments the ids stay null and the cache key and request URL contain the text
        // "null".
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTaskId = getArguments().getString("task_id");
            mCourseId = getArguments().getString("course_id");
            mBigCover = getArguments().getString("big_cover");
            isFromRecord = getArguments().getBoolean("from_record");
        }

        // A cached list is shown right away, before and even without any network request.
        JSONArray dataArray = mACache.getAsJSONArray(KEY_COURSE_LIST
                + mTaskId + "_" + mCourseId);
        if (dataArray != null) {
            refreshData(dataArray);
        }

        // When offline only the cached list is shown; with no cache the list stays empty.
        if (GeneralTools.isNetworkOk()) {

            // The wait dialog appears only when nothing was cached, so a cached list refreshes
            // quietly.
            if (dataArray == null) {
                mDialog.show();
            }

            // Asks for the section tasks whose parent is this course, ordered by create time, up
            // to 999 of them.
            String url = AppConfig.getHost()
                    + "notification/user-task-for-mobile/?type=section&parent="
                    + mCourseId + "&order=create_time&count=999&description=0";
            mRequestHelper.getJSONObject4Get(url, 180000, true,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, "get the course list == " + response);
                            mDialog.dismiss();
                            // A null response leaves the list as it is, whether cached or empty.
                            if (response != null) {
                                JSONArray results = response.optJSONArray("results");
                                refreshData(results);
                                // Stored under the same key read above, so the next visit can show
                                // this list offline.
                                mACache.put(KEY_COURSE_LIST + mTaskId + "_" + mCourseId, results);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            Log.i(TAG, "get the course list error ! ");
                            // Only a 401 triggers a new login; any other error keeps whatever list
                            // is already shown.
                            if (error != null
                                    && error.networkResponse != null
                                    && 401 == error.networkResponse.statusCode) {
                                GeneralTools.loginWhenTokenExpired(mContext);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Builds a fresh mDataArray from the server rows. A row with no "section" object is dropped. A
     * section with a positive "quiz" is followed by a made-up row {"media_type":5,"quzi_id":quiz}.
     * Example: rows A (quiz 0), B (quiz 9) and C (no section) give [A, B, {media_type:5,
     * quzi_id:9}], so positions 0, 1 and 2 are A, B's section and B's quiz.
     */
    private void refreshData(JSONArray results) {
        mDataArray = new JSONArray();
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.optJSONObject(i);
                JSONObject section = object.optJSONObject("section");
                if (section != null) {
                    int quizID = section.optInt("quiz");
                    JSONObject quziObject = new JSONObject();
                    if (quizID > 0) {
                        try {
                            // Both keys are non-null and the values are ints, so the catch below
                            // only logs.
                            quziObject.put("media_type", 5);
                            quziObject.put("quzi_id", quizID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mDataArray.put(object);
                        mDataArray.put(quziObject);
                    } else {
                        mDataArray.put(object);
                    }
                }
            }
        }
        // The adapter gets the new array, so later clicks and onDataChanged work on the same rows
        // it draws.
        mAdapter.setDataArray(mDataArray);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is marked in the adapter before it is opened, so the highlight shows even
        // if opening fails.
        mAdapter.setPlay(position);
        mAdapter.notifyDataSetChanged();
        Log.e("onItemClick", "position:" + position);
        // position indexes mDataArray directly, since the adapter shares that array.
        JSONObject object = mDataArray.optJSONObject(position);
        if (object != null) {
            onOpen(object);
        }
    }

    private void onOpen(JSONObject object) {
        // Quiz rows from refreshData carry media_type 5 at the top level; section rows are
        // dispatched below by the media_type inside their "section".
        if (5 == object.optInt("media_type")) {
            int quziID = object.optInt("quzi_id");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The quiz id is passed both as exam_id and as exam_result.
            bundle.putString("exam_type", "quzi");
            bundle.putString("exam_id", String.valueOf(quziID));
            bundle.putString("exam_result", String.valueOf(quziID));
            intent.setClass(mContext, TestDetailOfflineActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            JSONObject section = object.optJSONObject("section");
            Trace.i("课程信息：" + object);
            String title = section.optString("title");
            String objectId = object.optString("object_id");
            String id = object.optString("id");

            // Joins the object id and the course id as text, e.g. object "34" and course "12" give
            // "3412".
            String urlID = objectId + mCourseId;
            object.optString("id");
            String url = section.optString("url");
            // The row's stored progress; onDataChanged updates it in place.
            int currentRatio = object.optInt("ratio");
            int type = section.optInt("media_type");

            if (GeneralTools.isPDF(type)) {
                openPDFDocument(id, url, currentRatio);
            } else if (GeneralTools.isMediaType(type)) {

                String targetUrl;
                // For converted types ".gkpmp4" is appended, and this string is then used both as
                // the download-progress key and for the local file name.
                if (GeneralTools.isNeedConvert(type)) {
                    targetUrl = url + ".gkpmp4";
                } else {
                    targetUrl = url;
                }

                // A value of 100 plays the local file with play type "1"; any other value,
                // including -1 for never downloaded, streams targetUrl with play type "2".
                int percent = mDownloadPrefs.getInt(targetUrl, -1);
                if (percent == 100) {
                    String videoPath = Tools.getFilePath(GeneralTools.encodeUrlName(targetUrl));
                    // Marked complete but the file is gone, so an alert is shown and nothing
                    // plays.
                    if (!Tools.isFileExist(videoPath)) {
                        showDialog_no(mContext.getResources().getString(ralrano.core.R.string.filenoexist));
                    } else {
                        openVideo(id, urlID, title, videoPath, currentRatio, "1");
                    }
                } else {
                    openVideo(id, urlID, title, targetUrl, currentRatio, "2");
                }
            } else {
                Log.e(TAG, "Open type is not support :" + type);
            }
        }
    }

    /**
     * Single-button alert with the update-tip title; the confirm button only closes it.
     */
    protected void showDialog_no(String string) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
        builder.setTitle(ralrano.core.R.string.updateTip);
        builder.setMessage(string);
        builder.setOnPositiveClickListener(ralrano.core.R.string.confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Starts no activity itself: it packs the video fields into a bundle and hands them to the
     * listener held by HUAWEI_CourseDetailPager.listeners, so nothing plays when that listener is
     * null.
     */
    private void openVideo(String id, String urlID, String title, String url, int currentRatio, String playType) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("urlID", urlID);
        bundle.putString("title", title);
        bundle.putString("video_url", url);
        bundle.putString("play_type", playType);
        bundle.putInt("current_ratio", currentRatio);
        bundle.putBoolean("from_record", isFromRecord);
        bundle.putString("big_cover", mBigCover);

        // Always false on this path.
        bundle.putBoolean("should_encrypt_video", false);

        OnVideoChangedListener videoChangedListener = (OnVideoChangedListener) HUAWEI_CourseDetailPager.listeners
                .getListener();
        if (videoChangedListener != null) {
            videoChangedListener.onVideoChanged(bundle);
        }
    }

    /**
     * A manlist saved for pdfId opens the document at once. Without one, and with the network up,
     * it fetches baseUrl + ".manlist?v=2014", saves and opens the result. A null response or a
     * non-401 error falls back to changeURL.
     */
    private void openPDFDocument(final String pdfId, final String baseUrl, final int currentRatio) {
        Log.v("mzw", "openPDFDocument baseUrl:" + baseUrl);
        // An empty URL or id only shows a dialog.
        if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
            PDFOpenHelper.showDialog(mContext, ralrano.core.R.string.pdf_params_null);
        } else {
            String savedManlist = PDFOpenHelper.getManlistContent(mContext, pdfId);
            if (GeneralTools.isEmpty(savedManlist)) {
                // No saved manlist and no network: a message is shown and nothing opens.
                if (!GeneralTools.isNetworkConnected()) {
                    PDFOpenHelper.showDialog(mContext, ralrano.core.R.string.common_network_disable);
                } else {
                    mDialog.show();
                    Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            mDialog.dismiss();
                            if (response != null) {
                                // Saved before opening, so the next tap on this PDF takes the
                                // cached branch and needs no network.
                                PDFOpenHelper.saveManlistContent(mContext, pdfId,
                                        response.toString());
                                PDFManlist manlist = GeneralTools.convertJsonToObject(
                                        response.toString(), PDFManlist.class);
                                PDFParams params = new PDFParams(manlist, pdfId, 0,
                                        true, false);
                                params.setCurrentRatio(currentRatio);

                                PDFOpenHelper.openDocument(mContext, params, false, null,
                                        PDFConfig.Direct.None);
                            } else {
                                changeURL(pdfId, baseUrl, currentRatio);
                            }
                        }
                    };

                    Response.ErrorListener error = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            if (error != null
                                    && error.networkResponse != null
                                    && error.networkResponse.statusCode == 401) {
                                GeneralTools.loginWhenTokenExpired(mContext);
                            } else {
                                changeURL(pdfId, baseUrl, currentRatio);
                            }

                        }

                    };
                    mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014"
                            , 180000, false, success, error);
                }
            } else {
                PDFManlist manlist = GeneralTools.convertJsonToObject(savedManlist, PDFManlist.class);
                PDFParams params = new PDFParams(manlist, pdfId, 0, true, false);
                params.setCurrentRatio(currentRatio);

                // The download state is read with the base URL as key; only 100 counts as
                // downloaded.
                int progress = mDownloadPrefs.getInt(baseUrl, -1);
                params.setDownload(progress == 100);
                // The file name comes from the same encodeUrlName used for local video paths.
                params.setFileName(GeneralTools.encodeUrlName(baseUrl));

                PDFOpenHelper.openDocument(mContext, params, false, null,
                        PDFConfig.Direct.None);
            }
        }
    }

    /**
     * Asks the server's accessurl endpoint about the encoded URL and passes detail.url on to
     * download. A null response, or one without "detail", gives download an empty URL, which sends
     * it straight to the cached GKP. On a request error only checkTokenExpired runs, and no viewer
     * opens.
     */
    protected void changeURL(String id, String url, final int currentRatio) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mContext, getString(ralrano.core.R.string.invalid_url),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Must be set before the request, since download's callbacks use it as the GKP cache
            // key.
            mPdfId = id;
            // Uri.encode escapes the URL so it can be a query value, e.g. a space becomes %20.
            String pdfUrl = AppConfig.getHost() + "util/accessurl/?url=" + Uri.encode(url);
            mRequestHelper.getJSONObject4Get(pdfUrl,
                    180000, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            if (null != json) {
                                JSONObject object = json;
                                JSONObject detail = object.optJSONObject("detail");
                                String link = detail != null ? detail.optString("url") : "";
                                download(link, currentRatio);
                            } else {
                                download("", currentRatio);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GeneralTools.checkTokenExpired(mContext, error);
                        }
                    }
            );
        }
    }

    /**
     * With a URL it fetches url + ".gkp", so "X" becomes "X.gkp". A response is cached under
     * mPdfId and opened, and a null response falls back to the cached GKP. An empty URL skips the
     * request and uses the cache directly. With no cache an invalid-URL toast is shown.
     */
    protected void download(String url, final int currentRatio) {
        if (!TextUtils.isEmpty(url)) {
            final String gkpUrl = url + ".gkp";
            Log.v("tbp", "gkpUrl:" + gkpUrl);
            mDialog.show();
            mRequestHelper.getJSONObject4Get(gkpUrl, 180000, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mDialog.dismiss();
                            if (null == response) {
                                // open cached GKP file
                                String gkpContent = mPdfPrefs.getString(mPdfId, "");
                                if (!TextUtils.isEmpty(gkpContent)) {
                                    //open GikooPdf
                                    PDFGkp pdfGkp = new Gson().fromJson(gkpContent, PDFGkp.class);
                                    Intent intent = new Intent(mContext, GikooPDFActivity.class);
                                    intent.putExtra("pdf_id", mPdfId);
                                    intent.putExtra("pdf_gkp", pdfGkp);
                                    // Progress updates are turned off when opened from a record.
                                    if (isFromRecord) {
                                        intent.putExtra("pdf_update_ratio_flag", false);
                                    } else {
                                        intent.putExtra("pdf_update_ratio_flag", true);
                                    }

                                    intent.putExtra("pdf_current_ratio", currentRatio);
                                    // The account name is passed to the viewer as pdf_water_mark.
                                    intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, getString(ralrano.core.R.string.invalid_url),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // commit writes synchronously, so the GKP is stored before the
                                // viewer starts and can be opened later without the network.
                                mPdfPrefs.edit().putString(mPdfId, response.toString()).commit();
                                PDFGkp pdfGkp = new Gson().fromJson(response.toString(), PDFGkp.class);
                                Intent intent = new Intent(mContext, GikooPDFActivity.class);
                                intent.putExtra("pdf_id", mPdfId);
                                intent.putExtra("pdf_gkp", pdfGkp);
                                if (isFromRecord) {
                                    intent.putExtra("pdf_update_ratio_flag", false);
                                } else {
                                    intent.putExtra("pdf_update_ratio_flag", true);
                                }
                                intent.putExtra("pdf_current_ratio", currentRatio);
                                intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
                                startActivity(intent);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            GeneralTools.checkTokenExpired(mContext, error);
                        }
                    }
            );
        } else {
            // Fallback with no reachable URL.
            String gkpContent = mPdfPrefs.getString(mPdfId, "");
            if (!TextUtils.isEmpty(gkpContent)) {
                PDFGkp pdfGkp = new Gson().fromJson(gkpContent, PDFGkp.class);
                Intent intent = new Intent(mContext, GikooPDFActivity.class);
                intent.putExtra("pdf_id", mPdfId);
                intent.putExtra("pdf_gkp", pdfGkp);
                if (isFromRecord) {
                    intent.putExtra("pdf_update_ratio_flag", false);
                } else {
                    intent.putExtra("pdf_update_ratio_flag", true);
                }

                intent.putExtra("pdf_current_ratio", currentRatio);
                intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
                startActivity(intent);
            } else {
                Toast.makeText(mContext, getString(ralrano.core.R.string.invalid_url),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further data callbacks into this fragment; then any pending
        // request is cancelled.
        listeners.removeListener(this);
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(String id, int ratio) {
        Log.e(TAG, "onDataChanged:" + id + "|" + ratio);
        if (mDataArray != null) {
            try {
                for (int i = 0; i < mDataArray.length(); i++) {
                    if (id.equals(mDataArray.optJSONObject(i).optString("id"))) {
                        mDataArray.optJSONObject(i).put("ratio", ratio);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mAdapter.notifyDataSetChanged();
        // The same proxy object from HUAWEI_CourseDetailPager serves here as an OnUpdateListener,
        // where openVideo used it as an OnVideoChangedListener.
        OnUpdateListener updateListener = (OnUpdateListener) HUAWEI_CourseDetailPager.listeners
                .getListener();
        if (updateListener != null) {
            updateListener.onUpdate();
        }
    }

    @Override
    public void onUpdate() {
        mAdapter.notifyDataSetChanged();
    }
}
