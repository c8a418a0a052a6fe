/*
 * Sends the user to one of two charge screens in this package, chosen by whether the current user
 * has recharged before, and forwards the room id to it. The stored activity is both the context
 * for the component name and the launcher.
 */
package com.welvidor.natives.ivp.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.welvidor.natives.zcommon.CommonData;

public class ChargeRouter {

    private Activity activity;
    private int code;
    private String tag = "ImiPayHelper";

    public ChargeRouter(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    public void startCharge(String roomId) {
        // hasRecharged 为 0 时进入首充界面，否则进入金额选择界面
        if (CommonData.getUserInfo(activity).hasRecharged == 0) {
            Intent intent = new Intent();
            // The target is named by a string, so renaming that activity class still compiles and
            // only fails when this intent is started.
            intent.setComponent(new ComponentName(activity,
                    "com.welvidor.natives.ivp.pay.IvpFirstChargeActivity"));
            intent.putExtra("roomId", roomId);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity,
                    "com.welvidor.natives.ivp.pay.IvpChooseAmountActivity"));
            intent.putExtra("roomId", roomId);
            activity.startActivity(intent);
        }
    }
}
