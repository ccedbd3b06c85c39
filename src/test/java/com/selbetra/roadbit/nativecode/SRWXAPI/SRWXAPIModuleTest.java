/*
 * Tests SRWXAPIModule against the WeChat open SDK under Robolectric, with no real WeChat present.
 * installWeChat registers a package named com.tencent.mm that carries the signature and metaData
 * the SDK looks for, and each test checks behaviour before and after that install. The SDK's
 * outgoing requests are read back as started-activity intents or broadcasts on the shadow
 * application. Payment answers travel back through MMessageActV2 into WXPayEntryActivity, and
 * ReactTestBase's flag() gives the result the module recorded.
 */
package com.selbetra.roadbit.nativecode.SRWXAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.selbetra.roadbit.ReactTestBase;
import com.selbetra.roadbit.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SRWXAPIModuleTest extends ReactTestBase {
    private SRWXAPIModule wx;

    @Before
    public void setUp() throws Exception {
        wx = module(SRWXAPIModule.class);
    }

    /** Puts WeChat on the device, signed as the SDK expects. */
    private void installWeChat() throws Exception {
        // The SDK checks WeChat's signature against this constant, read by reflection, so the fake
        // package always matches the SDK on the classpath.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Nothing handles what the SDK sends, so tests pull the intents from the shadow
        // application themselves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private Intent sentToWeChat() {
        // Removes the returned intent from the queue; it is null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void isSupportedFollowsTheInstall() throws Exception {
        wx.isSupported(promise());
        // With no WeChat package installed, isSupported resolves false; the same call after the
        // install resolves true.
        assertEquals(false, resolved);
        installWeChat();
        wx.isSupported(promise());
        assertEquals(true, resolved);
    }

    @Test
    public void registerAppAndWeChatsRefreshRegisterTheAppId() throws Exception {
        installWeChat();
        wx.registerApp("wxAPP");
        // This broadcast is the one WeChat sends when it asks apps to register again, and the
        // module must answer it with a second register message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> registered = new ArrayList<>();
        // Every register broadcast is collected, so the expected list shows both registerApp and
        // the refresh sending the same appid.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())) {
                registered.add(intent.getStringExtra("_mmessage_content"));
            }
        }
        assertEquals(Arrays.asList("weixin://registerapp?appid=wxAPP", "weixin://registerapp?appid=wxAPP"), registered);
    }

    /** WeChat hands its answer to the app's pay entry activity. */
    private String weChatAnswers(int errCode) {
        // The PayResp with the given errCode is written into a bundle and sent through
        // MMessageActV2 as if from com.tencent.mm; the ContextWrapper supplies that package name.
        // WXPayEntryActivity is then created with the resulting intent, and flag() is returned:
        // "1" for ERR_OK and "0" for ERR_USER_CANCEL, per the test below.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.selbetra.roadbit";
        args.targetClassName = "com.selbetra.roadbit.wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Creating the activity with the sent intent is what hands the PayResp to the module.
        Robolectric.buildActivity(WXPayEntryActivity.class, sentToWeChat()).setup();
        return flag();
    }

    @Test
    public void payGoesToWeChatAndItsAnswerResolves() throws Exception {
        JavaOnlyMap order = JavaOnlyMap.of("appid", "wxAPP", "partnerid", "p1", "prepayid", "pre1", "package", "Sign=WXPay", "noncestr", "n1", "timestamp", "123", "sign", "s1");
        wx.pay(order, promise());
        // Without WeChat, pay starts no activity at all.
        assertNull(sentToWeChat());
        installWeChat();
        wx.pay(order, promise());
        // The order's "package" entry must arrive as _wxapi_payreq_packagevalue; the other fields
        // keep their meaning under the SDK's own keys.
        Bundle req = sentToWeChat().getExtras();
        assertEquals(Arrays.asList("p1", "pre1", "n1", "123", "Sign=WXPay", "s1"), Arrays.asList(req.getString("_wxapi_payreq_partnerid"), req.getString("_wxapi_payreq_prepayid"),
                req.getString("_wxapi_payreq_noncestr"), req.getString("_wxapi_payreq_timestamp"), req.getString("_wxapi_payreq_packagevalue"), req.getString("_wxapi_payreq_sign")));
        assertEquals("1", weChatAnswers(BaseResp.ErrCode.ERR_OK));
        wx.pay(order, promise());
        // This drops the pay request intent, so the sentToWeChat inside weChatAnswers reads the
        // answer's intent and not this one.
        sentToWeChat();
        assertEquals("0", weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL));
    }

    @Test
    public void sharedMessagesCarryTheirSceneAndType() throws Exception {
        installWeChat();
        String image = Base64.encodeToString("image".getBytes(), Base64.DEFAULT);
        String thumb = Base64.encodeToString("thumb".getBytes(), Base64.DEFAULT);
        // Scene 3, a specified contact, is left out: the SDK refuses it without BaseReq.openId,
        // which the module does not set.
        for (int scene = 0; scene < 3; scene++) {
            // Image and thumbnail go in as Base64 text, and the request must carry the decoded
            // bytes.
            wx.sendImageMessageToWX("title", "open1", image, thumb, scene);
            Bundle req = sentToWeChat().getExtras();
            assertEquals(scene, req.getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals("title", req.getString("_wxobject_title"));
            assertArrayEquals("image".getBytes(), req.getByteArray("_wximageobject_imageData"));
            assertArrayEquals("thumb".getBytes(), req.getByteArray("_wxobject_thumbdata"));
        }
        for (int type = 0; type < 3; type++) {
            // Each mini program type from 0 to 2 must come through unchanged, with the scene fixed
            // at the 1 passed here.
            wx.sendMiniMessageToWX("mini", "desc", "http://example.com", type, "gh_1", "/p", 1, thumb);
            Bundle req = sentToWeChat().getExtras();
            assertEquals(type, req.getInt("_wxminiprogram_type"));
            assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals("mini", req.getString("_wxobject_title"));
        }
    }
}
