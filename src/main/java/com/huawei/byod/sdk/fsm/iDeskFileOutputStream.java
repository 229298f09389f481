/*
 * Output streams for files handled by SvnFileOutputStream, opened from a path string or an IFile,
 * with or without append mode.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileOutputStream;
import com.huawei.svn.sdk.fsm.SvnFileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream over SvnFileOutputStream. Apart from write(byte[]), every method catches
 * IOException and rethrows it wrapped in a RuntimeException, so callers see write, flush and
 * close failures.
 */
class iDeskFileOutputStream extends OutputStream implements IFileOutputStream {
    /**
     * The single underlying stream; every write, flush and close goes to it, so closing this
     * object closes it.
     */
    private SvnFileOutputStream svnOutputStream = null;

    /**
     * Unlike the methods, the constructors let FileNotFoundException from opening propagate
     * unwrapped.
     */
    iDeskFileOutputStream(String name) throws FileNotFoundException {
        svnOutputStream = new SvnFileOutputStream(name);
    }

    iDeskFileOutputStream(String name, boolean append) throws FileNotFoundException {
        svnOutputStream = new SvnFileOutputStream(name, append);
    }

    /**
     * The IFile is converted by FileCommonTools before the SvnFileOutputStream is opened.
     */
    iDeskFileOutputStream(IFile file) throws FileNotFoundException, NullPointerException {
        svnOutputStream = new SvnFileOutputStream(FileCommonTools.IFileToSvnFile(file));
    }

    iDeskFileOutputStream(IFile file, boolean append) throws FileNotFoundException {
        svnOutputStream = new SvnFileOutputStream(FileCommonTools.IFileToSvnFile(file), append);
    }

    /**
     * A caller that catches only IOException will not catch a close failure, because it arrives as
     * a RuntimeException with the IOException as its cause.
     */
    @Override
    public void close() {
        try {
            svnOutputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(byte[] bytes) {
        svnOutputStream.write(bytes);
    }

    @Override
    public void write(int b) {
        try {
            svnOutputStream.write(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int len) {
        // offset and len are passed through unchanged, with no range check at this level.
        try {
            svnOutputStream.write(bytes, offset, len);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void flush() {
        try {
            svnOutputStream.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
