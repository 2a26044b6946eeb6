package cn.cyrenia.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The member calls under YYGYContants.BUY_SUBURL_MEMBER: the registration captcha and registration.
 * The last captcha made is kept in the data as "captcha".
 */
class MemberApi {

    static final String BASE = "/services/MemberService";

    private static final Random random = new Random();

    static void register(StubServer server) {
        JsonObject members = server.data.getAsJsonObject("members");

        server.soap(BASE, "getCode", request -> {
            String code = String.format("%04d", random.nextInt(10000));
            server.data.addProperty("captcha", code);
            JsonObject reply = StubServer.ok();
            reply.addProperty("codePngUrl", server.picture("captcha" + server.newId(), new Color(0x3f7fbf), code));
            return reply;
        });

        server.soap(BASE, "registerNew", request -> {
            JsonElement captcha = server.data.get("captcha");
            if (captcha == null || !captcha.getAsString().equalsIgnoreCase(request.get("code").getAsString().trim())) {
                return StubServer.fail("验证码错误");
            }
            JsonElement phone = request.get("phone");
            for (Map.Entry<String, JsonElement> member : members.entrySet()) {
                if (phone != null && phone.equals(member.getValue().getAsJsonObject().get("phone"))) {
                    JsonObject reply = StubServer.fail("该手机号已注册，请直接登录");
                    reply.addProperty("retFlag", "2");
                    return reply;
                }
            }
            JsonObject member = new JsonObject();
            for (String field : new String[] {"phone", "nickName", "sex", "email", "password"}) {
                member.add(field, request.get(field));
            }
            member.addProperty("plusCard", "0");
            member.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            member.addProperty("userPowerLevel", "0");
            String id = server.newId();
            members.add(id, member);

            JsonObject reply = member.deepCopy();
            reply.remove("password");
            reply.remove("plusCard");
            reply.addProperty("id", id);
            reply.addProperty("retFlag", "1");
            return reply;
        });
    }
}
