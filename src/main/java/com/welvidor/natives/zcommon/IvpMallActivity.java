/*
 * Shows a two-tab mall in which each tab is a WebView inside a ViewPager with a TabLayout. The
 * first tab loads the car list page for the logged-in user at creation, while the second loads the
 * VIP page only on its first selection, using its INVISIBLE state as the not-yet-loaded mark. A
 * shared loading dialog is shown for each of these loads and dismissed when a page reports full
 * progress. Pages can call back into the app through a JavaScript object named android, and the
 * first tab's alerts and confirms are shown as app dialogs.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.widget.CustomWebView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class IvpMallActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static String TAG = "IvpMallActivity";

	private ViewPager viewPager;

    private CustomWebView mainWebView;
    private CustomWebView secondWebView;

    private LoadingDialog loadingDialog;

    private Context context;

    /**
     * Holds the two WebViews in tab order; the pager adapter serves these same views instead of
     * creating new ones.
     */
    private List<View> pageViews;
    /**
     * getPageTitle indexes this by page position 0 and 1, so the resource array needs at least two
     * entries.
     */
    private String[] tabTitles;
	private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        tabTitles = getResources().getStringArray(R.array.imi_mall_tab_text);

		viewPager = (ViewPager) findViewById(R.id.main_page_pager);

        // 第0页
        this.mainWebView = (CustomWebView) layoutInflater.inflate(R.layout.ivp_common_mall_webview, null);
        mainWebView.setScrollBarStyle(0);

        // JavaScript must be on for the android bridge added below to be reachable from the page.
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setUseWideViewPort(true);
        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.getSettings().setSupportZoom(false);
        mainWebView.setBackgroundColor(getResources().getColor(R.color.content_background));
        mainWebView.getSettings().setBuiltInZoomControls(false);
        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.addJavascriptInterface(new JavaScripdtObject(), "android");

        // Every link opens inside the same WebView; returning true keeps it from being handed to
        // another app.
        mainWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Uses the shared chromeClient field, which already exists because field initializers run
        // before onCreate.
        mainWebView.setWebChromeClient(chromeClient);

        // 第一页
        this.secondWebView = (CustomWebView) layoutInflater.inflate(R.layout.ivp_common_mall_webview, null);
        secondWebView.setScrollBarStyle(0);

        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.getSettings().setUseWideViewPort(true);
        secondWebView.getSettings().setLoadWithOverviewMode(true);
        secondWebView.getSettings().setSupportZoom(false);
        // Needs context, which onCreate sets before calling initViews.
        secondWebView.setBackgroundColor(context.getResources().getColor(R.color.content_background));
        secondWebView.getSettings().setBuiltInZoomControls(false);
        secondWebView.getSettings().setLoadWithOverviewMode(true);
        secondWebView.addJavascriptInterface(new JavaScripdtObject(), "android");

        secondWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The second tab has its own client that only dismisses the dialog, so its alerts and
        // confirms are not routed through the app dialogs.
        secondWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                DebugLog.debug(TAG, "newProgress = " + newProgress);
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                }
            }
        });

        pageViews = new ArrayList<View>();
        pageViews.add(mainWebView);
        pageViews.add(secondWebView);

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the WebView stays in pageViews and instantiateItem adds
                // it back, so its loaded page survives.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                DebugLog.debug(TAG, String.format("instantiateItem view: %d", position));
                ((ViewPager) container).addView(pageViews.get(position), 0);
                return pageViews.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // Created before the first load starts, since both progress handlers dismiss it once a
        // load reaches 100.
        loadingDialog = new LoadingDialog(context);
        {
            if (loadingDialog != null) {
                loadingDialog.show();
                loadingDialog.applyDimWindow();
            }
            // The URL carries the current uid and session id, so it changes when the login
            // changes, which onResume relies on.
            mainWebView.loadUrl(
                    ProtocolUtils.getCarListUrl(CommonData.getUserInfo(context).uid, CommonData.getUserInfo(context).sessionId)
            );

            // INVISIBLE marks the second tab as not loaded; onPageSelected loads it once and then
            // makes it visible.
            secondWebView.setVisibility(View.INVISIBLE);
        }

        TabLayout mPageIndicator = (TabLayout) findViewById(R.id.main_page_indicator);
        mPageIndicator.setupWithViewPager(viewPager);
        // Unselected tabs use text_color and the selected tab uses red.
        mPageIndicator.setTabTextColors(
                getResources().getColor(R.color.text_color),
                getResources().getColor(R.color.red)
        );
        mPageIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.red));

        DebugLog.error("PlazaPage", "==> onFinishInflate() end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_mall);
        setTitle(R.string.imi_mall_title);

        context = this;
        initViews();

    }

	private WebChromeClient chromeClient = new WebChromeClient() {

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        DialogBuilder.Builder builder = new DialogBuilder.Builder(
                    view.getContext());

	        builder.setTitle(R.string.imi_const_tip_tip).setMessage(message)
	                .setPositiveButton(R.string.imi_common_button_ok, null);
	        Dialog alertDialog = builder.create();
	        alertDialog.setCancelable(false);
	        alertDialog.show();
	        // The alert is confirmed at once, so the page script continues without waiting for OK
	        // while the dialog stays up; returning true stops the WebView from showing its own
	        // dialog.
	        result.confirm();
	        return true;
	    }

	    @Override
	    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
	        return super.onJsBeforeUnload(view, url, message, result);
	    }

	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The page waits for the choice: OK confirms and Cancel cancels, and the cancel
            // listener also answers with a cancel, so the JsResult is answered from either button
            // or a cancel.
            DialogBuilder.Builder builder = new DialogBuilder.Builder(
                    view.getContext());

            builder.setTitle(R.string.imi_const_tip_tip).setMessage(message)
                    .setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            result.confirm();
                        }
                    }).setNegativeButton(R.string.imi_common_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    result.cancel();
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    result.cancel();
                }
            });
            alertDialog.show();
	        return true;
	    }

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
            DebugLog.debug(TAG, "newProgress = " + newProgress);
            if (newProgress == 100) {
                loadingDialog.dismiss();
            }
		}
	};

    /**
     * Exposed to page scripts as android; its methods hand off to the activity to log in, recharge
     * with an empty argument, enter a room by id or open a profile by uid.
     */
    public class JavaScripdtObject {

        @JavascriptInterface
        public void onLogin() {
            doLogin();
        }

        @JavascriptInterface
        public void onRecharge() {
            doPay("");
        }

        @JavascriptInterface
        public void onEnterRoom(int roomId) {
            enterChatroom(roomId);
        }

        @JavascriptInterface
        public void onEnterUserInfo(int uid) {
            // Opens the profile screen with only the uid in its extras, unlike the follow list,
            // which also passes nickname and authentication.
            Intent intent = new Intent((Activity) context, IvpProfileActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the car list when the URL built from the current uid and session differs from
        // the shown one, such as after a new login; an unchanged URL is not reloaded, so the page
        // keeps its state.
        if(mainWebView.getVisibility() == View.VISIBLE){
            String url = ProtocolUtils.getCarListUrl(CommonData.getUserInfo(context).uid, CommonData.getUserInfo(context).sessionId);
            String currentUrl = mainWebView.getUrl();
            if(currentUrl == null || !url.equals(currentUrl)){
                mainWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.d("onPageSelectedonPageSelected");
        switch (position) {
            case 1:
                // Only the first selection of page 1 loads the VIP page, and later selections find
                // it VISIBLE and do nothing; selecting page 0 never reloads.
                if(secondWebView.getVisibility() == View.INVISIBLE) {
                    secondWebView.loadUrl(
                            ProtocolUtils.getVipUrl(CommonData.getUserInfo(context).uid, CommonData.getUserInfo(context).sessionId)
                    );
                    secondWebView.setVisibility(View.VISIBLE);
                    if (loadingDialog != null) {
                        loadingDialog.show();
                        loadingDialog.applyDimWindow();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
