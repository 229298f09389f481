/*
 * Turns textual certificate and key material into X509Certificate, PrivateKey and KeyStore objects
 * by way of CertificateUtils. The string-based getKeyStore chains the two parsers and then builds
 * the store. The private-key and key-store methods catch every exception, print its stack trace
 * and return null, so callers must check for null. The certificate parsers have no such catch.
 */
package com.huawei.byod.sdk.mdm.ca;

import com.huawei.byod.util.Base64Utils;
import com.huawei.byod.util.CertificateUtils;
import com.huawei.idesk.mdm.manage.ca.ICertAuthUtil;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class iDeskCertAuthUtil implements ICertAuthUtil {
    @Override
    public X509Certificate getAnyOfficeX509Cert(String anyOfficeCert)
    {
        // Uses the platform default charset to turn the text into bytes; a null argument throws
        // NullPointerException, which is not caught.
        return CertificateUtils.getCertificateX509(anyOfficeCert.getBytes());
    }
    @Override
    public PrivateKey getAnyOfficePrivateKey(String anyOfficeprivateKeyStr)
    {
        // Stays null if Base64 decoding or key parsing throws.
        PrivateKey privateKey = null;
        try {
            // 将Base64转码后的私钥，转换成PrivateKey的对象
            byte[] bytePrivateKey = Base64Utils.decode(anyOfficeprivateKeyStr);
            privateKey = CertificateUtils.getPrivateKey(bytePrivateKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    @Override
    public KeyStore getKeyStore(String anyOfficeCert, String anyOfficeprivateKeyStr, String keyStorePwd, String defaultalias)
    {
        KeyStore keyStore = null;
        try {
            // 获得证书
            X509Certificate x509Certificate = getAnyOfficeX509Cert(anyOfficeCert);
            // A one-element chain holding only this certificate, with no intermediates.
            X509Certificate[] certs=new X509Certificate[] {x509Certificate};

            // 将Base64转码后的私钥，转换成PrivateKey的对象
            PrivateKey privateKey = getAnyOfficePrivateKey(anyOfficeprivateKeyStr);
            keyStore = CertificateUtils.getKeyStore(certs, privateKey,
                    keyStorePwd, defaultalias);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyStore;
    }

    @Override
    public KeyStore getKeyStore(Certificate[] certs, PrivateKey  privateKey, String keyStorePwd, String defaultalias)
    {
        KeyStore keyStore = null;
        try {
            keyStore = CertificateUtils.getKeyStore(certs, privateKey,keyStorePwd, defaultalias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    @Override
    public KeyStore getTrustKeyStore(Certificate cer, String keyStorePwd, String defaultalias)
    {
        KeyStore trustKeyStore = null;
        try {
            // A single-certificate overload with no private key, used to build a trust store.
            trustKeyStore = CertificateUtils.getKeyStore(cer, keyStorePwd,defaultalias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trustKeyStore;
    }

    @Override
    public X509Certificate getCertificateX509(byte[] certbuff)
    {
        // No try/catch here, so any unchecked exception from CertificateUtils reaches the caller.
        return CertificateUtils.getCertificateX509(certbuff);
    }
}
