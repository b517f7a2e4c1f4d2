/*
 * Receives callbacks from the WeChat SDK: onCreate and onNewIntent pass the launching intent to
 * the API object held by WxTool, which calls back onReq or onResp on this activity. Requests are
 * only logged. Every response is logged, and a mini-program launch response also shows its openId,
 * extMsg and errStr in a toast. The activity then finishes.
 */
package com.priberix.pop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.priberix.pop.share.WxTool;
import com.priberix.pop.util.PLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享，回调。
 * 当爱好分享到微信时，通过该页面跳回到app。
 * 注意，WXEntryActivity对应的包名必须是 包名。wxapi，否则微信不会回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private String Tag = WXEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is passed as the handler that receives the resulting onReq or onResp call.
        WxTool.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent keeps getIntent in step with the latest launch when this
        // activity is reused rather than recreated.
        setIntent(intent);
        WxTool.getInstance().getApi().handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        PLog.d("vvvvvv","onReq is called,reqType==" +req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 发送取消后返回 授权后不做任何操作
            case BaseResp.ErrCode.ERR_OK:
                // 发送成功/授权成功
                break;
            default:
                // 发送失败
                break;
        }
        // The code and message are logged at error level for every response, whether it was a
        // success, a cancel or a failure.
        PLog.e( Tag, resp.errCode + ":" + resp.errStr);

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//小程序回调
            // The cast relies on the type check above.
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProgramResp.extMsg; //对应JsApi navigateBackApplication中的extraData字段数据
            Toast.makeText(this,String.format("openid=%s\nextMsg=%s\nerrStr=%s",launchMiniProgramResp.openId,extraData,launchMiniProgramResp.errStr),Toast.LENGTH_LONG).show();
        }

        // Finishing after each response keeps this callback screen from staying on the back stack.
        finish();
    }
}
