/*
 * Builds each converted object from the source's path alone, so the path is the only thing carried
 * across. The array form converts element by element into a new array of the same length.
 */
package com.huawei.byod.sdk.fsm;

import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.svn.sdk.fsm.SvnFile;

/**
 * Converts between the container's IFile and the SDK's SvnFile. null stays null.
 */
class FileCommonTools {
    static SvnFile IFileToSvnFile(IFile file) {
        return file == null ? null : new SvnFile(file.getPath());
    }

    static IFile SvnFileToIFile(SvnFile svnFile) {
        return svnFile == null ? null : new iDeskFile(svnFile.getPath());
    }

    static IFile[] SvnFilesToIFiles(SvnFile[] svnFiles) {
        if (svnFiles == null) {
            return null;
        }
        IFile[] files = new IFile[svnFiles.length];
        for (int i = 0; i < svnFiles.length; i++) {
            // A null element stays null at the same index.
            files[i] = SvnFileToIFile(svnFiles[i]);
        }
        return files;
    }
}
