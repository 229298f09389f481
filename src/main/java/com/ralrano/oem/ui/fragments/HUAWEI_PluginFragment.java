/*
 * Shows a grid of plugin entry images on a title-bar page. The left button returns to the main
 * frame or opens the side menu of a hosting MPSMainPager, and each of six images starts its own
 * activity with an explicit intent. onCreateView inflates the layout, then onActivityCreated calls
 * initUI, which finds every image in that view and attaches its handler, so initUI relies on the
 * view being created first.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.ui.HUAWEI_MyContractPager;
import com.ralrano.oem.ui.HUAWEI_OpenClassPager;
import com.ralrano.oem.ui.HUAWEI_OrderSearchActivity;
import com.ralrano.oem.ui.HUAWEI_ProductLines;
import com.ralrano.oem.ui.HUAWEI_ProductSurpportActivity;
import com.ralrano.oem.ui.HUAWEI_WarningSearchActivity;
import com.ralrano.ui.MPSMainPager;

public class HUAWEI_PluginFragment extends Fragment {
		
    	public static final String TAG = HUAWEI_PluginFragment.class.getSimpleName();
	
        private ImageView mMenuLeft;
        
        private ImageView mProductImage;
        
        private ImageView mContract;
        
        private ImageView mWarningSearch;
        
        private ImageView mOpenClass;
        
        private ImageView mProductSurpportImg;
        
        private ImageView mOrderSearch;
        
    	@Override
    	public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);
    		initUI();
    	}
    	
    	private void initUI() {
    		
    		mMenuLeft = (ImageView)getView().findViewById(R.id.menu_left);
    		// The icon follows the metro style preference as read now, while the click handler
    		// reads it again on each tap to choose between showMainFrame and showMenu.
    		if (Preferences.getBoolean("is_metro_style", false)) {
    			mMenuLeft.setImageResource(R.drawable.metro_home);
    		} else {
    			mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);
    		}
    		mMenuLeft.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Hosts other than MPSMainPager get no reaction to the tap, and the null check
    				// also covers a tap after the fragment has been detached.
    				if (HUAWEI_PluginFragment.this.getActivity() != null && HUAWEI_PluginFragment.this.getActivity() instanceof MPSMainPager) {
    					MPSMainPager mmp = (MPSMainPager)HUAWEI_PluginFragment.this.getActivity();
    					if (Preferences.getBoolean("is_metro_style", false)) {
    						mmp.showMainFrame();
    					} else {
    						mmp.showMenu();
    					}
    				}
    			}
    		});
    		
    		// The order_img view opens HUAWEI_ProductLines, not the order search, which is wired
    		// to order_search_img below.
    		mProductImage = (ImageView)getView().findViewById(R.id.order_img);
    		mProductImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Each handler builds an explicit class intent with the host activity as
					// context, so getActivity must be non-null when the image is tapped.
					Intent intent = new Intent();
					intent.setClass(getActivity(), HUAWEI_ProductLines.class);
					HUAWEI_PluginFragment.this.getActivity().startActivity(intent);
					
				}
			});
    		
    		mContract = (ImageView)getView().findViewById(R.id.contract_img);
    		mContract.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HUAWEI_MyContractPager.class);
					HUAWEI_PluginFragment.this.getActivity().startActivity(intent);
				}
			});
    		
    		// Each remaining image follows the same pattern: it is looked up by id in the
    		// fragment's view, then starts one fixed activity on tap.
    		mOpenClass=(ImageView)getView().findViewById(R.id.open_class_img);
    		mOpenClass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HUAWEI_OpenClassPager.class);
					HUAWEI_PluginFragment.this.getActivity().startActivity(intent);
					
				}
			});
    		
    		mProductSurpportImg = (ImageView)getView().findViewById(R.id.product_surpport_img);
    		mProductSurpportImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HUAWEI_ProductSurpportActivity.class);
					HUAWEI_PluginFragment.this.getActivity().startActivity(intent);
				}
			});
    		
    		// warning_search_img opens HUAWEI_WarningSearchActivity and order_search_img opens
    		// HUAWEI_OrderSearchActivity, and neither intent carries extras.
    		mWarningSearch = (ImageView)getView().findViewById(R.id.warning_search_img);
    		mWarningSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HUAWEI_WarningSearchActivity.class);
					HUAWEI_PluginFragment.this.getActivity().startActivity(intent);
				}
			});
    		
    		mOrderSearch = (ImageView)getView().findViewById(R.id.order_search_img);
    		mOrderSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HUAWEI_OrderSearchActivity.class);
					HUAWEI_PluginFragment.this.getActivity().startActivity(intent);
				}
			});
    	}

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    			Bundle savedInstanceState) {
    		// Inflated against the container without attaching to it, since the fragment manager
    		// adds the returned view itself.
    		View view = inflater.inflate(R.layout.huawei_plugin_fragment, container, false);
    		return view;
    	}
   
    }
