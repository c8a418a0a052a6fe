package com.welvidor.natives.zcommon.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The app's plain dialogs: title, message and buttons, or a dialog whose content view the caller
 * sets after show().
 */
public class DialogBuilder {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Same as create(); the dialog is not shown.
         */
        public Dialog build() {
            return create();
        }
    }
}
