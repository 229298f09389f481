/*
 * Feeds an ExpandableListView from a list of task results: the group count and group rows come
 * from parentData, and the child count and child rows come from each entry's content list. Group
 * rows show the title, a deadline cut to its first ten characters, and the percentage. Child rows
 * pick an icon by content type and show a done marker at ratio 100. showFire and fireGroupPosition
 * together select at most one group that shows the fire image. setData swaps the list without
 * notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.galnotec.phone.huawei.R;

import java.util.List;

/**
 * Expandable task list of the task centre. Each group is a Results entry (a plan with its title,
 * deadline and progress), and its children are that entry's ResultContents. One group can be
 * marked with the fire effect when its task has just been completed.
 */
public class TaskListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to read the deadline prefix string when binding group rows.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May be null, and getGroupCount then reports no groups; each entry's getContent list supplies
     * that group's children.
     */
    private List<LearnRecordEntity.Results> parentData;
    /**
     * Fire shows only while this is true and the bound group equals fireGroupPosition; the
     * starting -1 matches no group.
     */
    private boolean showFire;
    private int fireGroupPosition = -1;

    public TaskListAdapter(Context context, List<LearnRecordEntity.Results> parentData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.parentData = parentData;
    }

    /**
     * Replaces the groups. The caller notifies the list.
     */
    public void setData(List<LearnRecordEntity.Results> parentData) {
        this.parentData = parentData;
    }

    /**
     * Turning the flag off also resets the position to -1. A later setShowFire(true) on its own
     * then lights no group until setShowFireGroupPosition names one.
     */
    public void setShowFire(boolean showFire) {
        this.showFire = showFire;
        if (!showFire) {
            fireGroupPosition = -1;
        }
    }

    /**
     * Marks the group at groupPosition with the fire effect on the next bind.
     */
    public void setShowFireGroupPosition(boolean showFire, int groupPosition) {
        // A position that no group has lights nothing, since getGroupView compares it with each
        // bound position.
        this.showFire = showFire;
        this.fireGroupPosition = groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null list, a null content list or an index out of range throws inside the try, is
        // printed, and yields null, which getChildView then skips.
        try {
            return parentData.get(groupPosition).getContent().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolderChild childHolder;
        // On first inflation the child views are looked up once and kept in the tag; a recycled
        // row reuses that holder.
        if (convertView == null) {
            childHolder = new ViewHolderChild();
            convertView = mInflater.inflate(R.layout.task_list_child, null);
            childHolder.icon = (ImageView) convertView.findViewById(R.id.task_child_icon);
            childHolder.title = (TextView) convertView.findViewById(R.id.task_child_title);
            childHolder.state = (ImageView) convertView.findViewById(R.id.task_child_state);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolderChild) convertView.getTag();
        }

        // A null child skips all of the binding below.
        LearnRecordEntity.ResultContents result = (LearnRecordEntity.ResultContents) getChild(groupPosition, childPosition);
        if (result != null) {
            // Types other than these six leave the icon unchanged.
            String type = result.getType();
            if ("course".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.learn_child_course);
            } else if ("exam".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.learn_child_exam);
            } else if ("notice".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.learn_child_notice);
            } else if ("survey".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.learn_child_survey);
            } else if ("applysystem".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.task_apply_icon);
            } else if ("livecourse".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.task_video_course);
            }
            // A missing content object clears the title, so no text is left over from a recycled
            // row.
            if (result.getContent() != null) {
                childHolder.title.setText(result.getContent().getName());
            } else {
                childHolder.title.setText("");
            }
            // The done marker shows once the item reaches 100.
            childHolder.state.setVisibility(result.getRatio() == 100 ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any failure, such as a null content list, counts as zero children.
        try {
            return parentData.get(groupPosition).getContent().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A null list gives null here, matching the zero count from getGroupCount.
        return parentData != null ? parentData.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return parentData != null ? parentData.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderParent parentHolder;
        if (convertView == null) {
            parentHolder = new ViewHolderParent();
            convertView = mInflater.inflate(R.layout.task_list_parent, null);
            parentHolder.title = (TextView) convertView.findViewById(R.id.task_parent_title);
            parentHolder.date = (TextView) convertView.findViewById(R.id.task_parent_date);
            parentHolder.ratio = (TextView) convertView.findViewById(R.id.task_parent_ratio);
            parentHolder.fire = (ImageView) convertView.findViewById(R.id.task_parent_fire);
            parentHolder.indicator = (ImageView) convertView.findViewById(R.id.task_parent_indicator);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ViewHolderParent) convertView.getTag();
        }

        LearnRecordEntity.Results result = parentData.get(groupPosition);
        if (result != null) {
            parentHolder.title.setText(result.getTitle());
            // Only the yyyy-MM-dd part of the deadline is shown; no deadline leaves the line empty.
            String expired = result.getExpired_time();
            // The length check keeps substring(0, 10) from throwing. For example, a 19-character
            // date-and-time value shows its first 10 characters, while a 7-character value leaves
            // the line empty.
            if (!TextUtils.isEmpty(expired) && expired.length() >= 10) {
                parentHolder.date.setText(mContext.getResources().getString(
                        R.string.huawei_task_time_prefix, expired.substring(0, 10)));
            } else {
                parentHolder.date.setText("");
            }
            // ratio is an int, so a value of 40 shows as "40%".
            parentHolder.ratio.setText(result.getRatio() + "%");
        }

        // Visibility is set on every bind, with GONE otherwise, so a recycled row never keeps the
        // fire from another group.
        parentHolder.fire.setVisibility(showFire && groupPosition == fireGroupPosition
                ? View.VISIBLE : View.GONE);

        // The arrow follows the expanded state that the list passes in and points down when the
        // group is open.
        if (isExpanded) {
            parentHolder.indicator.setImageResource(R.drawable.arrow_down);
        } else {
            parentHolder.indicator.setImageResource(R.drawable.arrow_right);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a group row's views, found once at inflation and stored as the row's tag.
     */
    static class ViewHolderParent {
        TextView title;
        TextView date;
        TextView ratio;
        ImageView fire;
        ImageView indicator;
    }

    /**
     * Holds a child row's views, found once at inflation and stored as the row's tag.
     */
    static class ViewHolderChild {
        ImageView icon;
        TextView title;
        ImageView state;
    }
}
