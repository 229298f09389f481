// Stand-in for the Huawei AnyOffice SDK's SvnClientConnectionOperator (not served by any registry): opens HttpClient connections through the VPN; here Apache's DefaultClientConnectionOperator over the given schemes.
package com.huawei.svn.sdk.thirdpart;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

public class SvnClientConnectionOperator extends DefaultClientConnectionOperator {
    public SvnClientConnectionOperator(SchemeRegistry schemes) {
        super(schemes);
    }
}
