// Stand-in for the Huawei AnyOffice SDK's SvnURLStreamHandlerFactory (not served by any registry): URL handlers through the VPN; here null for every protocol, so java.net.URL keeps its own handlers.
package com.huawei.svn.sdk.thirdpart;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class SvnURLStreamHandlerFactory implements URLStreamHandlerFactory {
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return null;
    }
}
