package com.welvidor.natives.ivp.mainpage.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.BaseFragment;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.pay.IvpFirstChargeActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpDimensionCodeActivity;
import com.welvidor.natives.zcommon.IvpFamilyHomeActivity;
import com.welvidor.natives.zcommon.IvpFollowActivity;
import com.welvidor.natives.zcommon.IvpModifyProfileActivity;
import com.welvidor.natives.zcommon.IvpSettingActivity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.CustomGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;

public class MineFragment extends BaseFragment {
    private ImageView avatarImg;
    private TextView nameTv;
    private TextView accountIdTv;
    private TextView coinTv;
    private ImageView vipLevelImg;
    private LinearLayout medalLayout;
    private ImageView richLevelCurrentIv;
    private ImageView richLevelNextIv;
    private ProgressBar richLevelProgress;
    private TextView richLevelSumTv;

    private RelativeLayout hostLevelLayout;
    private ImageView hostLevelCurrentIv;
    private ImageView hostLevelNextIv;
    private ProgressBar hostLevelProgress;
    private TextView hostLevelSumTv;
    private RelativeLayout userLevelLayout;
    private ImageView userLevelCurrentIv;
    private ImageView userLevelNextIv;
    private ProgressBar userLevelProgress;
    private TextView userLevelSumTv;
    private TextView followNumTv;
    private TextView fansNumTv;
    private CustomGridView carGridView;
    private LinearLayout carLayout;

    private View notLoginView;
    private View loginView;
    private Button loginButton;
    private ImageView dimensionCodeImg;
    private View hostLevelDivideLine;

    private CarAdapter carAdapter;

    private boolean paused;
    private int pendingCarSn;
    private MainPageEntry userProfile;
    private final String logTag = "IvpMineFragment";
    private boolean isSelfProfile = true;

    private boolean hasFamily;
    private int familyId;
    private ArrayList<IvpFamilyHomeActivity.FamilyInfo> guestFamilyList;
    private IvpFamilyHomeActivity.FamilyAdapter familyAdapter;

    public MineFragment() {

    }

    private void loadProfileAvatar(String url) {
        IvpMainActivity activity = (IvpMainActivity) getActivity();
        if (activity != null) {
            activity.loadImageFromUrl(avatarImg, url, true);
        }
    }

