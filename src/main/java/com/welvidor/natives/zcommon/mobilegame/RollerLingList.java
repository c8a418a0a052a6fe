/*
 * Turns a JSON award payload into the rows of the claim list and keeps the dialog's counters in
 * step. parseList filters and counts the entries of the list array and hands the computed
 * claimable count to the RollerDialog. It then shows the payload's canOpenCount in the count view
 * and installs a fresh RollerLingItemAdapter on the list view. Claim clicks come back from the
 * adapter through onAward and go on to the dialog's requestRoll.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.zcommon.util.BadgeResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转转领取item列表单元.
 *
 */
public class RollerLingList {
    private Context context;
    private ListView listView;
    private RollerLingItemAdapter adapter;
    /**
     * Last canOpenCount read from the payload; it is kept apart from the claimable count computed
     * from the rows.
     */
    int canOpenCount = 0;
    TextView countView;
    RollerDialog callback;

    public RollerLingList(Context context, ListView listView, TextView countView, RollerDialog callback) {
        this.context = context;
        this.listView = listView;
        this.countView = countView;
        this.callback = callback;
    }
    
    /**
     * 描述：领取按钮事件事件.
     * 
     * @param awardType
     * @param nextValue
     * 
     */
    public void onAward(int awardType, int nextValue) {
        // Passes the clicked row's award type and next value through unchanged.
        callback.requestRoll(awardType, nextValue);
    }
    
    /**
     * 描述：更新奖品列表.
     * 
     * @param dressInfo
     * 
     */
    public void update(JSONObject dressInfo) {
        // Each update builds a new adapter from scratch rather than changing the current one.
        parseList(dressInfo);
    }

    /**
     * 描述：解析奖品列表，并显示转转领取列表.
     * 
     * @param array
     * 
     */
    public void parseList(JSONObject array) {
        // A JSONException, such as a missing key or a non-integer field in any entry, aborts the
        // whole parse before the counters or the adapter change, so the screen keeps its previous
        // data.
        try {
            // 显示列表
            JSONArray arr = array.getJSONArray("list");
            int awardsCount = arr.length();
            JSONObject object;
            ArrayList<RollerLingItem> itemList = new ArrayList<>();
            RollerLingItem item;
            int canOpenTimes = 0;
            for (int i =0; i < awardsCount; i++) {
                object = arr.getJSONObject(i);
                item = new RollerLingItem();
                int status = object.getInt("status");
                int awardType = object.getInt("awardType");
                int nextValue = object.getInt("nextValue");
                item.setValues(
                        awardType,
                        object.getInt("completedValue"),
                        object.getInt("id"),
                        nextValue,
                        object.getInt("orderNo"),
                        status,
                        object.getInt("userId")
                        );
                // if up to top rank then do nothing
                if (2 == awardType && nextValue > BadgeResources.rankTitles.length-1) {
                    // continue
                } else {
                    // Reached only for entries that are not type 2 past the last rank title; only
                    // status 0 and 1 are listed, and only status 1 adds to the claimable count.
                    if (0 == status
                            || 1 == status) {
                        itemList.add(item);
                    }
                    if (1 == status) {
                        // 类型4可领取次数为 4 - nextValue
                        if (4 == awardType) {
                            // A claimable type 4 entry counts 4 minus its next value, so a next
                            // value of 1 adds 3 and a next value of 3 adds 1; every other
                            // claimable entry adds 1.
                            canOpenTimes = canOpenTimes + 4 - nextValue;
                        } else {
                            canOpenTimes ++;
                        }
                    }
                }
            }
            // The dialog gets the count computed from the rows, while the view shows the payload's
            // canOpenCount, and the two are not tied to each other.
            callback.setRemainTime(canOpenTimes);
            canOpenCount = array.getInt("canOpenCount");
            countView.setText(canOpenCount + "");
            // A new adapter over the filtered list replaces the previous one.
            this.adapter = new RollerLingItemAdapter(this.context, itemList, this);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                }
            });

            this.listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
                }
            });

            adapter.notifyDataSetChanged();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
