/*
 * A two-tab mall page. Tab 0 shows secondWebView with the VIP URL, and tab 1 shows firstWebView
 * with the car-list URL. Both WebViews start INVISIBLE, and that visibility serves as the
 * not-loaded-yet mark: onResume loads tab 0 the first time, and onPageSelected(1) loads tab 1.
 * currentUrl remembers the car-list URL, so onUpdate and onResume reload tab 1 only when the uid
 * or session gives a different URL.
 */
package com.welvidor.natives.zcommon.pages;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.image.ServiceManager;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.widget.CustomWebView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城page
 * 
 */
public class MallPage extends LinearLayout implements OnPageChangeListener,
		RefreshablePage {
	@SuppressWarnings("unused")
	static String TAG = "MallPage";
	
	/**
	 * Content of tab 1 (the car list).
	 */
	private CustomWebView firstWebView;
	/**
	 * Content of tab 0 (the VIP page).
	 */
	private CustomWebView secondWebView;
	private ViewPager pager;
	BaseActivity activity;
	List pages;
	String[] tabTitles;

	LoadingDialog loadingDialog;

	@Override
	public void onUpdate(boolean clearAll) {
		// Acts only once tab 1 has been loaded; before that, onPageSelected does the first load.
		if (firstWebView.getVisibility() == View.VISIBLE) {
			String url = ProtocolUtils.getCarListUrl(
					CommonData.getUserInfo(activity).uid,
					CommonData.getUserInfo(activity).sessionId);

			// For example, a different sessionId yields a new URL and a reload; the same uid and
			// session leave the page as it is.
			if (!url.equals(currentUrl)) {
				currentUrl = url;
				firstWebView.loadUrl(currentUrl);
			}
		}
	}

	public MallPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (BaseActivity) context;
	}

	public MallPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BaseActivity) context;
	}

	public MallPage(Context context) {
		super(context);
		activity = (BaseActivity) context;
	}

	@Override
	public void onResume() {
		// Only the first resume loads tab 0; later resumes find it VISIBLE and skip it.
		if (this.secondWebView.getVisibility() == View.INVISIBLE) {
			if (loadingDialog != null) {
				loadingDialog.show();
				loadingDialog.applyDimWindow();
			}
			this.secondWebView.setVisibility(View.VISIBLE);
			this.secondWebView.loadUrl(ProtocolUtils
					.getVipUrl(
							CommonData.getUserInfo(activity).uid,
							CommonData.getUserInfo(activity).sessionId));
		}

		if (firstWebView.getVisibility() == View.VISIBLE) {
			String url = ProtocolUtils.getCarListUrl(
					CommonData.getUserInfo(activity).uid,
					CommonData.getUserInfo(activity).sessionId);

			if (!url.equals(currentUrl)) {
				currentUrl = url;
				firstWebView.loadUrl(currentUrl);
			}
		}

	}

	@Override
	public void onPause() {

	}

	/**
	 * Only firstWebView uses this shared client; secondWebView gets its own embed clients.
	 */
	private WebChromeClient chromeClient = new MallChromeClient(this);

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		DebugLog.error("PlazaPage", "==> onFinishInflate() begin");
		tabTitles = getResources().getStringArray(R.array.imi_mall_tab_text);

		pager = (ViewPager) findViewById(R.id.main_page_pager);

		LayoutInflater inflater = LayoutInflater.from(activity);

		firstWebView = (CustomWebView) inflater.inflate(
				R.layout.ivp_common_mall_webview, null);
		// 0 is View.SCROLLBARS_INSIDE_OVERLAY.
		firstWebView.setScrollBarStyle(0);
		firstWebView.getSettings().setJavaScriptEnabled(true);
		firstWebView.getSettings().setUseWideViewPort(true);
		firstWebView.getSettings().setLoadWithOverviewMode(true);
		firstWebView.getSettings().setSupportZoom(false);
		firstWebView.setBackgroundColor(activity.getResources().getColor(
				R.color.content_background));
		firstWebView.getSettings().setBuiltInZoomControls(false);
		firstWebView.getSettings().setLoadWithOverviewMode(true);
		firstWebView
				.addJavascriptInterface(new JavaScripdtObject(this), "android");
		firstWebView.setWebViewClient(new MallWebClient(this));
		firstWebView.setWebChromeClient(chromeClient);

		secondWebView = (CustomWebView) inflater.inflate(
				R.layout.ivp_common_mall_webview, null);
		secondWebView.setScrollBarStyle(0);
		secondWebView.getSettings().setJavaScriptEnabled(true);
		secondWebView.getSettings().setUseWideViewPort(true);
		secondWebView.getSettings().setLoadWithOverviewMode(true);
		secondWebView.getSettings().setSupportZoom(false);
		secondWebView.setBackgroundColor(activity.getResources().getColor(
				R.color.content_background));
		secondWebView.getSettings().setBuiltInZoomControls(false);
		secondWebView.getSettings().setLoadWithOverviewMode(true);
		secondWebView
				.addJavascriptInterface(new JavaScripdtObject(this), "android");
		secondWebView.setWebViewClient(new MallEmbedWebClient(this));
		secondWebView.setWebChromeClient(new MallEmbedChromeClient(this));

		// Listed as secondWebView then firstWebView, which matches onPageSelected treating
		// position 1 as firstWebView.
		pages = new ArrayList();
		pages.add(secondWebView);
		pages.add(firstWebView);

		MallPagerAdapter pagerAdapter = new MallPagerAdapter(this);
		pager.setAdapter(pagerAdapter);

		loadingDialog = new LoadingDialog(activity);

		// INVISIBLE marks each view as not loaded yet; the load paths set it to VISIBLE.
		firstWebView.setVisibility(View.INVISIBLE);
		secondWebView.setVisibility(View.INVISIBLE);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.main_page_indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);

		DebugLog.error("PlazaPage", "==> onFinishInflate() end");
	}

	/**
	 * Null until tab 1 is first loaded; url.equals(null) is false, so a check made before then
	 * would also load.
	 */
	private String currentUrl;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		// Nothing to do here, because tab 0 is loaded in onResume.
		case 0:
			break;
		case 1:
			// Only the first selection of tab 1 loads it; later selections keep the page already
			// shown.
			if (firstWebView.getVisibility() == View.INVISIBLE) {
				if (loadingDialog != null) {
					loadingDialog.show();
					loadingDialog.applyDimWindow();
				}

				currentUrl = ProtocolUtils
						.getCarListUrl(
								CommonData.getUserInfo(activity).uid,
								CommonData.getUserInfo(activity).sessionId);
				firstWebView.setVisibility(View.VISIBLE);
				firstWebView.loadUrl(currentUrl);
			}
			break;
		}
	}
}
