package cn.cyrenia.stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * The three JSON posts every pay screen makes for an order the server holds: the Alipay order
 * text signed with an RSA key made when the server starts, WeChat's pay fields signed with the
 * merchant key, and the order's state ("1" once paid).
 */
class PayApi {

    private static final String WEIXIN_APP_ID = "wx0000stub";
    private static final String WEIXIN_PARTNER_ID = "1900000109";
    private static final String WEIXIN_KEY = "stubmerchantkey";
    /**
     * Generated on first use and kept only in memory, so Alipay, which checks a sign against the
     * merchant's registered key, would refuse these.
     */
    private static KeyPair alipayKey;

    static void register(StubServer server, String alipaySignPath, String weixinSignPath, String orderStatePath) {
        server.post(alipaySignPath, request -> {
            JsonObject order = server.order(request.get("orderId").getAsString());
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            String orderInfo = "partner=\"2088000000000000\"&out_trade_no=\"" + order.get("orderId").getAsString()
                    + "\"&subject=\"" + order.get("kind").getAsString() + "\"&total_fee=\""
                    + order.get("amount").getAsString() + "\"";
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(alipayKey());
            signature.update(orderInfo.getBytes(StandardCharsets.UTF_8));
            JsonObject reply = StubServer.ok();
            reply.addProperty("signStr", orderInfo);
            reply.addProperty("sign", Base64.getEncoder().encodeToString(signature.sign()));
            return reply;
        });
        server.post(weixinSignPath, request -> {
            JsonObject order = server.order(request.get("orderId").getAsString());
            if (order == null) {
                return StubServer.fail("订单不存在");
            }
            Map<String, String> fields = new TreeMap<String, String>();
            fields.put("appid", WEIXIN_APP_ID);
            fields.put("partnerid", WEIXIN_PARTNER_ID);
            // Built from the order id rather than taken from WeChat's unified order call, so the
            // real WeChat app cannot pay with it.
            fields.put("prepayid", "wx" + order.get("orderId").getAsString());
            fields.put("noncestr", new BigInteger(64, new SecureRandom()).toString(16));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.put("package", "Sign=WXPay");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            text.append("key=").append(WEIXIN_KEY);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject reply = StubServer.ok();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                reply.addProperty(field.getKey().equals("package") ? "packageValue" : field.getKey(), field.getValue());
            }
            reply.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
            return reply;
        });
        server.post(orderStatePath, request -> {
            JsonObject order = server.order(request.get("orderId").getAsString());
            // No payment notice from Alipay or WeChat reaches this server; only
            // StubServer.markPaid sets paid.
            if (order == null || !"1".equals(order.get("paid").getAsString())) {
                return StubServer.fail("订单未支付");
            }
            return StubServer.ok();
        });
    }

    private static synchronized java.security.PrivateKey alipayKey() throws Exception {
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            alipayKey = generator.generateKeyPair();
        }
        return alipayKey.getPrivate();
    }
}
