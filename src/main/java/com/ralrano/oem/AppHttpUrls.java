/*
 * Collects the endpoint URLs that the app's HTTP calls use, grouped by feature: plan tasks, news,
 * notices, account changes, registration and course listing. Almost every constant is built as
 * AppConfig.getHost() plus a path. Because they are static finals, that concatenation runs once,
 * when this class is first initialized, so the application config must already be available before
 * any code touches this class. A host changed later is not seen by these strings. Constants that
 * end in "=" or "?" expect the caller to append a value or a query.
 */
package com.ralrano.oem;

public class AppHttpUrls {
	/**
	 * 协作计划
 	 */
	public static final String URL_ZHILIAO_FIND = "social/plane/?order=-create_time&count=20";
	/**
	 * Unlike the constants below, this one and the one above carry no host, so a caller must
	 * prefix them with a base URL before sending.
	 */
	public static final String URL_ZHILIAO_MINE = "social/plane/parking-apron/?order=-last_update_time&count=20";

	/**
	 * The fixed query narrows the task list to content type plan and child content type
	 * mobiletask.
	 */
	public static final String URL_PLAN_TASK = AppConfig.getHost() + "notification/task/?content_type=plan&child_content_type=mobiletask";

	public static final String URL_PLAN_TASK_DETAIL = AppConfig.getHost() + "notification/mobiletaskdetail/";

	/**
	 * Ends in ut_id=, so the caller appends the id. For example, id 42 yields the host followed by
	 * notification/user-task-statistic-undone/?ut_id=42.
	 */
	public static final String URL_UNCOMPLETE_PLANTASK = AppConfig.getHost() + "notification/user-task-statistic-undone/?ut_id=";

    /**
     * count=100000 asks for up to that many groups in one response, so the list is taken in a
     * single request rather than paged.
     */
    public static final String URL_PLAN_GROUPS = AppConfig.getHost() + "user/groupex/?count=100000";

	/**
	 * The four CREATE_PLANTASK steps are ordered only by their names; nothing in this class
	 * enforces that sequence.
	 */
	public static final String URL_CREATE_PLANTASK_STEP1 = AppConfig.getHost() + "mobile/mobiletask/";

	public static final String URL_CREATE_PLANTASK_STEP2 = AppConfig.getHost() + "course/plan/";

	public static final String URL_CREATE_PLANTASK_STEP3 = AppConfig.getHost() + "notification/task/";

	public static final String URL_CREATE_PLANTASK_STEP4 = AppConfig.getHost() + "notification/task/send/";

	public static final String URL_PLANTASK_COMMENT = AppConfig.getHost() + "mobile/mobiletaskworkreview/";

	public static final String URL_SUBMIT_PLANTASK_STEP1 = AppConfig.getHost() + "material/";

	public static final String URL_SUBMIT_PLANTASK_STEP2 = AppConfig.getHost() + "mobile/mobiletaskwork/";

	public static final String URL_GOOD_PLANTASK = AppConfig.getHost() + "mobile/learner/mobiletask/";

	/**
	 *  资讯
	 */
	public final static String URL_NEWS = AppConfig.getHost() + "news/?page=1&count=40&order=-create_time";

	public final static String URL_NEWS_DETAIL = AppConfig.getHost() + "news/";

	public final static String URL_NEWS_PRAISE = AppConfig.getHost() + "news/praise/";

	/**
	 * The caller appends the news id after news=, the same pattern used by the add-comment URL for
	 * notices.
	 */
	public final static String URL_NEWS_COMMENT = AppConfig.getHost() + "news/comment/?news=";

	public final static String URL_ACTION_NOTICE = AppConfig.getHost() + "survey/notice/";
	/**
	 * Ends with a bare "?", so the caller supplies the whole query string. The add-comment URL
	 * below instead fixes the task parameter and expects only its value.
	 */
	public final static String URL_ACT_NOTICE_GET_COMMENT = AppConfig.getHost() + "survey/notice/comment/?";
	public final static String URL_ACT_NOTICE_ADD_COMMENT = AppConfig.getHost() + "survey/notice/comment/?task=";
	public final static String URL_ACT_NOTICE_PRAISE = AppConfig.getHost() + "survey/notice/praise/";

	/**
	 *  修改密码
	 */
	public final static String URL_CHANGE_PASSWORD = AppConfig.getHost() + "user/new-password/";
	public final static String URL_EMAIL_HAS_EXISTED = AppConfig.getHost() + "user/userex/check/?email=";
	public final static String URL_PHONE_HAS_EXISTED = AppConfig.getHost() + "user/userex/check/?phone=";

	/**
	 * URL_TEI holds the same path as this constant, so both reach one endpoint.
	 */
	public final static String URL_CHANGE_EMAIL_OR_PHONE = AppConfig.getHost() + "user/account/flat/";
	public final static String URL_PHONE_INVITE = AppConfig.getHost() + "user/account/";
	public final static String URL_TEI = AppConfig.getHost() + "user/account/flat/";

	/**
	 *  忘记密码
	 */
	public final static String URL_FORGET_PASSWORD = AppConfig.getHost() + "user/forgetpwd/";
	
	/**
	 *  注册+简单注册
	 */
	public final static String URL_REGISTER_ORG = AppConfig.getHost() + "company/organization/";
	public final static String URL_REGISTER_POSITION = AppConfig.getHost() + "user/attribute/";
	public final static String URL_REGISTER_SUBMIT = AppConfig.getHost() + "user/user-register/";

	public final static String URL_NOTICE_UPDATE_RATIO = AppConfig.getHost() + "notification/user-task/";

	public static final String URL_MIDH_TEI = AppConfig.getHost() + "user/midh/credit/rank/";

	/**
	 * The page size of 20 is fixed in the URL, and count is the only query parameter; the category
	 * URLs below use the same host-plus-path pattern.
	 */
	public static final String URL_HUAWEI_COURSE_LIB = AppConfig.getHost() + "course/?count=20";

	public static final String URL_HUAWEI_CHECK_COURSE = AppConfig.getHost() + "trade/course/purchase/";

	public static final String URL_HUAWEI_LIB_CATEGORY = AppConfig.getHost() + "course/category/?count=100000";

	public static final String URL_HUAWEI_LANGUAGE_CATEGORY = AppConfig.getHost() + "course/open_course_category/";

	public static final String URL_HUAWEI_THIRD_LOGIN = AppConfig.getHost() + "user/social-login/";
}
