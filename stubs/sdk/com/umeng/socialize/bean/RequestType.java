// Stand-in for the Umeng social SDK's RequestType (not served by any registry): the kind of social service asked for.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
