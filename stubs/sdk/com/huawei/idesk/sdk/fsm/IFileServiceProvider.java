// Stand-in for the Huawei iDesk SDK's IFileServiceProvider (not served by any registry): the container builds its files through it.
package com.huawei.idesk.sdk.fsm;

import java.net.URI;

public interface IFileServiceProvider {
    IFile iDeskFile(String pathname);

    IFile iDeskFile(String parent, String child);

    IFile iDeskFile(IFile parent, String child);

    IFile iDeskFile(URI uri);
}
