/*
 * Supplies IVpnApiService instances by building a fresh VpnApiService, and so calling
 * startAccAgent again, on every request.
 */
package com.huawei.byod.sdk.server;

import android.content.Context;

import com.huawei.idesk.sdk.server.IVpnApiService;
import com.huawei.idesk.sdk.server.IVpnServiceProvider;

public class VpnServiceProvider implements IVpnServiceProvider {

	/* 获取iDeskVpnService API接口 */
	public IVpnApiService getiDeskVpnApi(Context context) {
		return new VpnApiService(context);
	}
}
