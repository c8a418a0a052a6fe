package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Family home: the family's badge, level and the user's contribution points, with the way to the
 * family's donation history and mall. Also holds the user-family request the main page uses and
 * the family list adapter.
 */
public class IvpFamilyHomeActivity extends AbsSupportActivity {

    /**
     * The user's family, the families they are a guest of and their badge there.
     */
    private static final int ACID_USER_FAMILY = 2145;

    private int familyId;
    private TextView badgeView;
    private TextView levelView;
    private TextView pointView;

    public enum RankType {
        Popular
    }

    public interface FamilyListener {
        /**
         * The reply text of the user-family request, whatever its code.
         */
        void onResult(String response);
    }

    public static class FamilyInfo {
        public int familyId;
        public int userBadgeType;
        public String familyName;
        public String familyBadgeWord;

        public FamilyInfo() {
        }
    }

    public static void start(Context context, int familyId) {
        Intent intent = new Intent(context, IvpFamilyHomeActivity.class);
        intent.putExtra("familyId", familyId);
        context.startActivity(intent);
    }

    /**
     * Same as start.
     */
    public static void openFamilyHome(Activity activity, int familyId) {
        start(activity, familyId);
    }

    /**
     * Asks the server which family the user belongs to and which they are a guest of.
     */
    public static void requestUserFamily(Context context, int uid, FamilyListener listener) {
        // No loading dialog, unlike requestFamilyList with showLoading set.
        sendUserFamilyRequest(context, uid, listener, false);
    }

    /**
     * The same request as requestUserFamily, with a loading dialog when showLoading is set.
     */
    public static void requestFamilyList(Activity activity, int uid, FamilyListener listener,
            boolean showLoading) {
        sendUserFamilyRequest(activity, uid, listener, showLoading);
    }

    private static void sendUserFamilyRequest(Context context, int uid,
            final FamilyListener listener, boolean showLoading) {
        String url = ProtocolUtils.getOpenUrl(ACID_USER_FAMILY);
        JSONObject json = ProtocolUtils.buildUidJson(uid);
        RequestSender.getInstance(context).setShowLoading(showLoading)
                .sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

                    @Override
                    public int onNetworkError() {
                        // On a network error the listener is never called, so callers get no
                        // result at all.
                        return R.string.toast_common_net_error;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The listener gets the reply as text and parses it itself.
                        listener.onResult(response.toString());
                    }
                });
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.ivp_h6_activity_family_home);
        setTitle(R.string.h6_family_home_title);
    }

    @Override
    public void initViews() {
        badgeView = (TextView) findViewById(R.id.h6_family_badge_tv);
        levelView = (TextView) findViewById(R.id.h6_family_level_tv);
        pointView = (TextView) findViewById(R.id.h6_family_point_tv);
    }

    @Override
    public void doEvent() {
        // 0 when the extra is missing; the request is then made for family 0.
        familyId = getIntent().getIntExtra("familyId", 0);
        loadFamily();
    }

    /**
     * The family's data comes from the family mall request, which answers the family's level and
     * badge and the user's points in it.
     */
    private void loadFamily() {
        String url = ProtocolUtils.getOpenUrl(2149);
        JSONObject json = ProtocolUtils.buildFamilyJson(getUid(), familyId);
        RequestSender.getInstance(this).setShowLoading(true)
                .sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

                    @Override
                    public int onNetworkError() {
                        return R.string.toast_common_net_error;
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject data = result.optJSONObject("data");
                        // Without data the views keep their text from the layout.
                        if (data != null) {
                            badgeView.setText(data.optString("familyBadgeWord"));
                            levelView.setText(getString(R.string.h6_family_level,
                                    data.optInt("familyLevel")));
                            pointView.setText(getString(R.string.h6_family_points,
                                    data.optInt("userPoint")));
                        }
                    }

                    @Override
                    public int onFailure(JSONObject result) {
                        // Any code but success shows the server's message.
                        return super.onFailure(result);
                    }
                });
    }

    /**
     * A list of families. With showOwnFamily and a family of the user's own (setUserInfo), row 0
     * is that family and the families of the list follow it.
     */
    public static class FamilyAdapter extends BaseAdapter {

        private ArrayList<FamilyInfo> families;
        private final boolean showOwnFamily;
        /**
         * false until setUserInfo, so no own row is shown before it is called.
         */
        private boolean hasFamily;
        private boolean isEmcee;
        private String userBadgeWord;

        public FamilyAdapter(ArrayList<FamilyInfo> families, boolean showOwnFamily) {
            this.families = families;
            this.showOwnFamily = showOwnFamily;
        }

        /**
         * The user's own family: its badge word, and whether the user is its host. The badge
         * type is not shown.
         */
        public void setUserInfo(int badgeType, String badgeWord, boolean isEmcee,
                boolean hasFamily) {
            this.userBadgeWord = badgeWord;
            this.isEmcee = isEmcee;
            this.hasFamily = hasFamily;
        }

        public void setData(ArrayList<FamilyInfo> families) {
            // Only swaps the list; the caller must call notifyDataSetChanged.
            this.families = families;
        }

        /**
         * Both must hold: showOwnFamily is fixed at construction, hasFamily comes from
         * setUserInfo.
         */
        private boolean hasOwnRow() {
            return showOwnFamily && hasFamily;
        }

        /**
         * The family of the list shown at position; not the user's own family row.
         */
        public FamilyInfo getFamily(int position) {
            // With the own row shown, position 1 is families index 0, so position 0 must not be
            // passed; it maps to index -1.
            return families.get(hasOwnRow() ? position - 1 : position);
        }

        @Override
        public int getCount() {
            // A null list counts as no families; with the own row the count is still 1.
            int count = families != null ? families.size() : 0;
            return hasOwnRow() ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            // The own row has no FamilyInfo behind it, so it yields null.
            return hasOwnRow() && position == 0 ? null : getFamily(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ivp_h6_family_item, parent, false);
            }
            TextView badge = (TextView) convertView.findViewById(R.id.h6_family_item_badge_tv);
            TextView name = (TextView) convertView.findViewById(R.id.h6_family_item_name_tv);
            // Rows are reused, so both text views are set on every call and no row keeps an
            // earlier family.
            if (hasOwnRow() && position == 0) {
                badge.setText(userBadgeWord);
                // The own row's name tells a host of the family from a member.
                name.setText(isEmcee ? R.string.h6_family_own_emcee : R.string.h6_family_own);
            } else {
                FamilyInfo info = getFamily(position);
                badge.setText(info.familyBadgeWord);
                name.setText(info.familyName);
            }
            return convertView;
        }
    }
}
