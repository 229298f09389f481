/*
 * Shows a list of news entities as full-size cover pages in a ViewPager. instantiateItem builds
 * one ImageView per position, adds it to the container and returns it as the page's key.
 * destroyItem removes that same view. getItemPosition answers POSITION_NONE, so each data change
 * rebuilds the pages from the current list.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.gikoomlp.phone.entity.NewsEntity;
import com.galnotec.phone.huawei.R;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.ui.NewsDetailPager;

import java.util.List;

/**
 * Carousel pages of the news headliners: one cover image per news item, and a tap opens its
 * detail. The placeholder entry with id -1 (no news) shows the default picture and opens nothing.
 */
public class NewsHeaderAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Held as given, not copied; getCount reads it live, so the owner must notify the adapter
	 * after changing it.
	 */
	private List<NewsEntity> mDatas;

	public NewsHeaderAdapter(Context context, List<NewsEntity> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives an empty carousel instead of an exception.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key of each page is the view itself, because instantiateItem returns the ImageView
		// it added.
		return view == object;
	}

	/**
	 * The owner clears and refills the list in place, so every page is rebuilt on a change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click listener below can read this page's entity when tapped.
		final NewsEntity entity = mDatas.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (entity.getId() == -1) {
			imageView.setImageResource(R.drawable.display_image_onloading);
		} else {
			// The onloading drawable stands in both while loading and for an empty cover URL; a
			// failed load shows the onerror drawable.
			MPSImageLoader.showHttpImage(entity.getBigCover(), imageView, R.drawable.display_image_onloading,
					R.drawable.display_image_onloading, R.drawable.display_image_onerror);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewsDetailPager.class);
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
					mContext.startActivity(intent);
				}
			});
		}
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view instantiateItem added for this position.
		container.removeView((View) object);
	}
}
