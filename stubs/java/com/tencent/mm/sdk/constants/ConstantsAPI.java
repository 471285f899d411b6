// Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.ConstantsAPI (not served by any registry here):
// only the command type of a pay response, which WXPayEntryActivity compares with BaseResp.getType().
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}
