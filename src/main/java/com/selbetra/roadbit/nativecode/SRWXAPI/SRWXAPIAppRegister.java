/*
 * Re-registers the app with the WeChat SDK each time this receiver fires, using the id that
 * SRWXAPIModule.registerApp last stored.
 */
package com.selbetra.roadbit.nativecode.SRWXAPI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SRWXAPIAppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(ctx, null);
        msgApi.registerApp(SRWXAPIModule.APP_ID);
    }
}
