/*
 * Receives WeChat's callbacks, both when first started and when re-delivered to an existing
 * instance, through one IWXAPI handler. A pay response settles the promise that SRWXAPIModule
 * keeps in a static field. The field is then cleared, and the activity finishes after every
 * response.
 */
package com.selbetra.roadbit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.selbetra.roadbit.nativecode.SRWXAPI.SRWXAPIModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its answer to SRWXAPIModule.pay; the answer resolves the
 * promise pay kept, with flag "1" for a paid order and "0" otherwise.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance builds its own API object from the module's APP_ID. handleIntent parses
        // WeChat's result out of the intent and calls onReq or onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, SRWXAPIModule.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the answer just received when the
        // activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-pay responses, and any answer arriving after the promise was already used, skip
        // resolution. The null check stops a second answer from failing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && SRWXAPIModule.promise != null) {
            WritableMap returnMap = Arguments.createMap();
            // Any code other than ERR_OK, including a user cancel, reports "0".
            returnMap.putString("flag", resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
            SRWXAPIModule.promise.resolve(returnMap);
            // Clearing the field keeps a promise from being resolved twice.
            SRWXAPIModule.promise = null;
        }
        // Finishes for every response type, so this activity never lingers after WeChat returns.
        finish();
    }
}
