/*
 * Shows one badge in a dialog. showBadge stores the id, sets the layout and binds the views.
 * Binding loads a circular icon from a URL built from the id, and fills the name, description and
 * how-to-get text from an underscore-separated string stored under a per-badge preference key.
 * Both the close image and the OK button dismiss the dialog.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;

public class BadgeDialog extends Dialog implements View.OnClickListener {

	private TextView nameText;
	private TextView descText;
	private TextView getText;
	private ImageView avatarView;
	private ImageView closeButton;
	private ImageButton okButton;
	private String badgeId;
	private Context context;

	public BadgeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Runs only from showBadge, after setContentView, because findViewById finds nothing until the
	 * layout is set.
	 */
	private void bindViews() {
		avatarView = (ImageView) findViewById(R.id.iv_badge_avatar);
		// The URL is the big-icon base, then the id, then .png; for id 12 it ends in 12.png.
		String iconUrl = CommonData.badgePngBigUrl + badgeId + ".png";
		loadImage(avatarView, iconUrl);
		
		// The key is badgeId_ plus the id, so badge 12 reads badgeId_12.
		String badgeStr = PrefsHelper.getString3("badgeId_" + badgeId, context);
		
		DebugLog.error("UserBadgeDialog","badgeInfo: " + badgeStr);

		nameText = (TextView) findViewById(R.id.tv_badge_name);
		descText = (TextView) findViewById(R.id.tv_badge_desc);
		getText = (TextView) findViewById(R.id.tv_badge_get);
		
		// Field 0 is skipped and fields 1 to 3 fill the three labels. With three or fewer fields
		// the labels keep their layout text; for a_Star_Top fan_Send gifts they become Star, Top
		// fan and Send gifts.
		String[] badgeParts = badgeStr.split("_");
		if(badgeParts.length > 3){
			nameText.setText(badgeParts[1]);
			descText.setText(badgeParts[2]);
			getText.setText(badgeParts[3]);
		}
		
		closeButton = (ImageView) findViewById(R.id.iv_badge_close);
		closeButton.setOnClickListener(this);

		okButton = (ImageButton) findViewById(R.id.ib_badge_ok);
		okButton.setOnClickListener(this);
	}
	
	public void loadImage(ImageView imageView, String imageUrl) {
		ImageLoader.bindWithOptions(imageView, imageUrl, ImageLoader.circularOptions);
	}

	public void showBadge(String badgeId) {
		this.badgeId = badgeId;
		setContentView(R.layout.ivp_common_userinfo_badge);
		bindViews();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (R.id.iv_badge_close == viewId || R.id.ib_badge_ok == viewId) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
