// Stand-in for the Huawei iDesk SDK's IFileOutputStream (not served by any registry): writes a file of the secure store.
package com.huawei.idesk.sdk.fsm;

public interface IFileOutputStream {
    void write(byte[] bytes);

    void write(int b);

    void write(byte[] bytes, int offset, int len);

    void flush();

    void close();
}
