/*
 * Shows a chat-room user's profile in a dialog: avatar, name, VIP icon, ID or special number, and
 * a two-page ViewPager whose first page holds mode-dependent action buttons and whose second lists
 * badges and the car. After construction, bindUserInfo or bindUserInfoWithMode must run before the
 * dialog is used; they store the user and room data, create the badge, car and seal sub-dialogs,
 * set the content view and call initViews. Every click goes through onClick. Some clicks open a
 * sub-dialog, some pass an action code to the ActionListener and dismiss, and shut, kick and
 * follow send requests whose replies come back through onFetchResult. badgeList is filled while
 * binding and read by position when a badge icon is clicked.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpMallActivity;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.adapter.ViewListPagerAdapter;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;

/**
 * 用户信息对话框
 *
 */
public class UserInfoDialog extends Dialog implements View.OnClickListener,
        RequestSender.ResponseListener {
    private static final String TAG = "UserInfoDialog";

    private ViewPager pager;
    private ImageView dot1;
    private ImageView dot2;
    /**
     * Holds the ViewPager pages in display order: the action page at index 0 and the description
     * page at index 1.
     */
    private List<View> pageViews = new ArrayList<View>();

    private View descPage;
    private View actionPage;

    private View firstPage;
    private View secondPage;
    private ImageView avatarView;
    private TextView nicknameText;
    private TextView idText;
    private ImageView vipView;

    private ImageView closeButton;
    private ImageView carView;
    private RelativeLayout noCarLayout;
    private TextView goMallText;
    private RelativeLayout sealButton;
    private RelativeLayout giftButton;
    private RelativeLayout chatButton;         // 聊天
    private RelativeLayout whisperButton;      // 私信
    private RelativeLayout shutButton;         // 禁言
    private RelativeLayout kickButton;         // 踢人
    private RelativeLayout attentionButton;    // 关注

    private ImageView badgeIcon0;
    private ImageView badgeIcon1;
    private ImageView badgeIcon2;
    private ImageView badgeIcon3;
    private ImageView badgeIcon4;
    private ImageView badgeIcon5;
    private ImageView badgeIcon6;
    private ImageView badgeIcon7;
    private ImageView badgeIcon8;
    private ImageView badgeIcon9;

    /**
     * Badge icons in slot order 0 to 9, so badgeViews.get(i) shows badgeList.get(i) and onClick
     * maps icon i to entry i.
     */
    private List<ImageView> badgeViews = new ArrayList<ImageView>();

    private RoomAudienceInfo audience;
    private RoomData roomState;

    /**
     * The mall link casts this to Activity in onClick, so that click needs an Activity context.
     */
    private Context context;
    private ActionListener listener;

    private String[] badgeIds;
    /**
     * Badge IDs parsed from the user plus a possible medal code; entries may be empty strings,
     * which are skipped when loading and clicking.
     */
    private ArrayList<String> badgeList = new ArrayList<String>();

    /**
     * Selects the action layout and which buttons get listeners: 0 wires all seven buttons, 1 only
     * kick and shut, 2 only gift; bindUserInfo leaves it at its current value.
     */
    private int mode = 0;

    /**
     * 徽章、座驾等详情弹窗
     */
    private BadgeDialog badgeDialog;
    private CarDialog carDialog;
    private UserInfoSealDialog sealDialog;

    /**
     * Only page selection matters; it keeps the two indicator dots in step with the visible page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            setDots(arg0);
        }

    }

    /**
     * Highlights the dot for the page index; only indexes 0 and 1 exist, and any other value
     * leaves both dots unchanged.
     */
    private void setDots(int currentPage) {
        DebugLog.info(TAG, "setDots index>>" + currentPage);
        if (currentPage == 0) {
            dot1.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
            dot2.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
            dot2.setVisibility(View.VISIBLE);
        } else if (currentPage == 1) {
            dot1.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
            dot2.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
            dot2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads every view from the content set by the bind methods, so it must run after
     * setContentView and after audience and mode are assigned.
     */
    private void initViews() {
        firstPage = findViewById(R.id.ivp_common_dialog_second_first);
        secondPage = findViewById(R.id.ivp_common_dialog_second_second);

        avatarView = (ImageView) findViewById(R.id.iv_userinfo_avatar);
        // The avatar is requested as a circular image; the car image below is not.
        loadImage(avatarView, audience.getAvatarUrl(), true);

        nicknameText = (TextView) findViewById(R.id.tv_userinfo_nickname);
        nicknameText.setText(audience.getName());

        vipView = (ImageView) findViewById(R.id.iv_userinfo_vip);
        // A VIP level above zero shows its icon; otherwise INVISIBLE keeps the header layout from
        // shifting.
        if (audience.getVip() > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(BadgeResources.getVipIcon(audience.getVip()));
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }

        idText = (TextView) findViewById(R.id.tv_userinfo_id);
        idText.setText(audience.getId() + "");
        // A positive special number replaces the plain ID and picks an icon by size: 8888 gets the
        // first icon, 12345 (at least 10000) the second.
        if (audience.getGoodNum() > 0) {
            // 好数
            if (audience.getGoodNum() < 10000) {
                // 尊数
                idText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_zunnum, 0, 0, 0);
            } else {
                // 靓数
                idText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_goodnum, 0, 0, 0);
            }
            idText.setText(audience.getGoodNum() + "");
        }

        closeButton = (ImageView) findViewById(R.id.iv_userinfo_close);
        closeButton.setOnClickListener(this);

        // Rebuilt on each bind so a second bind does not add pages after the first ones.
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();

        // Each mode inflates a different action layout; the later findViewById calls all search
        // this actionPage.
        switch (mode) {
            case 0:
                actionPage = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_action, null);

                break;
            case 1:
                actionPage = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_user, null);
                break;
            case 2:
                actionPage = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_send_gift, null);
                break;
        }
        pageViews.add(actionPage);

        // Added after the action page so it becomes the second, swipe-to page.
        descPage = inflater.inflate(R.layout.ivp_common_chatroom_userinfo_desc, null);
        pageViews.add(descPage);

        pager = (ViewPager) findViewById(R.id.vp_userinfo);
        pager.setAdapter(new ViewListPagerAdapter(pageViews));
        pager.setCurrentItem(0); // 初始化first page
        pager.setId(0);
        pager.setOnPageChangeListener(new PageChangeListener());

        dot1 = (ImageView) findViewById(R.id.iv_userinfo_dot1);
        dot2 = (ImageView) findViewById(R.id.iv_userinfo_dot2);

        badgeIcon0 = (ImageView) descPage.findViewById(R.id.iv_user_badge_0);
        badgeIcon1 = (ImageView) descPage.findViewById(R.id.iv_user_badge_1);
        badgeIcon2 = (ImageView) descPage.findViewById(R.id.iv_user_badge_2);
        badgeIcon3 = (ImageView) descPage.findViewById(R.id.iv_user_badge_3);
        badgeIcon4 = (ImageView) descPage.findViewById(R.id.iv_user_badge_4);
        badgeIcon5 = (ImageView) descPage.findViewById(R.id.iv_user_badge_5);
        badgeIcon6 = (ImageView) descPage.findViewById(R.id.iv_user_badge_6);
        badgeIcon7 = (ImageView) descPage.findViewById(R.id.iv_user_badge_7);
        badgeIcon8 = (ImageView) descPage.findViewById(R.id.iv_user_badge_8);
        badgeIcon9 = (ImageView) descPage.findViewById(R.id.iv_user_badge_9);

        badgeIcon0.setOnClickListener(this);
        badgeIcon1.setOnClickListener(this);
        badgeIcon2.setOnClickListener(this);
        badgeIcon3.setOnClickListener(this);
        badgeIcon4.setOnClickListener(this);
        badgeIcon5.setOnClickListener(this);
        badgeIcon6.setOnClickListener(this);
        badgeIcon7.setOnClickListener(this);
        badgeIcon8.setOnClickListener(this);
        badgeIcon9.setOnClickListener(this);

        // Cleared first so that rebinding refills the ten slots rather than appending past them.
        if (!badgeViews.isEmpty()) {
            badgeViews.clear();
        }
        badgeViews.add(badgeIcon0);
        badgeViews.add(badgeIcon1);
        badgeViews.add(badgeIcon2);
        badgeViews.add(badgeIcon3);
        badgeViews.add(badgeIcon4);
        badgeViews.add(badgeIcon5);
        badgeViews.add(badgeIcon6);
        badgeViews.add(badgeIcon7);
        badgeViews.add(badgeIcon8);
        badgeViews.add(badgeIcon9);
        // 从用户信息中重新解析徽章列表
        boolean badgIdsIsEmpty=audience.getBadgeIds().equals("");
        // Java's split on an empty string returns one empty element, so the empty case is handled
        // separately to give a list with no entries.
        if (badgIdsIsEmpty){
            badgeIds=new String[0];
        }else{
            badgeIds = audience.getBadgeIds().split(",");
        }
        badgeList.clear();
        if (badgeIds != null||badgIdsIsEmpty) {
            for (int i = 0; i < badgeIds.length; i++) {
                badgeList.add(badgeIds[i]);
            }
        }
        // Must follow the badgeList refill, because loadBadges appends to it and loads images from
        // it.
        loadBadges();

        carView = (ImageView) descPage.findViewById(R.id.iv_user_car);
        carView.setOnClickListener(this);
        noCarLayout = (RelativeLayout) descPage.findViewById(R.id.rl_no_car);

        goMallText = (TextView) descPage.findViewById(R.id.tv_go_mall);
        goMallText.setOnClickListener(this);

        // A car value of 0 hides the image and shows the no-car layout with the mall link;
        // otherwise, for car 7, the URL becomes carPngBigUrl + "7.png".
        if (audience.getCar() == 0) {
            carView.setVisibility(View.INVISIBLE);
            noCarLayout.setVisibility(View.VISIBLE);
        } else {
            loadImage(carView,
                    CommonData.carPngBigUrl + audience.getCar() + ".png",
                    false);
        }

        sealButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_seal);
        giftButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_gift);
        chatButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_chat);
        whisperButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_whisper);
        shutButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_shut);
        kickButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_kick);
        attentionButton = (RelativeLayout) actionPage.findViewById(R.id.rl_userinfo_attention);
        // Each button is looked up whatever the mode, but click listeners are attached only to
        // those the mode allows.
        switch (mode) {
            case 0:
                sealButton.setOnClickListener(this);
                giftButton.setOnClickListener(this);
                chatButton.setOnClickListener(this);
                whisperButton.setOnClickListener(this);
                shutButton.setOnClickListener(this);
                kickButton.setOnClickListener(this);
                attentionButton.setOnClickListener(this);
                break;
            case 1:
                kickButton.setOnClickListener(this);
                shutButton.setOnClickListener(this);
                break;
            case 2:
                giftButton.setOnClickListener(this);
                break;
        }
    }

    /**
     * Appends the medal code for the user's rich level unless it is 0 or 130, then loads at most
     * ten badge images into their slots. For example, IDs "12,,34" and medal 105 give
     * ["12","","34","105"]; slots 0, 2 and 3 load and slot 1 stays empty.
     */
    public void loadBadges() {
        if (badgeIds != null) {
            int medalCode = BadgeResources.getMedalCode(audience.getRichLevel());
            if (medalCode != 0 && medalCode != 130) {
                badgeList.add(medalCode + "");
            }
            for (int i = 0; i < badgeList.size() && i < 10; i++) {
                if(!"".equalsIgnoreCase(badgeList.get(i))) {
                    String badgeUrl = CommonData.badgePngBigUrl + badgeList.get(i) + ".png";
                    DebugLog.error(TAG, "badgeUrl: " + badgeUrl);
                    loadImage(badgeViews.get(i), badgeUrl, true);
                }
            }
        }
    }

    /**
     * The size is set after show(), because the window attributes are applied once the dialog is
     * showing. At density 1.5, the size is 510 by 630 pixels.
     */
    public void showCarDialog(int id) {
        // The isShowing check keeps a second click from re-showing and resizing a dialog that is
        // already open.
        if (!carDialog.isShowing()) {
            carDialog.showCar(id);
            carDialog.show();
            WindowManager.LayoutParams params = carDialog.getWindow().getAttributes();
            params.width = (int) (340 * CommonData.density);
            params.height = (int) (420 * CommonData.density);
            carDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * FIT_CENTER scales the whole image into the view without cropping; circle picks a round crop.
     */
    public void loadImage(ImageView imageView, String url, boolean circle) {
        ImageLoader.bindWithOptions(imageView,
                url,
                new ImageOptions.Builder()
                    .setCircular(circle)
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .build());
    }

    /**
     * 绑定用户信息及房间数据
     *
     * @param audience
     * @param roomState
     */
    public void bindUserInfo(RoomAudienceInfo audience, RoomData roomState) {
        // Binds using the caller's RoomData, which stays shared with the caller.
        this.audience = audience;
        this.roomState = roomState;
        // Writes the user into the shared RoomData, because onClick and onFetchResult read the
        // target user from roomState.audienceInfo.
        this.roomState.audienceInfo = audience;
        badgeDialog = new BadgeDialog(context, R.style.GiftStarDialog);
        carDialog = new CarDialog(context, R.style.GiftStarDialog);
        this.sealDialog = new UserInfoSealDialog(context, R.style.GiftStarDialog);
        // The sub-dialogs are created first, then setContentView must precede initViews, whose
        // findViewById calls need the inflated layout.
        setContentView(R.layout.ivp_common_userinfo_dialog);
        initViews();
    }

    /**
     * Sets mode before initViews so the right action layout and listeners are used, and builds a
     * fresh RoomData from the given room and user IDs.
     */
    public void bindUserInfoWithMode(RoomAudienceInfo audience, String roomId, int userId, int mode, int fansNum) {
        this.audience = audience;
        this.mode = mode;

        this.roomState = new RoomData();
        this.roomState.audienceInfo = audience;
        this.roomState.roomId = roomId;
        this.roomState.userId = userId;
        badgeDialog = new BadgeDialog(context, R.style.GiftStarDialog);
        carDialog = new CarDialog(context, R.style.GiftStarDialog);
        this.sealDialog = new UserInfoSealDialog(context, R.style.GiftStarDialog);
        setContentView(R.layout.ivp_common_userinfo_dialog);
        initViews();
    }

    /**
     * Receives action codes from this dialog: 8002 to 8004 from buttons, plus 8005 after a
     * successful shut, 8006 after a successful kick and 8007 after following the host.
     */
    public interface ActionListener {
        /**
         * 点击聊天室功能按钮的回调
         *
         * @param mode 操作码，如8003为聊天，8004为私信，8002为送礼
         */
        void onAction(int mode);
    }

    /**
     * Stores context and listener only; the views exist only after a bind method runs.
     */
    public UserInfoDialog(Context context, int theme, ActionListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Like the car dialog, shows first and then sets the size to 340 by 420 scaled by density,
     * because window attributes take effect once the dialog is showing.
     */
    public void showBadgeDialog(String id) {
        if (!badgeDialog.isShowing()) {
            badgeDialog.showBadge(id);
            badgeDialog.show();
            WindowManager.LayoutParams params = badgeDialog.getWindow().getAttributes();
            params.width = (int) (340 * CommonData.density);
            params.height = (int) (420 * CommonData.density);
            badgeDialog.getWindow().setAttributes(params);
        }
    }

    public void showSealDialog() {
        if (!sealDialog.isShowing()) {
            // Passes the room data to the seal dialog, then calls the plain show before applying
            // the scaled size.
            sealDialog.show(roomState);
            sealDialog.show();
            WindowManager.LayoutParams params = sealDialog.getWindow().getAttributes();
            params.width = (int) (340 * CommonData.density);
            params.height = (int) (420 * CommonData.density);
            sealDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Dispatches on view ID; a click on a badge slot whose entry is missing or empty matches no
     * branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_mall) {
            // Starts the mall for a result with request code 2, which the hosting Activity
            // receives.
            Intent intent = new Intent(context, IvpMallActivity.class);
            ((Activity) context).startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.iv_userinfo_close) {
            this.dismiss();
        } else if (v.getId() == R.id.iv_user_badge_0 && badgeList.size() > 0 && !"".equalsIgnoreCase(badgeList.get(0))) {
            this.showBadgeDialog(badgeList.get(0));
        } else if (v.getId() == R.id.iv_user_badge_1 && badgeList.size() > 1 && !"".equalsIgnoreCase(badgeList.get(1))) {
            this.showBadgeDialog(badgeList.get(1));
        } else if (v.getId() == R.id.iv_user_badge_2 && badgeList.size() > 2 && !"".equalsIgnoreCase(badgeList.get(2))) {
            this.showBadgeDialog(badgeList.get(2));
        } else if (v.getId() == R.id.iv_user_badge_3 && badgeList.size() > 3 && !"".equalsIgnoreCase(badgeList.get(3))) {
            this.showBadgeDialog(badgeList.get(3));
        } else if (v.getId() == R.id.iv_user_badge_4 && badgeList.size() > 4 && !"".equalsIgnoreCase(badgeList.get(4))) {
            this.showBadgeDialog(badgeList.get(4));
        } else if (v.getId() == R.id.iv_user_badge_5 && badgeList.size() > 5 && !"".equalsIgnoreCase(badgeList.get(5))) {
            this.showBadgeDialog(badgeList.get(5));
        } else if (v.getId() == R.id.iv_user_badge_6 && badgeList.size() > 6 && !"".equalsIgnoreCase(badgeList.get(6))) {
            this.showBadgeDialog(badgeList.get(6));
        } else if (v.getId() == R.id.iv_user_badge_7 && badgeList.size() > 7 && !"".equalsIgnoreCase(badgeList.get(7))) {
            this.showBadgeDialog(badgeList.get(7));
        } else if (v.getId() == R.id.iv_user_badge_8 && badgeList.size() > 8 && !"".equalsIgnoreCase(badgeList.get(8))) {
            this.showBadgeDialog(badgeList.get(8));
        } else if (v.getId() == R.id.iv_user_badge_9 && badgeList.size() > 9 && !"".equalsIgnoreCase(badgeList.get(9))) {
            this.showBadgeDialog(badgeList.get(9));
        } else if (v.getId() == R.id.iv_user_car) {
            // The car dialog is shown before this dialog is dismissed; the seal branch below
            // dismisses first.
            showCarDialog(audience.getCar());
            this.dismiss();
        } else if (v.getId() == R.id.rl_userinfo_seal) {
            this.dismiss();
            showSealDialog();
        } else if (v.getId() == R.id.rl_userinfo_chat) {
            // Button actions hand a code to the listener and then close this dialog.
            listener.onAction(8003);
            this.dismiss();
        } else if (v.getId() == R.id.rl_userinfo_gift) {
            listener.onAction(8002);
            this.dismiss();
        } else if (v.getId() == R.id.rl_userinfo_whisper) {
            listener.onAction(8004);
            this.dismiss();
        } else if (v.getId() == R.id.rl_userinfo_shut) {  // 禁言
            // A negative uid shows the not-logged-in prompt and sends nothing; the kick branch has
            // the same check.
            if (CommonData.getUserInfo(context).uid < 0) {
                ToastUtils.showToastResource(context
                        .getApplicationContext(), R.string.ivp_chatroom_not_login_prompt);
                return;
            }
            // Sends request 2186 with the current uid, target user and room; this dialog stays
            // open until onFetchResult reports success.
            RequestSender.getInstance(context, this).sendRequest(2186,
                    ProtocolUtils.buildToUserJson(CommonData.getUserInfo(context).uid, roomState.audienceInfo.getId(), roomState.roomId).toString());
        } else if (v.getId() == R.id.rl_userinfo_kick) {  // 踢人
            if (CommonData.getUserInfo(context).uid < 0) {
                ToastUtils.showToastResource(context
                        .getApplicationContext(), R.string.ivp_chatroom_not_login_prompt);
                return;
            }
            RequestSender.getInstance(context, this).sendRequest(2187,
                    ProtocolUtils.buildToUserJson2(CommonData.getUserInfo(context).uid, roomState.audienceInfo.getId(), roomState.roomId).toString());
        } else if(v.getId() == R.id.rl_userinfo_attention){ // 关注
            // Following yourself is blocked with a toast before any request is sent.
            if (CommonData.getUserInfo(context).uid == roomState.audienceInfo.getId()) {
                ToastUtils.showToastResource(context.getApplicationContext(), R.string.imi_follow_self_tip);
                return;
            }
            // Request 1025 is answered through onFetchResult, which checks the same ID to decide
            // on the host notification.
            RequestSender.getInstance(context, this).sendRequest(1025,
                    ProtocolUtils.buildFollowJson(CommonData.getUserInfo(context).uid,
                            roomState.audienceInfo.getId()).toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info(TAG, "userinfo dialog oncreate is run !");
    }

    /**
     * Handles replies to the 2186, 2187 and 1025 requests sent from onClick, told apart by
     * msg.what.
     */
    @Override
    public void onFetchResult(Message msg) {
        // A null message or what == 0 is ignored.
        if (msg != null && msg.what != 0) {
            try {
                DebugLog.debug(TAG, "AAA Post Result : MSGID = "
                        + msg.what + " , data = " + msg.obj.toString());
                JSONObject jsonObj = new JSONObject(
                        msg.obj.toString());
                // Either code 200 or result 1 counts as success; any other reply shows the
                // server's message field.
                if (jsonObj.optInt("code") == 200 || jsonObj.optInt("result") == 1) {
                    if (msg.what == 2186) {
                        ToastUtils.showToastResource(context
                                .getApplicationContext(), R.string.ivp_chatroom_shut_success);
                        UserInfoDialog.this.dismiss();
                        // The listener is told after this dialog has been dismissed.
                        listener.onAction(8005);
                    }
                    if (msg.what == 2187) {
                        ToastUtils.showToastResource(context
                                .getApplicationContext(), R.string.ivp_chatroom_kick_success);
                        UserInfoDialog.this.dismiss();
                        listener.onAction(8006);
                    }
                    if (msg.what == 1025) {
                        ToastUtils.showToastResource(context
                                .getApplicationContext(), R.string.toast_attention_following_seccess);  // 关注成功
                        UserInfoDialog.this.dismiss();
                        // 被关注的是主播时通知
                        if(roomState.hostId == roomState.audienceInfo.getId()){
                            // 8007 is sent only when the followed user's ID equals the room's
                            // hostId.
                            listener.onAction(8007);
                        }
                    }
                } else {
                    ToastUtils.showToast(context
                            .getApplicationContext(), jsonObj.optString("message"));
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only logged; no toast is shown and the dialog
                // stays open.
                e.printStackTrace();
            }
        }
    }
}
