package com.welvidor.natives.zcommon;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: signs in the way the login screens do (their request, then
 * CommonData.saveUserInfo), and asks the stand-in server directly as the signed-in user.
 */
public final class Accounts {

    private Accounts() {
    }

    /**
     * Signs in by name and password (request 1002, as IvpLoginActivity does). Returns the uid.
     */
    public static int signIn(String account, String password) {
        StandIn.server();
        JSONObject reply = ask(1002, ProtocolUtils.buildRegisterJson(account, password, null));
        // Saved as the login screen saves it. The last argument is 1 here and 3 for an openId
        // sign-in, and the openId is empty.
        CommonData.saveUserInfo(RuntimeEnvironment.getApplication(), reply, account, password, "", 1);
        return CommonData.getUserInfo(RuntimeEnvironment.getApplication()).uid;
    }

    /**
     * Signs in with a third-party openId (request 1040, as ThirdPartLoginActivity.commitLogin
     * does); the first sign-in of an openId makes a new account with no gold. Returns the uid.
     */
    public static int signInOpenId(String openId, String nickname) {
        StandIn.server();
        JSONObject reply = ask(1040, ProtocolUtils.buildThirdPartyLoginJson("", openId, "0", nickname, "1", null));
        CommonData.saveUserInfo(RuntimeEnvironment.getApplication(), reply, "", "", openId, 3);
        return CommonData.getUserInfo(RuntimeEnvironment.getApplication()).uid;
    }

    /** Signs out as the app does, so later tests start signed out. */
    public static void signOut() {
        CommonData.clearUserInfo(RuntimeEnvironment.getApplication());
    }

    /** Posts the body to the open API's request acId and waits for the reply. */
    public static JSONObject ask(int acId, JSONObject body) {
        // A one-slot array, because the callback can only capture effectively final locals. The
        // callback fills it, and waitFor polls it.
        final JSONObject[] reply = new JSONObject[1];
        RequestSender.getInstance(RuntimeEnvironment.getApplication()).setSilent(true)
                .sendRequest(ProtocolUtils.getOpenUrl(acId), body.toString(),
                        new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                reply[0] = json;
                            }
                        });
        // Only onSuccess fills the slot, so this returns only once a successful reply has arrived.
        StandIn.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The server's profile of uid as the signed-in user sees it (request 1005). */
    public static JSONObject profile(int uid) {
        // The first uid is the viewer and the second is the profile asked for, so fields such as
        // "isFollowingUser" depend on who is signed in.
        return ask(1005, ProtocolUtils.buildZUserJson(CommonData.getCurrentUid(), uid)).optJSONObject("data");
    }
}
