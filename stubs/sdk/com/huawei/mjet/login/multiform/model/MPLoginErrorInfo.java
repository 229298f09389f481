// Stand-in for the Huawei MJet SDK's MPLoginErrorInfo (not served by any registry): a refused user name or password.
package com.huawei.mjet.login.multiform.model;

public class MPLoginErrorInfo {
}
