/*
 * Shows plan-task entries as JSON objects in a list that is refilled each time the shared static
 * proxy delivers onPlanTaskDataChanged. Tapping an entry fetches the text at its "conf_url" while
 * a cancellable wait dialog is up, and on success opens PlanTaskPreviewPager with that text as the
 * "net_conf" extra. A blank or "null" URL, a null response or a failed request shows an info
 * message instead, except a 401 status, which hands over to the expired-token login. refreshList
 * relies on the data list and adapter that initDatas creates from onActivityCreated.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.huawei.R;
import com.ralrano.adapters.PlanTaskGoodAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.PlanTaskPreviewPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskGoodFragment extends Fragment implements PlanTaskDataChangeListener 
{
    private static final String TAG = "PlanTaskGoodFragment";

    private ListView            mGoodList = null;
    /**
     * Backing list handed to the adapter; refreshList changes it in place and then notifies the
     * adapter, so it must not be replaced after initDatas.
     */
    private List<JSONObject>    mGoodListDatas = null;
    private PlanTaskGoodAdapter mGoodAdapter = null;
    /**
     * Static proxy for PlanTaskDataChangeListener; this fragment is added in onActivityCreated and
     * removed in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskDataChangeListener.class);
    /**
     * Obtained from AppConfig for this TAG; the wait dialog's cancel and onPause both cancel its
     * pending request.
     */
    private VolleyRequestHelper mRequestHelper;

    private MPSWaitDialog       mDialog = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflated with no parent, so layout parameters on the layout's root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.plantask_good_frame, null);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        // The proxy is static and shared by every instance; onDestroy removes only this one.
        listeners.addListener(this);
        
        mGoodList = (ListView) getView().findViewById(R.id.plantask_good_list);
        // ListView shows this view instead of the rows whenever the adapter is empty.
        mGoodList.setEmptyView(getView().findViewById(R.id.plantask_good_empty));

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg,
                true, new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
        
        initDatas();
    }

    protected void initDatas() 
    {
        mGoodListDatas = new ArrayList<JSONObject>();
        mGoodAdapter = new PlanTaskGoodAdapter(getActivity(), mGoodListDatas);
        mGoodList.setAdapter(mGoodAdapter);

        mGoodList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
                // The cast expects the adapter's items to be the JSONObject entries of
                // mGoodListDatas; a null entry is ignored.
                JSONObject jsonItem = (JSONObject) parent.getItemAtPosition(position);
                if (jsonItem != null)
                {
                    // optString gives "" for a missing key and the text "null" for a JSON null, so
                    // the next check covers both cases.
                    final String confUrl = jsonItem.optString("conf_url");
                    if (GeneralTools.isEmpty(confUrl) || "null".equals(confUrl)) {
                        MsgHelper.createComplexMsg(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid, 
                                AppMsg.STYLE_INFO, 2000, 48).show();
                        
                    } else {
                        // Shown before the request; each of the two callbacks below dismisses it
                        // first.
                        mDialog.show();

                        Response.Listener<String> success = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.v("sample", "get conf content:" + response);

                                mDialog.dismiss();

                                // A null body is treated like an invalid configuration.
                                if (response != null) {

                                    Intent intent = new Intent(getActivity(), PlanTaskPreviewPager.class);
                                    // The raw response text is passed on unparsed, with the title
                                    // string resource id for the preview screen.
                                    intent.putExtra("net_conf", response);
                                    intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
                                    startActivity(intent);

                                } else {
                                    MsgHelper.createComplexMsg(getActivity(), 
                                            ralrano.core.R.string.plantask_comment_conf_invalid, 
                                            AppMsg.STYLE_INFO, 2000, 48).show();
                                }
                            }
                        };
                        
                        Response.ErrorListener error = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.dismiss();
                                
                                // Only an error carrying an HTTP response can be a 401; errors
                                // without one, such as lost connections, fall through to the
                                // message.
                                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) 
                                {
                                    GeneralTools.loginWhenTokenExpired(getActivity());
                                } 
                                else
                                {
                                    MsgHelper.createComplexMsg(getActivity(), 
                                            ralrano.core.R.string.plantask_comment_conf_invalid, 
                                            AppMsg.STYLE_INFO, 2000, 48).show();
                                }
                            }
                        };
                        
                        // Sent only after both callbacks exist; the result arrives later through
                        // success or error.
                        mRequestHelper.getStringObject4Get(confUrl, 3*60*1000, 
                                false, success, error);
                    }
                }
            }
        });
    }
    
    @Override
    public void onPause() 
    {
        // Cancelling here means a tap's request does not outlive the visible fragment. The wait
        // dialog is dismissed with it, since a cancelled request gets no callback.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        listeners.removeListener(this);
    }

    @Override
    public void onPlanTaskDataChanged(JSONArray jsonArr) 
    {
        // Delegates to refreshList.
        refreshList(jsonArr);
    }

    private void refreshList(JSONArray jsonArr) 
    {
        // A null or empty array leaves the current rows unchanged: three shown rows followed by an
        // empty array still show three rows. A non-empty array replaces them all.
        if (jsonArr != null && jsonArr.length() > 0) {
            mGoodListDatas.clear();
            for (int i = 0; i < jsonArr.length(); i++) {
                // optJSONObject yields null for elements that are not objects, so null entries can
                // enter the list.
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                mGoodListDatas.add(jsonObj);
            }

            mGoodAdapter.notifyDataSetChanged();
        }
    }

}
