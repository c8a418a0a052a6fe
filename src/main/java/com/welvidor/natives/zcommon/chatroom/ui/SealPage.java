/*
 * Shows one page of seal choices in a grid. On a tap it checks the signed-in user's VIP and wealth
 * levels, maps the chosen id to the id actually sent, and posts a purchase request for the
 * audience member held in roomData. The constructor inflates the layout and picks the id array
 * with setResId before building the grid, so the adapter receives a filled array. setRoomData must
 * be called before any tap, because purchaseSeal and requestSeal read roomData. The server reply
 * arrives in a callback and goes through handler, which either updates roomData.amount or shows a
 * toast.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.adapter.SealAdapter;
import com.welvidor.natives.zcommon.ui.UserInfoSealDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public class SealPage extends LinearLayout {
    private RoomData roomData;

    private Context context;

    private UserInfoSealDialog dialog;

    private GridView gridView;

    private View rootView;

    /**
     * Ids for page 0; every entry lies in 4001–4030, the range purchaseSeal accepts on its non-VIP
     * branch.
     */
    private final int[] normalSealIds = {
            4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008,
            4011, 4012, 4013, 4014, 4015, 4016, 4017,
    };

    private final int[] seniorSealIds = {
            4018, 4019, 4020, 4021, 4022, 4023, 4024, 4025,
            4026, 4027, 4028, 4029, 4030,
    };

    /**
     * Ids for page 2; all are 4101 or higher, so purchaseSeal sends them through the VIP and
     * wealth checks.
     */
    private final int[] vipSealIds = {
            4101, 4102, 4103, 4104, 4105, 4106, 4107, 4108,
            4109, 4110, 4111, 4112
    };

    /**
     * The grid's click listener indexes this array by position; setResId replaces it.
     */
    public int[] sealIds;

    /**
     * Built without a Looper argument, so it runs on the thread that constructs this view. The
     * request callback posts here with what 1 and the reply text, or what 0 otherwise, so toasts
     * and roomData updates happen on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(context.getString(R.string.imi_toast_common_net_error));
                    break;
                case 1:
                    String response = (String) msg.obj;
                    handleResponse(response);
                    break;
                default:
                    break;
            }
        }

    };


    public SealPage(Context context, int resId, UserInfoSealDialog dialog) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.ivp_common_userinfo_seal_page, null);
        addView(rootView);
        // Must come before setupGrid, because the adapter is built from sealIds.
        this.setResId(resId);
        setupGrid();
    }

    private void setupGrid() {
        gridView = (GridView) rootView.findViewById(R.id.gv_userinfo_seal);
        gridView.setAdapter(new SealAdapter(context, sealIds));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                DebugLog.info("UserInfoSealPage", position + "_sealId>>" + sealIds[position]);
                // The dialog closes after every tap, whether the purchase was sent, refused with a
                // toast or dropped.
                purchaseSeal(sealIds[position]);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * If the target's current seal is above 4100 and the chosen id is below 4100, for example 4105
     * and 4003, only a toast is shown and nothing is sent.
     */
    private void purchaseSeal(int sealId) {
        DebugLog.debug("UserInfoSealPage", "sealId>>" + sealId);
        // 开通新高级封号
        if (roomData.audienceInfo.getSeal() > 4100 && sealId < 4100) {
            showToast(context.getString(R.string.imi_room_seal_no_over_senior));
        } else {
            if (sealId >= 4101) { // 开通高级封号
                // The levels belong to the signed-in user, not the target. If vip is above 7 but
                // rich is 25 or lower, no branch below matches and the id goes out unchanged: 4101
                // stays 4101, rich 26 makes it 4201 and rich 27 makes it 4301.
                int vip = CommonData.getUserInfo(context).vip;
                int rich = CommonData.getUserInfo(context).richLevel;
                DebugLog.debug("UserInfoSealPage", "vip>>" + vip);
                DebugLog.debug("UserInfoSealPage", "rich>>" + rich);
                // VIP 8级并财富等级27级购买4301~4312高级封号
                if (vip > 7 && rich > 26) {
                    sealId = sealId + 200;
                }
                // VIP 8级并财富等级26级购买4201~4212高级封号
                else if (vip > 7 && rich > 25) {
                    sealId = sealId + 100;
                }
                // VIP等级不达标
                else if (vip <= 7) {
                    showToast(context.getString(R.string.imi_room_seal_senior_seal_vip_limited));
                    return;
                }
            } else {
                // 开通普通封号
                if (sealId < 4001 || sealId > 4030) {
                    // On this branch any id outside 4001–4030, such as 4050, becomes 0, and the
                    // check below then skips the request.
                    sealId = 0;
                }
            }

            // Zero marks an id rejected above; only positive ids reach the server.
            if (sealId > 0) {
                requestSeal(sealId);
            }

            DebugLog.debug("UserInfoSealPage", "sId>>" + sealId);
        }

    }

    private void handleResponse(String response) {
        // The bare strings "1", "2" and "3" are taken as transport failures and get the
        // network-error toast instead of being parsed as JSON.
        if (response.equals("1") || response.equals("2") || response.equals("3")) {
            showToast(context.getString(R.string.imi_toast_common_net_error));
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // The code field is read as a string and parsed to an int. Codes other than 200
                // and 10431 are ignored without any feedback.
                switch (Integer.parseInt(json.getString("code"))) {
                    case 200:
                        JSONObject data = json.getJSONObject("data");
                        Long amount = data.getLong("amount");
                        // Only a positive amount replaces roomData.amount; zero leaves the
                        // previous balance in place.
                        if (amount != null && amount > 0) {
                            roomData.amount = amount;
                        }

                        break;
                    case 10431:
                        // 余额不足提示充值
                        showToast(context.getString(R.string.imi_const_tip_charge));
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestSeal(final int sealId) {

        // Network type 0 counts as offline: a toast is shown and no request is made.
        if (RequestSender.getNetworkType(context) == 0) {
            showToast(context.getString(R.string.imi_toast_common_net_error));
        } else {
            // The body carries the signed-in user's uid and session, the target's id and name, the
            // final seal id and the room id.
            JSONObject json = ProtocolUtils.buildTeamJson(CommonData.getUserInfo(context).uid,
                    CommonData.getUserInfo(context).sessionId,
                    roomData.audienceInfo.getId(),
                    roomData.audienceInfo.getName(), sealId, roomData.roomId);

            String url = ProtocolUtils.getOpenUrl(1099);
            DebugLog.info("UserInfoSealPage", "json>>" + json);
            RequestSender.getInstance(context).sendRequest(url, json.toString(),
                    new RequestSender.ResponseCallback() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // This callback only converts and forwards the reply; all UI work is
                            // left to handler.
                            String result = response.toString();
                            DebugLog.info("UserInfoSealPage", "result>>" + result);
                            Message msg = new Message();
                            if (result != null && result != "") {
                                msg.what = 1;
                                msg.obj = result;
                            } else {
                                msg.what = 0;
                            }
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    private Toast toast = null;

    /**
     * One Toast is kept and its text swapped, so quick successive messages replace each other
     * instead of queueing.
     */
    private void showToast(String text) {

        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public void setResId(int page) {
        // Pages 0, 1 and 2 pick the normal, senior and VIP arrays. Any other value leaves sealIds
        // as it was.
        if (page == 0) {
            sealIds = normalSealIds;
        } else if (page == 1) {
            sealIds = seniorSealIds;
        } else if (page == 2) {
            sealIds = vipSealIds;
        }
    }

    public void setRoomData(RoomData roomData) {
        this.roomData = roomData;
    }
}
