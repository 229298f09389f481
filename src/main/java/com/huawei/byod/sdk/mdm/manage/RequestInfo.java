/*
 * Collects device and app facts when it is built (user, MAC, IP, device ID, app version and
 * package, timestamps) using NetManager and the app's PackageInfo. Setters can override any of
 * them before a request is made. ToReportJsonStr wraps them in an XML report stored under the JSON
 * key "strategy". ToQueryJsonStr puts most of them in as flat JSON fields, plus a small XML
 * fragment holding only the package name. Both build new JSON on each call from the current field
 * values.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.huawei.byod.util.NetManager;
import com.huawei.idesk.mdm.manage.IRequestInfo;

import org.json.JSONObject;

public class RequestInfo implements IRequestInfo {

    private Context context;
    /**
     * Neither serializer reads this field.
     */
    private String data;
    /**
     * The "" defaults give empty XML elements, but a setter can store null, which then shows up as
     * the literal text "null" in the XML.
     */
    private String username = "";
    private String register_time = "";
    private String mac = "";
    private String emei = "";
    private String deviceType = "";

    private String device_name = "";
    private String app_name = "";
    private String app_version = "";
    private String clientVersion = "";
    private String last_login_time = "";
    private String curIP = "";

    /**
     * An int, so it is added to the XML without escaping.
     */
    private int device_state = 0;
    private String packageName = "";

    public RequestInfo(Context context,String curUserName) {
        this.context =context;
        // Runs during construction, so every field holds live values before any getter or
        // serializer runs.
        initData(curUserName);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEmei() {
        return emei;
    }

    public void setEmei(String emei) {
        this.emei = emei;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public String getCurIP() {
        return curIP;
    }

    public void setCurIP(String curIP) {
        this.curIP = curIP;
    }

    public int getDevice_state() {
        return device_state;
    }

    public void setDevice_state(int device_state) {
        this.device_state = device_state;
    }

    // Escapes a value for use as XML element text
    private static String escapeXml(String value) {
        // TextUtils.htmlEncode escapes &, <, >, and both quote marks, so "a<b" becomes "a&lt;b".
        // Null stays null, and concatenation then writes "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public String ToReportJsonStr() throws Exception
    {
        JSONObject root = new JSONObject();
        // The GBK declaration is only text inside a Java String; the actual bytes depend on how
        // the JSON is encoded later.
        String strData ="<?xml version=\"1.0\" encoding=\"GBK\" ?>"
                +"<root>"
                +"<report>"
                +"<datatype>mdm_appinfo</datatype>"
                +"<common>"
                +"<username>"+escapeXml(username)+"</username>"
                +"<deviceType>"+escapeXml(deviceType)+"</deviceType>"
                +"<emei>"+escapeXml(emei)+"</emei>"
                +"<mac>"+escapeXml(mac)+"</mac>"
                +"<curip>"+escapeXml(curIP)+"</curip>"
                +"<clientVersion>"+escapeXml(clientVersion)+"</clientVersion>"
                +"</common>"
                +"<info>"
                +"<device_state>"+device_state+"</device_state>"
                +"<device_name>"+escapeXml(device_name)+"</device_name>"
                +"<app_name>"+escapeXml(app_name)+"</app_name>"
                +"<app_version>"+escapeXml(app_version)+"</app_version>"
                +"<package_name>"+escapeXml(packageName)+"</package_name>"
                +"<register_time>"+escapeXml(register_time)+"</register_time>"
                +"<last_login_time>"+escapeXml(last_login_time)+"</last_login_time>"
                +"</info>"
                +"</report>"
                +"</root>";
        // JSONObject escapes the XML as an ordinary JSON string value, so its quotes and angle
        // brackets survive inside "strategy".
        root.put("action","appinforofmdm");
        // The device ID is sent twice: once inside the XML and once here as computerCode.
        root.put("computerCode", emei);
        root.put("username", username);
        root.put("strategy", strData);
        return root.toString();
    }
    @Override
    public String ToQueryJsonStr() throws Exception
    {
        JSONObject root = new JSONObject();
        // The id attribute is the literal text "id", not a field value.
        String strData ="<info id=\"id\"><packagename>"+escapeXml(packageName)+"</packagename></info>";
        root.put("username", username);
        root.put("deviceType", deviceType);
        root.put("emei", emei);
        root.put("action","queryofmdm");
        root.put("strategy", strData);
        root.put("mac", mac);
        root.put("curIP", curIP);
        root.put("clientVersion", clientVersion);
        return root.toString();
    }
    private void initData(String curUserName)
    {
        NetManager netManager = new NetManager(context);
        // pi is used below for versionName and packageName, so a null result throws
        // NullPointerException during construction.
        PackageInfo pi=netManager.getPackageInfo(context);
        username = curUserName;
        deviceType = "android";
        mac = netManager.getLocalMacAddress(this.context);
        curIP = netManager.getIpAddress();
        emei = netManager.getImei(context, "864090010018857");

        clientVersion = pi.versionName; //set the version name as the client version
        device_state = 0;
        device_name = netManager.getDeviceInfo();
        packageName = pi.packageName;
        // Two separate calls, so the two timestamps can differ if the formatted time changes
        // between them.
        register_time = NetManager.getCurrentTimeFormatStr();
        last_login_time = NetManager.getCurrentTimeFormatStr();
    }
}
