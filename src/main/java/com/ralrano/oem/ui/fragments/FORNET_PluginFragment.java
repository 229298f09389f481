/*
 * Shows a plugin screen whose title-bar button either returns to the main frame or opens the side
 * menu of a hosting MPSMainPager, and whose order image opens FORNET_PluginActivity. onCreateView
 * inflates the layout first, then onActivityCreated looks up both images in that view and wires
 * their click handlers, so initUI depends on the view already existing.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotec.phone.huawei.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.FORNET_PluginActivity;
import com.ralrano.ui.MPSMainPager;

public class FORNET_PluginFragment extends Fragment {
		
    	public static final String TAG = FORNET_PluginFragment.class.getSimpleName();
	
    	private static final String PLUGIN_SCHEME = "settings";
        private static final String PLUGIN_AUTHORITY = "plugin";
        
        public static final Uri PLUGIN_URI =
                new Uri.Builder().scheme(PLUGIN_SCHEME).authority(PLUGIN_AUTHORITY).build();

        private ImageView mMenuLeft;
        
        private ImageView mOrderImage;
        
    	@Override
    	public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);
    		initUI();
    	}
    	
    	private void initUI() {
    		
    		mMenuLeft = (ImageView)getView().findViewById(R.id.menu_left);
    		// The icon is chosen once here, but the click handler rereads the preference on every
    		// tap, so the two agree only while the setting is unchanged.
    		if (Preferences.getBoolean("is_metro_style", false)) {
    			mMenuLeft.setImageResource(R.drawable.metro_home);
    		} else {
    			mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);
    		}
    		// Runs after the style choice, so in the RYBBABY_PACKAGE build the home icon wins even
    		// when metro style is off.
    		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
    			mMenuLeft.setImageResource(R.drawable.metro_home);
    		}
    		mMenuLeft.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Taps do nothing unless the host is an MPSMainPager, and the null check also
    				// covers a tap after the fragment is detached.
    				if (FORNET_PluginFragment.this.getActivity() != null && FORNET_PluginFragment.this.getActivity() instanceof MPSMainPager) {
    					MPSMainPager mmp = (MPSMainPager)FORNET_PluginFragment.this.getActivity();
    					if (Preferences.getBoolean("is_metro_style", false)) {
    						mmp.showMainFrame();
    					} else {
    						mmp.showMenu();
    					}
    				}
    			}
    		});
    		
    		mOrderImage=(ImageView)getView().findViewById(R.id.order_img);
    		mOrderImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FORNET_PluginActivity.class);
					FORNET_PluginFragment.this.getActivity().startActivity(intent);
					
				}
			});
    	}

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    			Bundle savedInstanceState) {
    		View view = inflater.inflate(R.layout.fornet_plugin_fragment, container, false);
    		return view;
    	}
   
    }
