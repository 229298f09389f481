/*
 * Collects the app's shared constants: string keys, integer codes for modules, media categories
 * and offline-download commands, download status labels, and URL templates. Nothing here holds
 * state or runs logic; other code reads these values by name. The URL templates carry %s
 * placeholders that callers fill, in order, with String.format. Every field is a compile-time
 * constant expression, so Java copies the values into the code that reads them, and changing one
 * means recompiling those readers too.
 */
package com.ralrano.common;

public class Constants {


    /**
     * Zero means enabled and one means disabled, the reverse of the usual truthy reading, so
     * compare against these names rather than treating the value as a boolean flag.
     */
    public static final int ENABLE = 0;
    public static final int DISABLE = 1;
    public static final String DO_TOKEN_EXPIRED = "do_token_expired";
    public static final String HAS_MORE_PLANTASK = "has_more_plantask";
    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String SHOW_SHORTCUT_ALERT = "show_shortcut_alert";
    public static final String KEY_TRIM = "YOUR_KEY_TRIM";
    /**
     * 3 * 60 * 1000 evaluates to 180000, which is three minutes if read as milliseconds.
     */
    public static final int DEFAULT_TIMEOUT = 3 * 60 * 1000;// 默认的超时时间
    /**
     * Each non-empty template is filled with String.format, one argument per %s in order.
     */
    public static class HUAWEI_WEB{
        /**用户信息*/
        public static final String PAGE_USER = HUAWEI_DOMIAN + "/eclass/appInterface/profile?queryAccount=%s&lang=%s";
        public static final String PAGE_ANLK = "";
        /**
         * This template is a full literal that does not build on the domain constant, so changing
         * that domain leaves it unchanged. It takes a single Auth argument.
         */
        public static final String PAGE_GJCHX = "http://support.example/supappserver/pages/supportWeb/page/warningSearch.html?Auth=%s";
        public static final String PAGE_JFJD = "";
        /**我的合同*/
        public static final String PAGE_HTCHX = HUAWEI_DOMIAN + "/zone/pub/wechat/mycontract.html?Auth=%s";
        public static final String PAGE_HDWD = "";
        /**网上报名*/
        public static final String PAGE_ZXBM = HUAWEI_DOMIAN + "/zone/pub/wechat/openclass.html?Auth=%s";
        public static final String PAGE_MLCX = "http://support.example/supappserver/pages/supportWeb/page/orderSearch.html?Auth=%s";
        public static final String PAGE_PXDG = HUAWEI_DOMIAN + "/zone/pub/wechat/productlines.html?Auth=%s";
        public static final String PAGE_XXLT = "";
        /**售后服务(产品质保)*/
        public static final String PAGE_SHCCHX = "http://support.example/supappserver/pages/supportWeb/page/productSupport.html?Auth=%s";
    }

    public static final String HUAWEI_DOMIAN = "http://elearning.example";
    /**
     * The concatenation is done at compile time, so the login address always starts with the
     * domain constant above.
     */
    public static final String HUAWEI_LOGIN = HUAWEI_DOMIAN + "/eclass/APPInterface/Login";
    public static final String HUAWEI_CACHE = "gikoo_huawei_cache_data";

    public static final String HUAWEI_LOGIN_TYPE = "huawei_login_type";

    /**
     * Interface fields are implicitly public static final. The company group and the role group
     * each hold one id key plus one key per module, in the same order as the Module codes below
     * (task, history, news, zhiliao, offline, note, chat, course).
     */
    public interface Auth {
        String AUTH_CONFIG_PREF_NAME = "auth_config_pref_name";
        String AUTH_CONFIG_VERSION = "auth_config_version";
        String AUTH_COMPANY_ID = "auth_company_id";
        String AUTH_COMPANY_TASK = "auth_company_task";
        String AUTH_COMPANY_HISTORY = "auth_company_history";
        String AUTH_COMPANY_NEWS = "auth_company_news";
        String AUTH_COMPANY_ZHILIAO = "auth_company_zhiliao";
        String AUTH_COMPANY_OFFLINE = "auth_company_offline";
        String AUTH_COMPANY_NOTE = "auth_company_note";
        String AUTH_COMPANY_CHAT = "auth_company_chat";
        String AUTH_COMPANY_COURSE = "auth_company_course";


