/*
 * Hands out file-view helpers: each call to getiDeskFileViewUtil builds a new iDeskFileViewUtil.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFileViewServiceProvider;
import com.huawei.idesk.sdk.fsm.IFileViewUtil;

public class FileViewServiceProvider implements IFileViewServiceProvider {
    @Override
    public IFileViewUtil getiDeskFileViewUtil() {
        return new iDeskFileViewUtil();
    }
}
