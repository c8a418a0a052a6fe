package com.welvidor.natives.ivp.pay;

import android.content.Intent;
import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;

/**
 * First-charge offer: the rewards of a first charge and the way to the amount screen. Extra
 * roomId: the room the user charges from. The amount screen's result (RESULT_OK when paid, 101
 * when the session was lost) is passed up.
 */
public class IvpFirstChargeActivity extends AbsSupportActivity {

    private String roomId;

    @Override
    public void setupLayout() {
        setContentView(R.layout.ivp_h6_activity_first_charge);
        setTitle(R.string.imi_pay_title);
    }

    @Override
    public void initViews() {
        findViewById(R.id.h6_first_charge_btn).setOnClickListener(this);
    }

    @Override
    public void doEvent() {
        roomId = getIntent().getStringExtra("roomId");
        // A missing extra becomes "", the room id used outside a room, so the amount screen never
        // gets null.
        if (roomId == null) {
            roomId = "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h6_first_charge_btn) {
            Intent intent = new Intent(this, IvpChooseAmountActivity.class);
            intent.putExtra("roomId", roomId);
            // Request code 100 is not checked in onActivityResult; only the result code decides.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, keeps this screen open so the user can try again.
        if (resultCode == RESULT_OK || resultCode == 101) {
            setResult(resultCode);
            finish();
        }
    }
}
