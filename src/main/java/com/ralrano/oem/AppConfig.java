/*
 * Gives the rest of the app one static place to reach the running application's configuration and
 * shared services, along with fixed permission codes and package-name strings. Every getter
 * resolves MPSApplication.instance() anew on each call and forwards to it or to its BaseConfig, so
 * nothing is cached here and each value reflects what the application holds at call time. The
 * getters therefore need the application instance to exist before they are first called.
 * hasPlanPermission is the one method that reads stored preferences instead of the application
 * object.
 */
package com.ralrano.oem;

import com.android.gikoomlp.cache.CacheDBManager;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.app.BaseConfig;

/**
 * Holds no instance state, and every member is static, so the class is only ever used through its
 * name.
 */
public class AppConfig {
    /**
     * Permission codes kept as plain strings whose values match the text after the field prefix;
     * no method in this class reads them, so they only matter where callers compare them.
     */
    public static final String PERMISSION_ALMQUE = "ALMQUE";
    public static final String PERMISSION_BNDTSK = "BNDTSK";
    public static final String PERMISSION_CMDQUE = "CMDQUE";
    public static final String PERMISSION_CNTQUE = "CNTQUE";
    public static final String PERMISSION_GIKZON = "GIKZON";
    public static final String PERMISSION_INTVQA = "INTVQA";
    public static final String PERMISSION_MANQUE = "MANQUE";
    public static final String PERMISSION_MTEPUH = "MTEPUH";
    public static final String PERMISSION_NWSMOD = "NWSMOD";
    public static final String PERMISSION_OLNVOD = "OLNVOD";
    public static final String PERMISSION_OPCQUE = "OPCQUE";
    public static final String PERMISSION_PGMQUE = "PGMQUE";
    public static final String PERMISSION_TSKHIS = "TSKHIS";
    /**
     * The field name uses the prefix PERMISSON_ rather than PERMISSION_, and callers must use that
     * exact spelling to reach the TSKQUE code.
     */
    public static final String PERMISSON_TSKQUE = "TSKQUE";
    
