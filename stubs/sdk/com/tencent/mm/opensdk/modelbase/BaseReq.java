package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class (the WeChat pay SDK needs the WeChat app).
 */
public abstract class BaseReq {
}
