/*
 * Shows the families of one ranking in a list and opens a family's home page on a tap. start
 * passes the rank type by its enum name, doEvent turns that name back into a RankType and calls
 * loadRank, and the request's success callback refills the shared families list and tells the
 * adapter to redraw. The adapter is built over the same families list in initViews, so the
 * callback needs initViews to have run before the answer comes.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Family ranking of one rank type; a tap opens the family's home.
 */
public class IvpFamilyRankListActivity extends AbsSupportActivity {

    /**
     * The families of a ranking, best first.
     */
    private static final int ACID_FAMILY_RANK = 2146;

    /**
     * Set in doEvent from the launch extra; loadRank reads it, so doEvent must set it before
     * calling loadRank.
     */
    private IvpFamilyHomeActivity.RankType rankType;
    /**
     * Shared with the adapter; it is cleared and refilled on each successful answer, so it holds
     * only the latest ranking.
     */
    private ArrayList<IvpFamilyHomeActivity.FamilyInfo> families =
            new ArrayList<IvpFamilyHomeActivity.FamilyInfo>();
    private IvpFamilyHomeActivity.FamilyAdapter adapter;

    /**
     * The enum's name() is stored, not the enum itself, because doEvent rebuilds it with
     * RankType.valueOf.
     */
    public static void start(Context context, IvpFamilyHomeActivity.RankType rankType) {
        Intent intent = new Intent(context, IvpFamilyRankListActivity.class);
        intent.putExtra("rankType", rankType.name());
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.ivp_h6_activity_family_rank);
        setTitle(R.string.h6_family_rank_title);
    }

    @Override
    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.h6_family_rank_lv);
        // With no families, as after an empty or missing familyList, the list hides and this text
        // shows instead.
        listView.setEmptyView(findViewById(R.id.h6_family_rank_empty_tv));
        adapter = new IvpFamilyHomeActivity.FamilyAdapter(families, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The family's id comes from the adapter at the tapped row's position.
                IvpFamilyHomeActivity.start(IvpFamilyRankListActivity.this,
                        adapter.getFamily(position).familyId);
            }
        });
    }

    @Override
    public void doEvent() {
        String type = getIntent().getStringExtra("rankType");
        // A missing extra falls back to Popular; a name that is no RankType constant makes valueOf
        // throw IllegalArgumentException.
        rankType = type != null ? IvpFamilyHomeActivity.RankType.valueOf(type)
                : IvpFamilyHomeActivity.RankType.Popular;
        loadRank();
    }

    /**
     * The rank type goes to the server as its position in RankType plus one.
     */
    private void loadRank() {
        String url = ProtocolUtils.getOpenUrl(ACID_FAMILY_RANK);
        JSONObject json = ProtocolUtils.buildTypeJson(getUid(), rankType.ordinal() + 1);
        RequestSender.getInstance(this).setShowLoading(true)
                .sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

                    @Override
                    public int onNetworkError() {
                        return R.string.toast_common_net_error;
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // A missing data object or familyList leaves families empty after the
                        // clear, which brings up the empty view.
                        JSONObject data = result.optJSONObject("data");
                        JSONArray array = data != null ? data.optJSONArray("familyList") : null;
                        families.clear();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array.
                            if (item == null) {
                                continue;
                            }
                            IvpFamilyHomeActivity.FamilyInfo info =
                                    new IvpFamilyHomeActivity.FamilyInfo();
                            // optInt and optString give 0 and an empty string for missing keys, so
                            // a partial entry still adds a row.
                            info.familyId = item.optInt("familyId");
                            info.familyName = item.optString("familyName");
                            info.familyBadgeWord = item.optString("familyBadgeWord");
                            families.add(info);
                        }
                        adapter.setData(families);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public int onFailure(JSONObject result) {
                        // Any code but success shows the server's message.
                        return super.onFailure(result);
                    }
                });
    }
}
