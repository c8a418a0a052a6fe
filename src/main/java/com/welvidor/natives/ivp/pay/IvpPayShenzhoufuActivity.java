/*
 * Takes a prepaid card number and password and submits a card recharge for the amount chosen on
 * the previous screen. doEvent reads money, ratio and roomId from the intent, shows the gold and
 * money figures, loads the card types and creates resultHandler, so it must run before okOnClick
 * can post a result. The request callback turns the response code into a message for
 * resultHandler. Success flags the user as recharged, returns RESULT_OK and closes; session errors
 * trigger login and return 101, which the amount screen passes on. Other failures only show a
 * toast and keep the form open.
 */
package com.welvidor.natives.ivp.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡充值界面
 */
public class IvpPayShenzhoufuActivity extends AbsSupportActivity {
    private static final String TAG = "IvpPayShenzhoufuActivity";

    private TextView goldNumText, moneyText;
    /**
     * Shows cardTypes[cardTypeIndex] and is updated only through updateCardTypeText.
     */
    private TextView cardTypeText; // 点击出现的字
    private ClearEditText cardNumEdit, cardPwdEdit;
    /**
     * Stored as a long so that money times ratio is computed without int overflow.
     */
    private long money;
    private int ratio;

    DecimalFormat amountFormat;
    private LoadingDialog loadingDialog;

    private Handler resultHandler;

    private LinearLayout cardTypeLayout;
    private Button okButton;

    private String[] cardTypes;
    /**
     * Sent to the server as the card type and preselected in the type dialog; it starts at 0, the
     * first entry.
     */
    private int cardTypeIndex = 0;

    private String roomId;

    private void updateCardTypeText() {
        // An index outside the array leaves the previous text in place.
        if (cardTypeIndex >= 0 && cardTypeIndex < cardTypes.length) {
            cardTypeText.setText(cardTypes[cardTypeIndex]);
        }
    }

    @Override
    public void setupLayout() {
        setContentView(R.layout.ivp_pay_activity_shenzhoufu);
    }

