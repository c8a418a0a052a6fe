package com.welvidor.natives.zcommon;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * The user's QR code (dimension code) with their name and number, and the way to the page that
 * explains binding WeChat with it.
 */
public class IvpDimensionCodeActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        setContentView(R.layout.ivp_h6_activity_dimension_code);
        setTitle(R.string.h6_dimension_code_title);
    }

    @Override
    protected void findViews() {
        CommonData.UserInfo userInfo = getUserInfo();
        ((TextView) findViewById(R.id.h6_dimension_name_tv)).setText(userInfo.nickName);
        ((TextView) findViewById(R.id.h6_dimension_id_tv)).setText(String.valueOf(userInfo.uid));
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.h6_dimension_desc_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h6_dimension_desc_tv) {
            startActivity(new Intent(this, IvpWXBindingDescActivity.class));
        }
    }
}
