/*
 * Shows a two-level expandable list built from a JSON array, where each group object supplies
 * "title", "type" and a "subchapters" array of child objects with their own "title" and "type".
 * The caller sets a skin type and then hands over data through setDataArray, which refreshes the
 * list. When a row is first inflated, the skin type picks its layout. On every bind it also picks
 * the icons, arrows and background styling. Group and child views cache their subviews in holder
 * objects stored as the view tag, so recycled rows skip repeated findViewById lookups.
 */
package com.ralrano.oem.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.huawei.R;

import org.json.JSONArray;
import org.json.JSONObject;

class HUAWEI_StudyAreaDetailAdapter extends BaseExpandableListAdapter {

	/**
	 * Only SKIN_TYPE_1 is tested anywhere; any other value, including the field's initial 0, takes
	 * the second-skin branches.
	 */
	public static final int SKIN_TYPE_1 = 1;
	public static final int SKIN_TYPE_2 = 2;
	
	/**
	 * Group background palette for the second skin, applied by cycling through it with the group
	 * position.
	 */
	private static final int[] SKIN_COLOR = {
		Color.parseColor("#ffc03b"), Color.parseColor("#4baeff"), 
		Color.parseColor("#ff6969"), Color.parseColor("#b0dc36"),
		Color.parseColor("#c291ff")
	};
	
	private Context mContext;
	private JSONArray mDataArray;
	private int mSkinType;
	
	public HUAWEI_StudyAreaDetailAdapter(Context context) {
		mContext = context;
	}
	
	public void setSkinType(int type) {
		mSkinType = type;
	}
	
	/**
	 * Notifying after the swap makes the list query the group and child counts again from the new
	 * array.
	 */
	public void setDataArray(JSONArray dataArray) {
		mDataArray = dataArray;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		// With no data set yet, the list shows zero groups.
		return mDataArray == null ? 0 : mDataArray.length();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without a "subchapters" array reports zero children.
		JSONArray array = mDataArray.optJSONObject(groupPosition).optJSONArray("subchapters");
		return array == null ? 0 : array.length();
	}
	@Override
	public JSONObject getGroup(int groupPosition) {
		return mDataArray.optJSONObject(groupPosition);
	}
	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return mDataArray.optJSONObject(groupPosition).optJSONArray("subchapters").optJSONObject(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			// The skin type only matters here, when the view is first inflated, so a recycled row
			// keeps the layout of the skin that created it; set the skin type before the list
			// first draws.
			if (mSkinType == SKIN_TYPE_1) {
				convertView = View.inflate(mContext, R.layout.huawei_study_area_list_parent_1, null);
			} else {
				convertView = View.inflate(mContext, R.layout.huawei_study_area_list_parent_2, null);
			}
			holder = new GroupHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		JSONObject object = getGroup(groupPosition);
		holder.groupTitle.setText(object.optString("title"));
		
		if (mSkinType == SKIN_TYPE_1) {
			// Only type 3 groups get an up or down arrow that follows the expanded state; every
			// other type gets a fixed right arrow.
			if (object.optInt("type") == 3) {
				if (isExpanded) {
					holder.groupArrow.setImageResource(R.drawable.ic_v4_arrow_up_gray);
					holder.groupLayout.setBackgroundResource(R.drawable.huawei_task_group_expand);
				} else {
					holder.groupArrow.setImageResource(R.drawable.ic_v4_arrow_down_gray);
					holder.groupLayout.setBackgroundResource(R.drawable.huawei_task_group_normal);
				}
			} else {
				holder.groupArrow.setImageResource(R.drawable.ic_v4_arrow_right_gray);
				holder.groupLayout.setBackgroundResource(R.drawable.huawei_task_group_normal);
			}
			// The first skin uses gray icons on drawable backgrounds, and the second skin uses
			// white icons on the colored backgrounds.
			holder.groupIcon.setImageResource(getResourceId(object.optInt("type"), false));
		} else {
			// The position modulo 5 picks the color, so group 7 gives 7 % 5 = 2 and gets the third
			// color, and the default case is reached only for remainder 4.
			switch (groupPosition % SKIN_COLOR.length) {
			case 0:
				holder.groupLayout.setBackgroundColor(SKIN_COLOR[0]);
				break;
			case 1:
				holder.groupLayout.setBackgroundColor(SKIN_COLOR[1]);
				break;
			case 2:
				holder.groupLayout.setBackgroundColor(SKIN_COLOR[2]);
				break;
			case 3:
				holder.groupLayout.setBackgroundColor(SKIN_COLOR[3]);
				break;
			default:
				holder.groupLayout.setBackgroundColor(SKIN_COLOR[4]);
				break;
			}
			
			if (object.optInt("type") == 3) {
				if (isExpanded) {
					holder.groupArrow.setImageResource(R.drawable.ic_v4_arrow_up_white);
				} else {
					holder.groupArrow.setImageResource(R.drawable.ic_v4_arrow_down_white);
				}
			} else {
				holder.groupArrow.setImageResource(R.drawable.ic_v4_arrow_right_white);
			}
			holder.groupIcon.setImageResource(getResourceId(object.optInt("type"), true));
		}
		return convertView;
	}
	
