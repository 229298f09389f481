// Stand-in for the Huawei iDesk SDK's IURLStreamHandlerFactory (not served by any registry): installs the process-wide URL stream handler factory.
package com.huawei.idesk.sdk.http;

public interface IURLStreamHandlerFactory {
    void setURLStreamHandlerFactory();
}
