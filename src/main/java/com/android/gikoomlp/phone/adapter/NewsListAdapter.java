/*
 * Renders news entries as list rows and picks the layout and visible widgets from the configured
 * app package. Each row shows its day, and the date header appears only where that day differs
 * from the row above. The MIDH package adds comment and share counts. Tapping the row starts the
 * news detail screen with the entry's fields in a Bundle. Under the HOMEINNS and MIDH packages,
 * tapping the category button passes the entry to the Observer given at construction.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.NewsEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.NewsDetailPager;

import java.util.List;
import java.util.Observer;

/**
 * Items come from the list that the ArrayAdapter superclass holds, and getView reads neighbours
 * through getItem.
 */
public class NewsListAdapter extends ArrayAdapter<NewsEntity>{
	
	private Context context;
    /**
     * Called as update(null, entity) when the category button is tapped, under the HOMEINNS and
     * MIDH packages only.
     */
    private Observer observer;
	private LayoutInflater inflater;
	public NewsListAdapter(Context context, List<NewsEntity> list,Observer observer) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses the
		// superclass's default view.
		super(context, 0, list);
		this.observer = observer;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsEntity entity = getItem(position);
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
				convertView = inflater.inflate(R.layout.midh_new_list_item, null);
			}else{
				convertView = inflater.inflate(R.layout.new_list_item, null);
			}
			// Only the MIDH branch looks up the comment and share views, so those holder fields
			// stay null elsewhere; every later use of them sits under the same package check.
			if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
				viewHolder.rl = convertView.findViewById(R.id.rl);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.tilte = (TextView) convertView.findViewById(R.id.title);
				viewHolder.description = (TextView) convertView.findViewById(R.id.decraption);
				viewHolder.type = (Button) convertView.findViewById(R.id.type);
				viewHolder.dateFl = convertView.findViewById(R.id.date_fl);
				viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.date_txt);
				viewHolder.browseLayout = (LinearLayout) convertView.findViewById(R.id.browse_layout);
				viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praise_layout);
				
				viewHolder.browseCount = (TextView) convertView.findViewById(R.id.browse_count);
				viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.praise_count);
				//midh 
				viewHolder.midhCommentLay = (LinearLayout) convertView
						.findViewById(R.id.midh_comment_layout);
				viewHolder.midhShareLay = (LinearLayout) convertView
						.findViewById(R.id.midh_share_layout);

				viewHolder.midhCommentSizeTv = (TextView) convertView
						.findViewById(R.id.midh_comment_count);
				viewHolder.midhShareSizeTv = (TextView) convertView
						.findViewById(R.id.midh_share_count);
				// type is set again here to the MIDH-specific button, replacing the one found
				// under R.id.type a few lines above.
				viewHolder.type = (Button) convertView.findViewById(R.id.midh_type);
			}else{
				viewHolder = new MyViewHolder();
				convertView = inflater.inflate(R.layout.new_list_item, null);
				viewHolder.rl = convertView.findViewById(R.id.rl);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.tilte = (TextView) convertView.findViewById(R.id.title);
				viewHolder.description = (TextView) convertView.findViewById(R.id.decraption);
				viewHolder.type = (Button) convertView.findViewById(R.id.type);
				viewHolder.dateFl = convertView.findViewById(R.id.date_fl);
				viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.date_txt);
				viewHolder.browseLayout = (LinearLayout) convertView.findViewById(R.id.browse_layout);
				viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praise_layout);
				
				viewHolder.browseCount = (TextView) convertView.findViewById(R.id.browse_count);
				viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.praise_count);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// The first ten characters of the creation time serve as the day key, so creation times
		// must be at least ten characters long.
		String time = entity.getCreateTime().substring(0, 10);
		viewHolder.dateTxt.setText(time);
		// Rows with days A, A, B show the header, hide it, then show it. This grouping only works
		// when entries of the same day sit next to each other in the list.
		if(position == 0)
		{
			viewHolder.dateFl.setVisibility(View.VISIBLE);
		}else{
			NewsEntity preEntity = getItem(position-1);
			String preTime = preEntity.getCreateTime().substring(0, 10);
			if(preTime.equals(time)){
				viewHolder.dateFl.setVisibility(View.GONE);
			}else{
				viewHolder.dateFl.setVisibility(View.VISIBLE);
			}
		}
		// Counts are set for every package, but outside MIDH their layouts are hidden just below.
		viewHolder.browseCount.setText(""+ entity.getBrowseCount());
		viewHolder.praiseCount.setText(""+ entity.getPraiseCount());
		if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
			viewHolder.browseLayout.setVisibility(View.VISIBLE);
			// In MIDH, isComment controls both the praise and the comment areas, while isShareable
			// controls the share area on its own.
			if(entity.isComment()){
				viewHolder.praiseLayout.setVisibility(View.VISIBLE);
				viewHolder.midhCommentLay.setVisibility(View.VISIBLE);
			}else{
				viewHolder.praiseLayout.setVisibility(View.GONE);
				viewHolder.midhCommentLay.setVisibility(View.GONE);
			}
			//midh 判断是否可以分享
			if(entity.isShareable()){
				viewHolder.midhShareLay.setVisibility(View.VISIBLE);
			}else{
				viewHolder.midhShareLay.setVisibility(View.GONE);
			}
		}else{
			viewHolder.browseLayout.setVisibility(View.GONE);
			viewHolder.praiseLayout.setVisibility(View.GONE);
		}
		// A new listener is set on each bind so that the click uses this row's final entity and
		// not the entity a reused view showed earlier.
		viewHolder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The detail screen gets the row's id, counts, flags, cover, title, time and
				// abstract as extras under these keys.
				Intent intent = new Intent(context, NewsDetailPager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("news_id", entity.getId());
				bundle.putInt("news_praise_count", entity.getPraiseCount());
				bundle.putInt("news_browse_count", entity.getBrowseCount());
				bundle.putInt("news_comment_count", entity.getCommentCount());
				bundle.putBoolean("news_comment_able", entity.isComment());
				bundle.putString("news_cover_url", entity.getBigCover());
				bundle.putString("news_title", entity.getName());
				bundle.putString("news_create_time", entity.getCreateTime());
				bundle.putString("news_abstract", entity.getNewsAbstract());
				bundle.putBoolean("share_able", entity.isShareable());
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		// These values are only set for MIDH because the share and comment count views are only
		// looked up there.
		if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
			viewHolder.type.setText(entity.getCategoryName());
			viewHolder.midhShareSizeTv.setText(""+entity.getShareCount());
			viewHolder.midhCommentSizeTv.setText(""+entity.getCommentCount());
		}
		// The category button gets a click listener only under these two packages, and both
		// listeners do the same thing.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			viewHolder.type.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					observer.update(null,entity);
					
				}
			});
		}else if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
			viewHolder.type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					observer.update(null,entity);
				}
			});
		}
		
		String imgUrl = entity.getBigCover();
		// A missing cover shows the loading drawable; otherwise MPSImageLoader fetches the URL
		// into the row's image.
		if(GeneralTools.isEmpty(imgUrl)){
			viewHolder.image.setImageResource(R.drawable.display_image_onloading);
		}else{
			MPSImageLoader.showHttpImage(imgUrl, viewHolder.image);
		}
        viewHolder.tilte.setText(entity.getName());
        viewHolder.description.setText(entity.getNewsAbstract());
        // Category text is set for every package, which repeats the MIDH assignment above.
        viewHolder.type.setText(entity.getCategoryName());
		return convertView;
	}
	
	class MyViewHolder {
		View rl;
		ImageView image;
		TextView tilte;
		TextView description;
		Button type;
		View dateFl;
		TextView dateTxt;
		LinearLayout praiseLayout;
		LinearLayout browseLayout;
		TextView browseCount;
		TextView praiseCount;
		
		LinearLayout midhCommentLay;
		LinearLayout midhShareLay;

		TextView midhCommentSizeTv;
		TextView midhShareSizeTv;
	}

}
