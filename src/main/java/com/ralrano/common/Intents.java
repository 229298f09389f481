/*
 * Broadcast action strings shared by senders and receivers. Each pair separates an edit event from
 * a browse event, for notices, plan tasks and plan-task comments.
 */
package com.ralrano.common;

/**
 * 主要保存意图
 *
 */
public class Intents {
    /** 管理资源的广播 */
    public final static String ACTION_NOTICE_EDIT = "ralrano.huawei.action.notice.edit";		// 管理资源的广播
    /** 浏览资源的广播 */
    public final static String ACTION_NOTICE_BROSWER = "ralrano.huawei.action.notice.broswer";// 浏览资源的广播
    
    public final static String PLANTASK_EDIT = "ralrano.huawei.plantask.edit";		// 管理计划广播
    public final static String PLANTASK_BROSWER = "ralrano.huawei.plantask.broswer";  // 浏览计划广播
    
    public final static String PLANTASK_COMMENT_EDIT = "ralrano.huawei.plantask.comment.edit";		// 管理计划评论广播
    public final static String PLANTASK_COMMENT_BROSWER = "ralrano.huawei.plantask.comment.broswer";		// 浏览计划评论广播
}
