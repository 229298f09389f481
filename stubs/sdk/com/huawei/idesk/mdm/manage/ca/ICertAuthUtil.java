// Stand-in for the Huawei iDesk SDK's ICertAuthUtil (not served by any registry): turns the gateway's client certificate and key into Java security objects.
package com.huawei.idesk.mdm.manage.ca;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface ICertAuthUtil {
    X509Certificate getAnyOfficeX509Cert(String anyOfficeCert);

    PrivateKey getAnyOfficePrivateKey(String anyOfficeprivateKeyStr);

    KeyStore getKeyStore(String anyOfficeCert, String anyOfficeprivateKeyStr, String keyStorePwd, String defaultalias);

    KeyStore getKeyStore(Certificate[] certs, PrivateKey privateKey, String keyStorePwd, String defaultalias);

    KeyStore getTrustKeyStore(Certificate cer, String keyStorePwd, String defaultalias);

    X509Certificate getCertificateX509(byte[] certbuff);
}
