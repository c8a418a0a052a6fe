/*
 * Stand-in for com.unionpay.UPPayAssistEx (UnionPay mobile payment SDK, not served by any
 * registry): starts a payment in the UnionPay plugin app. No plugin is present here, so startPay
 * answers PLUGIN_NOT_FOUND and no payment is ever made (unpaid); installUPPayPlugin installs
 * nothing.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
            String mode) {
        return PLUGIN_NOT_FOUND;
    }

    public static void installUPPayPlugin(Context context) {
    }
}
