// Stand-in for the Huawei iDesk SDK's IFile (not served by any registry): the java.io.File operations of a file in the secure store.
package com.huawei.idesk.sdk.fsm;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public interface IFile extends Comparable<IFile> {
    boolean exites();

    boolean exists();

    String[] list();

    IFile[] listFiles();

    IFile[] listFiles(FileFilter filter);

    IFile[] listFiles(FilenameFilter filter);

    boolean renameTo(IFile dest);

    boolean renameTo(String dest);

    boolean canExecute();

    boolean canRead();

    boolean canWrite();

    boolean createNewFile() throws IOException;

    boolean delete();

    void deleteOnExit();

    IFile getAbsoluteFile();

    String getAbsolutePath();

    IFile getCanonicalFile() throws IOException;

    long getFreeSpace();

    String getName();

    String getParent();

    IFile getParentFile();

    String getPath();

    long getTotalSpace();

    long getUsableSpace();

    boolean isAbsolute();

    boolean isDirectory();

    boolean isFile();

    boolean isHidden();

    long lastModified();

    long length();

    boolean mkdir();

    boolean mkdirs();

    boolean setExecutable(boolean executable);

    boolean setExecutable(boolean executable, boolean ownerOnly);

    boolean setLastModified(long time);

    boolean setReadable(boolean readable);

    boolean setReadable(boolean readable, boolean ownerOnly);

    boolean setWritable(boolean writable);

    boolean setWritable(boolean writable, boolean ownerOnly);

    boolean setReadOnly();

    URI toURI();

    URL toURL() throws MalformedURLException;

    File createTempFile(String prefix, String suffix) throws IOException;
}
