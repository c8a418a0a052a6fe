/*
 * Replaces the web view's default script dialogs so mall pages show the app's own dialogs; each
 * hook returns true to tell the web view the dialog is handled. Progress reports also close the
 * owning page's loading dialog when they reach 100.
 */
package com.welvidor.natives.zcommon.pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.DebugLog;

/**
 * The mall tab's script alerts and confirms as the app's dialogs; closes the page's loading
 * dialog once the tab has loaded.
 */
public class MallChromeClient extends WebChromeClient {

    private final MallPage page;

    public MallChromeClient(MallPage page) {
        this.page = page;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(view.getContext());
        builder.setTitle(R.string.imi_const_tip_tip).setMessage(message)
                .setPositiveButton(R.string.imi_common_button_ok, null);
        Dialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Confirmed at once, so the script goes on while the dialog is still open; the OK button
        // only closes it.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(view.getContext());
        // Here the result is settled only by a button, so the script waits for the user's choice.
        builder.setTitle(R.string.imi_const_tip_tip).setMessage(message)
                .setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton(R.string.imi_common_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        Dialog confirmDialog = builder.create();
        // Not cancelable, because a back press would close the dialog without confirming or
        // cancelling the result.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        DebugLog.debug(MallPage.TAG, "newProgress = " + newProgress);
        // The null check covers a page with no loading dialog; dismiss may run again if progress
        // reports 100 more than once.
        if (newProgress == 100 && page.loadingDialog != null) {
            page.loadingDialog.dismiss();
        }
    }
}