    /**
     * Package identifiers for the phone app and its branded builds, all under com.galnotec.phone.
     * These fields are not final, so any code can reassign them at runtime. getPackage() reads the
     * package from BaseConfig, not from these fields.
     */
    public static String PACKAGE_NAME = "com.galnotec.phone";
    public static String PACKAGE_TEST_NAME = "com.galnotec.phone.test";
    public static String LENOVO_LOS_PACKAGE = "com.galnotec.phone.lenovo.los";
    public static String QI_HANG_PACKAGE_NAME = "com.galnotec.phone.qihang";
    public static String WXY_PACKAGE_NAME = "com.galnotec.phone.wxy";
    public static String HILL_STONE_PACKAGE = "com.galnotec.phone.hillstone";
    public static String HUA_WEI_PACKAGE = "com.galnotec.phone.huawei";
    public static String HUAWEI_VGA_PACKAGE = "com.galnotec.phone.huaweivga";
    public static String HUAWEI_TE_PACKAGE = "com.galnotec.phone.huaweite";
    public static String SEAGATE_PACKAGE = "com.galnotec.phone.seagate";
    public static String HUASHI_PACKAGE = "com.galnotec.phone.huashi";
    public static String YIXIN_PACKAGE = "com.galnotec.phone.yixin";
    public static String YIXIN_INVESTING_PACKAGE = "com.galnotec.phone.yixininvesting";
    public static String BJRCB_PACKAGE = "com.galnotec.phone.bjrcb";
    public static String CCFA_PACKAGE = "com.galnotec.phone.ccfa";
    public static String XIAO_MU_ZHI_PACKAGE = "com.galnotec.phone.xmz";
    public static String MIDH_PACKAGE = "com.galnotec.phone.midh";
    public static String HOMEINNS_PACKAGE = "com.galnotec.phone.homeinns";
    public static String PLIVE_PACKAGE = "com.galnotec.phone.plive";
    public static String FORNET_PACKAGE = "com.galnotec.phone.fornet";
    public static String FORNET_SCRET_PACKAGE = "com.galnotec.phone.fornetscret";
    public static String BANKCOMM_PACKAGE = "com.galnotec.phone.jiaohang";
    public static String HAIER_PACKAGE = "com.galnotec.phone.haier";
    public static String LONGFOR_PACKAGE = "com.galnotec.phone.longfor";
    public static String TREND_PACKAGE = "com.galnotec.phone.trend";
    public static String RYBBABY_PACKAGE = "com.galnotec.phone.rybbaby";
    public static String KXTX_PACKAGE = "com.galnotec.phone.kxtx";
    public static String FSPM_PACKAGE = "com.galnotec.phone.fspm";
    public static String TJCVS_PACKAGE = "com.galnotec.phone.tjcvs";
    public static String BSCS_PACKAGE = "com.galnotec.phone.bscs";
    public static String SIMO_PACKAGE = "com.galnotec.phone.simo";
    public static String FS_PACKAGE = "com.galnotec.phone.fs";
    public static String WUYUTAI_PACKAGE = "com.galnotec.phone.wuyutai";
    public static String ZHIDING_PACKAGE = "com.galnotec.phone.zhiding";
    public static String G_TALK_PACKAGE = "com.galnotec.phone.cs";
    public static String AJISEN_PACKAGE = "com.galnotec.phone.ajisen";
    public static String PYCF_PACKAGE = "com.galnotec.phone.pycf";
    public static String SHUNFENG_PACKAGE = "com.galnotec.phone.shunfeng";
    public static String KUMASENSEN_PACKAGE = "com.galnotec.phone.kumasensen";
    public static String TATA_PACKAGE = "com.galnotec.phone.tata";
    public static String DAOFENG_PACKAGE = "com.galnotec.phone.daofeng";
    public static String MANULA_PACKAGE = "com.galnotec.phone.manula";
    public static String TOTAL_PACKAGE = "com.galnotec.phone.total";
    public static String YILI_PACKAGE = "com.galnotec.phone.yili";
    public static String SHBOC_PACKAGE = "com.galnotec.phone.shboc";
    public static String PORTQHD_PACKAGE = "com.galnotec.phone.portqhd";
    public static String LAOMA_PACKAGE = "com.galnotec.phone.xzy";
    public static String XIAOTIANE_PACKAGE = "com.galnotec.phone.xte";
    public static String WIWJ_PACKAGE = "com.galnotec.phone.wiwj";
    public static String CFETC_PACKAGE = "com.galnotec.phone.cfetc";
    public static String VM_PACKAGE = "com.galnotec.phone.vm";
    public static String JDPOWERCHINA_PACKAGE = "com.galnotec.phone.jdpowerchina";
    public static String XIANGWANG_PACKAGE = "com.galnotec.phone.xiangwang";
    public static String RUNXIN_PACKAGE = "com.galnotec.phone.runxin";
    public static String AITOUCH_PACKAGE = "com.galnotec.phone.aitouch";
    public static String KUANXUE_PACKAGE = "com.galnotec.phone.kuanxue";
    public static String CMBC_PACKAGE = "com.galnotec.phone.cmbc";
    public static String HR_PACKAGE = "com.galnotec.phone.hr";
    public static String ESSENCE_PACKAGE = "com.galnotec.phone.essence";
    public static String ISJQC_PACKAGE = "com.galnotec.phone.isjqc";
    public static String TOBACCO_PACKAGE = "com.galnotec.phone.tobacco";
    public static String ZHANGGUANG_PACAKGE = "com.galnotec.phone.zhangguang";
    public static String TALENT_PACKAGE = "com.galnotec.phone.talent";

    /**
     * Returns the application's current BaseConfig. Each of the getters below fetches this same
     * config and calls one accessor on it, so a caller that needs several values can fetch it once
     * and read them all.
     */
    public static BaseConfig getConfig() {
        return MPSApplication.instance().getAppConfig();
    }

    /**
     * The value comes from BaseConfig at call time and can differ from PACKAGE_NAME. Assigning any
     * of the static package fields above does not change what this returns.
     */
    public static String getPackage() {
        return MPSApplication.instance().getAppConfig().getAppPackageName();
    }

    /**
     * Base URL that AppHttpUrls prepends to most of its paths. That class reads it only once,
     * during its own initialization, while this method reads it again on every call.
     */
    public static String getHost() {
        return MPSApplication.instance().getAppConfig().getAppHost();
    }

    public static String getDomain() {
        return MPSApplication.instance().getAppConfig().getAppDomain();
    }

    /**
     * Passes the config's token through unchanged; this class adds no formatting, default or
     * fallback.
     */
    public static String getToken() {
        return MPSApplication.instance().getAppConfig().getAppToken();
    }

    /**
     * Unlike the other getters, this reads stored preferences rather than the application config.
     * It returns true only when the "can_plan" flag was saved as true, and false when that key was
     * never written.
     */
    public static boolean hasPlanPermission() {
        return Preferences.getBoolean("can_plan", false);
    }

    /**
     * Returns the helper the application gives for the no-argument lookup. The named overload
     * below lets the application hand out a different helper per name, and MPSApplication decides
     * that mapping.
     */
    public static VolleyRequestHelper getRequestHelper() {
        return MPSApplication.instance().getAppRequestHelper();
    }

    public static VolleyRequestHelper getRequestHelper(String name) {
        return MPSApplication.instance().getAppRequestHelper(name);
    }

    /**
     * Cache database manager supplied by the application; this class neither creates nor closes
     * it.
     */
    public static CacheDBManager getDBManager() {
        return MPSApplication.instance().getDBManager();
    }
}
