/*
 * Runs the launch screen. It first reads the target from a deep-link URI or from extras, shows a
 * cached start-up ad if the ad's time window is current, and sends two requests: common data and
 * the start-up ad. All network replies come back through one Handler, keyed by message code. Two
 * seconds after creation the version check is sent. Its reply either shows an update dialog or
 * moves on to autoLogin, whose outcome leads to the main screen or the welcome screen. The
 * common-data and ad replies only update shared switches and stored ad preferences. The fields
 * roomId, actUrl and title carry the launch target into gotoMain or gotoChatRoom.
 */
package com.welvidor.natives.ivp.yunfan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvidor.natives.ivp.AppGuideMapActivity;
import com.welvidor.natives.ivp.login.IvpWelcomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.LoginManager;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

public class IvpSplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the version reply's is_update. The dialog shows Exit only for 1, but the dismiss
     * listener finishes the activity for any value other than 0.
     */
    public int isUpdate = 0;
    private Dialog updateDialog;
    /**
     * Alias of this, assigned first in onCreate; dialogs and preference writes use it.
     */
    private Activity activity;
    /**
     * Stored account, read in onCreate just before the delayed version check is posted.
     * requestVersionCheck, autoLogin and handleLoginResponse all read it.
     */
    private CommonData.UserInfo accountInfo;
    /**
     * Only logged, by applyLoginRatio.
     */
    private String ratio = "5:5"; // 征服比
    /**
     * Room to open, taken from a deep link's room_id or the roomId extra. gotoMain and
     * gotoChatRoom clear it after copying it into their intent.
     */
    private String roomId;
    /**
     * Page to open, taken from the actUrl extra or, after a tap on the start-up ad, from the
     * stored ad link. gotoMain forwards it in preference to roomId.
     */
    private String actUrl;
    private String title;

    /**
     * Used only when an actUrl extra arrives and the user is already logged in. It passes the URL
     * and title to the web view screen in a new task.
     */
    private void startWebActivity() {
        DebugLog.debug("IvpSplashActivity", "==> startWeb: " + actUrl);
        Intent intent = new Intent(this, IvpWebViewActivity.class);
        Bundle bd = new Bundle();
        bd.putString("actUrl", actUrl);
        bd.putString("title", title);
        intent.putExtras(bd);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Parses the version reply posted as code 0. Only code "200" with message "success" means a
     * new version. That path shows the dialog and returns, leaving the next step to the dialog's
     * dismiss listener. Any other code or message, or a missing key that raises JSONException,
     * falls through to autoLogin.
     */
    private void handleVersionResponse(String response) {
        try {
            JSONObject jData = new JSONObject(response);
            String code = jData.getString("code");
            if (code.equals("200"))
            {
                String msg = jData.getString("message");
                if (msg.equals("success")) // 有新版本
                {
                    String newVersion = jData.getString("new_version");
                    String versionMessage = jData.getString("version_message");
                    final String downloadUrl = jData.getString("file_path");
                    // Stored in the field because the dismiss listener reads the field, not the
                    // parameter.
                    isUpdate = jData.getInt("is_update");
                    showUpdateDialog(newVersion, versionMessage, downloadUrl, isUpdate);
                    return;
                }
            } else {
                DebugLog.debug("IvpSplashActivity", "server request faild.");
            }
        } catch (JSONException e) {
            DebugLog.debug("IvpSplashActivity", "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
        autoLogin();
    }

    /**
     * The isUpdate parameter only picks the negative button label. Whether closing the dialog logs
     * in or exits depends on the field.
     */
    private void showUpdateDialog(String newVersion, String versionMessage, final String downloadUrl, int isUpdate) {
        int negativeId;
        if (isUpdate == 1) {
            negativeId = R.string.imi_common_button_exit;
        } else {
            negativeId = R.string.imi_common_button_cancel;
        }
        updateDialog = new DialogBuilder.Builder(activity)
                .setTitle(activity.getString(R.string.imi_setting_update_title, newVersion))// 版本标题
                .setMessage(activity.getString(R.string.imi_setting_update_msg, versionMessage))        // 内容
                .setPositiveButton(R.string.imi_common_button_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This button also dismisses the dialog, so the dismiss listener
                                // runs after either button.
                                RewardUtils.openDownloadUrl(activity, downloadUrl);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Both buttons dismiss the dialog, so this listener picks the next step. With the field at
        // 0 the launch continues with autoLogin; any other value finishes the activity.
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (IvpSplashActivity.this.isUpdate == 0) {
                    autoLogin();
                } else {
                    activity.finish();
                }
            }
        });
        updateDialog.show();
    }

    /**
     * Runs from CheckVersionTask. Callbacks only post to handler. A success sends the reply text
     * as code 0. A network error or failure sends -2, which shows a network-error toast and
     * finishes the splash.
     */
    private void requestVersionCheck() {
        DebugLog.debug("IvpSplashActivity", "- checkVersion");

        JSONObject json = ProtocolUtils.buildVersionCheckJson(accountInfo.uid, RewardUtils.getAppVersionName(activity));
        String url = ProtocolUtils.getOpenUrl(1009);
        RequestSender.getInstance(this).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {
            @Override
            public int onNetworkError() {
                Message msg = new Message();
                msg.what = -2;
                handler.sendMessage(msg);
                return super.onNetworkError();
            }

            @Override
            public void onSuccess(JSONObject response) {
                String jsonStr = response.toString();
                DebugLog.info("IvpSplashActivity", "==> Get checkVersion Success:" + jsonStr);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = jsonStr;
                handler.sendMessage(msg);
            }

            @Override
            public int onFailure() {
                Message msg = new Message();
                msg.what = -2;
                handler.sendMessage(msg);
                return super.onFailure();
            }
        });
    }

    /**
     * Handles code 1. On code "200" it stores the wxPay string and the register type, and sets the
     * fruit-game and game-center switches, where 1 means on. A missing key raises JSONException
     * partway through: values set before it stay changed and the rest stay as they were. Nothing
     * here moves the launch forward.
     */
    private void handleCommonDataResponse(String response) {
        try {
            JSONObject jData = new JSONObject(response);
            String code = jData.getString("code");
            if (code.equals("200"))
            {
                CommonData.activeWxSwitch = jData.getString("wxPay");
                DebugLog.info("IvpSplashActivity", "CommonData.activeWxSwitch=" + CommonData.activeWxSwitch);
                CommonData.registerType = jData.getInt("registerType");
                CommonData.setFruitSwitch(IvpSplashActivity.this, jData.getInt("isFruitGameOpen") == 1);
                CommonData.setGameCenterSwitch(IvpSplashActivity.this, jData.getInt("isGameCenterOpen") == 1);
            }
        } catch (JSONException e) {
            DebugLog.debug("IvpSplashActivity", "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    /**
     * Overrides only onSuccess, so a failed request posts nothing and the launch goes on without
     * updated switches. The uid comes from CommonData directly, not from accountInfo, which is not
     * yet set when this runs.
     */
    private void requestActiveInfo() {
        DebugLog.debug("IvpSplashActivity", "- checkActiveInfo");

        JSONObject json = ProtocolUtils.buildTypeUidJson(CommonData.getUserInfo(this).uid);
        String url = ProtocolUtils.getOpenUrl(1091);
        RequestSender.getInstance(this).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String jsonStr = response.toString();
                DebugLog.info("IvpSplashActivity", "==> Get checkActiveInfo Success:" + jsonStr);

                Message msg = new Message();
                if (jsonStr != null && jsonStr != "") {
                    msg.what = 1;
                    msg.obj = jsonStr;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Handles code 2. Code "200" saves the returned user data together with the stored email,
     * password and openId, then goes to the main screen. Any other code or a parse error clears
     * the saved user info and goes to the welcome screen.
     */
    private void handleLoginResponse(String response) {
        boolean loginSucc = false;
        try {
            JSONObject jData = new JSONObject(response);

            String code = jData.getString("code");
            if (code.equals("200")) // 登录成功
            {
                CommonData.saveUserInfo(activity, jData, accountInfo.email, accountInfo.password, accountInfo.openId);
                loginSucc = true;
            } else {
                DebugLog.debug("IvpSplashActivity", "server request faild.");
            }
        } catch (JSONException e) {
            DebugLog.debug("IvpSplashActivity", "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }

        if (!loginSucc) {
            CommonData.saveUserInfo(activity, null, "", "", "");
            gotoWelcome();
        } else {
            gotoMain();
        }
    }

    /**
     * Its reply, posted as code 3, only updates stored preferences. onCreate reads those before
     * this request is sent, so a new ad shows on a later launch.
     */
    private void requestStartupAd() {
        JSONObject json = ProtocolUtils.buildFromTypeOnlyJson();
        String url = ProtocolUtils.getOpenUrl(2188);
        RequestSender.getInstance(this).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String jsonStr = response.toString();
                DebugLog.info("IvpSplashActivity", "==> Get getStartupAd Success:" + jsonStr);

                Message msg = new Message();
                if (jsonStr != null && jsonStr != "") {
                    msg.what = 3;
                    msg.obj = jsonStr;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * On code "200" it downloads the ad image. Only when the download succeeds does it store the
     * local path, link and time window under the StartUpAd keys; a failed or cancelled download
     * keeps the old values. An empty imgUrl also leaves them unchanged. Code "201" clears all four
     * keys, so onCreate shows no ad.
     */
    private void handleStartupAd(String response) {
        try {
            JSONObject jData = new JSONObject(response);

            String code = jData.getString("code");
            if (code.equals("200")) {
                JSONObject jObject = jData.getJSONObject("data");
                String imgUrl = jObject.getString("imgUrl");
                final String url = jObject.getString("url");
                final String beginTime = jObject.getString("beginTime");
                final String endTime = jObject.getString("endTime");

                if (!imgUrl.isEmpty()) {
                    ImageLoader.loadFile(imgUrl, new Callback.CommonCallback<File>() {
                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            DebugLog.debug("IvpSplashActivity", file.getPath());

                            PrefsHelper.putString("StartUpAdFile", file.getPath(), activity);
                            PrefsHelper.putString("StartUpAdUrl", url, activity);
                            PrefsHelper.putString("StartUpAdBeginTime", beginTime, activity);
                            PrefsHelper.putString("StartUpAdEndTime", endTime, activity);
                        }
                    });
                }
            } else if (code.equals("201")) {
                PrefsHelper.putString("StartUpAdFile", "", activity);
                PrefsHelper.putString("StartUpAdUrl", "", activity);
                PrefsHelper.putString("StartUpAdBeginTime", "", activity);
                PrefsHelper.putString("StartUpAdEndTime", "", activity);
                DebugLog.debug("IvpSplashActivity", "handleStartUpAd server 201.");
            } else {
                DebugLog.debug("IvpSplashActivity", "handleStartUpAd server error.");
            }
        } catch (JSONException e) {
            DebugLog.debug("IvpSplashActivity", "[handleStartUpAd] json exception!");
            e.printStackTrace();
        }
    }

    /**
     * Needs both email and password, or an openId. Without either, it applies the default zone and
     * goes straight to the welcome screen.
     */
    private void autoLogin() {
        DebugLog.debug("IvpSplashActivity", "- autoLogin");

        if ((accountInfo.password.length() > 0 && accountInfo.email.length() > 0)
                || accountInfo.openId.length() > 0) {
            JSONObject json;
            String url = "";
            SharedPreferences sharedPreferences = getSharedPreferences("DEV_TOKEN", Context.MODE_PRIVATE);
            String dev_token = sharedPreferences.getString("DEV_TOKEN", null);
            DebugLog.info("IvpSplashActivity", "dev_token:"+dev_token);

            // openId is checked before accType, so any stored openId uses request 1040. Otherwise
            // accType 2 uses 2174, and any other type uses the 1002 request built by
            // buildRegisterJson. dev_token is null when none was stored.
            if (accountInfo.openId.length() > 0) {
                json = ProtocolUtils.buildThirdPartyLoginJson("", accountInfo.openId, "0", "", "1", dev_token);
                url = ProtocolUtils.getOpenUrl(1040);
            } else if (accountInfo.accType == 2) {
                json = ProtocolUtils.buildMobileLoginJson(accountInfo.email, accountInfo.password, "", dev_token);
                url = ProtocolUtils.getOpenUrl(2174);
            } else {
                json = ProtocolUtils.buildRegisterJson(accountInfo.email, accountInfo.password, dev_token);
                url = ProtocolUtils.getOpenUrl(1002);
            }
            RequestSender.getInstance(this).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {
                @Override
                public int onNetworkError() {
                    Message msg = new Message();
                    msg.what = -1;
                    handler.sendMessage(msg);
                    return super.onNetworkError();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    String jsonStr = response.toString();
                    DebugLog.info("IvpSplashActivity", "==> Get autoLogin Success:" + jsonStr);

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = jsonStr;
                    handler.sendMessage(msg);
                }

                @Override
                public int onFailure() {
                    Message msg = new Message();
                    msg.what = -1;
                    handler.sendMessage(msg);
                    return super.onFailure();
                }
            });
        } else {
            DebugLog.debug("IvpSplashActivity", "- gotoIvpMainActivity, pwd || email || openid is null");
            applyLoginRatio(ratio);
            gotoWelcome();
        }
    }

    /**
     * Stores zone 1 only when no zone is saved yet (divide info 0). A saved zone is left
     * unchanged.
     */
    private void applyLoginRatio(String result) {
        DebugLog.error("IvpSplashActivity", "[login] ratio = " + result);
        if (CommonData.getDivideInfo(this) == 0) {
            ProtocolUtils.serverLevel = 1;// 服务器分区
            CommonData.setDivideInfo(this, ProtocolUtils.serverLevel);
        }
    }

    /**
     * Maps the stored divide info to ProtocolUtils.serverLevel: 1 and 2 select those zones, and
     * anything else falls back to 1. The fallback is saved only when an openId is stored;
     * otherwise the stored value stays as it was.
     */
    private void initAreaId() {
        if (CommonData.getDivideInfo(activity) == 1) // 1区
        {
            ProtocolUtils.serverLevel = 1;
        } else if (CommonData.getDivideInfo(activity) == 2) // 2区
        {
            ProtocolUtils.serverLevel = 2;
        } else {
            ProtocolUtils.serverLevel = 1;
            if (!CommonData.getOpenId(this).equals("")) {
                CommonData.setDivideInfo(this, ProtocolUtils.serverLevel);
            }
        }
    }

    /**
     * Before starting a new room screen it finishes any live room or fruit-game activity through
     * their static references, so the new room does not stack on an old one. An empty roomId is
     * left out of the bundle. Callers finish this activity afterwards.
     */
    private void gotoChatRoom() {
        DebugLog.error("IvpSplashActivity", "==> gotoChatRoom: focus roomid = " + roomId);
        CommonData.initGiftDirectories(this);

        Intent intent = new Intent(this, RoomLayoutInitActivity.class);
        Bundle bd = new Bundle();
        if (roomId != null && !roomId.isEmpty()) {
            bd.putString("roomId", roomId);
        }
        roomId = null;

        intent.putExtras(bd);

        if (RoomLayoutInitActivity.mActivity != null) {
            RoomLayoutInitActivity.mActivity.finish();
        }

        if (IvpFruitActivity.sInstance != null) {
            IvpFruitActivity.sInstance.finish();
        }

        startActivity(intent);
    }

    /**
     * While the FirstGuide flag showGuide is true or unset, the guide screen opens first with
     * nextActivity "main". actUrl wins over roomId: a room is forwarded only when actUrl is empty.
     * It is forwarded with mediaUrl, hostId and title copied from this activity's extras when they
     * exist. A missing hostId reads as 0.
     */
    private void gotoMain() {
        DebugLog.debug("IvpSplashActivity", "==> gotoMain: focus roomid = " + roomId);
        boolean showGuide = getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).getBoolean("showGuide", true);

        Intent intent = new Intent();
        Bundle bd = new Bundle();
        if (showGuide) {
            intent.setClass(this, AppGuideMapActivity.class);
            bd.putString("nextActivity", "main");
        } else {
            intent.setClass(this, IvpMainActivity.class);
        }
        if (!TextUtils.isEmpty(actUrl)) {
            bd.putString("actUrl", actUrl);
            bd.putString("title", title);
        } else if (!TextUtils.isEmpty(roomId)) {
            bd.putString("roomId", roomId);
            Bundle passValue = getIntent().getExtras();// 取Activity传过来的值
            if (passValue != null) {
                bd.putString("mediaUrl", passValue.getString("mediaUrl"));
                bd.putInt("hostId", passValue.getInt("hostId"));
                bd.putString("title", passValue.getString("title"));
            }
        }
        roomId = null;

        intent.putExtras(bd);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same guide check as gotoMain, with nextActivity "welcome". No room or page target
     * is passed on.
     */
    private void gotoWelcome() {
        boolean showGuide = getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).getBoolean("showGuide", true);

        Intent intent = new Intent();
        if (showGuide) {
            intent.setClass(this, AppGuideMapActivity.class);

            Bundle bd = new Bundle();
            bd.putString("nextActivity", "welcome");

            intent.putExtras(bd);
        } else {
            intent.setClass(this, IvpWelcomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Network callbacks post here so replies are handled on the thread that created the activity.
     * The codes are: -1 login failed, go to welcome; -2 version check failed, toast and finish; 0
     * version reply; 1 common data; 2 login reply; 3 start-up ad. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                gotoWelcome();
                break;
            case -2:
                showToast(getString(R.string.toast_common_net_error));
                finish();
                break;
            case 0:
                handleVersionResponse((String) msg.obj);
                break;
            case 1:
                handleCommonDataResponse((String) msg.obj);
                break;
            case 2:
                handleLoginResponse((String) msg.obj);
                break;
            case 3:
                handleStartupAd((String) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * A tap on the ad only records the stored ad link in actUrl. gotoMain passes it on if the
     * launch reaches the main screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_startup) {
            actUrl = PrefsHelper.getString3("StartUpAdUrl", this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_activity_splash);
        activity = this;

        // A non-null scheme marks a deep-link launch; the target comes from the URI's query
        // parameters.
        final String scheme = getIntent().getScheme();
        if (scheme != null) {
            DebugLog.debug("IvpSplashActivity", "scheme:" + scheme);
            Uri uri = getIntent().getData();
            DebugLog.debug("IvpSplashActivity", "uri:" + uri.toString());
            roomId = uri.getQueryParameter("room_id");
            if (roomId != null) {
                // A link without area_id stays in the current zone.
                String areaId = uri.getQueryParameter("area_id");
                // initAreaId runs first so the comparison uses the stored zone. For example, with
                // stored zone 1 and area_id=2, serverLevel becomes 2, is saved, and the stored uid
                // and session id are reset to -1 and empty. A non-numeric area_id throws
                // NumberFormatException.
                initAreaId();
                if (areaId != null && Integer.parseInt(areaId) != ProtocolUtils.serverLevel) { // 前缀区验证
                    ProtocolUtils.serverLevel = Integer.parseInt(areaId);
                    CommonData.setDivideInfo(IvpSplashActivity.this, ProtocolUtils.serverLevel);
                    CommonData.setUid(IvpSplashActivity.this, -1);
                    CommonData.setSessionId(IvpSplashActivity.this, "");
                }
                // When already logged in it opens the room directly and skips the splash flow.
                // Otherwise roomId is kept, and the flow below forwards it through gotoMain after
                // auto-login.
                if (LoginManager.getInstance().isLoggedIn()) {
                    gotoChatRoom();
                    finish();
                    return;
                }
            } else {
                if (LoginManager.getInstance().isLoggedIn()) {
                    gotoMain();
                    finish();
                    return;
                }
            }
        } else {
            // A launch without a scheme uses a roomId extra, or else an actUrl extra. When the
            // user is not logged in, either target is kept for after login.
            Bundle passValue = getIntent().getExtras();
            if (passValue != null) {
                if (passValue.containsKey("roomId")) {
                    roomId = passValue.getString("roomId");
                    DebugLog.debug("IvpSplashActivity", "==> onCreate: |bd=" + passValue + "|roomId=" + roomId);
                    if (LoginManager.getInstance().isLoggedIn()) {
                        gotoChatRoom();
                        finish();
                        return;
                    }
                } else if (passValue.containsKey("actUrl")) {
                    roomId = null;
                    actUrl = passValue.getString("actUrl");
                    title = passValue.getString("title");
                    if (LoginManager.getInstance().isLoggedIn()) {
                        startWebActivity();
                        finish();
                        return;
                    }
                }
            }
        }

        DebugLog.info("IvpSplashActivity", "oncreate ");
        // The cached ad shows only when now is strictly between the begin and end times and the
        // file still exists. Times use yyyy-MM-dd HH:mm:ss in the device's default time zone, and
        // a time that fails to parse skips the ad.
        String startUpAdFile = PrefsHelper.getString2("StartUpAdFile", "",
                activity);
        if (!TextUtils.isEmpty(startUpAdFile)) {
            String beginTime = PrefsHelper.getString3("StartUpAdBeginTime", activity);
            String endTime = PrefsHelper.getString3("StartUpAdEndTime", activity);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dateBegin = format.parse(beginTime);
                Date dateEnd = format.parse(endTime);
                Date now = new Date();
                if (dateBegin.getTime() < now.getTime() && dateEnd.getTime() > now.getTime()) {
                    File file = new File(startUpAdFile);
                    if (file.exists()) {
                        ImageView ivStartUpAd = (ImageView) findViewById(R.id.iv_startup);
                        ivStartUpAd.setOnClickListener(IvpSplashActivity.this);
                        ImageOptions options = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                        ImageLoader.bindWithOptions(ivStartUpAd, startUpAdFile, options);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        AnalyticsUtils.resumePageTracking(IvpSplashActivity.this);

        // Sets serverLevel from the stored zone before the requests below are sent. On a deep link
        // with room_id this repeats the earlier call.
        initAreaId();

        requestActiveInfo(); // 请求版本活动等信息
        requestStartupAd();

        // Must be set before the delayed task runs, because the version check and autoLogin read
        // it. The version check, and the login after it, start two seconds after creation.
        accountInfo = CommonData.getUserInfo(activity);
        new Handler().postDelayed(new CheckVersionTask(), 2000); // 延迟执行
    }

    /**
     * Delays the start of the version check; its reply drives the rest of the launch.
     */
    class CheckVersionTask implements Runnable {
        @Override
        public void run() {
            DebugLog.debug("IvpSplashActivity", "checkVersion!");
            requestVersionCheck();
        }
    }
}