	/**
	 * Maps types 0, 1 and 2 to their own icons, and any other type, including 3, to the fold icon.
	 * Because optInt returns 0 for a missing key, an object without "type" gets the type 0 icon.
	 */
	private int getResourceId(int type, boolean isWhite) {
		int id = 0;
		switch (type) {
		case 0:
			id = isWhite ? R.drawable.ic_richdata_white : R.drawable.ic_richdata_gray;
			break;
		case 1:
			id = isWhite ? R.drawable.ic_course_white : R.drawable.ic_course_gray;
			break;
		case 2:
			id = isWhite ? R.drawable.ic_link_white : R.drawable.ic_link_gray;
			break;
		default:
			id = isWhite ? R.drawable.ic_fold_white : R.drawable.ic_fold_gray;
			break;
		}
		return id;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			if (mSkinType == SKIN_TYPE_1) {
				convertView = View.inflate(mContext, R.layout.huawei_study_area_list_chlid_1, null);
			} else {
				convertView = View.inflate(mContext, R.layout.huawei_study_area_list_chlid_2, null);
			}
			holder = new ChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		JSONObject object = getChild(groupPosition, childPosition);
		holder.childTitle.setText(object.optString("title"));
		
		// Only the first skin changes child styling by position; the last child gets its own
		// background and hides its divider, and others restore both because recycled views may
		// carry the last-child state.
		if (mSkinType == SKIN_TYPE_1) {
			if (isLastChild) {
				holder.childLayout.setBackgroundResource(R.drawable.huawei_task_last_child_item);
				holder.childDivider.setVisibility(View.INVISIBLE);
			} else {
				holder.childLayout.setBackgroundResource(R.drawable.huawei_task_child_item);
				holder.childDivider.setVisibility(View.VISIBLE);
			}
		}
		// Child icons are gray under both skins.
		holder.childIcon.setImageResource(getResourceId(object.optInt("type"), false));
		
		return convertView;
	}

	/**
	 * Lookups depend on the ids present in both parent layouts, so each layout must define all
	 * four.
	 */
	static class GroupHolder {
		View groupLayout;
		ImageView groupIcon;
		TextView groupTitle;
		ImageView groupArrow;
		
		public GroupHolder(View itemView) {
			groupLayout = itemView.findViewById(R.id.group_layout);
			groupIcon = (ImageView) itemView.findViewById(R.id.group_icon);
			groupTitle = (TextView) itemView.findViewById(R.id.group_title);
			groupArrow = (ImageView) itemView.findViewById(R.id.group_arrow);
		}
	}
	
	static class ChildHolder {
		View childLayout;
		ImageView childIcon;
		TextView childTitle;
		View childDivider;
		
		public ChildHolder(View itemView) {
			childLayout = itemView.findViewById(R.id.child_layout);
			childIcon = (ImageView) itemView.findViewById(R.id.child_icon);
			childTitle = (TextView) itemView.findViewById(R.id.child_title);
			childDivider = itemView.findViewById(R.id.child_divider);
		}
	}
	
}
