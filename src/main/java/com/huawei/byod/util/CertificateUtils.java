package com.huawei.byod.util;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Certificates, private keys and PKCS12 key stores from their encoded bytes.
 */
public class CertificateUtils {

    /** An X.509 certificate from DER or PEM bytes; null when they do not parse. */
    public static X509Certificate getCertificateX509(byte[] certbuff) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certbuff));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A PKCS#8 private key, RSA or else EC. */
    public static PrivateKey getPrivateKey(byte[] keyBytes) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (InvalidKeySpecException e) {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        }
    }

    /** A PKCS12 store holding the key with its certificate chain under alias. */
    public static KeyStore getKeyStore(Certificate[] certs, PrivateKey privateKey, String keyStorePwd, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, password(keyStorePwd));
        keyStore.setKeyEntry(alias, privateKey, password(keyStorePwd), certs);
        return keyStore;
    }

    /** A PKCS12 store holding one trusted certificate under alias. */
    public static KeyStore getKeyStore(Certificate cert, String keyStorePwd, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, password(keyStorePwd));
        keyStore.setCertificateEntry(alias, cert);
        return keyStore;
    }

    private static char[] password(String pwd) {
        return pwd == null ? new char[0] : pwd.toCharArray();
    }
}
