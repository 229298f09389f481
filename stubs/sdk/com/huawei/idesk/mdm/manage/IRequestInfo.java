// Stand-in for the Huawei iDesk SDK's IRequestInfo (not served by any registry): builds the JSON bodies of the MDM query and report.
package com.huawei.idesk.mdm.manage;

public interface IRequestInfo {
    String ToReportJsonStr() throws Exception;

    String ToQueryJsonStr() throws Exception;
}
