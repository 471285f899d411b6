// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any registry here).
// Billing stand-in: there is no WeChat app here, so a pay request always ends unpaid. sendReq(PayReq)
// starts the app's <package>.wxapi.WXPayEntryActivity, as WeChat does after its pay screen, with a
// result the user cancelled (errCode -2); handleIntent turns that Intent into a BaseResp of type
// ConstantsAPI.COMMAND_PAY_BY_WX for the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    /** WeChat's code for "user cancelled". */
    private static final int ERR_USER_CANCEL = -2;
    /** What WeChat knows of this app: the id it registered last (null before any registration). */
    public static volatile String registeredAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {

        // Kept as given: callers create the API in a field initializer, before the Activity is
        // attached, so nothing is asked of the context until a request is sent.
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        /** There is no WeChat app here: the id is only kept. */
        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
            intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            intent.putExtra(EXTRA_ERR_STR, "用户取消");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
                return false;
            }
            handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_COMMAND, 0),
                    intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL),
                    intent.getStringExtra(EXTRA_ERR_STR)));
            return true;
        }
    }
}
