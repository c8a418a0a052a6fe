/*
 * Shows a single-choice list of strings in a dialog and reports the tapped row's position to a
 * HallTabListener. The dialog is shown first and gets its content view last. The list uses
 * checked-text rows and starts with checkIndex selected. The dialog closes on the first tap.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.listener.HallTabListener;
import com.welvidor.natives.zcommon.ui.DialogBuilder;

public class ChoiceListDialog {

    public static void showChoiceList(Activity context,final String[] list, int checkIndex,final HallTabListener listener){
        final Dialog dialog = new DialogBuilder.Builder(context).build();
        dialog.show();
        final View view = LayoutInflater.from(context).inflate(R.layout.ivp_common_list_popview, null);

        ListView lv = (ListView)view.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.ivp_common_list_checkedtext_item, list);

        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // The dialog is dismissed before the callback runs, so the listener never sees it
                // open.
                dialog.dismiss();
                listener.onHallTabChanged(position);
            }
        });
        lv.setAdapter(adapter);
        // Marks checkIndex as selected under the single-choice mode set above; this does not fire
        // the click listener.
        lv.setItemChecked(checkIndex,true);

        dialog.setContentView(view);
    }
}
