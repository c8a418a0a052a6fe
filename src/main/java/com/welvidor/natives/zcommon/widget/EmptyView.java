/*
 * Placeholder layout that switches among a loading spinner, an icon-and-text message, a tappable
 * no-network message and an icon tip with an optional button. It does this by toggling child views
 * it finds by id. It inflates nothing itself: children with the ids tv_empty, pb_empty,
 * ll_new_empty_tip, iv_tips and btn_login must already be inside it, or the lookups return null
 * and the methods throw. Every public method sets the visibility of all three top-level parts, so
 * the calls can come in any order without leftovers from an earlier state.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/** 提示空界面 */
public class EmptyView extends LinearLayout {

	public EmptyView(Context context) {
		super(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 将空界面显示为加载数据 状态
	 */
	public void showLoading() {
		// The views are looked up on each call rather than cached, so the methods work whenever
		// the children were added.
		TextView emptyText = (TextView) findViewById(R.id.tv_empty);
		ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_empty);
		LinearLayout newEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
		newEmptyTip.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * 显示错误等提示信息
	 * 
	 * @param resourceId 要显示的信息提示
	 */
	public void showMessage(int resourceId) {
		// The string resource is parsed as HTML, so markup in it becomes styled text before it
		// goes to showEmpty.
		Spanned text = Html.fromHtml(getResources().getString(resourceId));
		showEmpty(text);
	}

	/**
	 * 将空界面显示为提示图标和登录按钮
	 */
	public void showRetry(int retryIconId, OnClickListener listener) {
		TextView emptyText = (TextView) findViewById(R.id.tv_empty);
		ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_empty);
		LinearLayout newEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
		Button retryLoginButton = (Button) findViewById(R.id.btn_login);

		ImageView tips = (ImageView) findViewById(R.id.iv_tips);
		// retryIconId must be a drawable resource id; it replaces whatever icon an earlier call
		// set.
		tips.setImageResource(retryIconId);

		loadingBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		newEmptyTip.setVisibility(View.VISIBLE);
		retryLoginButton.setVisibility(View.VISIBLE);
		// A null listener keeps any listener that an earlier call put on the button, so a later
		// tap still runs that old one.
		if (listener != null) {
			retryLoginButton.setOnClickListener(listener);
		}
	}

	/**
	 * 将空界面显示为数据为空
	 */
	public void showEmpty(Spanned text) {
		TextView emptyText = (TextView) findViewById(R.id.tv_empty);
		ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_empty);
		LinearLayout newEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
		emptyText.setText(text);
		// Resource 0 clears the left, right and bottom drawables, and the list-empty icon is
		// placed above the text.
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ivp_common_list_empty, 0, 0);
		// Cleared because showNoNetwork makes the same text clickable; without this, a tap on an
		// empty message would still run that earlier listener.
		emptyText.setOnClickListener(null);
		newEmptyTip.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 将空界面显示为网络无连接(检查网络)
	 */
	public void showNoNetwork(OnClickListener listener) {
		TextView emptyText = (TextView) findViewById(R.id.tv_empty);
		ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_empty);
		LinearLayout newEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
		emptyText.setText(Html.fromHtml(getResources().getString(R.string.imi_common_empty_no_network)));

		// The whole message, icon included, becomes the tap target for the caller's listener.
		emptyText.setOnClickListener(listener);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ivp_common_no_connection_indicator, 0, 0);
		newEmptyTip.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 隐藏所有子界面显示
	 */
	public void hideAll() {
		TextView emptyText = (TextView) findViewById(R.id.tv_empty);
		ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_empty);
		LinearLayout newEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);

		newEmptyTip.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * 将空界面显示为只有提示图标(登录按钮不可见)
	 */
	public void showIconOnly(int retryIconId) {
		TextView emptyText = (TextView) findViewById(R.id.tv_empty);
		ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_empty);
		LinearLayout newEmptyTip = (LinearLayout) findViewById(R.id.ll_new_empty_tip);
		Button retryLoginButton = (Button) findViewById(R.id.btn_login);

		ImageView tips = (ImageView) findViewById(R.id.iv_tips);
		tips.setImageResource(retryIconId);

		loadingBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		newEmptyTip.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the button still takes up its space in the layout.
		retryLoginButton.setVisibility(View.INVISIBLE);
	}


}
