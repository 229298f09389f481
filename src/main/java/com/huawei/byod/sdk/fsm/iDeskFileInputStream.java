/*
 * Wraps an SvnFileInputStream opened from a path or from an IFile. Both constructors catch the
 * open failure and keep it instead of throwing. Every read and available call goes through
 * stream(), which rethrows that failure, while close only releases a stream that did open.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileInputStream;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over SvnFileInputStream. The provider hands it out without a check, so a file that
 * cannot be opened is reported by the first read (FileNotFoundException), not by the constructor.
 */
class iDeskFileInputStream extends InputStream implements IFileInputStream {
    private SvnFileInputStream svnInputStream = null;
    /**
     * Set only when the open failed, which is exactly when svnInputStream stays null.
     */
    private FileNotFoundException openError = null;

    iDeskFileInputStream(String name) {
        try {
            svnInputStream = new SvnFileInputStream(name);
        } catch (FileNotFoundException e) {
            openError = e;
        }
    }

    iDeskFileInputStream(IFile file) {
        try {
            svnInputStream = new SvnFileInputStream(FileCommonTools.IFileToSvnFile(file));
        } catch (FileNotFoundException e) {
            openError = e;
        }
    }

    /**
     * The same stored exception object is thrown on every call, so repeated reads fail alike.
     */
    private SvnFileInputStream stream() throws IOException {
        if (svnInputStream == null) {
            throw openError;
        }
        return svnInputStream;
    }

    @Override
    public int read() throws IOException {
        return stream().read();
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return stream().read(bytes);
    }

    @Override
    public int read(byte[] bytes, int offset, int len) throws IOException {
        return stream().read(bytes, offset, len);
    }

    @Override
    public int available() throws IOException {
        return stream().available();
    }

    @Override
    public void close() throws IOException {
        // A stream that never opened has nothing to release, so close returns quietly instead of
        // throwing the open error.
        if (svnInputStream != null) {
            svnInputStream.close();
        }
    }
}
