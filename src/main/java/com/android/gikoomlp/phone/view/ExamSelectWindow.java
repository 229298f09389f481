/*
 * Pop-up list of exam names that highlights one row and reports taps to a callback. The
 * constructor sizes and styles the window first and then builds the list, so the adapter exists
 * before setSelectedPosition can be called. The highlighted row is kept in mSelectPosition, which
 * the adapter reads each time it binds a row.
 */
package com.android.gikoomlp.phone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import java.util.List;

/**
 * 选择考试的弹框
 */
@SuppressLint("ViewConstructor")
public class ExamSelectWindow extends PopupWindow{
	/**
	 * Index of the highlighted row. An int field starts at 0, so the first row is highlighted
	 * until another index is set.
	 */
	private int mSelectPosition;
	private int mHeight;
	private int mWidth;
	private Context mContext;
	private ListView mPopList;
	private List<String> mListData;
	private PopListAdapter mListAdapter;
	private OnPopItemClickListener listener;

	
	/**
	 * Stores the index and redraws the rows so getView applies the new highlight. It uses the
	 * adapter, so it only works after construction.
	 */
	public void setSelectedPosition(int selectPos){
		mSelectPosition = selectPos;
		mListAdapter.notifyDataSetChanged();
	}
	
	public ExamSelectWindow(Context context,List<String> listData, OnPopItemClickListener listener) {
		super(context);
		this.mContext = context;
		this.mListData = listData;
		this.listener = listener;
		initWindow();
		initViews();
	}

	/**
	 * Must run before initViews, which looks up the list inside the content view set here. Width
	 * and height come from dimension resources, and focusable lets the window take input while it
	 * is shown.
	 */
	private void initWindow(){
		mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.exam_pop_window_width);
		mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.exam_pop_window_height);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.exam_pop_window, null);
		setContentView(contentView);
		setWidth(mWidth);
		setHeight(mHeight);
		setFocusable(true);
		ColorDrawable color = new ColorDrawable(Color.argb(230, 152, 177, 187));
		setBackgroundDrawable(color);
	}
	
	private void initViews(){
		mPopList = (ListView) getContentView().findViewById(R.id.exam_pop_list);
		mListAdapter = new PopListAdapter(mContext, mListData);
		mPopList.setAdapter(mListAdapter);
		mPopList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Records the tapped row for highlighting and passes its index to the listener, if
				// one was given.
				mSelectPosition = arg2;
				if(listener!=null)
					listener.onPopItemClick(arg2);
			}
			
		});
	}
	
	class ViewHolder{
		TextView examText;
	}
	
	class PopListAdapter extends ArrayAdapter<String>{
		
		public PopListAdapter(Context context,List<String> list) {
			super(context, 0, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String rslt = getItem(position);
			ViewHolder holder = null;
			// Recycled rows reuse the TextView kept in their tag instead of searching the layout
			// again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.exam_pop_window_item, null);
				holder.examText = (TextView) convertView.findViewById(R.id.exam_pop_list_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.examText.setText(rslt);
			
			// Both branches set text color and background, because a recycled row may still carry
			// the highlight of the row it showed before.
			if(position == mSelectPosition){
				holder.examText.setTextColor(Color.parseColor("#98b1bb"));
				holder.examText.setBackgroundResource(android.R.color.white);
			}else{
				holder.examText.setTextColor(Color.parseColor("#000000"));
				holder.examText.setBackgroundResource(android.R.color.transparent);
			}
			return convertView;
		}
		
	}
	
	public interface OnPopItemClickListener{
		void onPopItemClick(int position);
	}

	
}