    // 解析获取到的家族信息
    private void parseFamilyInfo(String json) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            String code = jsonObject.optString("code");
            switch (code) {
                case "200":
                    // data is dereferenced without a check, so a 200 reply without a data object
                    // throws NullPointerException.
                    JSONObject data = jsonObject.optJSONObject("data");

                    hasFamily = data.optInt("hasFamily") == 1;
                    familyId = data.optInt("familyId");
                    String familyBadgeWord = data.optString("familyBadgeWord");
                    int userBadgeType = data.optInt("userBadgeType");
                    boolean isEmcee = data.optInt("isEmcee") == 1;
                    // The key is spelled gustFamilyIds in the reply and must match it.
                    JSONArray array = data.optJSONArray("gustFamilyIds");

                    // The list is created lazily on the first reply and cleared on later ones; the
                    // adapter is handed the list again through setData after filling.
                    if (guestFamilyList == null) {
                        guestFamilyList = new ArrayList<>();
                    } else {
                        guestFamilyList.clear();
                    }

                    if (array != null) {
                        int length = array.length();
                        if (length > 0) {
                            JSONObject familyObj;
                            IvpFamilyHomeActivity.FamilyInfo info;
                            for (int i = 0; i < length; ++i) {
                                // optJSONObject returns null for a non-object entry, which makes
                                // the next field reads throw.
                                familyObj = array.optJSONObject(i);
                                info = new IvpFamilyHomeActivity.FamilyInfo();
                                info.familyId = familyObj.optInt("familyId");
                                info.userBadgeType = familyObj.optInt("userBadgeType");
                                info.familyName = familyObj.optString("familyName");
                                info.familyBadgeWord = familyObj.optString("familyBadgeWord");

                                guestFamilyList.add(info);
                            }

                        }
                    }
                    familyAdapter.setUserInfo(userBadgeType, familyBadgeWord, isEmcee, hasFamily);
                    familyAdapter.setData(guestFamilyList);
                    familyAdapter.notifyDataSetChanged();
                    break;
                case "401":
                case "10032":
                    showToast(getString(R.string.toast_common_session_error));
                    requestLogin();
                    break;
                default:
                    DebugLog.error(logTag, "==> get failed code = " + code);
                    showToast(jsonObject.optString("message"));
                    break;
            }
        }
    }

    private void loadImage(String url, ImageView imgView) {
        IvpMainActivity activity = (IvpMainActivity) getActivity();
        if (activity != null) {
            activity.loadImageFromUrl(imgView, url);
        }
    }

    public class CarViewHolder {
        public int lastCarSn;
        public ImageView carImage;
        public ImageView carUseIcon;
        public TextView carNameTv;
        public TextView carExpireTv;
    }

    class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count comes straight from userProfile, so the adapter must only be created after
            // userProfile exists, as onActivityCreated does.
            return userProfile.getCars() != null ? userProfile.getCars().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are read from userProfile by position in getView, not through getItem, which
            // always returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            CarViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.ivp_common_profile_car_item, null);
                holder = new CarViewHolder();
                holder.carImage = (ImageView) view.findViewById(R.id.iv_car);
                holder.carUseIcon = (ImageView) view.findViewById(R.id.iv_car_use_icon);
                holder.carNameTv = (TextView) view.findViewById(R.id.tv_carname);
                holder.carExpireTv = (TextView) view.findViewById(R.id.tv_carexp);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CarViewHolder) view.getTag();
            }

            // Nothing is bound until the grid has been measured, because the cell size comes from
            // the parent's width; an unmeasured pass returns an empty, unsized view.
            if (parent.getMeasuredWidth() != 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Two square columns: 6dp of gaps are taken from the width and the rest split in
                // half. Example: 726px at density 2.0 gives (726 - 12) / 2 = 357px.
                int width = (int) ((parent.getMeasuredWidth() - metrics.density * 6) / 2);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
                view.setLayoutParams(params);

                final CarItem carItem = userProfile.getCars().get(position);
                if (carItem.isUse()) {
                    holder.carUseIcon.setVisibility(View.VISIBLE);
                    holder.carUseIcon.setImageResource(R.drawable.ivp_common_profile_car_use);
                } else {
                    // On one's own profile unused cars show a "not in use" icon as a tap target;
                    // on another user's profile the icon is hidden but keeps its space.
                    if (isSelfProfile) {
                        holder.carUseIcon.setVisibility(View.VISIBLE);
                        holder.carUseIcon.setImageResource(R.drawable.ivp_common_profile_car_no_use);
                    } else {
                        holder.carUseIcon.setVisibility(View.INVISIBLE);
                    }
                }

                // The image is reloaded only when the car in this recycled cell changes, which
                // avoids restarting the load and flicker on every rebind. A fresh holder starts at
                // 0, so a car numbered 0 would never load.
                if (holder.lastCarSn != carItem.carSn) {
                    // 加载车图片

                    ImageOptions options = new ImageOptions.Builder()
                            .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .build();

                    ImageLoader.bindWithOptions(holder.carImage, CommonData.carPngBigUrl + carItem.getCarSn() + ".png", options);
                    holder.lastCarSn = carItem.carSn;
                }
                holder.carNameTv.setText(carItem.getCarName());
                holder.carExpireTv.setText(getString(R.string.imi_profile_car_expire) + carItem.getExpireTime());
            }
            return view;
        }
    }

    private int getUid() {
        return CommonData.getUserInfo(getContext()).uid;
    }

    /**
     * 校验登录状态
     */
    private boolean checkLoggedIn() {
        // A user id above zero means logged in; otherwise login is started with request code 1002
        // and false is returned.
        if (CommonData.getUserInfo(getContext()).uid > 0) {
            return true;
        } else {
            IvpMainActivity activity = (IvpMainActivity) getActivity();
            if (activity != null) {
                activity.doLogin(1002);
            }
            return false;
        }
    }

    private void openModifyProfile() {
        // A network type of 0 means no connection; the edit screen is not opened then.
        if (RequestSender.getNetworkType(getContext()) == 0) {
            Toast.makeText(getContext(), getString(R.string.imi_sigin_netWork_disable), Toast.LENGTH_SHORT).show();
        } else {
            AnalyticsUtils.trackCustomEvent(getContext(), "ivp_selfinfo_cli_modify");
            Intent intent = new Intent(getActivity(), IvpModifyProfileActivity.class);
            intent.putExtra("avatarUrl", userProfile.getAvatarUrl());
            intent.putExtra("nickname", userProfile.getNickname());
            intent.putExtra("gender", userProfile.getGender());
            intent.putExtra("location", "");
            intent.putExtra("uploadUrl", userProfile.getUploadUrl());
            intent.putExtra("mobileNo", userProfile.getMobileNo());
            startActivityForResult(intent, 1001);
        }
    }

    private void onStatsUpdated() {
    }

    /**
     * All network callbacks post here instead of touching views directly, so JSON handling and
     * view updates run on the handler's looper thread. what: 0 is a network error, 1 a profile
     * reply, 2 a follow reply, 3 a change-car reply.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            String s;
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), getString(R.string.toast_common_net_error), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // 请求个人Profile的json返回
                    s = (String) msg.obj;
                    DebugLog.debug(logTag, "profile result = " + s);
                    handleProfileResponse(s);
                    break;
                case 2:
                    // 请求用户关注和取消关注之后的json返回
                    s = (String) msg.obj;
                    handleFollowResult(s);
                    break;
                case 3:
                    // 请求更换座驾json返回
                    s = (String) msg.obj;
                    handleChangeCarResult(s);
                    break;
                default:
                    break;
            }
        }
    };

    private void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    private void handleFollowResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            switch (jsonObject.getInt("code")) {
                case 200:
                    // A successful follow or unfollow reply toggles the local following flag
                    // instead of reading the new state from the reply, so two replies for one
                    // action would cancel each other out.
                    userProfile.setFollowing(!userProfile.isFollowing());
                    onStatsUpdated();
                    break;
                case 401:
                case 10032:
                    showToast(getString(R.string.imi_toast_common_session_error));
                    break;
                default:
                    showToast(jsonObject.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            DebugLog.debug(logTag, "[notifyUserActivity] json exception!");
        }
    }

    private void handleChangeCarResult(String json) {
        try {
            DebugLog.debug(logTag, "notifyChangeCarResult: json = " + json);
            JSONObject jsonObject = new JSONObject(json);
            switch (jsonObject.getInt("code")) {
                case 200:
                    // Exactly one car ends up in use: the one whose number equals pendingCarSn;
                    // all others are cleared. If no car matches, every car is marked unused.
                    ArrayList<CarItem> temp = userProfile.getCars();
                    for (int i = 0; i < temp.size(); i++) {
                        CarItem carItem = temp.get(i);
                        if (carItem.getCarSn() == pendingCarSn) {
                            carItem.setUse(true);
                        } else {
                            carItem.setUse(false);
                        }
                        // The adapter is notified once per car inside the loop; the grid rebinds
                        // from the same shared list, so only the last call matters for what is
                        // shown.
                        carAdapter.notifyDataSetChanged();
                    }
                    break;
                case 401:
                case 10032:
                    showToast(getString(R.string.imi_toast_common_session_error));
                    break;
                default:
                    showToast(jsonObject.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            DebugLog.debug(logTag, "[notifyUserActivity] json exception!");
        }
    }

    /**
     * Any missing required key throws JSONException, which abandons the rest of the update and
     * skips refreshViews.
     */
    private void applyProfileJson(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            userProfile.setNickname(json.getString("nickname"));
            userProfile.setAvatarUrl(json.getString("avatarUrl"));
            userProfile.setLevel(json.getInt("level"));
            userProfile.setRichLevel(json.getInt("richLevel"));
            userProfile.setVip(json.getInt("vip"));
            userProfile.setGender(json.getInt("gender"));
            userProfile.setFollowingNum(json.getInt("followingNum"));
            userProfile.setFollowedNum(json.getInt("followedNum"));
            userProfile.setVirtualCurrency(json.getLong("virtualCurrency"));
            // The balance is also written into the shared user info, because refreshViews and
            // onResume show the coin count from there, not from userProfile.
            CommonData.getUserInfo(getContext()).money = userProfile.getVirtualCurrency();
            userProfile.setAuthenticated(json.getInt("isAuthentication") == 1);
            userProfile.setGoodNum(json.getInt("goodnum"));
            userProfile.setPnotice(json.getString("pnotice"));
            userProfile.setUploadUrl(json.getString("uploadUrl"));
            // mobileNo is read with optString, so it is the only field here whose absence does not
            // abort the update.
            userProfile.setMobileNo(json.optString("mobileNo"));

            userProfile.setLevelAmount(json.getLong("levelamount"));
            // A next-level value of -1 is treated as the top level: the maximum is set to the
            // current value so the bar shows full. Example: levelamount 5000, nextlevelamount -1
            // gives 5000/5000, 100%.
            if (json.getLong("nextlevelamount") == -1) {
                userProfile.setNextLevelAmount(json.getLong("levelamount"));
            } else {
                userProfile.setNextLevelAmount(json.getLong("nextlevelamount"));
            }
            // levelscore is read with getInt here but getLong in the other-user parser; both end
            // up in the same field.
            userProfile.setLevelScore(json.getInt("levelscore"));
            if (json.getLong("nextlevelscore") == -1) {
                userProfile.setNextLevelScore(json.getLong("levelscore"));
            } else {
                userProfile.setNextLevelScore(json.getLong("nextlevelscore"));
            }

            userProfile.setCharmLevel(json.getInt("charmLevel"));
            userProfile.setCurrCharmValue(json.getLong("currCharmValue"));
            if (json.getLong("nextCharmValue") == -1) {
                userProfile.setNextCharmValue(json.getLong("currCharmValue"));

            } else {
                userProfile.setNextCharmValue(json.getLong("nextCharmValue"));
            }

            // 充值
            userProfile.setVipChargeAmt(json.getLong("vipChargeAmt"));
            if (json.getLong("nextVipChargeAmt") == -1) {
                userProfile.setNextVipChargeAmt(json.getLong("vipChargeAmt"));
            } else {
                userProfile.setNextVipChargeAmt(json.getLong("nextVipChargeAmt"));
            }

            // 座驾
            userProfile.getCars().clear();
            // The car field is a string holding a JSON array, not a nested array, so it is parsed
            // a second time.
            JSONArray carArray = new JSONArray(json.getString("car"));
            if (carArray.length() > 0) {
                for (int i = 0; i < carArray.length(); i++) {
                    JSONObject carObj = carArray.getJSONObject(i);
                    int carSn = carObj.getInt("carSn");

                    String carName = carObj.getString("carName");
                    String expireTime = carObj.getString("expireTime");
                    // An empty expiry string means the car never expires and is replaced with the
                    // permanent label.
                    if (expireTime == null || expireTime.equals("")) {
                        expireTime = getString(R.string.imi_profile_car_permanent);
                    }
                    boolean isUse = carObj.getInt("isUse") == 1;
                    CarItem carItem = new CarItem(carSn, carName, expireTime, isUse);
                    userProfile.getCars().add(carItem);
                }
            }

            // 徽章
            userProfile.getBadgeIds().clear();
            int code = BadgeResources.getEffectCode(userProfile.getVip());
            if (code != 0) {
                userProfile.getBadgeIds().add(code);
            }
            String[] tokens = json.getString("badgeIds").split(",");
            for (String token : tokens) {
                // Empty tokens, which an empty badgeIds string or a trailing comma produces, are
                // skipped; badge 130 is always dropped. Integer.valueOf throws
                // NumberFormatException on any non-numeric token, and this catch block does not
                // handle that.
                if (!token.equals("") && !token.equals("130")) {
                    userProfile.getBadgeIds().add(Integer.valueOf(token));
                }
            }
            code = BadgeResources.getMedalCode(userProfile.getRichLevel());
            if (code != 0) {
                userProfile.getBadgeIds().add(code);
            }

            refreshViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Another user's profile uses different key names for nickname, avatar and authentication, and
     * also stores the target's zUserId in userId, which onResume otherwise sets to the caller's own
     * id.
     */
    private void applyOtherProfileJson(JSONObject json) {
        try {
            userProfile.setNickname(json.getString("userNickname"));
            userProfile.setAvatarUrl(json.getString("userAvatarUrl"));
            userProfile.setAuthenticated(json.getInt("isAuthenticated") == 1);
            userProfile.setUserId(json.getInt("zUserId"));
            userProfile.setGoodNum(json.getInt("goodnum"));

            userProfile.setGender(json.getInt("gender"));
            userProfile.setRichLevel(json.getInt("richLevel"));
            userProfile.setFollowing(json.getInt("isFollowingUser") == 1);
            userProfile.setFollowingNum(json.getInt("followingNum"));
            userProfile.setFollowedNum(json.getInt("followedNum"));

            userProfile.setVip(json.getInt("vip"));

            userProfile.setLevelAmount(json.getLong("levelamount"));
            if (json.getLong("nextlevelamount") == -1) {
                userProfile.setNextLevelAmount(json.getLong("levelamount"));
            } else {
                userProfile.setNextLevelAmount(json.getLong("nextlevelamount"));
            }

            userProfile.setLevelScore(json.getLong("levelscore"));
            if (json.getLong("nextlevelscore") == -1) {
                userProfile.setNextLevelScore(json.getLong("levelscore"));
            } else {
                userProfile.setNextLevelScore(json.getLong("nextlevelscore"));
            }

            userProfile.setCharmLevel(json.getInt("charmLevel"));
            userProfile.setCurrCharmValue(json.getLong("currCharmValue"));
            if (json.getLong("nextCharmValue") == -1) {
                userProfile.setNextCharmValue(json.getLong("currCharmValue"));
            } else {
                userProfile.setNextCharmValue(json.getLong("nextCharmValue"));
            }

            // Notice, live state and level are read only for authenticated users, so for others
            // these fields keep whatever an earlier profile left in them.
            if (userProfile.isAuthenticated()) {
                userProfile.setPnotice(json.getString("pnotice"));
                userProfile.setLive(json.getInt("isLive") == 1);
                userProfile.setLevel(json.getInt("level"));
            }

            // 座驾
            userProfile.getCars().clear();
            JSONArray carArray = new JSONArray(json.getString("car"));
            if (carArray.length() > 0) {
                for (int i = 0; i < carArray.length(); i++) {
                    JSONObject carObj = carArray.getJSONObject(i);
                    int carSn = carObj.getInt("carSn");

                    String carName = carObj.getString("carName");
                    String expireTime = carObj.getString("expireTime");
                    if (expireTime == null || expireTime.equals("")) {
                        // Uses the forever label for an empty expiry, a different string resource
                        // from the own-profile parser.
                        expireTime = getString(R.string.imi_forever);
                    }
                    boolean isUse = carObj.getInt("isUse") == 1;
                    CarItem carItem = new CarItem(carSn, carName, expireTime, isUse);
                    userProfile.getCars().add(carItem);
                }
            }

            // 徽章
            userProfile.getBadgeIds().clear();
            int code = BadgeResources.getEffectCode(userProfile.getVip());
            if (code != 0) {
                userProfile.getBadgeIds().add(code);
            }
            String[] tokens = json.getString("badgeIds").split(",");
            for (String token : tokens) {
                if (!token.equals("") && !token.equals("130")) {
                    userProfile.getBadgeIds().add(Integer.valueOf(token));
                }
            }
            code = BadgeResources.getMedalCode(userProfile.getRichLevel());
            // Unlike the own-profile parser, a medal code of 130 is filtered here as well.
            if (code != 0 && code != 130) {
                userProfile.getBadgeIds().add(code);
            }
            refreshViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理请求得到的个人信息json
     */
    private void handleProfileResponse(String s) {
        try {
            JSONObject json = new JSONObject(s);
            // The code is compared as a string; 401 and 10032 are session errors and trigger a new
            // login, 501 and 701 show the generic server error.
            switch (json.getString("code")) {
                case "200":
                    json = json.getJSONObject("data");
                    // isSelfProfile picks the parser because the two replies use different key
                    // names for the same fields.
                    if (isSelfProfile) {
                        applyProfileJson(json);
                    } else {
                        applyOtherProfileJson(json);
                    }
                    break;
                case "401":
                case "10032":
                    showToast(getString(R.string.toast_common_session_error));
                    requestLogin();
                    break;
                case "501": // 服务器错误
                case "701": // 服务器错误
                    showToast(getString(R.string.toast_common_server_error));
                    break;
                default:
                    showToast(json.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            DebugLog.debug(logTag, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    /**
     * 请求更换座驾
     */
    private void changeCar(int carSn) {
        // The chosen car is kept in a field because the reply handled by handleChangeCarResult
        // carries no car number; it matches against this value to mark which car is in use. A
        // second tap before the reply arrives overwrites it.
        pendingCarSn = carSn;
        JSONObject actJson = ProtocolUtils.buildCarJson(getUid(), pendingCarSn);
        DebugLog.debug(logTag, "actJson = " + actJson);

        RequestSender sender = RequestSender.getInstance(getContext());
        sender.setShowLoading(true).sendRequest(ProtocolUtils.getOpenUrl(1097), actJson.toString(), new RequestSender.ResponseCallback() {
            @Override
            public int onFailure() {
                Message msg = new Message();
                msg.what = 0;
                messageHandler.sendMessage(msg);
                return super.onFailure();
            }

            @Override
            public void onSuccess(JSONObject data) {
                String s = data.toString();
                Message message = new Message();
                // An empty reply string is reported as a network error (what 0) rather than handed
                // to the parser.
                if (TextUtils.isEmpty(s)) {
                    message.what = 0;
                } else {
                    message.what = 3;
                    message.obj = s;
                }
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSessionInvalid(JSONObject data) {
                // A session-expired reply also calls requestLogin, which asks the activity for
                // doLogin(1002).
                super.onSessionInvalid(data);
                requestLogin();
            }
        });
    }

    /**
     * 请求个人信息
     */
    private void requestProfile() {
        JSONObject actJson;
        String url;
        if (isSelfProfile) {
            // Own profile uses request 1020 with the user id alone; another user's profile uses
            // 1005 with both the caller's id and the target id held in userId.
            actJson = ProtocolUtils.buildUidJson2(getUid());
            url = ProtocolUtils.getOpenUrl(1020);
        } else {
            actJson = ProtocolUtils.buildZUserJson(getUid(), userProfile.getUserId());
            url = ProtocolUtils.getOpenUrl(1005);
        }
        DebugLog.debug(logTag, "actJson = " + actJson);

        RequestSender sender = RequestSender.getInstance(getContext());
        // setLoading(!paused): no loading indicator while paused is set; see onResume for when
        // that happens.
        sender.setShowLoading(!paused).sendRequest(url, actJson.toString(), new RequestSender.ResponseCallback() {
            @Override
            public int onFailure() {
                Message msg = new Message();
                msg.what = 0;
                messageHandler.sendMessage(msg);
                return super.onFailure();
            }

            @Override
            public void onSuccess(JSONObject data) {
                String s = data.toString();
                Message message = new Message();
                if (TextUtils.isEmpty(s)) {
                    message.what = 0;
                } else {
                    message.what = 1;
                    message.obj = s;
                }
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSessionInvalid(JSONObject data) {
                super.onSessionInvalid(data);
                requestLogin();
            }
        });
    }

    private void requestLogin() {
        IvpMainActivity activity = (IvpMainActivity) getActivity();
        if (activity != null) {
            activity.doLogin(1002);
        }
    }

    /**
     * 更新ui
     */
    private void refreshViews() {
        loadProfileAvatar(userProfile.getAvatarUrl());
        nameTv.setText(userProfile.getNickname());
        // The account line shows the user id, then is replaced by the good number when that is
        // positive: below 10000 with one icon, 10000 or more with another.
        accountIdTv.setText(userProfile.getUserId() + "");
        coinTv.setText(String.valueOf(CommonData.getUserInfo(getContext()).money));
        if (userProfile.getGoodNum() > 0) {
            if (userProfile.getGoodNum() < 10000) {
                accountIdTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_zunnum, 0, 0, 0);
            } else {
                accountIdTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ivp_common_goodnum, 0, 0, 0);
            }
            accountIdTv.setText(userProfile.getGoodNum() + "");
        } else {
            accountIdTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (userProfile.getVip() > 0) {
            vipLevelImg.setVisibility(View.VISIBLE);
            vipLevelImg.setImageResource(BadgeResources.getVipIcon(userProfile.getVip()));
        } else {
            vipLevelImg.setVisibility(View.GONE);
        }

        if (userProfile.isAuthenticated()) {
            hostLevelLayout.setVisibility(View.VISIBLE);
            hostLevelDivideLine.setVisibility(View.VISIBLE);
            // The host bar's text shows "current/next"; a next value of 0 gives a full bar to avoid
            // dividing by zero. Example: 300/1200 gives 25.
            String hostLevelProgress = userProfile.getLevelScore() + "/" + userProfile.getNextLevelScore();
            hostLevelSumTv.setText(hostLevelProgress);

            hostLevelCurrentIv.setImageResource(BadgeResources.getHostLevelIcon(userProfile.getLevel()));
            hostLevelNextIv.setImageResource(BadgeResources.getHostLevelIcon(userProfile.getLevel() + 1));

            if (userProfile.getNextLevelScore() == 0) {
                hostLevelProgress = "100";
                this.hostLevelProgress.setProgress(Integer.parseInt(hostLevelProgress));
            } else {
                this.hostLevelProgress.setProgress((int) (100 * userProfile.getLevelScore() / userProfile.getNextLevelScore()));
            }
        } else {
            hostLevelLayout.setVisibility(View.GONE);
            hostLevelDivideLine.setVisibility(View.GONE);
        }

        String richLevelProgress = userProfile.getLevelAmount() + "/" + userProfile.getNextLevelAmount();
        richLevelSumTv.setText(richLevelProgress);
        richLevelCurrentIv.setImageResource(BadgeResources.getRichLevelIcon(userProfile.getRichLevel()));
        richLevelNextIv.setImageResource(BadgeResources.getRichLevelIcon(userProfile.getRichLevel() + 1));

        if (userProfile.getNextLevelAmount() == 0) {
            richLevelProgress = "100";
            this.richLevelProgress.setProgress(Integer.parseInt(richLevelProgress));
        } else {
            this.richLevelProgress.setProgress((int) (100 * userProfile.getLevelAmount() / userProfile.getNextLevelAmount()));
        }

        if (isSelfProfile) {
            userLevelLayout.setVisibility(View.VISIBLE);
            String userLevelProgress = userProfile.getVipChargeAmt() + "/" + userProfile.getNextVipChargeAmt();
            userLevelSumTv.setText(userLevelProgress);

            // With no vip level, -1 is passed for the current icon and 1 for the next.
            userLevelCurrentIv.setImageResource(BadgeResources.getVipIcon(userProfile.getVip() == 0 ? -1 : userProfile.getVip()));
            userLevelNextIv.setImageResource(BadgeResources.getVipIcon(userProfile.getVip() == 0 ? 1 : userProfile.getVip() + 1));

            if (userProfile.getNextVipChargeAmt() == 0) {
                userLevelProgress = "100";
                this.userLevelProgress.setProgress(Integer.parseInt(userLevelProgress));
            } else {
                this.userLevelProgress.setProgress((int) (100 * userProfile.getVipChargeAmt() / userProfile.getNextVipChargeAmt()));
            }
        } else {
            userLevelLayout.setVisibility(View.GONE);
            title.setCenterTv(userProfile.getNickname());
        }

        followNumTv.setText(String.valueOf(userProfile.getFollowingNum()));
        fansNumTv.setText(String.valueOf(userProfile.getFollowedNum()));
        onStatsUpdated();

        refreshBadges();

        if (userProfile.getCars().size() > 0) {
            carLayout.setVisibility(View.VISIBLE);
            carAdapter.notifyDataSetChanged();
        } else {
            carLayout.setVisibility(View.GONE);
        }
    }

    private void refreshBadges() {
        medalLayout.removeAllViews();
        // At most seven badges are loaded, but seven slots are always added so the row keeps its
        // width; the extra slots show only the background.
        int count = userProfile.getBadgeIds().size() > 7 ? 7 : userProfile.getBadgeIds().size();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = (int) (22 * metrics.density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        // The first slot has no left margin so the row lines up with its container; the others are
        // spaced 4dp apart.
        LinearLayout.LayoutParams paramsModify = new LinearLayout.LayoutParams(w, w);
        params.leftMargin = (int) (4 * metrics.density);
        for (int i = 0; i < 7; i++) {
            ImageView imgView = new ImageView(getContext());
            imgView.setBackgroundResource(R.drawable.ivp_common_badge_bg);
            if (i == 0) {
                imgView.setLayoutParams(paramsModify);
            } else {
                imgView.setLayoutParams(params);
            }
            medalLayout.addView(imgView);
            if (i < count) {

                loadImage(CommonData.badgePngUrl + String.valueOf(userProfile.getBadgeIds().get(i))
                        + ".png", imgView);
            }
        }
    }

    @Override
    protected void initState() {
        super.initState();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_mine,
                container, false);
        rootView.findViewById(R.id.profile_modify_ib).setOnClickListener(this);
        rootView.findViewById(R.id.profile_coin_item_rl).setOnClickListener(
                this);
        rootView.findViewById(R.id.profile_charge_btn).setOnClickListener(this);

        medalLayout = (LinearLayout) rootView.findViewById(R.id.profile_medal_ll);
        avatarImg = (ImageView) rootView.findViewById(R.id.profile_avatar_iv);
        nameTv = (TextView) rootView.findViewById(R.id.profile_name_tv);
        accountIdTv = (TextView) rootView.findViewById(R.id.profile_account_id_tv);
        coinTv = (TextView) rootView.findViewById(R.id.profile_coin_tv);
        vipLevelImg = (ImageView) rootView.findViewById(R.id.profile_vip_level_iv);
        richLevelCurrentIv = (ImageView) rootView.findViewById(R.id.profile_rich_level_current_iv);
        richLevelNextIv = (ImageView) rootView.findViewById(R.id.profile_rich_level_next_iv);
        richLevelProgress = (ProgressBar) rootView.findViewById(R.id.profile_rich_level_progress_bar);
        richLevelSumTv = (TextView) rootView.findViewById(R.id.reach_level_sum_tv);
        hostLevelCurrentIv = (ImageView) rootView.findViewById(R.id.profile_host_level_current_iv);
        hostLevelNextIv = (ImageView) rootView.findViewById(R.id.profile_host_level_next_iv);
        hostLevelProgress = (ProgressBar) rootView.findViewById(R.id.profile_host_level_pb);
        hostLevelSumTv = (TextView) rootView.findViewById(R.id.host_level_sum_tv);
        userLevelCurrentIv = (ImageView) rootView.findViewById(R.id.profile_user_level_current_iv);
        userLevelNextIv = (ImageView) rootView.findViewById(R.id.profile_user_level_next_iv);
        userLevelProgress = (ProgressBar) rootView.findViewById(R.id.profile_user_level_pb);
        userLevelSumTv = (TextView) rootView.findViewById(R.id.user_level_sum_tv);
        fansNumTv = (TextView) rootView.findViewById(R.id.profile_fans_num_tv);
        followNumTv = (TextView) rootView.findViewById(R.id.profile_follow_num_tv);
        carLayout = (LinearLayout) rootView.findViewById(R.id.ll_car);
        carGridView = (CustomGridView) rootView.findViewById(R.id.grid_car_list);
        userLevelLayout = (RelativeLayout) rootView.findViewById(R.id.profile_user_level_rl);
        hostLevelLayout = (RelativeLayout) rootView.findViewById(R.id.profile_host_level_rl);
        notLoginView = rootView.findViewById(R.id.have_not_login_rl);
        loginView = rootView.findViewById(R.id.have_login_sl);
        hostLevelDivideLine = rootView.findViewById(R.id.host_level_divide_line);

        loginButton = (Button) rootView.findViewById(R.id.profile_login_btn);
        dimensionCodeImg = (ImageView) rootView.findViewById(R.id.dimension_code_img);
    }

    @Override
    protected void initModules() {
        super.initModules();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        title.setCenterTv(getString(R.string.fragment_mine));
        title.getSettingBtn().setOnClickListener(this);
    }

    @Override
    protected void initLoad() {
        super.initLoad();
        rootView.findViewById(R.id.profile_follow_item_rl).setOnClickListener(this);
        rootView.findViewById(R.id.profile_fans_item_rl).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        dimensionCodeImg.setOnClickListener(this);
    }

    public void fansOnClick() {
        if (null != userProfile) {
            if (userProfile.getFollowedNum() == 0) {
                showToast(getString(R.string.toast_profile_none_fans));
            } else {
                AnalyticsUtils.trackCustomEvent(getActivity(), "ivp_selfinfo_cli_fans");
                Intent intent = new Intent(getActivity(),
                        IvpFollowActivity.class);
                intent.putExtra("uid", userProfile.getUserId());
                intent.putExtra("type", 0);
                startActivityForResult(intent, 1002);
            }
        }
    }

    public void followOnClick() {
        if (null != userProfile) {
            if (userProfile.getFollowingNum() == 0) {
                showToast(getString(R.string.toast_profile_none_followed));
            } else {
                AnalyticsUtils.trackCustomEvent(getActivity(), "ivp_selfinfo_cli_follow");
                Intent intent = new Intent(getActivity(),
                        IvpFollowActivity.class);
                intent.putExtra("uid", userProfile.getUserId());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1002);
            }
        }
    }

    @Override
    public void onRefresh2() {
        super.onRefresh2();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userProfile and its two lists are created here, and every parser and the car adapter
        // assume they exist. onResume runs after this, so they are ready before the first request.
        userProfile = new MainPageEntry();
        userProfile.setCars(new ArrayList<CarItem>());
        userProfile.setBadgeIds(new ArrayList<Integer>());
        carAdapter = new CarAdapter();
        carGridView.setAdapter(carAdapter);
        if (isSelfProfile) {
            carGridView.setSelector(R.drawable.ivp_common_list_item_selectable_background);
            carGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    if (isSelfProfile) {
                        if (!userProfile.getCars().get(position).isUse()) {
                            changeCar(userProfile.getCars().get(position).carSn);
                        }
                    }

                }
            });
        } else {
            carGridView.setClickable(false);
            carGridView.setSelector(new ColorDrawable(0));
        }

        // fromType 1114 hides both the QR code and the family section; requestFamilyInfo checks
        // the same value, so the family adapter is never used when it was not created.
        if (ProtocolUtils.fromType == 1114) {// 隐藏二维码
            dimensionCodeImg.setVisibility(View.INVISIBLE);
        } else {
            dimensionCodeImg.setVisibility(View.VISIBLE);
        }

        setupFamilyList();
    }

    // 初始化家族列表
    private void setupFamilyList() {
        if (ProtocolUtils.fromType == 1114) {// 隐藏家族
            rootView.findViewById(R.id.family_ll_vg).setVisibility(View.GONE);
        } else {
            CustomGridView familyListView = (CustomGridView)rootView.findViewById(R.id.profile_family_list_view);
            familyListView.setEmptyView(rootView.findViewById(R.id.profile_empty_family_tv));
            familyAdapter = new IvpFamilyHomeActivity.FamilyAdapter(guestFamilyList, true);
            familyListView.setAdapter(familyAdapter);
            familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With its own family, row 0 is taken as that family and opens familyId; every
                    // other row is looked up in the adapter by position.
                    int targetFamilyId = hasFamily && (position == 0) ? familyId : familyAdapter.getFamily(position).familyId;
                    IvpFamilyHomeActivity.openFamilyHome(getActivity(), targetFamilyId);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // -1 is Activity.RESULT_OK. The edited values are copied both into userProfile and
                // into the shared user info, so other screens see them without another request.
                if (resultCode == -1) {
                    userProfile.setAvatarUrl(data.getStringExtra("avatarUrl"));
                    CommonData.getUserInfo(getContext()).avatarUrl = userProfile.getAvatarUrl();
                    userProfile.setNickname(data.getStringExtra("nickname"));
                    CommonData.getUserInfo(getContext()).nickName = userProfile.getNickname();
                    userProfile.setGender(data.getIntExtra("gender", 0));
                    userProfile.setMobileNo(data.getStringExtra("mobileNo"));
                    refreshViews();
                }
                break;
            case 1002:
                // Returning from the follow or fans list reloads the profile, so counts changed
                // there are shown.
                if (isSelfProfile) {
                    requestProfile();
                }
                break;
            case 1003:
                if (isSelfProfile) {
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.profile_modify_ib:
                if (checkLoggedIn()) {
                    openModifyProfile();
                }
                break;
            case R.id.profile_coin_item_rl:
            case R.id.profile_charge_btn:
                startActivityForResult(new Intent(getActivity(), IvpFirstChargeActivity.class),
                        1003);
                break;
            case R.id.profile_fans_item_rl:
                fansOnClick();
                break;
            case R.id.profile_follow_item_rl:
                followOnClick();
                break;
            case R.id.title_set:
                startActivity(new Intent(getActivity(), IvpSettingActivity.class));
                break;
            case R.id.profile_login_btn:
                requestLogin();
                break;
            case R.id.dimension_code_img:
                startActivity(new Intent(getActivity(), IvpDimensionCodeActivity.class));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by requestProfile and requestFamilyInfo to decide whether a loading indicator is
        // shown.
        paused = true;
    }

    /**
     * Each resume re-reads the user id, so a login or logout in another screen flips between the
     * logged-in and not-logged-in views; the profile and family requests run only when the id is
     * above zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUid() > 0) {
            // The userId field holds the user id that requestProfile and requestFamilyInfo
            // send, so it must be set before either call.
            userProfile.setUserId(getUid());
            isSelfProfile = true;
            loginView.setVisibility(View.VISIBLE);
            notLoginView.setVisibility(View.GONE);
            requestProfile();

            requestFamilyInfo();

            coinTv.setText(String.valueOf(CommonData.getUserInfo(getContext()).money));
        } else {
            loginView.setVisibility(View.GONE);
            notLoginView.setVisibility(View.VISIBLE);
        }
        // paused is cleared only after the requests are sent, so while it is still true from
        // onPause, requestProfile passes setLoading(false) and requestFamilyInfo passes false. A
        // return to this screen therefore refreshes without a loading indicator; only the first
        // resume, when paused starts false, shows one.
        paused = false;
    }

    private void requestFamilyInfo() {
        if (ProtocolUtils.fromType != 1114) {
            IvpFamilyHomeActivity.requestFamilyList(getActivity(), userProfile.getUserId(), new IvpFamilyHomeActivity.FamilyListener() {
                @Override
                public void onResult(String json) {
                    parseFamilyInfo(json);
                }
            }, !paused);
        }
    }
}
