// Stand-in for the Huawei iDesk SDK's IFileViewUtil (not served by any registry): opens protected documents and guards the clipboard.
package com.huawei.idesk.sdk.fsm;

import android.content.Context;

import com.huawei.idesk.sdk.exception.NoRMSAppFoundException;
import com.huawei.idesk.sdk.exception.NoWPSAppFoundException;

public interface IFileViewUtil {
    boolean isRMSDoc(String filename);

    boolean isRMSDoc(String filePath, byte[] bytes);

    boolean openEncryptedFile(Context context, String path, String packageName) throws NoWPSAppFoundException, NoRMSAppFoundException;

    boolean openEncryptedFileInWPS(Context context, String path, String packageName) throws NoWPSAppFoundException;

    boolean openRMSFile(Context context, String filePath) throws NoRMSAppFoundException;

    void clearClipboard(Context context);

    void restoreClipboard(Context context);
}
