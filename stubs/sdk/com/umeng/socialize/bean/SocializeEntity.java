// Stand-in for the Umeng social SDK's SocializeEntity (not served by any registry): the shared item a service posts.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
