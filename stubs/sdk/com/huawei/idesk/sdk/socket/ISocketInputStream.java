// Stand-in for the Huawei iDesk SDK's ISocketInputStream (not served by any registry): the input stream of a socket implementation.
package com.huawei.idesk.sdk.socket;

import java.io.IOException;

public interface ISocketInputStream {
    int read() throws IOException;

    int read(byte[] bytes) throws IOException;

    int read(byte[] bytes, int offset, int len) throws IOException;

    int available() throws IOException;

    void close() throws IOException;
}
