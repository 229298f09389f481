/*
 * Shows uncompleted plan-task entries in a pull-to-refresh grid. The grid is filled once at
 * creation from the host PlanTaskManagerPager's getCurrentCompletedData, and again whenever the
 * static proxy delivers onPlanTaskDataChanged. A pull gesture loads nothing here: it forwards the
 * request to the listener held by PlanTaskManagerPager.listeners, and the pull indicator ends only
 * when refreshList runs. The host activity must be a PlanTaskManagerPager, since initDatas casts
 * it.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galnotec.phone.huawei.R;
import com.ralrano.adapters.PlanTaskUnCompletedAdapter;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.PlanTaskManagerPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskUnCompletedFragment extends Fragment implements PlanTaskDataChangeListener {
    
    /**
     * Backing list given to the adapter; refreshList clears and refills it in place.
     */
    private List<JSONObject> mUnCompletedListDatas = null;
    private PlanTaskUnCompletedAdapter mUnCompletedAdapter = null;
    private PullToRefreshGridView mUnCompletedGridView = null;
    
    /**
     * Static proxy for PlanTaskDataChangeListener; this fragment is added in onActivityCreated and
     * removed in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskDataChangeListener.class);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plantask_uncompleted_frame, null);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is a static proxy shared with every other instance of this fragment; onDestroy
        // removes only this one.
        listeners.addListener(this);

        mUnCompletedGridView = (PullToRefreshGridView) getView().findViewById(R.id.plantask_uncompleted_gridview);
        // Shown by the grid while the adapter has no items.
        mUnCompletedGridView.setEmptyView(getView().findViewById(R.id.plantask_uncomplete_empty));
        // 设置下拉刷新监听器
        mUnCompletedGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // When no refresh listener is registered nothing happens, and the pull indicator
                // stays until refreshList next runs.
                PlanTaskRefreshListener onRefreshListener = 
                        (PlanTaskRefreshListener)PlanTaskManagerPager.listeners.getListener();
                
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(false);
                }
            }
        });
        
        initDatas();
    }

    protected void initDatas() {
        mUnCompletedListDatas = new ArrayList<JSONObject>();
        mUnCompletedAdapter = new PlanTaskUnCompletedAdapter(getActivity(), mUnCompletedListDatas);
        mUnCompletedGridView.setAdapter(mUnCompletedAdapter);
        
        // With no attached activity the grid stays empty until data arrives through the proxy.
        if (getActivity() != null) {
            // Throws ClassCastException if the fragment is hosted by any other activity.
            PlanTaskManagerPager mainPager = (PlanTaskManagerPager) getActivity();
            
            JSONArray jsonArr = mainPager.getCurrentCompletedData();
            refreshList(jsonArr);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listeners.removeListener(this);
    }

    @Override
    public void onPlanTaskDataChanged(JSONArray jsonArr) {
        refreshList(jsonArr);
    }

    private void refreshList(JSONArray jsonArr) {
        // Clearing first means a null or empty array empties the grid rather than keeping old
        // rows.
        mUnCompletedListDatas.clear();
        if (jsonArr != null && jsonArr.length() > 0) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // Elements that are not JSON objects are added as null entries.
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                mUnCompletedListDatas.add(jsonObj);
            }
        }
        mUnCompletedAdapter.notifyDataSetChanged();
        
        // Called on every refresh, including the first load, so a pending pull indicator is always
        // closed.
        mUnCompletedGridView.onRefreshComplete();
    }

}
