/*
 * Bridges React Native to the WeChat open SDK, where each module instance creates one API object
 * and sends its requests through it. registerApp should run first: it registers the id with the
 * SDK and saves it in the static APP_ID that SRWXAPIAppRegister reads. pay fills a payment request
 * from the options map. The two share methods decode Base64 data and map integer scene and type
 * codes to SDK constants. isSupported reports whether WeChat is installed.
 */
package com.selbetra.roadbit.nativecode.SRWXAPI;

import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SRWXAPIModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    private IWXAPI api;
    /**
     * Static so the broadcast receiver can re-register without a module instance; each registerApp
     * call overwrites it.
     */
    public static String APP_ID = "";

    public SRWXAPIModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.api = WXAPIFactory.createWXAPI(reactContext, null);
    }

    @Override
    public String getName() {
        return "SRWXAPIModule";
    }

    @ReactMethod
    public void registerApp(String appId) {
        SRWXAPIModule.APP_ID = appId;
        this.api.registerApp(appId);
    }

    /**
     * pay stores its promise here and does not resolve it, so the result must come from code that
     * reads this static field; a second pay before then replaces the first promise.
     */
    public static Promise promise;

    @ReactMethod
    public void pay(ReadableMap options, Promise promise) {
        SRWXAPIModule.promise = promise;
        PayReq req = new PayReq();
        // Each field is copied from the option with the same lowercase name, and "package" fills
        // packageValue.
        req.appId = options.getString("appid");
        req.partnerId = options.getString("partnerid");
        req.prepayId = options.getString("prepayid");
        req.packageValue = options.getString("package");
        req.nonceStr = options.getString("noncestr");
        req.timeStamp = options.getString("timestamp");
        req.sign = options.getString("sign");
        this.api.sendReq(req);
    }

    @ReactMethod
    public void isSupported(Promise promise) {
        // Resolves with a boolean and never rejects.
        promise.resolve(this.api.isWXAppInstalled());
    }

    /**
     * 发送纯图片类型消息
     * @param title
     * @param userOpenId
     * @param imageBase64 图片的base64数据
     * @param thumbBase64
     * @param scene 场景值
     */

    @ReactMethod
    public void sendImageMessageToWX(String title, String userOpenId, String imageBase64, String thumbBase64, int scene) {
        // Scene codes are 1 timeline, 2 favorites and 3 a specified contact; 0 and any other
        // value, such as 7, send to a chat session.
        int sceneval = SendMessageToWX.Req.WXSceneSession;
        switch (scene) {
            case 1:
                sceneval = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                sceneval = SendMessageToWX.Req.WXSceneFavorite;
                break;
            case 3:
                sceneval = SendMessageToWX.Req.WXSceneSpecifiedContact;
                break;
            case 0:
            default:
                break;
        }

        //这里我们读成一个字节类型的数据(byte[]),它是图片的二进制数据(不是文件路径)
        byte[] imgBytes = Base64.decode(imageBase64, Base64.DEFAULT);
        WXImageObject imgObj = new WXImageObject(imgBytes);//实例化一个WXImageObject,传入图片的字节类型数据,待会会将它设置为多媒体消息中的一个对象
        //下面同分享文本一样,创建一个WXMediaMessage(多媒体消息),并传入一个多媒体对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置消息标题和缩略图
        if(title != null && title.length() > 0) {
            msg.title = title;
        }
        if(thumbBase64 != null && thumbBase64.length() > 0) {
            msg.thumbData = Base64.decode(thumbBase64, Base64.DEFAULT);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "sendMessageToWX";
        req.message = msg;
        req.scene = sceneval;
        // Only the image request carries userOpenId; the mini-program request below does not set
        // it.
        req.userOpenId = userOpenId;
        this.api.sendReq(req);
    }

    /**
     * 发送小程序消息
     */
    @ReactMethod
    public void sendMiniMessageToWX(String title, String description, String webpageUrl, int miniprogramType, String userName, String path, int scene, String thumbBase64) {
        int sceneval = SendMessageToWX.Req.WXSceneSession;
        switch (scene) {
            case 1:
                sceneval = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                sceneval = SendMessageToWX.Req.WXSceneFavorite;
                break;
            case 3:
                sceneval = SendMessageToWX.Req.WXSceneSpecifiedContact;
                break;
            case 0:
            default:
                break;
        }

        // Type codes are 1 test and 2 preview; 0 and unknown values use the release build.
        int miniProgramTypeval = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        switch (miniprogramType) {
            case 0:
                miniProgramTypeval = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                break;
            case 1:
                miniProgramTypeval = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                break;
            case 2:
                miniProgramTypeval = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                break;
            default:
                break;
        }

        // Any failure here, including a null or invalid thumbBase64, is only logged, and no
        // request is sent because decoding runs before sendReq.
        try {
            WXMiniProgramObject miniObj = new WXMiniProgramObject();
            miniObj.webpageUrl = webpageUrl;
            miniObj.miniprogramType = miniProgramTypeval;
            miniObj.userName = userName;     // 小程序原始id
            miniObj.path = path;            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniObj);
            msg.title = title;                    // 小程序消息title
            msg.description = description;               // 小程序消息desc
            msg.thumbData = Base64.decode(thumbBase64, Base64.DEFAULT);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Both share methods use this same fixed transaction string.
            req.transaction = "sendMessageToWX";
            req.message = msg;
            req.scene = sceneval;
            this.api.sendReq(req);
        } catch (Exception e) {
            Log.i("srtesta","SRWXAPIModule-sendMiniMessageToWX-exception: " + e);
        }
    }
}
