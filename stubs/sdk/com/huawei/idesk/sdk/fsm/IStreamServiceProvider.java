// Stand-in for the Huawei iDesk SDK's IStreamServiceProvider (not served by any registry): the container opens its file streams through it.
package com.huawei.idesk.sdk.fsm;

public interface IStreamServiceProvider {
    IFileInputStream getiDeskInputStream(String pathname);

    IFileInputStream getiDeskInputStream(IFile file);

    IFileOutputStream getiDeskOutputStream(String pathname);

    IFileOutputStream getiDeskOutputStream(IFile file);

    IFileOutputStream getiDeskOutputStream(String pathname, boolean append);

    IFileOutputStream getiDeskOutputStream(IFile file, boolean append);
}
