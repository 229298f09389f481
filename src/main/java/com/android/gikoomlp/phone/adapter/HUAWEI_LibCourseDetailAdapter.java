/*
 * Lists a course's items from a JSON array, one row per position, each with a chapter label, a
 * play-state mark and a type icon. The constructor numbers every item whose media_type is not 5
 * and keeps the label by position. setData swaps the progress list and renumbers. getView reads
 * both the labels and the progress entry at the same position, while rows with media_type 5 get
 * fixed work strings instead of a number. A separate two-button dialog starts ServiceOffline with
 * a given id when its positive button is pressed.
 */
package com.android.gikoomlp.phone.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.service.ServiceOffline;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's UseSparseArrays warning is silenced for the Integer-keyed HashMap below.
 */
@SuppressLint("UseSparseArrays")
public class HUAWEI_LibCourseDetailAdapter extends BaseAdapter {
	
	/**
	 * Row view references, filled from each newly inflated row and stored as its tag.
	 */
	class MyViewHolder{
		TextView headIndex;
		TextView itemTitle;
		TextView downloadTxt;
		ImageView ifPlay;
		ImageView courseIcon;
		ImageView downloadBtn;
	}
	
	private Context context;
	private JSONArray array;
	/**
	 * Progress records indexed by the same positions as array. When this list is non-empty,
	 * getView reads the entry at the row's position, so it needs at least as many entries as
	 * array.
	 */
	private List<JSONObject> taskIdObject;
	private LayoutInflater inflater;
	/**
	 * Running chapter count; only items whose media_type is not 5 advance it.
	 */
	private int index = 0;
	/**
	 * Maps a position to its chapter label; positions whose media_type is 5 have no entry.
	 */
	private Map<Integer,String> map = new HashMap<Integer, String>();
	protected Animation animation;

	public HUAWEI_LibCourseDetailAdapter(Context context, JSONArray data,List<JSONObject> taskDataList) {
		this.inflater = LayoutInflater.from(context);
		this.array = data;
		this.taskIdObject = taskDataList;
		this.context = context;
		// Example: media types [1, 5, 2] give position 0 the label for 1 and position 2 the label
		// for 2, while position 1 gets none; the count fills the format argument of
		// course_detail_chapter.
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optInt("media_type") != 5) {
				index++;
				String chapter = String.format(context.getResources().getString(R.string.course_detail_chapter), index);
				map.put(Integer.parseInt("" + i), chapter);
			}
		}
	}

	/**
	 * A null list is ignored and the current labels stay. Numbering covers every position in
	 * array, as in the constructor.
	 */
	public void setData(List<JSONObject> taskDataList) {
		if (taskDataList != null) {
			this.map.clear();
			taskIdObject = taskDataList;
			// Resetting the counter restarts numbering at 1; without it the new labels would
			// continue from the previous count.
			index = 0;
			for (int i = 0; i < array.length(); i++) {
				if (array.optJSONObject(i).optInt("media_type") != 5) {
					index++;
					String chapter = String.format(context.getResources().getString(R.string.course_detail_chapter), index);
					map.put(Integer.parseInt("" + i), chapter);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return array != null ? array.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for a position out of range or one that does not hold an
		// object.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		JSONObject object = array.optJSONObject(position);
		MyViewHolder viewHolder = new MyViewHolder();
		// A fresh row is inflated on every call and convertView is ignored, so nothing carries
		// over between positions. The null root means the layout's root params are not applied
		// against parent.
		convertView = inflater.inflate(com.galnotec.phone.huawei.R.layout.course_detail_frame_list_item,null);
		viewHolder.headIndex = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.course_head);
		viewHolder.itemTitle = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.course_detail_title);
		viewHolder.courseIcon = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.course_detail_icon);
		viewHolder.ifPlay = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.if_played);
		viewHolder.downloadBtn = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.download_btn);
		viewHolder.downloadTxt = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.download_text);
		convertView.setTag(viewHolder);
		if (taskIdObject.size() > 0) {
			try {
				// A missing ratio reads as an empty string, and a non-number throws
				// NumberFormatException, which is caught and leaves ifPlay with the layout's
				// background. Examples: "40" marks played, "95" or "100" complete, "0" or a
				// negative value unplayed.
				int ratio = Integer.valueOf(taskIdObject.get(position).optString("ratio"));
				if (ratio > 0 && ratio < 95) {
					viewHolder.ifPlay.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_played);
				} else if (ratio >= 95) {
					viewHolder.ifPlay.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_complete);
				} else {
					viewHolder.ifPlay.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_unplay);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}else{
			viewHolder.ifPlay.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_unplay);
		}
		// Rows with media_type 5 show the fixed work strings and the homework icon. INVISIBLE
		// keeps the download button's space, and no click listener is set.
		if (object.optInt("media_type") == 5) {
			viewHolder.headIndex.setText(R.string.course_detail_work);
			viewHolder.itemTitle.setText(R.string.course_detail_class_work);
			viewHolder.downloadBtn.setVisibility(View.INVISIBLE);
			viewHolder.courseIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_homework);
		} else {
			int type = object.optInt("media_type");
			// The label comes from map by position; the key is the int position itself.
			viewHolder.headIndex.setText(map.get(Integer.valueOf(Integer.parseInt(""+ position))));
			viewHolder.itemTitle.setText(object.optString("title"));
			// Types 1 and 7 remove the download button with GONE, freeing its space; every other
			// type shows it with the video icon.
			if (type == 1) {
				viewHolder.downloadBtn.setVisibility(View.GONE);
				viewHolder.courseIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_phf);
			} else if (type == 7) {
				viewHolder.downloadBtn.setVisibility(View.GONE);
				viewHolder.courseIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_interactive);
			} else {
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
				viewHolder.courseIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.course_detail_video);
			}
	
			viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Builds a two-button alert: only the positive button starts work, and the negative one just
	 * dismisses.
	 */
	protected void showWornDialog(final String fvid) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(context.getResources().getString(R.string.delete_worn));
		builder.setOnPositiveClickListener(R.string.video_delete, new MPSAlertInterface.PositiveClickListener() {


			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// The request travels only in the extras: service_type 2, and the id in
				// service_item.
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
			      bundle.putInt("service_type", 2);
			      bundle.putString("service_item", fvid);
			     intent.putExtras(bundle);
			     context.startService(intent);
			}


		});
		builder.setOnNegativeClickListener(R.string.video_continu, new MPSAlertInterface.NegativeClickListener() {

			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});

		builder.create().show();
		
	}


}
