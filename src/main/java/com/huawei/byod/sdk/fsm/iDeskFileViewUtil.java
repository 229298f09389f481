/*
 * Implements IFileViewUtil by forwarding each call to the static FileViewUtil methods. The three
 * open methods catch the svn SDK's NoWPSAppFoundException and NoRMSAppFoundException, print their
 * stack traces and throw the idesk SDK exceptions of the same names. Only the message is copied,
 * so the original exception is not attached as a cause.
 */
package com.huawei.byod.sdk.fsm;

import android.content.Context;

import com.huawei.idesk.sdk.exception.NoRMSAppFoundException;
import com.huawei.idesk.sdk.exception.NoWPSAppFoundException;
import com.huawei.idesk.sdk.fsm.IFileViewUtil;
import com.huawei.svn.sdk.fileview.FileViewUtil;

class iDeskFileViewUtil implements IFileViewUtil {
    @Override
    public boolean isRMSDoc(String filename) {
        return FileViewUtil.isRMSDoc(filename);
    }

    @Override
    public boolean isRMSDoc(String filePath, byte[] bytes) {
        return FileViewUtil.isRMSDoc(filePath, bytes);
    }

    /**
     * One call can fail in two ways, and each svn exception maps to its own idesk counterpart.
     */
    @Override
    public boolean openEncryptedFile(Context context, String path, String packageName) throws NoWPSAppFoundException, NoRMSAppFoundException {
        // On success the false start value is always overwritten; when an exception is caught the
        // method throws instead of returning it.
        boolean returnFile = false;
        try {
            returnFile = FileViewUtil.openEncryptedFile(context, path, packageName);
        } catch (com.huawei.svn.sdk.Exception.NoWPSAppFoundException noWPSAppFoundException) {
            noWPSAppFoundException.printStackTrace();
            throw new NoWPSAppFoundException(noWPSAppFoundException.getMessage());
        } catch (com.huawei.svn.sdk.Exception.NoRMSAppFoundException noRMSAppFoundException) {
            noRMSAppFoundException.printStackTrace();
            throw new NoRMSAppFoundException(noRMSAppFoundException.getMessage());
        }
        return returnFile;
    }

    @Override
    public boolean openEncryptedFileInWPS(Context context, String path, String packageName) throws NoWPSAppFoundException {
        boolean returnFile = false;
       try {
           returnFile = FileViewUtil.openEncryptedFileInWPS(context, path, packageName);
       } catch (com.huawei.svn.sdk.Exception.NoWPSAppFoundException noWPSAppFoundException) {
           noWPSAppFoundException.printStackTrace();
           throw new NoWPSAppFoundException(noWPSAppFoundException.getMessage());
       }
        return returnFile;
    }

    @Override
    public boolean openRMSFile(Context context, String filePath) throws NoRMSAppFoundException {
        boolean returnFile = false;
        try {
            returnFile = FileViewUtil.openRMSFile(context, filePath);
        } catch (com.huawei.svn.sdk.Exception.NoRMSAppFoundException noRMSAppFoundException) {
            noRMSAppFoundException.printStackTrace();
            throw new NoRMSAppFoundException(noRMSAppFoundException.getMessage());
        }
        return returnFile;

    }

    @Override
    public void clearClipboard(Context context) {
        FileViewUtil.clearClipboard(context);
    }

    @Override
    public void restoreClipboard(Context context) {
        FileViewUtil.restoreClipboard(context);
    }
}
