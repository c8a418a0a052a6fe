/*
 * Stand-in for the WeChat app behind com.tencent.mm.sdk.openapi.IWXAPI (WeChat open SDK,
 * libammsdk, not served by any registry). As WeChat does, the answer to a request comes back by
 * starting the app's entry activity <package>.wxapi.WXEntryActivity (sign-in) or
 * <package>.wxapi.WXPayEntryActivity (pay) with the response in its extras, which handleIntent
 * turns back into the response.
 * Sign-in completes for the one stand-in WeChat user (errCode ERR_OK and a new code each time that
 * names that user before its '.', so the server's exchange gives the same openId). A pay request
 * is answered unpaid (ERR_USER_CANCEL) unless a test has called setPaid(true). A share is taken as
 * sent, with no answer.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class StandInWXAPI implements IWXAPI {
    /** The stand-in WeChat user that signs in. */
    public static final String STAND_IN_USER = "standinwxuser01";

    private static boolean paid;

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    /** For tests only: whether a pay request is answered as paid. Off by default. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public boolean registerApp(String appId) {
        // This is always true here, while the SDK returns false when WeChat is not installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = STAND_IN_USER + "." + UUID.randomUUID().toString().replace("-", "");
            resp.state = ((SendAuth.Req) req).state;
            resp.transaction = req.transaction;
            // The entry activity is started before sendReq returns, while WeChat answers only
            // after the user acts in its own app.
            startEntryActivity("WXEntryActivity", resp);
        } else if (req instanceof PayReq) {
            PayResp resp = new PayResp();
            resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.transaction = req.transaction;
            startEntryActivity("WXPayEntryActivity", resp);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type", 0)) {
        case ConstantsAPI.COMMAND_SENDAUTH:
            resp = new SendAuth.Resp();
            break;
        case ConstantsAPI.COMMAND_PAY_BY_WX:
            resp = new PayResp();
            break;
        default:
            return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    private void startEntryActivity(String activityName, BaseResp resp) {
        String packageName = context.getPackageName();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, packageName + ".wxapi." + activityName));
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
