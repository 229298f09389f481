/*
 * Public factory for IFile objects: each method builds a new iDeskFile through the matching
 * constructor, which lets code outside this package get instances of the package-private class.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileServiceProvider;

import java.net.URI;

public class iDeskFileServiceProvider implements IFileServiceProvider {
    @Override
    public IFile iDeskFile(String pathname) {
        return new iDeskFile(pathname);
    }

    @Override
    public IFile iDeskFile(String parent, String child) {
        return new iDeskFile(parent, child);
    }

    @Override
    public IFile iDeskFile(IFile parent, String child) {
        return new iDeskFile(parent, child);
    }

    @Override
    public IFile iDeskFile(URI uri) {
        return new iDeskFile(uri);
    }
}
