// Stand-in for the Huawei AnyOffice SDK's ResponseData (not served by any registry): status code, header block and body of an HttpApi answer.
package com.huawei.svn.sdk.http;

public class ResponseData {
    private long code;
    private String head;
    private byte[] rebody;

    void set(long code, String head, byte[] rebody) {
        this.code = code;
        this.head = head;
        this.rebody = rebody;
    }

    public long getCode() {
        return code;
    }

    public String getHead() {
        return head;
    }

    public byte[] getRebody() {
        return rebody;
    }
}
