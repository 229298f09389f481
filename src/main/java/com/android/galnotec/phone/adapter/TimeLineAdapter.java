/*
 * Binds a JSON array of learning records to timeline rows. A record's "type" (course, exam or
 * plan) picks its icon and title prefix, and its "status" picks overdue or completed. Course rows
 * also show a cover image and credit. Tapping a row's right panel opens the course detail screen
 * for a non-overdue course, or the test result screen for a non-overdue exam. Each bind also posts
 * a date character to the handler. The label strings are read once in the constructor and reused
 * for every row.
 */
package com.android.galnotec.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.TestResultActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ralrano.core.R;
import ralrano.core.utils.Trace;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeLineAdapter extends BaseAdapter  {
	private LayoutInflater inflater;
	/**
	 * Each element must be a JSON object, because getView calls methods on it without a null
	 * check. Its "type", "status", "name" and "time" fields, and for courses "big_cover",
	 * "credit", "description" and "user_task", drive each row.
	 */
	private JSONArray records;
	private Context context;
	private String credit;
	/**
	 * Gets a what=1 message whose obj is one character of a record's date. It is sent whenever a
	 * row is bound, including rebinds while scrolling.
	 */
	private Handler handler;
	private String completeExam;
	private String completeCourse;
	private String completeTask;
	private String overdueCourse;
	private String overdueExam;
	private String overdueTask;
	private DisplayImageOptions mImageOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	

	public TimeLineAdapter(Context context, JSONArray records, Handler handler) {
		inflater = LayoutInflater.from(context);
		// getView joins these prefixes to a record name with a colon. For example, the
		// overdue-course prefix, then ":", then the course name.
		credit = context.getResources().getString(R.string.learn_record_credit);
		completeCourse = context.getResources().getString(R.string.learn_record_complete_course);
		overdueCourse = context.getResources().getString(R.string.learn_record_overdue_course);
		completeExam = context.getResources().getString(R.string.learn_record_complete_exam);
		overdueExam = context.getResources().getString(R.string.learn_record_overdue_exam);
		completeTask = context.getResources().getString(R.string.learn_record_complete_task);
		overdueTask = context.getResources().getString(R.string.learn_record_overdue_task);
		this.records = records;
		this.handler = handler;
		this.context = context;
		// Course covers are cached on disk but not in memory. course_detail_defaut is shown while
		// loading, for an empty URL and on failure.
		mImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false) 
		.showImageOnLoading(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
		.showImageForEmptyUri(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
		.showImageOnFail(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public int getCount() {
		return records.length();
	}

	/**
	 * Returns null for a position whose element is not a JSON object.
	 */
	public Object getItem(int position) {
		return records.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder = null;
		final JSONObject object = records.optJSONObject(position);
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(com.galnotec.phone.huawei.R.layout.time_line_adapter, null);
			viewHolder.timeLineDate = (TextView) convertView
					.findViewById(com.galnotec.phone.huawei.R.id.time_line_date);
			viewHolder.date = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.date);
			viewHolder.timeLineIcon = (ImageView) convertView
					.findViewById(com.galnotec.phone.huawei.R.id.time_line_icon);
			viewHolder.coursePic = (ImageView) convertView.findViewById(com.galnotec.phone.huawei.R.id.course_pics);
			viewHolder.itemTitle = (TextView) convertView
					.findViewById(com.galnotec.phone.huawei.R.id.item_title);
			viewHolder.credit = (TextView) convertView.findViewById(com.galnotec.phone.huawei.R.id.credit);
			viewHolder.rl1 = convertView.findViewById(com.galnotec.phone.huawei.R.id.rl1);
			viewHolder.right_rl = convertView.findViewById(com.galnotec.phone.huawei.R.id.right_rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// Only "course", "exam" and "plan" are handled. A record of any other type leaves the
		// title, icon, credit and cover as the recycled row last had them.
		String type = object.optString("type");
		if ("course".equals(type)) {
			// Credit and cover are visible only for courses. The other branches hide them, because
			// a recycled row may have shown a course.
			viewHolder.credit.setVisibility(View.VISIBLE);
			viewHolder.rl1.setVisibility(View.VISIBLE);
			String coursePic = object.optString("big_cover");
			mImageLoader.displayImage(coursePic, viewHolder.coursePic,mImageOptions);
			// Status 4 selects the overdue prefix. Any other status, including 0 for a missing
			// field, selects the completed one.
			int status = object.optInt("status");
			if (4 == status) {//逾期
				viewHolder.itemTitle.setText(overdueCourse+":"+object.optString("name"));
			} else {//完成
				viewHolder.itemTitle.setText(completeCourse+":"+object.optString("name"));
			}
			// A missing "credit" reads as 0, so the text ends in "0".
			viewHolder.credit.setText(credit + object.optInt("credit"));
			viewHolder.timeLineIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.task_course_buble);
		} else if ("exam".equals(type)) {
			viewHolder.credit.setVisibility(View.GONE);
			viewHolder.rl1.setVisibility(View.GONE);
			int status = object.optInt("status");
			if (4 == status) {//逾期
				viewHolder.itemTitle.setText(overdueExam+":"+object.optString("name"));
			} else {
				viewHolder.itemTitle.setText(completeExam+":"+object.optString("name"));
			}
			viewHolder.timeLineIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.task_test_buble);
		} else if ("plan".equals(type)) {
			viewHolder.credit.setVisibility(View.GONE);
			viewHolder.rl1.setVisibility(View.GONE);
			int status = object.optInt("status");
			if (4 == status) {//逾期
				viewHolder.itemTitle.setText(overdueTask+":"+object.optString("name"));
			} else {
				viewHolder.itemTitle.setText(completeTask+":"+object.optString("name"));
			}
			viewHolder.timeLineIcon.setBackgroundResource(com.galnotec.phone.huawei.R.drawable.time_line_research);
		}
		// A new listener is set on each bind, so it captures this position's record rather than
		// the one the recycled row showed before.
		viewHolder.right_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("tbp", "click item");
				String type = object.optString("type");
				Trace.i("点击item的信息："+object);
				if ("course".equals(type)) {
					int status = object.optInt("status");
					// Only non-overdue courses open the detail screen. The course id comes from
					// the record's "user_task" field and is passed with from_record true, the
					// cover, the description and the name.
					if (4 != status) {//完成
	 					Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(context, CourseDetailActivity.class);
						String big_cover = object.optString("big_cover");
						String description = object.optString("description");
						String courseName = object.optString("name");
						bundle.putString("course_id", object.optString("user_task"));
						bundle.putBoolean("from_record", true);
						bundle.putString("big_cover", big_cover);
						bundle.putString("description", description);
						bundle.putString("course_name", courseName);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
				if ("exam".equals(type)) {
					int status = object.optInt("status");
					if (4 != status) {//完成
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The result screen gets an empty bundle, so no extra identifies which
						// exam was tapped.
						intent.setClass(context, TestResultActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
				// A tap on a plan record does nothing.
				if ("plan".equals(type)) {
					
				}
			}
		});
		
		// 设置时间
		viewHolder.timeLineDate.setVisibility(View.VISIBLE);
		// Characters 5 to 9 of "time". For "YYYY-MM-DD hh:mm" this gives "MM-DD". A string shorter
		// than 10 characters shows no date and sends no message.
		String time = object.optString("time");
		String daString = time.length() >= 10 ? time.substring(5,10) : "";
		viewHolder.timeLineDate.setText(daString);
		if (daString.isEmpty()) {
			return convertView;
		}
		// At position 0, firstDate becomes the second character of "MM-DD" and one message is
		// sent; the comparison below then matches, so no second message follows. At any other
		// position firstDate stays "", which a one-character string never equals, so every such
		// row also sends its character.
		String firstDate = "";
		if (position == 0) {
			firstDate=daString.substring(1,2);
			handler.obtainMessage(1,-1,-1,firstDate).sendToTarget();
		}
		String currentDate = daString.substring(1,2);
		if (!currentDate.equals(firstDate)) {
			handler.obtainMessage(1,-1,-1,currentDate).sendToTarget();
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, kept in the row's tag so rebinds skip the
	 * lookups.
	 */
	static class MyViewHolder {
		TextView timeLineDate;
		TextView date;
		ImageView timeLineIcon;
		ImageView coursePic;
		TextView itemTitle;
		TextView credit;
		View rl1;
		View right_rl;
	}
	
}
