/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay mobile SDK, not served by any registry): runs an
 * Alipay payment and returns the result string "resultStatus={..};memo={..};result={..}". The
 * stand-in answers unpaid (resultStatus 6001, user cancelled) unless a test has called
 * setPaid(true), then paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether a payment is answered as paid. Off by default. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String payInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
