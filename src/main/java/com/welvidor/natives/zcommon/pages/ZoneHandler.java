package com.welvidor.natives.zcommon.pages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a zone feed reply (what 1: the text, what 0: failed) into the page. A refresh replaces the
 * list, a load-more appends to it; updatedNumber becomes the number of posts received, so the
 * next page starts after them. Loading is allowed again once the reply is in.
 */
public class ZoneHandler extends Handler {

    private final ZonePage page;

    public ZoneHandler(ZonePage page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        // Both are done first, so every outcome ends the loading state and allows the next
        // request.
        page.canLoad = true;
        page.stopLoading();
        if (msg.what != 1) {
            page.emptyView.showNoNetwork(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry calls loadData again with the current loadMode.
                    page.loadData();
                }
            });
            return;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            if ("200".equals(json.optString("code"))) {
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                // loadMode 1 is a refresh and any other mode appends. Clearing waits for a 200
                // reply, so a failed refresh keeps the old posts.
                if (page.loadMode == 1) {
                    page.items.clear();
                }
                int received = list == null ? 0 : list.length();
                for (int i = 0; i < received; i++) {
                    // Posts are kept as the raw JSON objects of the reply.
                    page.items.add(list.getJSONObject(i));
                }
                // Only this reply's count, not the total. For example, 20 shown plus 15 more gives
                // 15.
                page.updatedNumber = received;
                page.adapter.notifyDataSetChanged();
                page.updateRefreshTime();
                if (page.items.isEmpty()) {
                    page.emptyView.showMessage(R.string.h7b_zone_empty);
                } else {
                    page.emptyView.hideAll();
                }
            } else {
                page.emptyView.hideAll();
                page.activity.showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            DebugLog.error("ZonePage", e.toString());
            page.emptyView.hideAll();
        }
    }
}
