package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.ivp.pay.ChargeRouter;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.DialogBuilder;

/**
 * Base of the app's screens. onCreate calls the hooks onPreInit, initContentView, findViews,
 * handleLaunchIntent, bindListeners and initData in that order; a screen overrides the ones it
 * needs (a screen that sets itself up in its own onCreate overrides none).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The room type of a mobile live room, which plays in IvpUserMediaPlayActivity.
     */
    private static final int ROOM_TYPE_MOBILE_LIVE = 9;

    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the hooks run so they can read it through getSavedState; it is null on a
        // first start.
        this.savedInstanceState = savedInstanceState;
        onPreInit();
        initContentView();
        findViews();
        // Runs after findViews, so a screen can put launch data straight into its views;
        // bindListeners and initData then see both.
        handleLaunchIntent();
        bindListeners();
        initData();
    }

    protected void onPreInit() {
    }

    protected void initContentView() {
    }

    protected void findViews() {
    }

    protected void handleLaunchIntent() {
    }

    protected void bindListeners() {
    }

    protected void initData() {
    }

    public Bundle getSavedState() {
        return savedInstanceState;
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public CommonData.UserInfo getUserInfo() {
        return CommonData.getUserInfo(this);
    }

    /**
     * Opens the login screen.
     */
    public void doLogin() {
        startActivity(getLoginIntent(this));
    }

    /**
     * Opens the login screen; its result comes back to onActivityResult with requestCode.
     */
    public void doLogin(int requestCode) {
        startActivityForResult(getLoginIntent(this), requestCode);
    }

    public void doPay() {
        // "" is the room id used outside a room.
        doPay("");
    }

    /**
     * Opens the charge screens; roomId is the room the user charges from ("" outside a room).
     */
    public void doPay(String roomId) {
        new ChargeRouter(this, 0).startCharge(roomId);
    }

    public void enterChatroom(int roomId) {
        enterChatroom(String.valueOf(roomId));
    }

    /**
     * Opens the chat room roomId.
     */
    public void enterChatroom(String roomId) {
        Intent intent = new Intent();
        // The class is named by a string, so it is resolved only at run time; renaming it is not
        // caught at compile time.
        intent.setClassName(this, "com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity");
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    /**
     * Opens a host's room: a mobile live room (roomType 9) in the live player, any other room as
     * a chat room. roomPeople is shown nowhere once inside the room.
     */
    public void enterChatroom(int roomType, String roomId, int hostUid, String title,
            String mediaUrl, int roomPeople) {
        // Any roomType other than 9 takes the chat room path with roomId alone; hostUid, title and
        // mediaUrl are dropped there.
        if (roomType == ROOM_TYPE_MOBILE_LIVE) {
            Intent intent = new Intent();
            intent.setClassName(this,
                    "com.welvidor.natives.ivp.mobilelive.IvpUserMediaPlayActivity");
            // These four extras are the launch fields LiveRoomInfo reads: hostId as an int, the
            // rest as strings.
            intent.putExtra("hostId", hostUid);
            intent.putExtra("roomId", roomId);
            intent.putExtra("mediaUrl", mediaUrl);
            intent.putExtra("title", title);
            startActivity(intent);
        } else {
            enterChatroom(roomId);
        }
    }

    public void loadImageFromUrl(ImageView imageView, String url) {
        loadImageFromUrl(imageView, url, false);
    }

    /**
     * circular crops the image to a circle.
     */
    public void loadImageFromUrl(ImageView imageView, String url, boolean circular) {
        // The default options leave the image uncropped.
        ImageLoader.bindWithOptions(imageView, url,
                circular ? ImageLoader.circularOptions : ImageLoader.defaultOptions);
    }

    /**
     * Asks the user to log in; the login screen's result comes back with requestCode.
     */
    public void showLoginPromptDlg(final int requestCode) {
        new DialogBuilder.Builder(this).setTitle(R.string.imi_const_tip_tip)
                .setMessage(R.string.ivp_chatroom_not_login_prompt)
                .setPositiveButton(R.string.imi_common_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doLogin(requestCode);
                            }
                        })
                .setNegativeButton(R.string.imi_common_button_cancel, null).create().show();
    }

    /**
     * Exit hook of the partner channel (fromType 1114); this base sends nothing.
     */
    protected void sendAnalyInfo() {
    }

    /**
     * Package access so AbsSupportActivity can open the same login screen.
     */
    static Intent getLoginIntent(Activity activity) {
        return new Intent(activity, IvpLoginActivity.class);
    }
}
