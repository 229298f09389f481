// Stand-in for the Huawei MJet SDK's MPLoginResult (not served by any registry): the answer of a login.
package com.huawei.mjet.login.multiform.model;

public class MPLoginResult {

    private final String result;

    public MPLoginResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
