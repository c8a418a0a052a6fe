/*
 * Runs on the main looper, so the page's list, adapter and empty view are changed on the UI
 * thread. Loading is re-enabled first. Then one of three things happens: a failed request shows
 * the no-network view with a retry through onResume; a code of "200" refills the list and shows
 * either the empty text or nothing; any other code shows the server's message. Text that does not
 * parse as JSON is logged and the empty view hidden.
 */
package com.welvidor.natives.zcommon.pages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts an activity centre reply (what 1: the text, what 0: failed) into the page. The request
 * carries no offset, so each reply is the whole list and replaces the shown one; count becomes
 * the number received. Loading is allowed again once the reply is in.
 */
public class ActCenterHandler extends Handler {

    private final ActCenterPage page;

    public ActCenterHandler(ActCenterPage page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        // Set before any branch, so a failed or malformed reply does not block the next load.
        page.canLoad = true;
        if (msg.what != 1) {
            page.stopRefresh();
            page.emptyView.showNoNetwork(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.onResume();
                }
            });
            return;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            // Compared as a string; optString also turns a numeric 200 into "200", so either form
            // matches.
            if ("200".equals(json.optString("code"))) {
                JSONObject data = json.optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("list");
                // Cleared only after a successful code, so an error reply keeps the rows already
                // shown.
                page.list.clear();
                // A missing data object or list counts as zero rows, which ends in the empty
                // message below.
                int received = array == null ? 0 : array.length();
                for (int i = 0; i < received; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ActivitiesInfo info = new ActivitiesInfo();
                    info.setId(obj.optInt("id"));
                    info.setActivityName(obj.optString("activityName"));
                    info.setActivityUrl(obj.optString("activityUrl"));
                    info.setIcon(obj.optString("icon"));
                    info.setUpdateTime(obj.optString("updateTime"));
                    page.list.add(info);
                }
                page.count = received;
                page.adapter.notifyDataSetChanged();
                page.refreshFinished();
                if (page.list.isEmpty()) {
                    page.emptyView.showMessage(R.string.h7b_act_empty);
                } else {
                    page.emptyView.hideAll();
                }
            } else {
                page.stopRefresh();
                page.emptyView.hideAll();
                page.activity.showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            DebugLog.error("ActCenterPage", e.toString());
            page.stopRefresh();
            page.emptyView.hideAll();
        }
    }
}
