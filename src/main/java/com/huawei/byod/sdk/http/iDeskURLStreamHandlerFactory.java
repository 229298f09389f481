/*
 * Supplies a SvnURLStreamHandlerFactory and installs it as the process-wide factory used by
 * java.net.URL when setURLStreamHandlerFactory is called.
 */
package com.huawei.byod.sdk.http;

import android.util.Log;

import com.huawei.idesk.sdk.http.IURLStreamHandlerFactory;
import com.huawei.svn.sdk.thirdpart.SvnURLStreamHandlerFactory;

import java.net.URL;
import java.net.URLStreamHandlerFactory;

class iDeskURLStreamHandlerFactory implements IURLStreamHandlerFactory {
    private URLStreamHandlerFactory factory = null;
    iDeskURLStreamHandlerFactory(){
        // The field was just set to null by its initializer, so this branch always runs and the
        // factory is always created here.
        if(factory == null){
            factory = new SvnURLStreamHandlerFactory();
        }
    }
    @Override
    public void setURLStreamHandlerFactory() {
        if(factory == null){
            Log.d("eSDK","URL.setURLStreamHandlerFactory");
            factory = new SvnURLStreamHandlerFactory();
        }

        // The JDK allows this only once per process; a second call from any instance throws an
        // Error.
        URL.setURLStreamHandlerFactory(factory);
        Log.d("eSDK","getURLStreamHandlerFactory");
    }
}
