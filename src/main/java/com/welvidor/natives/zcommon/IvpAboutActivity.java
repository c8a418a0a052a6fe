package com.welvidor.natives.zcommon;

import android.os.Bundle;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.RewardUtils;

public class IvpAboutActivity extends BaseActivity {
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ivp_common_activity_about);
		this.setTitle(R.string.imi_about_title);

		versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText(RewardUtils.getAppVersionName(this));
		copyrightText = (TextView) findViewById(R.id.tv_copyright);
		if (CommonData.getDivideInfo(this) < 2) {
			copyrightText.setText(getString(R.string.imi_about_copyright,
					getString(R.string.imi_imifun_netaddress)));
		} else {
			copyrightText.setText(getString(R.string.imi_about_copyright,
					getString(R.string.imi_imifun_netaddress_2)));
		}
	}

	private TextView copyrightText;
}
