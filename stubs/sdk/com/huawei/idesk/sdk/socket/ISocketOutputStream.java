// Stand-in for the Huawei iDesk SDK's ISocketOutputStream (not served by any registry): the output stream of a socket implementation.
package com.huawei.idesk.sdk.socket;

import java.io.IOException;

public interface ISocketOutputStream {
    void write(int b) throws IOException;

    void write(byte[] bytes) throws IOException;

    void write(byte[] bytes, int offset, int len) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;
}
