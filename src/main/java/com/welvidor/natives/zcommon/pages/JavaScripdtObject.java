/*
 * Exposes methods to the mall pages' JavaScript; MallPage registers it on both WebViews under the
 * name "android". Each annotated method turns a web call into a native action through the page's
 * activity: entering a room, opening a profile or photo zone, logging in, or paying.
 */
package com.welvidor.natives.zcommon.pages;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.welvidor.natives.zcommon.IvpProfileActivity;
import com.welvidor.natives.zcommon.IvpZonePersonalActivity;

/**
 * 商城JS接口
 */
public class JavaScripdtObject {
    final MallPage page;

    public JavaScripdtObject(MallPage page) {
        this.page = page;
    }

    /**
     * 进入房间
     * 
     * @param roomId
     *            房间id
     */
    @JavascriptInterface
    public void onEnterRoom(int roomId) {
        page.activity.enterChatroom(roomId);
    }

    /**
     * 进入个人信息
     * 
     * @param uid
     *            用户id
     */
    @JavascriptInterface
    public void onEnterUserInfo(int uid) {
        // The profile screen gets the id in a Bundle under "uid".
        Intent intent = new Intent(page.activity, IvpProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        intent.putExtras(bundle);
        page.activity.startActivity(intent);
    }

    /**
     * 登陆
     */
    @JavascriptInterface
    public void onLogin() {
        page.activity.doLogin();
    }

    /**
     * 充值
     */
    @JavascriptInterface
    public void onRecharge() {
        page.activity.doPay();
    }

    @JavascriptInterface
    public void onViewUserPhoto(int userId) {
        // The user's photo zone; the page knows no nickname.
        Intent intent = new Intent(page.activity, IvpZonePersonalActivity.class);
        intent.putExtra("hostId", userId);
        intent.putExtra("nickName", "");
        page.activity.startActivity(intent);
    }
}
