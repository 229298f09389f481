/*
 * Drives a two-level expandable list of learning records. Each group is a
 * LearnRecordEntity.Results, and its children are the ResultContents entries in that group's
 * content list. The constructor loads label strings (one package gets its own complete and overdue
 * wording), picks a theme colour and builds the image options. getGroupView turns the group's
 * status and update time into a status icon and a coloured date line. getChildView shows a type
 * icon, a cover, a bracketed title, and either an exam score or a description. Child lookups catch
 * any exception and fall back to null or a count of zero.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ralrano.core.R;
import ralrano.core.utils.Trace;

import java.util.List;

public class LearnRecordAdapter extends BaseExpandableListAdapter {

    /**
     * This stays null when the constructor receives a null or empty list; getGroupCount then
     * returns 0 and getGroup returns null.
     */
    private List<LearnRecordEntity.Results> parentData;
    private LayoutInflater mInflater;
    /**
     * The labels are read once in the constructor. The complete, overdue and marking labels follow
     * the date in a group's title line, and the score label comes before the exam score in a child
     * row.
     */
    private String scoreStr,completeStr, overdueStr, markingStr;
    /**
     * This colour resource becomes the background of the status icon for completed groups. It
     * depends on whether the main theme is the homeinns theme.
     */
    private int colorId;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    public LearnRecordAdapter(Context context, List<LearnRecordEntity.Results> parentData) {
        scoreStr = context.getResources().getString(R.string.learn_record_score);

        // Only the CCFA package gets its own complete and overdue wording; the score and marking
        // labels are the same for every package.
        if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
            completeStr = context.getResources().getString(R.string.ccfa_learn_record_complete_task);
            overdueStr = context.getResources().getString(R.string.ccfa_learn_record_overdue_task);
        }else{
            completeStr = context.getResources().getString(R.string.learn_record_complete_task);
            overdueStr = context.getResources().getString(R.string.learn_record_overdue_task);
        }
        markingStr = context.getResources().getString(R.string.learn_record_marking_task);
        mInflater = LayoutInflater.from(context);

        // An empty list is treated like null, so parentData stays unset instead of holding a list
        // with no groups.
        if (parentData != null && parentData.size() > 0) {
            this.parentData = parentData;
        }

        if (MPSApplication.instance().getAppConfig().getMainThemeResId()
                == com.galnotec.phone.huawei.R.style.ManagerTheme_homeinns) {
            colorId = com.galnotec.phone.huawei.R.color.base_homeinns_color;
        } else {
            colorId = com.galnotec.phone.huawei.R.color.base_defaut_color;
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Unlike the course list, these covers are cached in memory only, not on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
                .showImageForEmptyUri(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
                .showImageOnFail(com.galnotec.phone.huawei.R.drawable.course_detail_defaut)
                .cacheInMemory(true).cacheOnDisc(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * A null or empty list is ignored and the previous one is kept. No notifyDataSetChanged is
     * called here, so the caller has to refresh the view after this.
     */
    public void setData(List<LearnRecordEntity.Results> parentData) {
        if (parentData != null && parentData.size() > 0) {
            this.parentData = parentData;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Any failure along the chain, such as a null list, an index out of range or an entry of
        // another type, is printed and returns null.
        LearnRecordEntity.ResultContents result = null;
        try {
            result = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).getContent().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild childHolder = null;
        LearnRecordEntity.ResultContents result = null;
        try {
            result = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).getContent().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views are inflated and looked up only for a new row. A recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            childHolder = new ViewHolderChild();
            convertView = mInflater.inflate(com.galnotec.phone.huawei.R.layout.learn_record_list_chlid, null);
            childHolder.learn_child_statu_image = (ImageView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_child_statu_image);
            childHolder.learn_child_image = (ImageView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_child_image);
            childHolder.learn_child_title = (TextView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_child_title);
            childHolder.learn_child_info = (TextView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_child_info);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolderChild) convertView.getTag();
        }

        // When the child lookup failed, nothing is bound and the row is returned as it came in.
        if (result != null) {
            String type = result.getType();
            // A type not listed below clears the status icon.
            if ("course".equals(type)) { // 课程(包括微课）
                childHolder.learn_child_statu_image.setImageResource(com.galnotec.phone.huawei.R.drawable.learn_child_course);
            } else if ("exam".equals(type)) { // 考试
                childHolder.learn_child_statu_image.setImageResource(com.galnotec.phone.huawei.R.drawable.learn_child_exam);
            } else if ("notice".equals(type)) { // 通告
                childHolder.learn_child_statu_image.setImageResource(com.galnotec.phone.huawei.R.drawable.learn_child_notice);
            } else if ("survey".equals(type)) { // 问卷
                childHolder.learn_child_statu_image.setImageResource(com.galnotec.phone.huawei.R.drawable.learn_child_survey);
            } else if ("applysystem".equals(type)) { // 申报
                childHolder.learn_child_statu_image.setImageResource(com.galnotec.phone.huawei.R.drawable.task_apply_icon);
            } else if ("livecourse".equals(type)) { // 直播
                childHolder.learn_child_statu_image.setImageResource(com.galnotec.phone.huawei.R.drawable.task_video_course);
            } else {
                childHolder.learn_child_statu_image.setImageDrawable(null);
            }

            // An empty cover hides the image and skips loading. Any other value makes the image
            // visible and loads it through the shared options.
            String coursePic = result.getContent().getBig_cover();
            // 封面为空时不展示图片
            if(TextUtils.isEmpty(coursePic)){
                childHolder.learn_child_image.setVisibility(View.GONE);
                childHolder.learn_child_image.setImageResource(Color.rgb(0, 0, 0));
            }else{
                childHolder.learn_child_image.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(coursePic)) {
                DisplayImage(coursePic, childHolder.learn_child_image);
            }
            String title = result.getContent().getName();
            if (TextUtils.isEmpty(title)) {
                childHolder.learn_child_title.setText("");
            } else {
                // A non-empty title is wrapped in 《》. An empty one sets "", so a recycled row
                // never keeps an old title.
                childHolder.learn_child_title.setText("《" + title + "》");
            }
            // Exam rows always show the info line with the score appended to the score label. A
            // score of 80 gives the label followed by "80".
            if ("exam".equals(type)) { // 考试录型显示分数
                childHolder.learn_child_info.setVisibility(View.VISIBLE);
                int score = result.getContent().getScore();
                childHolder.learn_child_info.setText(scoreStr + score);

                Trace.e("mzw", "exam info + " + result.getContent().getIs_passed());

            } else {
                // All other types show the description and hide the info line when it is empty.
                String description = result.getContent().getDescription();
                if (TextUtils.isEmpty(description)) { // 描述为null显示隐藏
                    childHolder.learn_child_info.setVisibility(View.GONE);
                } else {
                    childHolder.learn_child_info.setVisibility(View.VISIBLE);
                    childHolder.learn_child_info.setText(description);
                }
            }
        }
        return convertView;
    }

    private void DisplayImage(String imgPath, ImageView imageView) {
        imageLoader.displayImage(imgPath, imageView, options);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A failed lookup returns 0, so the group expands to nothing instead of throwing.
            return parentData.get(groupPosition).getContent().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderParent parentHolder = null;
        // This indexes parentData directly. The list only calls it for positions below
        // getGroupCount, which is 0 while parentData is null.
        LearnRecordEntity.Results result = parentData.get(groupPosition);
        if (convertView == null) {
            parentHolder = new ViewHolderParent();
            convertView = mInflater.inflate(com.galnotec.phone.huawei.R.layout.learn_record_list_parent, null);
            parentHolder.learn_parent_status_image = (ImageView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_parent_status_image);
            parentHolder.learn_parent_indicator = (ImageView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_parent_indicator);
            parentHolder.learn_parent_title = (TextView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_parent_title);
            parentHolder.learn_parent_info = (TextView) convertView
                    .findViewById(com.galnotec.phone.huawei.R.id.learn_parent_info);
            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ViewHolderParent) convertView.getTag();
        }

        if (result != null) {
            String last_update_time = null;
            // Status picks the icon and title line: 1 and 2 clear both, 3 is completed, and 4 is
            // overdue. Any other value leaves the icon and title line untouched.
            int status = result.getStatus();
            String itemType;
            // Status 1 and 2 show no status icon and no title line, also in a recycled row.
            if (status == 1 || status == 2) { // 进行中(未进行&进行中的方式显示)
                parentHolder.learn_parent_status_image.setImageDrawable(null);
                parentHolder.learn_parent_status_image.setBackgroundResource(0);
                parentHolder.learn_parent_title.setText("");
            } else if (status == 3) { // 已完成
                parentHolder.learn_parent_status_image.setImageResource(com.galnotec.phone.huawei.R.drawable.learn_parent_finish);
                parentHolder.learn_parent_status_image.setBackgroundResource(colorId);
                try {
                    // Keeps the first ten characters of the update time. A null or shorter value
                    // throws, is caught, and leaves last_update_time empty.
                    last_update_time = result.getLast_update_time().substring(0, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (last_update_time == null) {
                    last_update_time = "";
                }

                // The item type comes from the first child's type, or is null when the group has
                // no children.
                itemType = result.getContent() != null && result.getContent().size() > 0
                        ? ((LearnRecordEntity.ResultContents) result.getContent().get(0)).getType() : null;
                // For a mobile task, a non-empty its_reviews list in the first my_work entry means
                // it was reviewed and shows the complete label. Otherwise the row shows the
                // marking label.
                if ("mobiletask".equals(itemType)) {

                    LearnRecordEntity.MyWork myWork;
                    List<LearnRecordEntity.ItsReviews> itsReviews = null;
                    // Any missing link in this chain throws. The exception is caught and
                    // itsReviews stays null, so the marking label is shown.
                    try {
                        myWork = (LearnRecordEntity.MyWork) ((LearnRecordEntity.ResultContents) result.getContent()
                                .get(0)).getContent().getMy_work().get(0);
                        itsReviews = myWork.getIts_reviews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (itsReviews != null && itsReviews.size() > 0) {
                        // convertText colours the first ten characters, which is the date taken
                        // from the update time.
                        parentHolder.learn_parent_title.setText(convertText(last_update_time + " " + completeStr, Color.rgb(40, 170, 185)));
                    } else {
                        parentHolder.learn_parent_title.setText(convertText(last_update_time + " " + markingStr, Color.rgb(40, 170, 185)));
                    }
                } else {
                    parentHolder.learn_parent_title.setText(convertText(last_update_time + " " + completeStr, Color.rgb(40, 170, 185)));
                }
            } else if (status == 4) {
                parentHolder.learn_parent_status_image.setBackgroundResource(com.galnotec.phone.huawei.R.color.history_expired_color); // 过期颜色
                parentHolder.learn_parent_status_image.setImageResource(com.galnotec.phone.huawei.R.drawable.learn_parent_alert);
                try {
                    // Unlike status 3, last_update_time may stay null here, so the emptiness check
                    // below treats null and "" alike.
                    last_update_time = result.getLast_update_time().substring(0, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The overdue title is set only when a date was extracted; else the line is empty.
                if (!TextUtils.isEmpty(last_update_time)) {
                    parentHolder.learn_parent_title.setText(convertText(last_update_time + " " + overdueStr,
                            Color.rgb(218, 87, 59)));
                } else {
                    parentHolder.learn_parent_title.setText("");
                }
            }
            // The group title always goes into the info line, whatever the status is.
            String title = result.getTitle();
            parentHolder.learn_parent_info.setText(title);
        }

        // The indicator arrow points down when the group is expanded and right when it is
        // collapsed.
        if (isExpanded) {
            parentHolder.learn_parent_indicator
                    .setImageResource(com.galnotec.phone.huawei.R.drawable.arrow_down);
        } else {
            parentHolder.learn_parent_indicator
                    .setImageResource(com.galnotec.phone.huawei.R.drawable.arrow_right);
        }

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while the list is not replaced or reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Colours up to the first ten characters of the text.
     */
    private SpannableString convertText(String srtText, int color) {

        SpannableString sp = new SpannableString(srtText);
        // StyleSpan(NORMAL) covers the whole text, and the colour span ends at min(10, length).
        // With an empty date and a six-character label, the seven-character text " " + label is
        // coloured in full.
        sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, srtText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), 0, Math.min(10, srtText.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

    class ViewHolderParent {
        ImageView learn_parent_status_image;
        ImageView learn_parent_indicator;
        TextView learn_parent_title;
        TextView learn_parent_info;
    }

    class ViewHolderChild {
        ImageView learn_child_statu_image;
        ImageView learn_child_image;
        TextView learn_child_title;
        TextView learn_child_info;
    }
}
