// Stand-in for the Huawei iDesk SDK's IFileInputStream (not served by any registry): reads a file of the secure store.
package com.huawei.idesk.sdk.fsm;

import java.io.IOException;

public interface IFileInputStream {
    int read() throws IOException;

    int read(byte[] bytes) throws IOException;

    int read(byte[] bytes, int offset, int len) throws IOException;

    int available() throws IOException;

    void close() throws IOException;
}