        String AUTH_ROLE_ID = "auth_role_id";
        String AUTH_ROLE_TASK = "auth_role_task";
        String AUTH_ROLE_HISTORY = "auth_role_history";
        String AUTH_ROLE_NEWS = "auth_role_news";
        String AUTH_ROLE_ZHILIAO = "auth_role_zhiliao";
        String AUTH_ROLE_OFFLINE = "auth_role_offline";
        String AUTH_ROLE_NOTE = "auth_role_note";
        String AUTH_ROLE_CHAT = "auth_role_chat";
        String AUTH_ROLE_COURSE = "auth_role_course";

    }


    /**
     * These keys name device-level feature switches. Only the strings are defined here; the types
     * of the stored values are not.
     */
    public interface Funcation {
        String DEVICE_ID = "device_id";
        String IS_METRO_STYLE = "is_metro_style";
        String CAN_PUSH = "can_push";
        String CAN_DOWNLOAD = "can_download";
        String CAN_WORN = "can_worn";
        String TEI = "tei";
    }


    /**
     * When a key string changes, values saved under the old string can no longer be found under
     * the new name.
     */
    public interface UserInfo {
        String U_ID = "u_id";
        String USERNAME = "username";
        String NICK_NAME = "nick_name";
        String ROLE = "role";
        String CAN_PLAN = "can_plan";
        String ICON = "icon";
        String REAL_NAME = "real_name";
        String GENDER = "gender";
        String PHONE = "phone";
        String EMAIL = "email";
        String TOKEN = "token";
        String COMPANY_NAME = "company_name";
        String COMPANY_ID = "company_id";
        String PASSWORD = "password";
        String PROVINCE = "province";
        String CITY = "city";
        String DOMAIN = "domain";
        String ACCOUNT_NAME = "account_name";
        String UE_ID = "ue_id";
        String THIRD_FULL_NAME = "third_full_name";
        String THIRD_LOGIN_TYPE = "third_login_type";
        String THIRD_OPEN_ID = "third_open_id";

    }

    public interface Video {
        String COLLECT = "collect_json";
    }

    /**
     * The explicit public static final on later members has the same effect as the implicit
     * modifiers on the earlier ones.
     */
    public interface Addition {
        String VIDEO_URL = "video_url";
        String VIDEO_URI = "video_uri";
        String DESCRIPTION = "description";
        String NOTICE_ID = "notice_id";
        String PLAYEDTIME = "playedtime";
        /**
         * The stored key is "title", not the constant's name, so readers must go through this
         * constant.
         */
        String SERIESTITLE = "title";
        String FROM_MODULE = "from_module";
        String FROM_COURSE_LIB = "from_course_lib";//从课程库传来
        String PLAY_TYPE = "play_type";
        String BIG_COVER = "big_cover";
        String VIDEO_SHARE_ENTITY = "video_share_entity";
        String FROM_RECORD = "from_record";
        String EXAM_IS_SHOW_ANSWER = "is_show_answer";
        String EXAM_IS_SHOW_SCORE = "is_show_score";
        String EXAM_IS_SHOW_PASS = "is_show_pass";
        String EXAM_TYPE = "exam_type";
        /**
         * The value is "usertask_id", which differs from the constant's name.
         */
        public static final String EXAM_TASK_ID = "usertask_id";
        public static final String TYPE_ANSWER = "answer";
        public static final String TYPE_TEST = "test";
        public static final String TYPE_QUIZ = "quzi";
        public static final String TYPE_SURVEY = "survey";
        public static final String QUESTION_ENTITY = "question_entity";
        public static final String EXAM_ID = "exam_id";
        public static final String EXAM_PASSMARK = "exam_passmark";
        public static final String EXAM_IF_PASSED = "exam_if_passed";
        public static final String EXAM_SCORE = "exam_score";
        public static final String EXAM_IS_UPLOAD = "is_exam_upload";
        public static final String EXAM_TIME = "exam_time";
        public static final String LEFT_SPEND_TIME = "left_spend_time";
        public static final String EXAM_RESULT = "exam_result";
        public static final String SHARE_ABLE = "share_able";
        public static final String VIDEO_SHARE_ABLE = "video_share_able";
        public static final String SHOULD_ENCRYPT_VIDEO = "should_encrypt_video";
        public static final String TASK_ID = "task_id";
        public static final String LIVE_COURSE_ID = "live_course_id";
        public static final String LIVE_COURSE_RATIO_FALSE = "live_course_ratio_false";
        public static final String CLOSE_OTHER_ACTIVITY = "close_other_activity";
        public static final String HUAAWEI_COURSE_LIB = "from_huawei_course_lib";
        public static final String APPLY_SYSTEM_ID = "apply_system_id";
        public static final String SERVICE_ITEM = "service_item";
        public static final String BUY_STATUS = "buy_status";
        public static final String COURSE_NAME = "course_name";
        public static final String COURSE_ID = "course_id";
        public static final String UPDATE_SLIDER = "update_slider";
        /**
         * This member is an int code, unlike the string keys around it.
         */
        public static final int LOAD_PDF = 0;
    }

