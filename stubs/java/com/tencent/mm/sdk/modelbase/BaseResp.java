// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (not served by any registry here):
// the answer that IWXAPI.handleIntent passes to IWXAPIEventHandler.onResp. Billing stand-in: the only
// answers made are "not paid" ones (errCode -2, user cancelled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;

    private final int type;

    public BaseResp(int type, int errCode, String errStr) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public int getType() {
        return type;
    }
}
