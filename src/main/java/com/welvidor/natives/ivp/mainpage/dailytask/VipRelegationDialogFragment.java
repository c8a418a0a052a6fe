/*
 * Explains why the user's VIP level dropped, using three integers from its arguments. initView
 * builds a numbered HTML list of causes. VIP badges are embedded as img tags whose source is the
 * icon value from BadgeResources, and the ImageGetter turns that value back into a drawable. The
 * close and acknowledge buttons dismiss the dialog, while charge starts payment through the host
 * BaseActivity and then dismisses.
 */
package com.welvidor.natives.ivp.mainpage.dailytask;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;

public class VipRelegationDialogFragment extends DialogFragment implements View.OnClickListener {

	private int goodNumKeepVip;
	private int rebateVip;
	private int currentVip;

	public VipRelegationDialogFragment() {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
		setCancelable(true);
	}

	private View initView(LayoutInflater inflater, ViewGroup container,
						  Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.ivp_common_dlg_vip_relegation_dlg, container);

		View closeIv = dialogView.findViewById(R.id.iv_close);
		closeIv.setOnClickListener(this);
		View btnKnown = dialogView.findViewById(R.id.btn_known);
		btnKnown.setOnClickListener(this);
		View btnCharge = dialogView.findViewById(R.id.btn_charge);
		btnCharge.setOnClickListener(this);
		// Numbering is incremented only for causes that apply. For example, goodNumKeepVip 5,
		// rebateVip 2 and currentVip 3 give "1." retrieve and "2." no privilege. The no-privilege
		// line is always added.
		int index = 1;
		String text = "";
		if (goodNumKeepVip >= currentVip) {
			text += index++ + ". " + getString(R.string.ivp_common_vip_relegation_cause_retrieve) + "\n";
		}
		if (rebateVip >= currentVip) {
			text += index++ + ". " + getString(R.string.ivp_common_vip_relegation_cause_no_rebate, "<img src='" + BadgeResources.getVipIcon(rebateVip) + "'/>") + "\n";
		}
		text += index++ + ". " + getString(R.string.ivp_common_vip_relegation_cause_no_privilege, "<img src='" + BadgeResources.getVipIcon(currentVip) + "'/>");

		// 消除java换行符和html不同
		text = text.replace("\n", "<br />");

		DebugLog.debug("VipRelegationDialogFragment", text);

		Spanned spanned = Html.fromHtml(text, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The img source is parsed as an integer resource id. The bounds are set to the
				// intrinsic size because the ImageGetter contract requires bounds for the image to
				// be drawn.
				Drawable drawable = getResources().getDrawable(Integer.parseInt(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null);
		TextView tvText = (TextView) dialogView.findViewById(R.id.tv_text);
		tvText.setText(spanned);

		return dialogView;
	}

	private void payAndDismiss() {
		// The cast requires the host activity to be a BaseActivity.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.doPay();
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			dismiss();
		} else if (v.getId() == R.id.btn_known) {
			dismiss();
		} else if (v.getId() == R.id.btn_charge) {
			payAndDismiss();
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt yields 0 for a missing key. With all three values 0, both comparisons hold
		// and three causes are listed.
		goodNumKeepVip = getArguments().getInt("goodNumKeepVip");
		rebateVip = getArguments().getInt("rebateVip");
		currentVip = getArguments().getInt("currentVip");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