    @Override
    public void initViews() {
        goldNumText = (TextView) findViewById(R.id.tv_gold_num);
        moneyText = (TextView) findViewById(R.id.tv_money);
        cardTypeText = (TextView) findViewById(R.id.tv_cardtype);
        cardNumEdit = (ClearEditText) findViewById(R.id.et_cardnum);
        cardPwdEdit = (ClearEditText) findViewById(R.id.et_cardpws);
        cardTypeLayout = (LinearLayout) findViewById(R.id.ll_choosetype);
        // Both listeners are this activity, and onClick routes them by view id.
        cardTypeLayout.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.imi_pay_szf_title);
    }

    public void choosetypeOnClick(View view) {
        // Hides the keyboard opened by the card fields, then shows a single-choice list with the
        // current type checked; tapping a row stores its position and refreshes the label.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cardNumEdit.getWindowToken(), 0);
        final Dialog dialog = new DialogBuilder.Builder(this).create();
        dialog.show();
        View inflate = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);
        ListView lv = (ListView) inflate.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.ivp_common_list_checkedtext_item,
                cardTypes);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                cardTypeIndex = position;
                updateCardTypeText();
            }
        });
        lv.setAdapter(adapter);
        lv.setItemChecked(cardTypeIndex, true);
        dialog.setContentView(inflate);

    }

    @Override
    public void doEvent() {
        // Both extras default to 0 when absent. For example, money 100 with ratio 1000 shows
        // 100000 gold through RewardUtils.formatNumber and 100.00 as the money figure, while 1500
        // shows 1,500.00.
        money = getIntent().getIntExtra("money", 0);
        ratio = getIntent().getIntExtra("ratio", 0);
        amountFormat = new DecimalFormat(",###.00");
        roomId = getIntent().getStringExtra("roomId");
        if (roomId == null) {
            roomId = "";
        }

        goldNumText.setText(RewardUtils.formatNumber(money * ratio));
        moneyText.setText(amountFormat.format(money));

        // A single shared Message is reused for the delayed loading-dialog request.
        message = new Message();
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // On code 200 this sets hasRecharged, shows a toast, schedules message 67 one
                    // second later, then returns RESULT_OK and finishes.
                    case 0: {
                        CommonData.getUserInfo(IvpPayShenzhoufuActivity.this).hasRecharged = 1;// 设置用户充值成功标识
                        showToast(R.string.toast_charge_charge_sucess);
                        message.what = 67;
                        delayedHandler.sendMessageDelayed(message, 1000);
                        setResult(RESULT_OK);
                        finish();
                    }
                        break;
                    case 1: {
                        // arg1 holds the server code, or 0 when the response could not be read.
                        // Codes 10032 and 401 start a login and return 101, so the amount screen
                        // closes as well; any other code shows the server's message text.
                        switch (msg.arg1) {
                            case 0:// 网络异常
                                showToast(R.string.toast_common_net_error);
                                break;
                            case 10032:// 接口需csrf验证
                            case 401:// 未登录状态
                                showToast(R.string.toast_common_session_error);
                                doLogin();
                                setResult(101);
                                finish();
                                break;
                            default:
                                showToast((String) msg.obj);
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // Loaded here, after initViews, so updateCardTypeText and the type dialog have entries to
        // show.
        cardTypes = getResources().getStringArray(R.array.imi_pay_szf_card_choice_array);
        updateCardTypeText();
    }

    /**
     * Runs on the thread that constructs the activity and handles only what 67.
     */
    Handler delayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 67: // 显示加载框
                    // The success path has already finished the screen; no dialog on a finished activity.
                    if (isFinishing()) break;
                    loadingDialog = new LoadingDialog(IvpPayShenzhoufuActivity.this);
                    loadingDialog.show();
                    break;

                default:
                    break;
            }
        }
    };

    private Message message;

    /**
     * The analytics event is recorded on every tap, before validation; an empty card number or
     * password stops with a toast and sends no request.
     */
    public void okOnClick(View v) {
        AnalyticsUtils.trackCustomEvent(this, "ivp_szf_cli_confirm");
        if (cardNumEdit.getText() == null || "".equals(cardNumEdit.getText().toString())) {
            showToast(R.string.toast_charge_szf_none_card);
            return;
        }
        if (cardPwdEdit.getText() == null || "".equals(cardPwdEdit.getText().toString())) {
            showToast(R.string.toast_charge_szf_none_password);
            return;
        }
        // money is passed twice as an int; it came from getIntExtra, so the cast keeps its value.
        JSONObject json = ProtocolUtils.buildCardPayJson(CommonData.getUserInfo(this).uid,
                cardTypeIndex,
                (int) money,
                cardNumEdit.getText().toString(),
                cardPwdEdit.getText().toString(),
                (int) money,
                roomId);
        String url = ProtocolUtils.getOpenUrl(1029);
        DebugLog.debug(TAG, url);
        RequestSender.getInstance(this).setShowLoading(true).sendRequest(url, json.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DebugLog.debug(TAG, response.toString());
                        Message message = new Message();
                        try {
                            // A missing or non-int code throws, which is reported as arg1 0 and
                            // shown as a network error.
                            message.arg1 = response.getInt("code");
                            switch (message.arg1) {
                                case 200:
                                    message.what = 0;
                                    break;
                                default:
                                    message.what = 1;
                                    message.obj = response.getString("message");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message.what = 1;
                            message.arg1 = 0;// 错误 都抛出网络异常
                        }
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onSessionInvalid(JSONObject response) {
                        super.onSessionInvalid(response);
                        doLogin();
                        setResult(101);
                        finish();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two listeners set in initViews.
        switch (v.getId()) {
            case R.id.btn_ok:
                okOnClick(v);
                break;
            case R.id.ll_choosetype:
                choosetypeOnClick(v);
                break;
            default:
                break;
        }
    }

}
