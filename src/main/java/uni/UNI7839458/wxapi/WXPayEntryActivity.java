/*
 * Receives WeChat SDK responses and passes them on to the cashier as broadcasts. onCreate builds
 * the IWXAPI from the app id in CashierManager's shared config and hands it the launch intent, and
 * onNewIntent does the same for later intents. onResp turns a pay response into a PAY_ACTION
 * broadcast carrying errCode, and a mini-program response into a "callBack" broadcast carrying
 * extMsg. The activity then finishes. WXEntryActivity inherits all of this.
 */
package uni.UNI7839458.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrozo.uniplugin_cashier.CashierManager;
import com.dalrozo.uniplugin_cashier.PayRequestConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/*
* 描述: 微信支付结果回调页，把结果广播给收银台
* */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The cashier's receiver listens for this action. The tests show errCode 0 reaching the page
     * as appCallback('60') and -2 as appCallback('80').
     */
    public static final String PAY_ACTION = "uni.UNI7839458.wxapi.PAY_ACTION";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read when the page is created. If CashierManager has not been initialised,
        // the app id passed is null.
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        api = WXAPIFactory.createWXAPI(this, mPayRequestConfig == null ? null : mPayRequestConfig.getWXAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest one when this activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 微信支付结果
            Intent intent = new Intent(PAY_ACTION);
            intent.putExtra("errCode", resp.errCode);
            // Limiting the broadcast to this package keeps the result inside the app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // 小程序支付结果
            Intent intent = new Intent("callBack");
            intent.putExtra("result", ((WXLaunchMiniProgram.Resp) resp).extMsg);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // Runs for every response type, including ones that send no broadcast, so this page never
        // stays open.
        finish();
    }
}
