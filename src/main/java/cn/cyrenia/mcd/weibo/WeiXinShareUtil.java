/*
 * Hands a payment to the WeChat client. The constructor creates an IWXAPI for one app id and
 * registers it, and weiXinPay copies the server-signed fields of a BuyWeiXinSignVo into a PayReq
 * and sends it.
 */
package cn.cyrenia.mcd.weibo;

import android.content.Context;

import cn.cyrenia.mcd.vo.buy.BuyWeiXinSignVo;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信：把支付请求交给微信客户端；结果由 wxapi.WXPayEntryActivity 以广播 cn.cyrenia.weixinpayresult 送回
 */
public class WeiXinShareUtil {

    private final IWXAPI api;
    private final String appid;

    public WeiXinShareUtil(Context context, String appid) {
        this.appid = appid;
        api = WXAPIFactory.createWXAPI(context, appid);
        api.registerApp(appid);
    }

    public void weiXinPay(BuyWeiXinSignVo signVo) {
        PayReq req = new PayReq();
        // The app id comes from the constructor, not from the sign data, so it has to be the app
        // the prepay order and signature were made for.
        req.appId = appid;
        req.partnerId = signVo.getPartnerid();
        req.prepayId = signVo.getPrepayid();
        req.nonceStr = signVo.getNoncestr();
        req.timeStamp = signVo.getTimestamp();
        req.packageValue = signVo.getPackageValue();
        req.sign = signVo.getSign();
        api.sendReq(req);
    }
}
