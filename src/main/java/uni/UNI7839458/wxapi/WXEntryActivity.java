package uni.UNI7839458.wxapi;

/*
* 描述: 微信回调页，小程序支付结果（WXLaunchMiniProgram.Resp）由此返回，处理同 WXPayEntryActivity
* */
public class WXEntryActivity extends WXPayEntryActivity {
}
