// Stand-in for the Huawei AnyOffice SDK's FileViewUtil (not served by any registry): opens documents with a viewer app and clears/restores the clipboard.
// The stand-in keeps no rights-managed (RMS) documents; files are plain, so they open with any viewer of their type.
package com.huawei.svn.sdk.fileview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.huawei.svn.sdk.Exception.NoRMSAppFoundException;
import com.huawei.svn.sdk.Exception.NoWPSAppFoundException;

import java.io.File;

public class FileViewUtil {
    private static ClipData savedClip;

    public static boolean isRMSDoc(String filename) {
        return false;
    }

    public static boolean isRMSDoc(String filePath, byte[] bytes) {
        return false;
    }

    public static boolean openEncryptedFile(Context context, String path, String packageName) throws NoWPSAppFoundException, NoRMSAppFoundException {
        if (!view(context, path, null)) {
            throw new NoWPSAppFoundException("No app opens " + path);
        }
        return true;
    }

    public static boolean openEncryptedFileInWPS(Context context, String path, String packageName) throws NoWPSAppFoundException {
        if (!view(context, path, packageName)) {
            throw new NoWPSAppFoundException("No WPS app opens " + path);
        }
        return true;
    }

    public static boolean openRMSFile(Context context, String filePath) throws NoRMSAppFoundException {
        if (!view(context, filePath, null)) {
            throw new NoRMSAppFoundException("No RMS app opens " + filePath);
        }
        return true;
    }

    private static boolean view(Context context, String path, String packageName) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        savedClip = clipboard.getPrimaryClip();
        clipboard.clearPrimaryClip();
    }

    public static void restoreClipboard(Context context) {
        if (savedClip != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(savedClip);
            savedClip = null;
        }
    }
}
