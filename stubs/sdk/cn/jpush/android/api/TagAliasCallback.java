// Stand-in for the JPush SDK's TagAliasCallback (not served by any registry): the answer to setting an alias or tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int status, String alias, Set<String> tags);
}
