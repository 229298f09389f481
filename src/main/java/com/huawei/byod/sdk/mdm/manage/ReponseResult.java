/*
 * Holds the fields of a JSON reply and parses such a reply in getReponseResult. Parsing fills a
 * new instance, but the raw input string is stored on the receiver, which toString then returns.
 * Missing optional keys become null or an empty string, depending on the call. A missing msgCode
 * or data key cuts field parsing short.
 */
package com.huawei.byod.sdk.mdm.manage;

import com.huawei.idesk.mdm.manage.IReponseResult;

import org.json.JSONObject;

public class ReponseResult implements IReponseResult {
    private static final String LOG_TAG = "ReponseResult";
    /**
     * Derived only from setMsgcode, and 0 until that is called.
     */
    private int resultCode;
    private String msgcode;
    private String updateUrl;
    private double packageSize;
    private String resultDesc;
    /* Version of the client software */
    private String clientVersion;
    private String action;
    private String apendData;
    private String regFlag;
    private String appGroup;
    private String reponseStr;
    private String packageName ="";
    private String cnexplain;
    private String enexplain;

    public ReponseResult() {
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setMsgcode(String strData) {
        msgcode=strData;
        // Throws NumberFormatException for a non-numeric or empty code; for example "200" gives
        // 200, but "ok" throws.
        resultCode= Integer.parseInt(strData);
    }
    public String getMsgcode() {
        return msgcode;
    }

    public void setUpdateUrl(String strData) {
        updateUrl = strData;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setPackageSize(double size) {
        packageSize = size;
    }

    public double getPackageSize() {
        return packageSize;
    }


    public void setResultDesc(String strData) {
        resultDesc = strData;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setClientVersion(String strData) {
        clientVersion = strData;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setAction(String strData) {
        action = strData;
    }

    public String getAction() {
        return action;
    }

    public void setApendData(String strData) {
        apendData = strData;
    }

    public String getApendData() {
        return apendData;
    }

    public void setRegFlag(String strData) {
        regFlag = strData;
    }

    public String getRegFlag() {
        return regFlag;
    }

    public void setAppGroup(String strData) {
        appGroup = strData;
    }

    public String getAppGroup() {
        return appGroup;
    }
    @Override
    public String toString() {
        // Null until getReponseResult runs on this object; the results it returns have their own
        // reponseStr left null.
        return reponseStr;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCnexplain() {
        return cnexplain;
    }

    public void setCnexplain(String cnexplain) {
        this.cnexplain = cnexplain;
    }

    public String getEnexplain() {
        return enexplain;
    }

    public void setEnexplain(String enexplain) {
        this.enexplain = enexplain;
    }

    @Override
    public ReponseResult getReponseResult(String in) throws Exception {
        // Stored on the receiver, not on the new result below.
        reponseStr=in;
        ReponseResult reponseResult = new ReponseResult();
        String packageSize = "0";
        // Outside the try, so malformed JSON throws to the caller.
        JSONObject peopledetails = new JSONObject(in);
        try {
            // If msgCode is missing or not numeric, the catch skips every later field, leaving
            // those read with optString(key, null) as null and the two explain fields as "".
            reponseResult.setMsgcode(peopledetails.getString("msgCode"));
            reponseResult.setAction(peopledetails.optString("action", null));
            reponseResult.setClientVersion(peopledetails.optString("clientVersion", null));
            reponseResult.setResultDesc(peopledetails.optString("resultDesc", null));
            reponseResult.setUpdateUrl(peopledetails.optString("updateUrl", null));
            // Read before data, so a missing data key still leaves this value parsed.
            packageSize = peopledetails.optString("packageSize", packageSize);
            // A missing data key throws here, so packageName stays "" and cnexplain and enexplain
            // are set to "" by the catch.
            reponseResult.setApendData(peopledetails.getString("data"));
            // optString without a fallback yields "" for a missing key, unlike the null-fallback
            // calls above.
            reponseResult.setPackageName(peopledetails.optString("packageName"));
            reponseResult.setCnexplain(peopledetails.optString("cnexplain"));
            reponseResult.setEnexplain(peopledetails.optString("enexplain"));
        }
        catch (Exception e) {
            e.printStackTrace();
            reponseResult.setCnexplain("");
            reponseResult.setEnexplain("");
        }

        if (packageSize != null) {
            // For example, a missing key gives "0", then 0.0, then 4096; "abc" fails to parse and
            // stays 4096; "2048.5" gives 2048.5.
            double defaultSize = 4096;
            try{
                defaultSize = Double.valueOf(packageSize);
            }catch (NumberFormatException e){
            }
            if (defaultSize <= 0) {
                defaultSize = 4096;
            }
            reponseResult.setPackageSize(defaultSize);
        }
        // Outside the try, so a missing data key, already caught once above, now throws to the
        // caller.
        reponseResult.setApendData(peopledetails.getString("data"));

        // getString is case sensitive!!!

        return reponseResult;
    }
}
