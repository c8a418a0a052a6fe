/*
 * Lets the user pick a recharge amount and a payment method, then opens the matching payment
 * screen and waits for its result. doEvent wires the listeners, preselects the 100 amount and
 * restores the last payment method from shared preferences. It then starts two server requests
 * whose callbacks post messages to handler, so the award and VIP tip text are parsed and shown
 * there. onClick keeps selectedAmountIndex in step with the highlighted icon and the state of the
 * custom-amount field, and chargeImmediateOnClick reads that index and paywayIndex to build the
 * intent. When a payment screen returns RESULT_OK or 101, this screen passes the same code on and
 * closes.
 */
package com.welvidor.natives.ivp.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:选择充值金额页面
 */
public class IvpChooseAmountActivity extends AbsSupportActivity implements View.OnClickListener {
    private static final String TAG = "IvpChooseAmountActivity";

    private RelativeLayout awardLayout;
    private TextView awardText;
    private TextView vipTipText;
    private TextView vipPayText;
    private RelativeLayout pay10Layout, pay50Layout, pay100Layout, pay500Layout, payEditLayout;

    private ImageView pay10Icon, pay50Icon, pay100Icon, pay500Icon, payEditIcon;
    private EditText moneyEdit;
    private TextView paywayText;

    /**
     * Multiplier sent to the payment screen along with the amount; the card screen shows amount
     * times ratio as the gold figure, so 100 becomes 100000.
     */
    private int ratio = 1000;// 币银比
    /**
     * Indexed by selectedAmountIndex; index 4 holds 0 because the custom amount is read from
     * moneyEdit instead of this array.
     */
    private int[] amounts = {10, 50, 100, 500, 0}; // 0: 自定义金额
    /**
     * Ranges from 0 to 4, matching amounts; doEvent sets it to 2 and afterwards only onClick
     * changes it.
     */
    private int selectedAmountIndex;
    /**
     * Position in both paywayNames and paywayIcons; chargeImmediateOnClick maps 1 and 2 to
     * specific screens and every other value to the screen for 0.
     */
    private int paywayIndex;
    private String[] paywayNames;
    private int[] paywayIcons = new int[]{ // 必须与paywayNames的顺序对应
            R.drawable.ivp_pay_zfb,
            R.drawable.ivp_pay_szf,
            R.drawable.ivp_pay_weixin,
    };

    private String roomId;

    /**
     * Both values come from the award response; an amount of zero or less keeps the award text
     * from being made visible, and a positive limit picks the text that shows both values.
     */
    private int additionalAmount;
    private int additionalLimit;

    @Override
    public void setupLayout() {
        setContentView(R.layout.ivp_pay_activity_choose_amount);
    }

