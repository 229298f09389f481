// Stand-in for the Huawei AnyOffice SDK's SvnFile (not served by any registry): a file of the secure store; here a plain java.io.File, stored unencrypted.
package com.huawei.svn.sdk.fsm;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

public class SvnFile extends File {
    public SvnFile(String pathname) {
        super(pathname);
    }

    public SvnFile(String parent, String child) {
        super(parent, child);
    }

    public SvnFile(SvnFile parent, String child) {
        super(parent, child);
    }

    public SvnFile(URI uri) {
        super(uri);
    }

    public static SvnFile createTempFile(String prefix, String suffix) throws IOException {
        return new SvnFile(File.createTempFile(prefix, suffix).getPath());
    }

    public static SvnFile createTempFile(String prefix, String suffix, File directory) throws IOException {
        return new SvnFile(File.createTempFile(prefix, suffix, directory).getPath());
    }

    private static SvnFile[] toSvnFiles(File[] files) {
        if (files == null) {
            return null;
        }
        SvnFile[] svnFiles = new SvnFile[files.length];
        for (int i = 0; i < files.length; i++) {
            svnFiles[i] = new SvnFile(files[i].getPath());
        }
        return svnFiles;
    }

    @Override
    public SvnFile[] listFiles() {
        return toSvnFiles(super.listFiles());
    }

    @Override
    public SvnFile[] listFiles(FileFilter filter) {
        return toSvnFiles(super.listFiles(filter));
    }

    @Override
    public SvnFile[] listFiles(FilenameFilter filter) {
        return toSvnFiles(super.listFiles(filter));
    }

    @Override
    public SvnFile getAbsoluteFile() {
        return new SvnFile(getAbsolutePath());
    }

    @Override
    public SvnFile getCanonicalFile() throws IOException {
        return new SvnFile(getCanonicalPath());
    }

    @Override
    public SvnFile getParentFile() {
        String parent = getParent();
        return parent == null ? null : new SvnFile(parent);
    }

    /** The path in the encrypted store; the stand-in stores files where they are named. */
    public String getEncpath() {
        return getAbsolutePath();
    }

    public String getOrigPath() {
        return getPath();
    }
}
