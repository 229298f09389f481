/*
 * Adapts SvnFile to the IFile interface: each instance owns one SvnFile built in its constructor,
 * and the instance methods forward to it. Where arguments or results are files, FileCommonTools
 * turns IFile values into SvnFile and SvnFile results back into IFile, so callers never see the
 * SvnFile type. The createTempFile methods call static SvnFile methods and do not use this
 * instance's path.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

class iDeskFile implements IFile {
    /**
     * Set once by whichever constructor runs and never reassigned afterwards; every path-based
     * method reads it.
     */
    private SvnFile svnFile = null;
    iDeskFile(String pathname) {
        svnFile = new SvnFile(pathname);
    }
    iDeskFile(String parent, String child) {
        svnFile = new SvnFile(parent, child);
    }
    /**
     * The parent IFile is converted to an SvnFile first, so SvnFile resolves the child name
     * against it.
     */
    iDeskFile(IFile parent, String child) {
        svnFile = new SvnFile(FileCommonTools.IFileToSvnFile(parent), child);
    }
    iDeskFile(URI uri) {
        svnFile = new SvnFile(uri);
    }

    @Override
    public int compareTo(IFile pathname) {
        return svnFile.compareTo(FileCommonTools.IFileToSvnFile(pathname));
    }

    /**
     * Gives the same result as exists() below, but without the trace line that exists() prints.
     */
    @Override
    public boolean exites() {
        return svnFile.exists();
    }

    @Override
    public String[] list() {
        return svnFile.list();
    }

    @Override
    public IFile[] listFiles() {
        // SvnFile's listing is passed through SvnFilesToIFiles so the result is typed as IFile[];
        // the two filter overloads below take the same route.
        return FileCommonTools.SvnFilesToIFiles(svnFile.listFiles());
    }

    @Override
    public IFile[] listFiles(FileFilter filter) {
        return FileCommonTools.SvnFilesToIFiles(svnFile.listFiles(filter));
    }

    @Override
    public IFile[] listFiles(FilenameFilter filter) {
        return FileCommonTools.SvnFilesToIFiles(svnFile.listFiles(filter));
    }

    @Override
    public boolean renameTo(IFile dest) {
        return svnFile.renameTo(FileCommonTools.IFileToSvnFile(dest));
    }

    @Override
    public boolean renameTo(String dest) {
        // The string is wrapped in a new iDeskFile and then converted back to SvnFile, so dest is
        // read by the same SvnFile(String) constructor that the single-argument constructor uses.
        return svnFile.renameTo(FileCommonTools.IFileToSvnFile(new iDeskFile(dest)));
    }

    @Override
    public boolean canExecute() {
        return svnFile.canExecute();
    }

    @Override
    public boolean canRead() {
        return svnFile.canRead();
    }

    @Override
    public boolean canWrite() {
        return svnFile.canWrite();
    }

    @Override
    public boolean createNewFile() throws IOException {
        return svnFile.createNewFile();
    }

    @Override
    public boolean delete() {
        return svnFile.delete();
    }

    @Override
    public void deleteOnExit() {
        svnFile.deleteOnExit();
    }

    /**
     * Absolute, canonical and parent files come back from SvnFile and are rewrapped as IFile
     * through SvnFileToIFile.
     */
    @Override
    public IFile getAbsoluteFile() {
        return FileCommonTools.SvnFileToIFile(svnFile.getAbsoluteFile());
    }

    @Override
    public String getAbsolutePath() {
        return svnFile.getAbsolutePath();
    }

    @Override
    public IFile getCanonicalFile() throws IOException {
        return FileCommonTools.SvnFileToIFile(svnFile.getCanonicalFile());
    }

    @Override
    public long getFreeSpace() {
        return svnFile.getFreeSpace();
    }

    @Override
    public String getName() {
        return svnFile.getName();
    }

    @Override
    public String getParent() {
        return svnFile.getParent();
    }

    @Override
    public IFile getParentFile() {
        return FileCommonTools.SvnFileToIFile(svnFile.getParentFile());
    }

    @Override
    public String getPath() {
        return svnFile.getPath();
    }

    @Override
    public long getTotalSpace() {
        return svnFile.getTotalSpace();
    }

    @Override
    public long getUsableSpace() {
        return svnFile.getUsableSpace();
    }

    @Override
    public boolean isAbsolute() {
        return svnFile.isAbsolute();
    }

    @Override
    public boolean isDirectory() {
        return svnFile.isDirectory();
    }

    @Override
    public boolean isFile() {
        return svnFile.isFile();
    }

    @Override
    public boolean isHidden() {
        return svnFile.isHidden();
    }

    @Override
    public long lastModified() {
        return svnFile.lastModified();
    }

    @Override
    public long length() {
        return svnFile.length();
    }

    @Override
    public boolean mkdir() {
        return svnFile.mkdir();
    }

    @Override
    public boolean mkdirs() {
        return svnFile.mkdirs();
    }

    @Override
    public boolean setExecutable(boolean executable) {
        return svnFile.setExecutable(executable);
    }

    @Override
    public boolean setExecutable(boolean executable, boolean ownerOnly) {
        return svnFile.setExecutable(executable, ownerOnly);
    }

    @Override
    public boolean setLastModified(long time) {
        return svnFile.setLastModified(time);
    }

    @Override
    public boolean setReadable(boolean readable) {
        return svnFile.setReadable(readable);
    }

    @Override
    public boolean setReadable(boolean readable, boolean ownerOnly) {
        return svnFile.setReadable(readable, ownerOnly);
    }

    /**
     * setWritable, toURI, toURL and exists each print a trace line to standard output before
     * delegating; the other methods print nothing.
     */
    @Override
    public boolean setWritable(boolean writable) {
        System.out.println("SVNFile(setWritable(boolean writable))");
        return svnFile.setWritable(writable);
    }

    @Override
    public boolean setWritable(boolean writable, boolean ownerOnly) {
        System.out.println("SVNFile(setWritable(boolean writable, boolean ownerOnly))");
        return svnFile.setWritable(writable, ownerOnly);
    }

    @Override
    public URI toURI() {
        System.out.println("SVNFile(toURI())");
        return svnFile.toURI();
    }

    @Override
    public URL toURL() throws MalformedURLException {
        System.out.println("SVNFile(toURL())");
        return svnFile.toURL();
    }

    @Override
    public boolean exists() {
        System.out.println("SVNFile(exists())");
        return svnFile.exists();
    }

    /**
     * Static on SvnFile, so the temp file's location does not depend on this object's path, and
     * the plain File result is not wrapped.
     */
    @Override
    public File createTempFile(String prefix, String suffix) throws IOException {

        return SvnFile.createTempFile(prefix, suffix);
    }

    public File createTempFile(String prefix, String suffix, File directory) throws IOException {

        return SvnFile.createTempFile(prefix, suffix, directory);
    }
    /**
     * Like the File overload, except that the directory is converted to SvnFile first and the
     * created file is wrapped back into an IFile.
     */
    public IFile createTempFile(String prefix, String suffix, IFile directory) throws IOException {

        return FileCommonTools.SvnFileToIFile(SvnFile.createTempFile(prefix, suffix, FileCommonTools.IFileToSvnFile(directory)));
    }

    public String getEncpath() {
        return svnFile.getEncpath();
    }
    public String getOrigPath() {
        return svnFile.getOrigPath();
    }

    @Override
    public boolean setReadOnly() {
        return svnFile.setReadOnly();
    }
}
