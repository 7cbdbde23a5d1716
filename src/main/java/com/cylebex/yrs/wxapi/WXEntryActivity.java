/*
 * Receives the callbacks the WeChat SDK sends back to this app and passes them on. onCreate and
 * onNewIntent hand each incoming intent to the IWXAPI, which calls onReq or onResp on this
 * activity. onReq reads the extInfo of a message opened from WeChat and gives it to the static
 * miniToApp callback in UzWx, when one is set. onResp copies the response fields into a broadcast
 * that only this app's package receives, then closes the activity. onNewIntent uses the api field,
 * so it depends on onCreate having assigned it first.
 */
package com.cylebex.yrs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

/**
 * 微信回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim", "=========onCreate============");
        String appId = Util.getAppId(getApplicationContext());

        // The app id comes from Util. handleIntent reads the intent and calls back onReq or onResp
        // on this activity when the intent holds a WeChat request or response.
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
        // Replacing the stored intent makes later getIntent calls return this newest callback
        // instead of the one that started the activity.
        setIntent(intent);
        // api is the instance created in onCreate, which Android runs before any onNewIntent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("Tim", "=========onReq============");

        if (baseReq != null) {
            try {
                // Any request that is not ShowMessageFromWX.Req, has no WXAppExtendObject, or
                // fails to build its JSON throws here and lands in the empty catch, so it is
                // ignored without a log.
                ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                if (req != null) {
                    WXMediaMessage wxMsg = req.message;
                    WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

                    String extInfo = obj.extInfo;
                    JSONObject result = new JSONObject();
                    // The callback receives an object with a single key, app_params, holding the
                    // raw extInfo string.
                    result.put("app_params", extInfo);

                    if (UzWx.miniToApp != null) {
                        UzWx.miniToApp.success(result, false);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("Tim", "=========onResp============");
        // Every response type gets errCode, type and msg. The branches below add further keys only
        // for login, mini-program launch and subscribe-message responses.
        Intent intent = new Intent();
        //错误码
        intent.putExtra("errCode", baseResp.errCode);
        //类型 1 是登录，2是分享
        intent.putExtra("type", baseResp.getType());
        //错误信息
        intent.putExtra("msg", baseResp.errStr);


        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登录
            String code = ((SendAuth.Resp) baseResp).code;
            intent.putExtra("code", code);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//打开小程序
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;
            intent.putExtra("extMsg", extraData);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {//订阅消息
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;//订阅消息返回对象
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId);
            intent.putExtra("reserved", subscribeMsgResp.reserved);
            intent.putExtra("scene", subscribeMsgResp.scene);
        }
        //以包名为前缀的广播
        intent.setAction(getPackageName() + ".weixinshare");
        // The action is the package name plus ".weixinshare", and setPackage limits delivery to
        // receivers inside this same app.
        intent.setPackage(getPackageName());
        //发送广播
        sendBroadcast(intent);

        // This switch only logs the result. The broadcast has already been sent with errCode, so
        // receivers handle success and failure themselves.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://-4 发送被拒绝
                Log.v(TAG, "发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://-2 发送取消
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_OK://0 发送成功
                Log.v(TAG, "发送成功");
                break;
            default://其他
                Log.v(TAG, "发送返回");
                break;
        }
        // The activity finishes after each response. onReq never calls finish.
        finish();
    }
}
