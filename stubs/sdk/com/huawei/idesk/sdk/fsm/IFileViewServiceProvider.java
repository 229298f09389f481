// Stand-in for the Huawei iDesk SDK's IFileViewServiceProvider (not served by any registry): the container asks it for the file view utility.
package com.huawei.idesk.sdk.fsm;

public interface IFileViewServiceProvider {
    IFileViewUtil getiDeskFileViewUtil();
}
