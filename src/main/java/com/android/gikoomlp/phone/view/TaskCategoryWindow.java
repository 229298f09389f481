/*
 * Full-width pop-up of fixed height that lists child categories under a header showing the parent
 * name and a back button. Tapping a row closes the window and passes that child to the checked
 * listener, while the back button only closes it. The adapter chooses each row's checked look from
 * mClickPosition, records the result in mCheckedPosition, and keeps the state as a tag on each
 * row's check image.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.CategoryEntity;
import com.galnotec.phone.huawei.R;

import java.util.List;

/**
 * 任务分类选择弹框
 * 
 */
@SuppressLint("ViewConstructor")
public class TaskCategoryWindow extends PopupWindow implements View.OnClickListener{	
	private int mPopHeight;
	private Context mContext;
	private ListView mPopList;
	private List<CategoryEntity.Children> mChildrens;
	private TextView mParentNameTv;
	private ImageView mBack;
	private int mClickPosition = -1;// 当前点击的位置，以此来对某一个item处于未选择/选择的UI更新
	private int mCheckedPosition = -1;// 当前选择的item
	private PopListAdapter mListAdapter;
	private String mParentName;
	private OnCheckedListener onCheckedListener;
	
	/**
	 * Tag values stored on a row's check image so that a later bind can tell whether that row was
	 * drawn checked.
	 */
	private static final int CHECKED = 0;//checkbox处于选择的状态
	private static final int NON_CHECKED = 1;//checkbox处于未选择的状态
	
	public void setOnCheckedListener(OnCheckedListener listener){
		this.onCheckedListener = listener;
	}
	
	/**
	 * popHeight becomes the window height in pixels. listData backs both the adapter and the row
	 * lookup on click.
	 */
	public TaskCategoryWindow(Context context ,int popHeight, String parentName, List<CategoryEntity.Children> listData) {
		super(context);
		mPopHeight = popHeight;
		mContext = context;
		mParentName = parentName;
		mChildrens = listData;
		initWindow();
		initViews();
	}

	private void initWindow(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_category_pop_window, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(mPopHeight);
		setFocusable(true);
		setAnimationStyle(R.style.CategoryPopupTheme);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(color);
	}
	
	private void initViews(){
		mBack = (ImageView) getContentView().findViewById(R.id.category_back);
		mParentNameTv = (TextView) getContentView().findViewById(R.id.category_parent_name);
		mPopList = (ListView) getContentView().findViewById(R.id.category_pop_list);
		mBack.setOnClickListener(this);
		mParentNameTv.setText(mParentName);
		mListAdapter = new PopListAdapter(mContext, mChildrens);
		mPopList.setAdapter(mListAdapter);
		mPopList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Closes the window, then hands the listener the child at the tapped index, taken
				// from the same list the adapter shows.
				dismiss();
				if(onCheckedListener!=null){
					onCheckedListener.onChecked(mChildrens.get(arg2));
				}
			}
			
		});
	}
	
	class ViewHolder{
		ImageView categoryCheck;
		TextView categoryText;
	}
	
	class PopListAdapter extends ArrayAdapter<CategoryEntity.Children>{
		public PopListAdapter(Context context, List<CategoryEntity.Children> listData) {
			super(context, 0, listData);
		}
		/**
		 * Checked rows get tinted text and a visible check mark. Unchecked rows hide the image
		 * with GONE so it takes no room. The tag is updated in both cases.
		 */
		private void setChecked(ViewHolder holder, boolean isCheck){
			if(isCheck){
				holder.categoryText.setTextColor(Color.parseColor("#98b1bb"));
				holder.categoryCheck.setVisibility(View.VISIBLE);
				holder.categoryCheck.setBackgroundResource(ralrano.core.R.drawable.mps_checkbox_select);
				holder.categoryCheck.setTag(CHECKED);
			}else{
				holder.categoryText.setTextColor(Color.parseColor("#000000"));
				holder.categoryCheck.setVisibility(View.GONE);
				holder.categoryCheck.setTag(NON_CHECKED);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryEntity.Children children = getItem(position);
			ViewHolder holdler = null;
			// New rows cache both views in a holder, and recycled rows take theirs from the tag.
			if(convertView == null){
				holdler = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.category_pop_window_item, null);
				holdler.categoryText = (TextView) convertView.findViewById(R.id.category_pop_list_text);
				holdler.categoryCheck = (ImageView) convertView.findViewById(R.id.category_pop_check_iv);
				convertView.setTag(holdler);
			}else{
				holdler = (ViewHolder) convertView.getTag();
			}
			holdler.categoryText.setText(children.getName());
			
			// -1 means no row is clicked: every row is drawn unchecked and the checked position is
			// cleared.
			if(mClickPosition ==-1){
				mCheckedPosition = -1;
				setChecked(holdler, false);
			}else if(position == mClickPosition){
				if((Integer)holdler.categoryCheck.getTag() == CHECKED){//取消选择
					mCheckedPosition =-1;
					setChecked(holdler, false);
				}else{
					mCheckedPosition = position;
					setChecked(holdler, true);
				}
				// 点击的当前项
			}else{
				setChecked(holdler, false);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Only the back button is registered with this listener, and tapping it just dismisses the
	 * window.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.category_back:
			dismiss();
			break;
		}
	}
	
	public interface OnCheckedListener{
		void onChecked(CategoryEntity.Children children);
	}
}
