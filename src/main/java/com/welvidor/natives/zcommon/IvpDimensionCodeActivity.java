/*
 * Shows the logged-in user's nickname and number on the QR code screen, read from the stored user
 * info.
 */
package com.welvidor.natives.zcommon;

import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * The user's QR code (dimension code) with their name and number.
 */
public class IvpDimensionCodeActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        setContentView(R.layout.ivp_h6_activity_dimension_code);
        setTitle(R.string.h6_dimension_code_title);
    }

    @Override
    protected void findViews() {
        // findViews runs after initContentView in BaseActivity.onCreate, so the layout's text
        // views already exist here.
        CommonData.UserInfo userInfo = getUserInfo();
        ((TextView) findViewById(R.id.h6_dimension_name_tv)).setText(userInfo.nickName);
        ((TextView) findViewById(R.id.h6_dimension_id_tv)).setText(String.valueOf(userInfo.uid));
    }
}
