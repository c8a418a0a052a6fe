/*
 * Shows a fan's profile card: avatar, nickname, VIP icon, ID or special number, up to ten badge
 * images and a car image. Tapping a badge or the car opens a smaller dialog. setData must run
 * before show. It stores the audience info, creates one BadgeDialog and one CarDialog, inflates
 * the layout and calls initViews, which binds the views and fills badgeIdList through showBadges.
 * onClick then reads badgeIdList by position, so entry i is what badge view i shows, and the mall
 * link starts IvpMallActivity through the owning activity.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpMallActivity;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class HonorFansDialog extends Dialog implements View.OnClickListener {

    private ImageView avatarView;

    private TextView nicknameView;

    private ImageView vipView;

    private TextView idView;

    private ImageView closeView;

    private TextView goMallView;

    private RelativeLayout noCarLayout;

    private ImageView carView;

    private ImageView badge0View;
    private ImageView badge1View;
    private ImageView badge2View;
    private ImageView badge3View;
    private ImageView badge4View;

    private ImageView badge5View;
    private ImageView badge6View;
    private ImageView badge7View;
    private ImageView badge8View;
    private ImageView badge9View;

    /**
     * Ordered badge slots: position i is the view that shows badgeIdList entry i, and onClick maps
     * a tap on it back to that same entry.
     */
    private List<ImageView> badgeViews = new ArrayList<ImageView>();

    private String[] badgeIds; // 勋章id 数组

    private RoomAudienceInfo audienceInfo;

    /**
     * Kept as an Activity rather than a plain Context because the mall link needs
     * startActivityForResult and both child dialogs are built on it.
     */
    private Activity activity;

    private ArrayList<String> badgeIdList = new ArrayList<String>(); // 勋章id列表(包括等级勋章)

    private BadgeDialog honorDialog;

    private CarDialog carDialog;

    private RoomData chatRoom;

    public HonorFansDialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    /**
     * Nothing is inflated here; the layout is set in setData, so the views exist only after
     * setData has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires audienceInfo to be set and is called only from setData after setContentView, since
     * every findViewById here needs the inflated layout.
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_honorfans_avatar);
        loadImage(avatarView, audienceInfo.getAvatarUrl(), true);

        nicknameView = (TextView) findViewById(R.id.tv_honorfans_nickname);
        nicknameView.setText(audienceInfo.getName());

        vipView = (ImageView) findViewById(R.id.iv_honorfans_vip);
        // A VIP level of 0 or below hides the icon with INVISIBLE, so it still takes its space in
        // the layout.
        if (audienceInfo.getVip() > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(BadgeResources.getVipIcon(audienceInfo.getVip()));
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }

        idView = (TextView) findViewById(R.id.tv_honorfans_id);
        idView.setText(audienceInfo.getId() + "");

        // A positive special number replaces the plain ID text. Below 10000 it gets the zunnum
        // icon, otherwise the goodnum icon: 888 gets zunnum and 12345 gets goodnum. Zero or less
        // leaves the plain ID with no drawable.
        if (audienceInfo.getGoodNum() > 0) {
            if (audienceInfo.getGoodNum() < 10000) {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_zunnum, 0, 0, 0);
            } else {
                idView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_goodnum, 0, 0, 0);
            }

            idView.setText(audienceInfo.getGoodNum() + "");
        }

        closeView = (ImageView) findViewById(R.id.iv_honorfans_close);
        closeView.setOnClickListener(this);

        badge0View = (ImageView) findViewById(R.id.iv_user_badge_0);
        badge1View = (ImageView) findViewById(R.id.iv_user_badge_1);
        badge2View = (ImageView) findViewById(R.id.iv_user_badge_2);
        badge3View = (ImageView) findViewById(R.id.iv_user_badge_3);
        badge4View = (ImageView) findViewById(R.id.iv_user_badge_4);
        badge5View = (ImageView) findViewById(R.id.iv_user_badge_5);
        badge6View = (ImageView) findViewById(R.id.iv_user_badge_6);
        badge7View = (ImageView) findViewById(R.id.iv_user_badge_7);
        badge8View = (ImageView) findViewById(R.id.iv_user_badge_8);
        badge9View = (ImageView) findViewById(R.id.iv_user_badge_9);

        badge0View.setOnClickListener(this);
        badge1View.setOnClickListener(this);
        badge2View.setOnClickListener(this);
        badge3View.setOnClickListener(this);
        badge4View.setOnClickListener(this);
        badge5View.setOnClickListener(this);
        badge6View.setOnClickListener(this);
        badge7View.setOnClickListener(this);
        badge8View.setOnClickListener(this);
        badge9View.setOnClickListener(this);

        // Cleared first so that a second setData does not append a second set of ten views and
        // shift the index mapping.
        if (!badgeViews.isEmpty()) {
            badgeViews.clear();
        }
        badgeViews.add(badge0View);
        badgeViews.add(badge1View);
        badgeViews.add(badge2View);
        badgeViews.add(badge3View);
        badgeViews.add(badge4View);
        badgeViews.add(badge5View);
        badgeViews.add(badge6View);
        badgeViews.add(badge7View);
        badgeViews.add(badge8View);
        badgeViews.add(badge9View);

        // "".split(",") gives one empty element, so a user with no badges still gets a list of
        // size 1. That empty entry is skipped when loading and clicking, and the rich-level medal
        // is still appended after it.
        badgeIds = audienceInfo.getBadgeIds().split(",");
        badgeIdList.clear();
        for (int i = 0; i < badgeIds.length; i++) {
            badgeIdList.add(badgeIds[i]);
        }

        showBadges();

        carView = (ImageView) findViewById(R.id.iv_user_car);
        carView.setOnClickListener(this);

        noCarLayout = (RelativeLayout) findViewById(R.id.rl_no_car);

        goMallView = (TextView) findViewById(R.id.tv_go_mall);
        goMallView.setOnClickListener(this);

        // Car id 0 hides the car image and shows the no-car panel that holds the mall link. Any
        // other id loads the big PNG by id; car 12, for example, loads carPngBigUrl + 12 + ".png".
        if (audienceInfo.getCar() == 0) {
            carView.setVisibility(View.INVISIBLE);
            noCarLayout.setVisibility(View.VISIBLE);
        } else {
            loadImage(carView, CommonData.carPngBigUrl + audienceInfo.getCar() + ".png", false);
        }
    }

    /**
     * Appends the rich-level medal code to badgeIdList itself, so the medal is shown and tapped
     * like any other badge at its index.
     */
    public void showBadges() {
        if (badgeIdList == null || badgeIdList.size() == 0) {
            return;
        }

        // 追加财富等级勋章
        int value = BadgeResources.getMedalCode(audienceInfo.getRichLevel());
        // Medal codes 0 and 130 are not added as a badge.
        if (value != 0 && value != 130) {
            badgeIdList.add(value + "");
        }

        // Only the first ten entries have a view. With 10 badge ids, the appended medal lands at
        // index 10, past the last slot, so it is neither shown nor reachable from onClick.
        for (int i = 0; i < badgeIdList.size(); i++) {
            if (i < 10) {
                // An empty id, as from an empty string or a doubled comma, leaves that slot's view
                // untouched rather than building a URL with no id.
                if (!"".equalsIgnoreCase(badgeIdList.get(i))) {
                    // 设置勋章
                    String badgeurl = CommonData.badgePngBigUrl + badgeIdList.get(i) + ".png";

                    DebugLog.info("HonorFansDialog", "badgeUrl: " + badgeurl);
                    loadImage(badgeViews.get(i), badgeurl, true);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Circular for the avatar and badges, square for the car; FIT_CENTER keeps the whole image
     * inside the view.
     */
    public void loadImage(ImageView view, String url, boolean isCircular) {
        ImageLoader.bindWithOptions(view, url, new ImageOptions.Builder().setCircular(isCircular).setImageScaleType(ImageView.ScaleType.FIT_CENTER).build());
    }

    /**
     * Each call builds fresh child dialogs and re-inflates the layout, so the earlier view
     * references are replaced and the listeners are set again on the new views.
     */
    public void setData(RoomAudienceInfo info, RoomData room) {
        audienceInfo = info;
        chatRoom = room;

        honorDialog = new BadgeDialog(activity, R.style.GiftStarDialog);
        carDialog = new CarDialog(activity, R.style.GiftStarDialog);

        setContentView(R.layout.ivp_common_honorfans_dialog);
        initViews();
    }

    /**
     * The isShowing guard stops a second tap from re-showing a dialog that is already open. Size
     * is applied after show(), on the live window attributes, in a 340x420 box scaled by density
     * (e.g. 0.5 gives 170x210 px).
     */
    public void showCarDialog(int carId) {
        if (!carDialog.isShowing()) {

            carDialog.showCar(carId);
            carDialog.show();
            WindowManager.LayoutParams layoutParams = carDialog.getWindow().getAttributes();
            layoutParams.width = (int) (340 * CommonData.density);
            layoutParams.height = (int) (420 * CommonData.density);

            carDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Uses the same isShowing guard and the same density-scaled 340x420 sizing as showCarDialog,
     * applied after showBadge loads the given id.
     */
    public void showBadgeDialog(String badgeId) {
        if (!honorDialog.isShowing()) {
            honorDialog.showBadge(badgeId);
            honorDialog.show();
            WindowManager.LayoutParams layoutParams = honorDialog.getWindow().getAttributes();
            layoutParams.width = (int) (340 * CommonData.density);
            layoutParams.height = (int) (420 * CommonData.density);

            honorDialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 2 is the code the owning activity receives in onActivityResult when the
        // mall closes.
        if (v.getId() == R.id.tv_go_mall) {
            Intent intent = new Intent(activity, IvpMallActivity.class);
            activity.startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.iv_honorfans_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_user_badge_0 && badgeIdList.size() > 0 && !"".equalsIgnoreCase(badgeIdList.get(0))) {
            showBadgeDialog(badgeIdList.get(0));
        } else if (v.getId() == R.id.iv_user_badge_1 && badgeIdList.size() > 1 && !"".equalsIgnoreCase(badgeIdList.get(1))) {
            showBadgeDialog(badgeIdList.get(1));
        } else if (v.getId() == R.id.iv_user_badge_2 && badgeIdList.size() > 2 && !"".equalsIgnoreCase(badgeIdList.get(2))) {
            showBadgeDialog(badgeIdList.get(2));
        } else if (v.getId() == R.id.iv_user_badge_3 && badgeIdList.size() > 3 && !"".equalsIgnoreCase(badgeIdList.get(3))) {
            showBadgeDialog(badgeIdList.get(3));
        } else if (v.getId() == R.id.iv_user_badge_4 && badgeIdList.size() > 4 && !"".equalsIgnoreCase(badgeIdList.get(4))) {
            showBadgeDialog(badgeIdList.get(4));
        } else if (v.getId() == R.id.iv_user_badge_5 && badgeIdList.size() > 5 && !"".equalsIgnoreCase(badgeIdList.get(5))) {
            showBadgeDialog(badgeIdList.get(5));
        } else if (v.getId() == R.id.iv_user_badge_6 && badgeIdList.size() > 6 && !"".equalsIgnoreCase(badgeIdList.get(6))) {
            showBadgeDialog(badgeIdList.get(6));
        } else if (v.getId() == R.id.iv_user_badge_7 && badgeIdList.size() > 7 && !"".equalsIgnoreCase(badgeIdList.get(7))) {
            showBadgeDialog(badgeIdList.get(7));
        } else if (v.getId() == R.id.iv_user_badge_8 && badgeIdList.size() > 8 && !"".equalsIgnoreCase(badgeIdList.get(8))) {
            showBadgeDialog(badgeIdList.get(8));
        } else if (v.getId() == R.id.iv_user_badge_9 && badgeIdList.size() > 9 && !"".equalsIgnoreCase(badgeIdList.get(9))) {
            showBadgeDialog(badgeIdList.get(9));
        } else if (v.getId() == R.id.iv_user_car) {
            showCarDialog(audienceInfo.getCar());
            dismiss();
        }
    }
}
