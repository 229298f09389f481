/*
 * Exercises the file, stream and file-view providers, each built by reflection from its class name
 * and used only through its interface. One test makes a directory under a JUnit temporary folder
 * and writes a file in two parts, the second by append. It reads the file back, lists and renames
 * it, and checks the failures for a missing file and a missing directory. The other test clears
 * and restores the clipboard and expects the viewer call to throw when no viewer app is installed.
 */
package com.huawei.byod.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.huawei.idesk.sdk.exception.NoWPSAppFoundException;
import com.huawei.idesk.sdk.fsm.IFile;
import com.huawei.idesk.sdk.fsm.IFileInputStream;
import com.huawei.idesk.sdk.fsm.IFileOutputStream;
import com.huawei.idesk.sdk.fsm.IFileServiceProvider;
import com.huawei.idesk.sdk.fsm.IFileViewServiceProvider;
import com.huawei.idesk.sdk.fsm.IFileViewUtil;
import com.huawei.idesk.sdk.fsm.IStreamServiceProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

/** The file, stream and file-view providers, loaded by class name as the iDesk container does. */
@RunWith(RobolectricTestRunner.class)
public class FileProvidersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesReadsListsAndRenamesFiles() throws Exception {
        // Loading by name lets the test compile against the interfaces alone; a class that is
        // absent under that name fails here with ClassNotFoundException.
        IFileServiceProvider files = (IFileServiceProvider) Class.forName("com.huawei.byod.sdk.fsm.iDeskFileServiceProvider").newInstance();
        IStreamServiceProvider streams = (IStreamServiceProvider) Class.forName("com.huawei.byod.sdk.fsm.iDeskStreamServiceProvider").newInstance();

        IFile dir = files.iDeskFile(tmp.getRoot().getPath(), "docs");
        assertTrue(dir.mkdirs());
        IFile file = files.iDeskFile(dir, "note.txt");
        IFileOutputStream out = streams.getiDeskOutputStream(file);
        out.write("hello ".getBytes("UTF-8"));
        out.close();
        // This second stream is opened by path with true, and the later length of 11 (6 bytes of
        // "hello " plus 5 of "world") shows that it appends rather than overwrites.
        out = streams.getiDeskOutputStream(file.getPath(), true);
        out.write("world".getBytes("UTF-8"));
        out.close();
        assertTrue(file.exists());
        assertEquals(11, file.length());

        IFileInputStream in = streams.getiDeskInputStream(file);
        byte[] buffer = new byte[64];
        // A single read into the 64-byte buffer is expected to return the whole 11-byte file; n
        // bounds the string so the unused zero bytes are left out.
        int n = in.read(buffer);
        in.close();
        assertEquals("hello world", new String(buffer, 0, n, "UTF-8"));

        IFile[] listed = dir.listFiles();
        assertEquals(1, listed.length);
        assertEquals("note.txt", listed[0].getName());
        assertTrue(file.renameTo(dir.getPath() + "/renamed.txt"));
        assertArrayEquals(new String[]{"renamed.txt"}, dir.list());
        // Building the renamed path afresh and taking its parent checks that construction from a
        // path string yields the same absolute directory.
        assertEquals(dir.getAbsolutePath(), files.iDeskFile(dir.getPath() + "/renamed.txt").getParentFile().getAbsolutePath());

        try {
            streams.getiDeskInputStream(dir.getPath() + "/missing.txt").read();
            fail("reading a missing file must fail");
        } catch (FileNotFoundException expected) {
        }
        // Opening for output under directories that do not exist is expected to give null rather
        // than throw, unlike the read of a missing file above.
        assertNull(streams.getiDeskOutputStream(dir.getPath() + "/no/such/dir/f.txt"));
    }

    @Test
    public void clearsAndRestoresTheClipboard() throws Exception {
        IFileViewServiceProvider provider = (IFileViewServiceProvider) Class.forName("com.huawei.byod.sdk.fsm.FileViewServiceProvider").newInstance();
        IFileViewUtil viewUtil = provider.getiDeskFileViewUtil();
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "secret"));

        viewUtil.clearClipboard(context);
        assertFalse(clipboard.hasPrimaryClip());
        viewUtil.restoreClipboard(context);
        assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No viewer app is installed: the caller is told so.
        try {
            viewUtil.openEncryptedFileInWPS(context, tmp.newFile("a.doc").getPath(), "cn.wps.moffice_eng");
            fail();
        } catch (NoWPSAppFoundException expected) {
        }
    }
}
