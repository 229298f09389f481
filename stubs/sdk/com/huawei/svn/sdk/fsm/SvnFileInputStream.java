// Stand-in for the Huawei AnyOffice SDK's SvnFileInputStream (not served by any registry): reads a secure-store file; here a plain FileInputStream.
package com.huawei.svn.sdk.fsm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SvnFileInputStream extends FileInputStream {
    public SvnFileInputStream(String name) throws FileNotFoundException {
        super(name);
    }

    public SvnFileInputStream(SvnFile file) throws FileNotFoundException {
        super(file);
    }
}