    public interface News {
        String NEWS_ID = "news_id";
        String NEWS_COMMENT_COUNT = "news_comment_count";
        String NEWS_TITLE = "news_title";
        String NEWS_PRAISE_COUNT = "news_praise_count";
        String NEWS_CREATE_TIME = "news_create_time";
        String NEWS_COMMENT_ABLE = "news_comment_able";
        String NEWS_ABSTRACT = "news_abstract";
        String NEWS_COVER_URL = "news_cover_url";
        String NEWS_BROWSE_COUNT = "news_browse_count";
        String NEWS_FROM_PUSH = "news_from_push";
    }

    public interface Module {
        /**
         * The codes run from 0 to 7 in the same order as the per-module keys in Auth.
         */
        int MODULE_TASK = 0;
        int MODULE_HISTORY = 1;
        int MODULE_NEWS = 2;
        int MODULE_ZHILIAO = 3;
        int MODULE_OFFLINE = 4;
        int MODULE_NOTE = 5;
        int MODULE_CHAT = 6;
        int MODULE_COURSE = 7;
    }

    public interface Category {
        /**
         * Category codes start at 1, not 0, so 0 matches none of them.
         */
        int CATEGORY_VIDEO = 1;
        int CATEGORY_AUDIO = 2;
        int CATEGORY_PICTURE = 3;
        int CATEGAORY_PDF = 4;
    }

    //缓存相关
    public interface Download {
        /**
         * These are display labels in Chinese, and code that checks status compares against these
         * exact strings.
         */
        String DOWNLOAD_STATUS_IDLE = "空闲等待";
        String DOWNLOAD_STATUS_WAITTING = "等待缓存";
        String DOWNLOAD_STATUS_DOWNLOADING = "缓存中...";
        String DOWNLOAD_STATUS_PAUSE = "暂停";
        /**
         * This value differs from DOWNLOAD_STATUS_PAUSE only by a trailing space. equals() tells
         * the two apart, but trimming the strings would merge them.
         */
        String DOWNLOAD_STATUS_ERRORPAUSE = "暂停 ";
        String DOWNLOAD_STATUS_COMPLETED = "缓存完成";
        String DOWNLOAD_STATUS_NOSUFFICIENT_SPACE = "暂停(空间不足)";
    }

    //下载相关
    public interface Offline {
        /**
         * These command codes run from 1 to 7. The value travels under the SERVICE_TYPE key
         * declared below.
         */
        int OFFLINE_ADD = 1;
        int OFFLINE_REMOVE = 2;
        int OFFLINE_PAUSE = 3;
        int OFFLINE_RESTART = 4;
        int OFFLINE_UPDATEAPK = 5;
        int OFFLINE_STOP = 6;
        int OFFLINE_EXIT = 7;
        String SERVICE_TYPE = "service_type";
    }

    public interface DownloadStatus {
        /**
         * Every value is distinct, so a received action string maps to exactly one constant.
         */
        String SERVICE_DOWNLOADING_CHANGESTATUS = "changestatus";
        String SERVICE_DOWNLOADING_PAUSE = "pause";
        String SERVICE_DOWNLOADING_REMOVE = "remove";
        String SERVICE_DOWNLOADING_EXIT = "exit_service_offline";
        String SERVICE_DOWNLOADING_COMPLETE = "complete";
        String SERVICE_ITEM_UPDATE = "item_update";
        /**
         * This value is the only dotted, package-style string in the group.
         */
        String SERVICE_DOWNLOADING_UPDATE = "com.gikoo.update";
    }

    /**
     * This is a static nested class rather than an interface, but its members are explicitly
     * public static final, so callers read them the same way.
     */
    public static class PDFConfig {
        public static final String PDF_SUBMIT = "pdf_submit";
        public static final String PDF_ID = "pdf_id";
        public static final String PDF_URL = "pdf_url";
        public static final String PDF_RATIO = "pdf_ratio";
    }

}
