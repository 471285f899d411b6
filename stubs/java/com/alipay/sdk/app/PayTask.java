// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry here).
// Billing stand-in: there is no Alipay app or service here, so every payment ends unpaid. pay() answers
// in the SDK's result form "resultStatus={..};memo={..};result={..}" with status 6001 (user cancelled),
// which com.priralix.wt.alipay.PayResult parses.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
