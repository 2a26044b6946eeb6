package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class: errCode 0 is paid, -2 cancelled.
 */
public class BaseResp {
    /**
     * Only errCode here; the WeChat SDK's BaseResp also has errStr.
     */
    public int errCode;
}
