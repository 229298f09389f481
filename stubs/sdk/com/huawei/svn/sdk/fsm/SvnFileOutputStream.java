// Stand-in for the Huawei AnyOffice SDK's SvnFileOutputStream (not served by any registry): writes a secure-store file; here a plain FileOutputStream.
package com.huawei.svn.sdk.fsm;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class SvnFileOutputStream extends FileOutputStream {
    public SvnFileOutputStream(String name) throws FileNotFoundException {
        super(name);
    }

    public SvnFileOutputStream(String name, boolean append) throws FileNotFoundException {
        super(name, append);
    }

    public SvnFileOutputStream(SvnFile file) throws FileNotFoundException {
        super(file);
    }

    public SvnFileOutputStream(SvnFile file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    /** Declares no IOException, as the SDK's does; a failure arrives unchecked. */
    @Override
    public void write(byte[] bytes) {
        try {
            super.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
