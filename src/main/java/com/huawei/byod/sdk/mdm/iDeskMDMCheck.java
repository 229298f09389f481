package com.huawei.byod.sdk.mdm;

import com.huawei.idesk.mdm.IMDMCheck;

/**
 * The MDM check object the provider hands out; the container calls no member of it.
 */
public class iDeskMDMCheck implements IMDMCheck {
}
