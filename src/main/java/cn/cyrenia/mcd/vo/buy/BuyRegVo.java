/*
 * Gson target for the registration reply, holding either new member fields or a captcha image URL,
 * plus retFlag. Gson fills the fields by reflection and there are no setters. Any key missing from
 * the reply leaves its field null.
 */
package cn.cyrenia.mcd.vo.buy;

/**
 * 注册接口返回：新会员信息，或验证码图片地址
 */
public class BuyRegVo {

    private String id;
    private String phone;
    private String nickName;
    private String sex;
    private String email;
    private String token;
    private String userPowerLevel;
    /**
     * The same flag that YYGYContants.checkResult reads from a raw reply.
     */
    private String retFlag;
    private String codePngUrl;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getUserPowerLevel() {
        return userPowerLevel;
    }

    public String getRetFlag() {
        return retFlag;
    }

    public String getCodePngUrl() {
        return codePngUrl;
    }
}
