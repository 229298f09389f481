// Stand-in for the Huawei AnyOffice SDK's CertificateInfo (not served by any registry): a user's client certificate as the gateway gives it; the providers read none of its members.
package com.huawei.svn.sdk.server;

public class CertificateInfo {
}