    /**
     * 充值后返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. RESULT_OK means the payment went
        // through, and 101 is what the card screen sets when the session is invalid, so both are
        // handed to the caller and this screen closes. Any other code, such as a plain back press,
        // keeps this screen open so the user can choose again.
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;
            case 101:
                setResult(101);
                finish();
                break;
            default:
                break;
        }
    }

    public void savePayway(int index) {
        // Uses the same file and key as getLastPaywayIndex; commit writes synchronously, so the
        // choice is stored before the method returns.
        SharedPreferences preferences = getSharedPreferences("pay_setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_payway", index);
        editor.commit();
    }

    @Override
    public void initViews() {
        awardLayout = (RelativeLayout) findViewById(R.id.rl_award);
        awardText = (TextView) findViewById(R.id.tv_pay_charge_award);
        vipTipText = (TextView) findViewById(R.id.tv_vip);
        vipPayText = (TextView) findViewById(R.id.tv_pay_for_vip);
        pay10Layout = (RelativeLayout) findViewById(R.id.rl_pay_10);
        pay50Layout = (RelativeLayout) findViewById(R.id.rl_pay_50);
        pay100Layout = (RelativeLayout) findViewById(R.id.rl_pay_100);
        pay500Layout = (RelativeLayout) findViewById(R.id.rl_pay_500);
        payEditLayout = (RelativeLayout) findViewById(R.id.rl_pay_edit);
        pay10Icon = (ImageView) findViewById(R.id.iv_pay_10);
        pay50Icon = (ImageView) findViewById(R.id.iv_pay_50);
        pay100Icon = (ImageView) findViewById(R.id.iv_pay_100);
        pay500Icon = (ImageView) findViewById(R.id.iv_pay_500);
        payEditIcon = (ImageView) findViewById(R.id.iv_pay_edit);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        paywayText = (TextView) findViewById(R.id.tv_payway);

        // Only the award text gets its listener here; the amount tiles, the custom field and the
        // buttons are wired in bindListeners, which doEvent calls.
        awardText.setOnClickListener(this);
    }

    public int getLastPaywayIndex() {
        SharedPreferences preferences = getSharedPreferences("pay_setting", MODE_PRIVATE);
        // Returns 0 when nothing was ever saved; a stored index past the icon array is clamped to
        // the last entry, so with three icons a saved 5 becomes 2.
        int index = preferences.getInt("last_payway", 0);
        if (index >= paywayIcons.length) {
            index = paywayIcons.length - 1;
        }
        return index;
    }

    public void chargeImmediateOnClick(View v) {
        int amount;
        // Integer.valueOf throws NumberFormatException on text that isn't an int, such as an
        // overlong number; that input gets the same message as an empty amount.
        if (selectedAmountIndex == 4) {// 自定义金额
            // A custom amount must parse as a positive int and be at least 10: "0" or "-3" shows
            // the no-money toast, "5" shows the not-enough toast, and "25" goes through as 25.
            try {
                if (moneyEdit.getText() == null || "".equals(moneyEdit.getText().toString())
                        || Integer.valueOf(moneyEdit.getText().toString()) <= 0) {
                    showToast(R.string.toast_charge_chooseamount_nomoney);
                    return;
                } else {
                    if (Integer.valueOf(moneyEdit.getText().toString()) < 10) {
                        showToast(R.string.toast_charge_chooseamount_nomoney_not_enough);
                        return;
                    }

                    amount = Integer.valueOf(moneyEdit.getText().toString());
                }
            } catch (NumberFormatException e) {
                showToast(R.string.toast_charge_chooseamount_nomoney);
                return;
            }
        } else {
            // A preset tile takes its fixed value, so index 3 sends 500.
            amount = amounts[selectedAmountIndex];
        }

        Intent intent;
        // Index 1 opens IvpPayShenzhoufuActivity, 2 opens IvpPayWeiXinActivity, and 0 or any other
        // value opens IvpPayZhifubaoActivity.
        switch (paywayIndex) {
            case 1:
                intent = new Intent(this, IvpPayShenzhoufuActivity.class);
                break;
            case 2:
                intent = new Intent(this, IvpPayWeiXinActivity.class);
                break;
            case 0:
            default:
                intent = new Intent(this, IvpPayZhifubaoActivity.class);
                break;
        }
        // The card screen reads money and ratio back with getIntExtra, so both stay ints; its
        // result arrives in onActivityResult under request code 100.
        intent.putExtra("money", amount);
        intent.putExtra("ratio", ratio);
        intent.putExtra("roomId", roomId);
        startActivityForResult(intent, 100);
    }

    @Override
    public void doEvent() {
        setTitle(R.string.imi_pay_title);
        // Loaded before selectPayway below, which indexes this array.
        paywayNames = getResources().getStringArray(R.array.imi_pay_payway_choice_array);

        roomId = getIntent().getStringExtra("roomId");
        // An absent roomId becomes an empty string, so the payment screens always receive a
        // non-null value.
        if (roomId == null) {
            roomId = "";
        }

        bindListeners();
        // Preselects the 100 tile by setting the icon state and selectedAmountIndex together, the
        // same way onClick does.
        pay100Icon.setSelected(true);
        selectedAmountIndex = 2;
        // paywayIndex is assigned before selectPayway runs, so the equality check there skips the
        // preferences write at startup and only refreshes the label.
        paywayIndex = getLastPaywayIndex();
        selectPayway(paywayIndex);

        loadAwardInfo();
        loadTipsInfo();
    }

    @Override
    public void onClick(View v) {
        // Both this switch and the if-chain below run on every click; the view ids differ, so at
        // most one of them acts.
        switch (v.getId()) {
            case R.id.tv_select_payway:
                selectPaywayOnClick(v);
                break;
            case R.id.btn_charge_immediate:
                chargeImmediateOnClick(v);
                break;
            default:
                break;
        }

        // A preset tile acts only when it is not already selected: it clears all icons, lights its
        // own and locks the custom field. The custom tile or the field itself always reselects
        // index 4 and opens the keyboard; the field's text is never cleared, so switching back
        // restores the earlier custom amount.
        if (v.getId() == R.id.rl_pay_10 && selectedAmountIndex != 0) {
            clearAmountSelection();
            pay10Icon.setSelected(true);
            pay10Icon.requestLayout();
            selectedAmountIndex = 0;
            setMoneyInputActive(false);
        } else if (v.getId() == R.id.rl_pay_50 && selectedAmountIndex != 1) {
            clearAmountSelection();
            pay50Icon.setSelected(true);
            pay50Icon.requestLayout();
            selectedAmountIndex = 1;
            setMoneyInputActive(false);
        } else if (v.getId() == R.id.rl_pay_100 && selectedAmountIndex != 2) {
            clearAmountSelection();
            pay100Icon.setSelected(true);
            pay100Icon.requestLayout();
            selectedAmountIndex = 2;
            setMoneyInputActive(false);
        } else if (v.getId() == R.id.rl_pay_500 && selectedAmountIndex != 3) {
            clearAmountSelection();
            pay500Icon.setSelected(true);
            pay500Icon.requestLayout();
            selectedAmountIndex = 3;
            setMoneyInputActive(false);
        } else if (v.getId() == R.id.rl_pay_edit || v.getId() == R.id.et_money) {
            clearAmountSelection();
            payEditIcon.setSelected(true);
            selectedAmountIndex = 4;
            setMoneyInputActive(true);
        }
    }

    private void setMoneyInputActive(boolean active) {
        // Enabling makes the field focusable and shows the soft keyboard on it. Disabling hides
        // the keyboard and makes the field unfocusable, so taps on it reach onClick through the
        // click listener set in bindListeners.
        if (active) {
            moneyEdit.setEnabled(true);
            moneyEdit.setFocusable(true);
            moneyEdit.setFocusableInTouchMode(true);
            moneyEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(moneyEdit, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
            moneyEdit.clearFocus();
            moneyEdit.setFocusable(false);
            moneyEdit.setFocusableInTouchMode(false);
            moneyEdit.requestFocus();
        }
    }

    /**
     * Clears only the amount icons.
     */
    private void clearAmountSelection() {
        pay10Icon.setSelected(false);
        pay50Icon.setSelected(false);
        pay100Icon.setSelected(false);
        pay500Icon.setSelected(false);
        payEditIcon.setSelected(false);
    }

