/*
 * Drop-down pop-up that lists course categories held as JSON objects and shows each one's "name"
 * value. Tapping a row closes the window, marks that row for highlighting and hands its JSON
 * object and index to the registered listener. The adapter reads the enclosing view's context and
 * selected index, so that state lives in the outer class.
 */
package com.android.gikoomlp.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 课程分类选择view
 * 
 */
public class HUAWEI_CourseCategoryView extends PopupWindow implements AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mListView;
	private CategoryAdatper mAdapter;
	private OnCategoryItemClickListener<JSONObject> mListener;
	/**
	 * Highlighted row. -1 means no row is highlighted until the first tap.
	 */
	private int mIndex = -1;

	public void setOnCategoryItemClickListener(OnCategoryItemClickListener<JSONObject> listener) {
		this.mListener = listener;
	}

	public HUAWEI_CourseCategoryView(Context context, List<JSONObject> dataList) {
		this(context);
		setData(dataList);
	}

	/**
	 * Implicitly calls PopupWindow's no-argument constructor. Content, focus, outside-touch
	 * dismissal and the transparent background are all set in initViews.
	 */
	public HUAWEI_CourseCategoryView(Context context) {
		this.mContext = context;
		initViews();
	}

	private void initViews() {
		// The inflated layout root is used directly as the ListView, so that layout's root element
		// must be one.
		mListView = (ListView) View.inflate(mContext, R.layout.huawei_course_category_popwindow, null);
		mAdapter = new CategoryAdatper();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		this.setContentView(mListView);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setData(List<JSONObject> dataList) {
		mAdapter.setData(dataList);
	}

	/**
	 * Matches the anchor's width and sets the height to 1.1 times it, truncated: a 300 px anchor
	 * gives a 300 by 330 window. A null anchor shows nothing, and an unmeasured anchor reports
	 * width 0.
	 */
	public void showFor(View view) {
		if (view != null) {
			int width = view.getWidth();
			this.setWidth(width);
			this.setHeight((int) (width * 1.1));
			this.showAsDropDown(view);
		}
	}

	class CategoryAdatper extends BaseAdapter {

		private List<JSONObject> mDataList;

		public void setData(List<JSONObject> dataList) {
			this.mDataList = dataList;
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * A null list counts as empty, so getView and getItem are not reached before setData.
		 */
		public int getCount() {
			return mDataList == null ? 0 : mDataList.size();
		}

		public JSONObject getItem(int position) {
			return mDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.huawei_course_category_item, null);
				label = (TextView) (convertView);
			} else {
				label = (TextView) convertView;
			}
			if (mIndex == position) {
				label.setTextColor(Color.parseColor("#D4000E"));
			}else {
				label.setTextColor(Color.parseColor("#424242"));
			}
			JSONObject item = getItem(position);
			if (item != null) {
				label.setText(getItem(position).optString("name"));
			}
			return convertView;
		}
	}

	/**
	 * Dismisses first, then updates the highlight so the next showing draws the tapped row in red,
	 * and finally notifies the listener.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		mIndex = position;
		mAdapter.notifyDataSetChanged();
		if (mListener != null) {
			mListener.onCategoryItemClick(mAdapter.getItem(position), position);
		}
	}

	public interface OnCategoryItemClickListener<T> {
		void onCategoryItemClick(T t, int position);
	}
}
