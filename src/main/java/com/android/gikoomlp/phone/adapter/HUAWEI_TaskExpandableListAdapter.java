/*
 * Shows learning tasks as a two-level list: each group is a LearnRecordEntity.Results, and its
 * children are the entries of that group's getContent() list. setCourseType decides how group rows
 * look. Type 1 shows a deadline from expired_time and a progress ring, while other types show a
 * status icon and a coloured finished or expired line built by convertText. Child rows show an
 * icon picked by the entry's type string, a mark at full ratio and the entry's name. Rows are
 * recycled through tag-held holders, and child lookups catch failures and fall back to null or
 * zero.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.view.RoundProgressBar;
import com.galnotec.phone.huawei.R;

import java.util.List;

public class HUAWEI_TaskExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<LearnRecordEntity.Results> parentData;
    /**
     * 1 selects the deadline-and-progress layout for group rows; 0, the default, and any other
     * value select the status layout. Set it before the list draws, since it doesn't notify.
     */
    private int courseType;

    public HUAWEI_TaskExpandableListAdapter(Context mContext, List<LearnRecordEntity.Results> parentData) {
        this.mContext = mContext;
        // A null list leaves parentData null, so getGroupCount reports 0 and no group is drawn.
        if (parentData != null) {
            this.parentData = parentData;
        }
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LearnRecordEntity.ResultContents resultObject = null;
        try {
            // Any failure, such as a null content list, an index out of range or an element of
            // another type, is caught and null is returned.
            resultObject = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).getContent().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LearnRecordEntity.ResultContents resultObject = null;
        try {
            // Same lookup as getChild; on failure resultObject stays null, and the recycled row
            // keeps its old icon, mark and title.
            resultObject = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).getContent().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewHolderChild childHolder;
        if (convertView == null) {
            childHolder = new ViewHolderChild();
            convertView = View.inflate(mContext, R.layout.huawei_task_list_chlid, null);
            childHolder.icon = (ImageView) convertView.findViewById(R.id.task_icon);
            childHolder.title = (TextView) convertView.findViewById(R.id.task_title);
            childHolder.state = (ImageView) convertView.findViewById(R.id.task_state);
            childHolder.childDivider = (View) convertView.findViewById(R.id.task_divider);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolderChild) convertView.getTag();
        }

        if (resultObject != null) {
            String type = resultObject.getType();
            // The last three types clear the icon; a type not listed here leaves whatever icon the
            // recycled row had.
            if ("course".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.ic_v4_huawei_taks_course);
            } else if ("exam".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.ic_v4_huawei_taks_exam);
            } else if ("survey".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.ic_v4_huawei_taks_survey);
            } else if ("notice".equals(type)) {
                childHolder.icon.setImageResource(R.drawable.ic_v4_huawei_taks_notice);
            } else if ("applysystem".equals(type)) {
                childHolder.icon.setImageDrawable(null);
            } else if ("livecourse".equals(type)) {
                childHolder.icon.setImageDrawable(null);
            } else if ("plan".equals(type)) {
                childHolder.icon.setImageDrawable(null);
            }

            // Only a ratio of exactly 100 shows the mark; 99 hides it with INVISIBLE, keeping its
            // space.
            if (100 == resultObject.getRatio()) {
                childHolder.state.setVisibility(View.VISIBLE);
            } else {
                childHolder.state.setVisibility(View.INVISIBLE);
            }

            childHolder.title.setText(resultObject.getContent().getName());
        }

        // The last child gets its own background and hides its divider, closing off the group.
        if (isLastChild) {
            convertView.setBackgroundResource(R.drawable.huawei_task_last_child_item);
            childHolder.childDivider.setVisibility(View.INVISIBLE);
        } else {
            convertView.setBackgroundResource(R.drawable.huawei_task_child_item);
            childHolder.childDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            // A null list, a null content list or a bad position all give 0 children.
            count = parentData.get(groupPosition).getContent().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object result = null;
        // A null list gives null, but a position out of range still throws.
        result = parentData != null ? parentData.get(groupPosition) : null;
        return result;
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
            convertView = View.inflate(mContext, R.layout.huawei_task_list_parent, null);
            parentHolder.groupLayout = convertView.findViewById(R.id.task_group_layout);
            parentHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundBar1);
            parentHolder.taskState = (ImageView) convertView.findViewById(R.id.task_state);
            parentHolder.taskTitle = (TextView) convertView.findViewById(R.id.task_course_title);
            parentHolder.taskDate = (TextView) convertView.findViewById(R.id.task_date);
            parentHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ViewHolderParent) convertView.getTag();
        }

        // parentData is read unchecked here; with a null list getGroupCount reports 0, so no group
        // row is requested.
        LearnRecordEntity.Results results = parentData.get(groupPosition);
        if (results != null) {
            parentHolder.taskTitle.setText(results.getTitle());
            String endTime = null;
            // Keeps only the first 10 characters, the yyyy-MM-dd part of a longer timestamp. A
            // null value or one shorter than 10 characters leaves endTime null, and the deadline
            // text is then cleared.
            try {
                endTime = results.getExpired_time().substring(0, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For type 1 the date fills the format argument of huawei_task_time_prefix. An empty
            // endTime clears the text, so the recycled row's date does not linger.
            if (1 == courseType) {
                if (!TextUtils.isEmpty(endTime)) {
                    String deadlineTime = mContext.getResources().getString(R.string.huawei_task_time_prefix, endTime);
                    parentHolder.taskDate.setText(deadlineTime);
                } else {
                    parentHolder.taskDate.setText("");
                }
                parentHolder.progressBar.setVisibility(View.VISIBLE);
                parentHolder.taskState.setVisibility(View.GONE);
                // The ring shows getRatio() directly.
                parentHolder.progressBar.setProgress(results.getRatio());
            } else {
                parentHolder.progressBar.setVisibility(View.GONE);
                parentHolder.taskState.setVisibility(View.VISIBLE);
                int status = results.getStatus();
                if (1 == status || 2 == status) {
                } else {
                    parentHolder.taskDate.setText("");
                    // Starts empty so a failed substring still yields text. With a null or short
                    // last_update_time the text is two spaces plus the label, so colour from index
                    // 11 starts at the label's tenth character, and a label of 9 characters or
                    // fewer gets none.
                    String last_update_time = "";
                    try {
                        last_update_time = results.getLast_update_time().substring(0, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Status 3 gets the completed icon with green text, and status 4 the over icon
                    // with red text. Any other status here keeps the date cleared and the recycled
                    // icon.
                    if (3 == status) {
                        parentHolder.taskState.setImageResource(R.drawable.ic_v4_huawei_task_completed);
                        // The text shows last_update_time, yet only when expired_time was parsed.
                        // A null or shorter last_update_time shows as empty.
                        if (!TextUtils.isEmpty(endTime)) {
                            parentHolder.taskDate.setText(convertText(last_update_time + "  "+ mContext.getResources().getString(R.string.huawei_record_finished), Color.GREEN));
                        }
                    } else if (4 == status) {
                        parentHolder.taskState.setImageResource(R.drawable.ic_v4_huawei_task_over);
                        if (!TextUtils.isEmpty(endTime)) {
                            parentHolder.taskDate.setText(convertText(last_update_time + "  "+ mContext.getResources().getString(R.string.huawei_record_expired), Color.RED));
                        }
                    }
                }
            }
        }
        // The arrow and group background follow isExpanded on every bind, so recycled rows don't
        // keep another group's state.
        if (isExpanded) {
            parentHolder.arrow.setBackgroundResource(R.drawable.ic_v4_arrow_selector_up);
            parentHolder.groupLayout.setBackgroundResource(R.drawable.huawei_task_group_expand);
        } else {
            parentHolder.arrow.setBackgroundResource(R.drawable.ic_v4_arrow_selector_down);
            parentHolder.groupLayout.setBackgroundResource(R.drawable.huawei_task_group_normal);
        }
        return convertView;
    }

    /**
     * The whole text gets normal style; colour runs from index 11 to the end. Example:
     * "yyyy-MM-dd" fills 0–9 and the two spaces fill 10–11, so colour starts at the second space
     * and covers the label. A text shorter than 11 characters gets no colour.
     */
    private SpannableString convertText(String text, int color) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), Math.min(11, text.length()), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so child clicks reach the list's child click listener.
        return true;
    }

    /**
     * Child-row views, looked up once per inflated row and kept in its tag.
     */
    static class ViewHolderChild {
        ImageView icon;
        TextView title;
        ImageView state;
        View childDivider;
    }

    /**
     * Group-row views, looked up once per inflated row and kept in its tag.
     */
    class ViewHolderParent {
        TextView taskTitle;
        TextView taskDate;
        RoundProgressBar progressBar;
        ImageView taskState;
        ImageView arrow;
        View groupLayout;
    }
}