    public void selectPaywayOnClick(View v) {
        // Locks the custom field and hides its keyboard before the choice dialog appears.
        setMoneyInputActive(false);
        final Dialog dialog = new DialogBuilder.Builder(this).create();
        // Tapping a row dismisses the dialog and applies that position through selectPayway.
        dialog.show();
        View inflate = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);
        ListView lv = (ListView) inflate.findViewById(R.id.list);
        PaywayAdapter<String> adapter = new PaywayAdapter<>(this, paywayNames);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                selectPayway(position);
            }
        });
        lv.setAdapter(adapter);
        dialog.setContentView(inflate);

    }

    private void selectPayway(int index) {
        // Writes preferences only when the index changes, but always refreshes the label and icon;
        // doEvent relies on this for the first display.
        if (this.paywayIndex != index) { // 更新缓存
            this.paywayIndex = index;
            savePayway(index);
        }

        paywayText.setText(paywayNames[paywayIndex]);
        paywayText.setCompoundDrawablesWithIntrinsicBounds(paywayIcons[paywayIndex], 0, 0, 0);
    }

    /**
     * Lists payway names with their icons; each position indexes both paywayNames and paywayIcons,
     * so the string array must not be longer than the icon array.
     */
    class PaywayAdapter<T> extends ArrayAdapter<T> {
        protected LayoutInflater inflater;

        public PaywayAdapter(Context context, T[] entries) {
            super(context, R.layout.ivp_pay_payway_list_item, entries);
            inflater = LayoutInflater.from(IvpChooseAmountActivity.this);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and only rebinds its text and drawable.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ivp_pay_payway_list_item, null);
            }

            TextView itemTitle = (TextView) convertView.findViewById(android.R.id.text1);
            itemTitle.setText(paywayNames[position]);
            itemTitle.setCompoundDrawablesWithIntrinsicBounds(paywayIcons[position], 0, 0, 0);
            return convertView;
        }

    }

    /**
     * Created while the activity is constructed, so it runs its messages on that thread. Request
     * callbacks post results here to parse them and update views: what 1 carries the award JSON
     * and what 2 carries the VIP tip JSON, both as strings.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 加载充值奖励信息成功
                    String result = (String) msg.obj;
                    DebugLog.debug(TAG, "result = " + result);
                    parseAwardInfo(result);
                    break;
                case 2:// 获取vip提示信息成功
                    String tips = (String) msg.obj;
                    DebugLog.debug(TAG, "result = " + tips);
                    showTipsInfo(tips);
                    break;
                default:
                    break;
            }

        }
    };

    private void bindListeners() {
        pay10Layout.setOnClickListener(this);
        pay50Layout.setOnClickListener(this);
        pay100Layout.setOnClickListener(this);
        pay500Layout.setOnClickListener(this);
        payEditLayout.setOnClickListener(this);
        // The custom field starts unfocusable, so a tap is handled as a click by onClick; the
        // award block stays invisible until a successful award response arrives.
        moneyEdit.setFocusable(false);
        moneyEdit.setFocusableInTouchMode(false);
        moneyEdit.setOnClickListener(this);
        awardLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_charge_immediate).setOnClickListener(this);
        findViewById(R.id.tv_select_payway).setOnClickListener(this);
    }

    /**
     * 加载充值提醒信息
     */
    private void loadTipsInfo() {
        // Sends the user's uid to open endpoint 2117; only a non-empty response string is passed
        // on as message 2.
        JSONObject json = ProtocolUtils.buildUidStringJson(CommonData.getUserInfo(this).uid);
        String url = ProtocolUtils.getOpenUrl(2117);
        RequestSender.getInstance(this).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String result = response.toString();
                DebugLog.info(TAG, "==> Get info Success:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 加载充值奖励信息
     */
    private void loadAwardInfo() {
        JSONObject json = ProtocolUtils.buildTypeJson(CommonData.getUserInfo(this).uid);
        String url = ProtocolUtils.getOpenUrl(1033);
        // Shows the loading indicator while this request runs and always posts the response as
        // message 1.
        RequestSender.getInstance(this).setShowLoading(true).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String result = response.toString();
                DebugLog.info(TAG, "==> Get info Success:" + result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    private void parseAwardInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String responseCode = json.getString("code");
            // Only code "200" reads the award fields, and a missing field throws before the block
            // is made visible, so the block stays hidden. Codes "501" and "701" show a generic
            // server error; any other code shows the server's message.
            if (responseCode.equals("200")) {
                additionalAmount = json.getInt("amountAdditional");
                additionalLimit = json.getInt("amountAdditionalLimit");

                awardLayout.setVisibility(View.VISIBLE);
                // For example, amountAdditional 20 with limit 500 shows the limit text with 20 and
                // 500, and with limit 0 it shows only 20. An amount of 0 makes the block visible
                // but not the award text.
                if (additionalAmount > 0) {
                    awardText.setVisibility(View.VISIBLE);
                    if (additionalLimit > 0) {
                        awardText.setText(getString(R.string.imi_pay_award_charge_award_limit,
                                additionalAmount, additionalLimit));
                    } else {
                        awardText.setText(getString(R.string.imi_pay_award_charge_award, additionalAmount));
                    }
                }

            } else if (responseCode.equals("501") || responseCode.equals("701")) {
                showToast(getString(R.string.toast_common_server_error));
            } else {
                showToast(json.getString("message"));
            }
        } catch (JSONException e) {
            DebugLog.debug(TAG, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    private void showTipsInfo(String result) {
        // 返回结果code=200代表正常返回
        try {
            JSONObject json = new JSONObject(result);
            String responseCode = json.getString("code");
            if (responseCode.equals("200")) {
                // tipsType 1 formats the current VIP charge amount; tipsType 2 formats the next
                // amount and the next level, and optInt gives 0 for missing values. For example,
                // nextVipChargeAmt 300 with currVipLevel 2 gives a tip with 300 and level 3. Any
                // other type leaves tips null and both views unchanged.
                JSONObject data = json.getJSONObject("data");
                int tipsType = data.getInt("tipsType");
                String tips = null;
                if (tipsType == 1) { // 达到梯度
                    tips = getString(R.string.imi_pay_vip_echelon, data.optInt("currVipChargeAmt"));
                } else if (tipsType == 2) {// 升级特权
                    tips = getString(R.string.imi_pay_vip_promotion, data.optInt("nextVipChargeAmt"),
                            data.optInt("currVipLevel") + 1);
                }
                if (tips != null) {
                    vipTipText.setVisibility(View.VISIBLE);
                    vipPayText.setText(tips);
                }
            } else if (responseCode.equals("501") || responseCode.equals("701")) {
                showToast(getString(R.string.toast_common_server_error));
            } else {
                showToast(json.getString("message"));
            }
        } catch (JSONException e) {
            DebugLog.debug(TAG, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }
}
