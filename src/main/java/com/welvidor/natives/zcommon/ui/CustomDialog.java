/*
 * Builds the whole dialog in its constructor: the layout, a list backed by a string array
 * resource, and the cancel button. The listener is stored once and may be null; in that case a
 * pick just closes the dialog.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvidor.natives.ivp.R;

/**
 * Guard type chooser of the chat room: lists the guard types; tapping one closes the dialog and
 * hands its type (the row number plus one) to the listener.
 */
public class CustomDialog extends Dialog {

    public interface OnTypeSelectListener {
        void onTypeSelected(int type);
    }

    private OnTypeSelectListener listener;

    public CustomDialog(Context context, int theme, OnTypeSelectListener listener) {
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.ivp_common_guard_type_dialog);

        ListView typeList = (ListView) findViewById(R.id.lv_guard_types);
        typeList.setAdapter(new ArrayAdapter<String>(context, R.layout.ivp_common_guard_type_item,
                context.getResources().getStringArray(R.array.h8_guard_types)));
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the listener runs, so the chooser is gone by the time the listener
                // acts.
                dismiss();
                if (CustomDialog.this.listener != null) {
                    // Rows are zero-based, so the first row reports type 1 and the third reports
                    // type 3.
                    CustomDialog.this.listener.onTypeSelected(position + 1);
                }
            }
        });
        findViewById(R.id.btn_guard_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });
    }
}
