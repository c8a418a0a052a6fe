/*
 * Shows another user's profile in two steps: initData fills the name, id and host badge from the
 * launch extras at once, then requestProfile asks the server and showProfile replaces those values
 * with the answer. When the answer has no data object, the extras' values stay on screen. start
 * passes no "authenticated" extra, so screens opened through it keep the host badge hidden until
 * the answer arrives.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;

/**
 * Another user's profile: avatar, name, number, VIP, rich and host levels, follow and fan counts
 * and notice. Extras: uid (int), and optionally nickname and authenticated (int, 1 = host), shown
 * until the profile request answers.
 */
public class IvpProfileActivity extends BaseActivity {

    /**
     * Taken from the "uid" extra, 0 when missing; it is both the profile asked for and the id
     * shown when the user has no good number.
     */
    private int userId;
    private ImageView avatarView;
    private TextView nameView;
    private TextView idView;
    private ImageView vipView;
    private ImageView richLevelView;
    private ImageView hostLevelView;
    private TextView followView;
    private TextView fansView;
    private TextView noticeView;

    public static void start(Context context, int userId, String nickName) {
        Intent intent = new Intent(context, IvpProfileActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("nickname", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.ivp_h6_activity_profile);
    }

    @Override
    protected void findViews() {
        avatarView = (ImageView) findViewById(R.id.h6_profile_avatar_iv);
        nameView = (TextView) findViewById(R.id.h6_profile_name_tv);
        idView = (TextView) findViewById(R.id.h6_profile_id_tv);
        vipView = (ImageView) findViewById(R.id.h6_profile_vip_iv);
        richLevelView = (ImageView) findViewById(R.id.h6_profile_rich_level_iv);
        hostLevelView = (ImageView) findViewById(R.id.h6_profile_host_level_iv);
        followView = (TextView) findViewById(R.id.h6_profile_follow_tv);
        fansView = (TextView) findViewById(R.id.h6_profile_fans_tv);
        noticeView = (TextView) findViewById(R.id.h6_profile_notice_tv);
    }

    @Override
    protected void initData() {
        userId = getIntent().getIntExtra("uid", 0);
        String nickname = getIntent().getStringExtra("nickname");
        // An empty or missing nickname falls back to the generic profile title.
        setTitle(TextUtils.isEmpty(nickname) ? getString(R.string.h6_profile_title) : nickname);
        nameView.setText(nickname);
        idView.setText(String.valueOf(userId));
        // Only an extra of exactly 1 shows the badge; it has no icon yet, showProfile sets that.
        hostLevelView.setVisibility(
                getIntent().getIntExtra("authenticated", 0) == 1 ? View.VISIBLE : View.GONE);
        requestProfile();
    }

    private void requestProfile() {
        JSONObject json = ProtocolUtils.buildZUserJson(CommonData.getUid(this), userId);
        RequestSender.getInstance(this).setShowLoading(true)
                .sendRequest(ProtocolUtils.getOpenUrl(1005), json.toString(),
                        new RequestSender.ResponseCallback() {

                            @Override
                            public int onNetworkError() {
                                return R.string.toast_common_net_error;
                            }

                            @Override
                            public void onSuccess(JSONObject result) {
                                JSONObject data = result.optJSONObject("data");
                                // Without a data object nothing is redrawn, so the nickname and id
                                // taken from the extras remain.
                                if (data != null) {
                                    showProfile(data);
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
     * The other-user profile names nickname, avatar and host flag userNickname, userAvatarUrl and
     * isAuthenticated; a good number, when there is one, stands in for the id.
     */
    private void showProfile(JSONObject data) {
        String nickname = data.optString("userNickname");
        setTitle(nickname);
        nameView.setText(nickname);
        ImageLoader.bindWithOptions(avatarView, data.optString("userAvatarUrl"),
                ImageLoader.avatarOptions);
        int goodnum = data.optInt("goodnum");
        // A positive good number wins over the uid: goodnum 8888 shows 8888, while goodnum 0 or a
        // missing key shows userId.
        idView.setText(String.valueOf(goodnum > 0 ? goodnum : userId));

        int vip = data.optInt("vip");
        // Zero or a missing vip hides the VIP icon; any positive level picks its icon from
        // BadgeResources.
        if (vip > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(BadgeResources.getVipIcon(vip));
        } else {
            vipView.setVisibility(View.GONE);
        }
        // The rich level icon is always set, with level 0 when the key is missing.
        richLevelView.setImageResource(BadgeResources.getRichLevelIcon(data.optInt("richLevel")));
        // The answer's flag decides the host badge, overriding what initData chose from the launch
        // extra.
        if (data.optInt("isAuthenticated") == 1) {
            hostLevelView.setVisibility(View.VISIBLE);
            hostLevelView.setImageResource(BadgeResources.getHostLevelIcon(data.optInt("level")));
        } else {
            hostLevelView.setVisibility(View.GONE);
        }

        // followingNum fills the follow count and followedNum the fans count, each through a
        // formatted string.
        followView.setText(getString(R.string.h6_profile_follow_count, data.optInt("followingNum")));
        fansView.setText(getString(R.string.h6_profile_fans_count, data.optInt("followedNum")));
        noticeView.setText(data.optString("pnotice"));
    }
}
