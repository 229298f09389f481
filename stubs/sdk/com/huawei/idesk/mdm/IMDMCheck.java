// Stand-in for the Huawei iDesk SDK's IMDMCheck (not served by any registry): the MDM check object; the providers call none of its members.
package com.huawei.idesk.mdm;

public interface IMDMCheck {
}
