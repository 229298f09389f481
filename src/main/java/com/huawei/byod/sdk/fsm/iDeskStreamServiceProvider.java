/*
 * Public factory for the package's input and output streams. Input streams are constructed
 * directly. Output stream constructors can throw FileNotFoundException; each output method catches
 * it, prints its stack trace and returns null instead of a stream.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileInputStream;
import com.huawei.idesk.sdk.fsm.IFileOutputStream;
import com.huawei.idesk.sdk.fsm.IStreamServiceProvider;

import java.io.FileNotFoundException;

public class iDeskStreamServiceProvider implements IStreamServiceProvider {
    @Override
    public IFileInputStream getiDeskInputStream(String pathname) {
        return new iDeskFileInputStream(pathname);
    }

    @Override
    public IFileInputStream getiDeskInputStream(IFile file) {
        return new iDeskFileInputStream(file);
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(String pathname) {
        // Stays null if the constructor throws, so callers must check the returned stream for null
        // before writing to it.
        iDeskFileOutputStream iDeskFileOutputStream = null;
        try {
            iDeskFileOutputStream = new iDeskFileOutputStream(pathname);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return iDeskFileOutputStream;
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(IFile file) {
        iDeskFileOutputStream iDeskFileOutputStream = null;
        try {
            iDeskFileOutputStream = new iDeskFileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return iDeskFileOutputStream;
    }

    @Override
    public IFileOutputStream getiDeskOutputStream(String pathname, boolean append) {
        iDeskFileOutputStream iDeskFileOutputStream = null;
        try {
            iDeskFileOutputStream = new iDeskFileOutputStream(pathname, append);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return iDeskFileOutputStream;
    }

    /**
     * The same null-on-failure rule as the other three output overloads applies; the IFile is
     * converted inside the iDeskFileOutputStream constructor.
     */
    @Override
    public IFileOutputStream getiDeskOutputStream(IFile file, boolean append) {
        iDeskFileOutputStream iDeskFileOutputStream = null;
        try {
            iDeskFileOutputStream = new iDeskFileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return iDeskFileOutputStream;
    }
}
