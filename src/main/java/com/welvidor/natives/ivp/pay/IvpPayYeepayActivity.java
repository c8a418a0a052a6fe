/*
 * Runs a Yeepay charge inside an embedded web page. doEvent shows the coins and price from the
 * intent. A tap on OK builds a query from the user id, amount, device id, room id and session id,
 * and loads the payment page with it. The page reports completion by calling returnHomeOnClick on
 * the JsBridge object it sees as js_return_home. That call is moved to the main thread, marks the
 * user as recharged and closes the screen with RESULT_OK. No server reply is parsed in this class;
 * success is whatever the page signals.
 */
package com.welvidor.natives.ivp.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.text.DecimalFormat;

public class IvpPayYeepayActivity extends AbsSupportActivity{

	private TextView goldNumView;
	private TextView moneyView;

	private int money;
	private int ratio;
	
	DecimalFormat amountFormat;
	
	DecimalFormat displayFormat;
	
	/**
	 * Created in doEvent; the bridge sets its what to 67 and sends it delayed to successHandler.
	 */
	private Message successMessage;
	
	private String roomId;
	
	private LoadingDialog progressDialog;

	
	Handler successHandler = new Handler() {  
	    public void handleMessage(Message msg) { 
	    	super.handleMessage(msg);  
	        switch (msg.what) {  
	        case 67:  
	            // The success path has already finished the screen; no dialog on a finished activity.
	            if (isFinishing()) break;
	            progressDialog=new LoadingDialog(IvpPayYeepayActivity.this);
	            progressDialog.show();
	            break;  
	        }  
	    }  
	};
	
	@Override
	public void setupLayout() {
		this.setContentView(R.layout.ivp_pay_activity_yeepay);
	}
	
	/**
	 * data is appended after an ampersand, so url is expected to already hold a query string.
	 */
	public void loadPayWebPage(String url, String data) {
		FrameLayout flWebView = (FrameLayout) this.findViewById(R.id.fl_webview);
		
		WebView wvWebView = (WebView) this.findViewById(R.id.wv_webview);
		final ProgressBar pbProgressBar = (ProgressBar) this.findViewById(R.id.pb_progressbar);
		
		// The web frame is shown only once a payment starts.
		flWebView.setVisibility(View.VISIBLE);
		
		wvWebView.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface on JsBridge are reachable from the page, under
		// the global name js_return_home.
		wvWebView.addJavascriptInterface(new JsBridge(), "js_return_home");
		wvWebView.loadUrl(url + "&" + data);
		// The client toggles the progress bar: shown when a page starts, hidden when it finishes
		// or fails to load.
		wvWebView.setWebViewClient(new WebViewClient() {
		
				@Override
				public void onPageFinished(WebView view, String url) {
					DebugLog.info("IvpPayYeepayActivity","onPageFinished");
					super.onPageFinished(view, url);
					pbProgressBar.setVisibility(View.GONE);
				}
		
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					DebugLog.info("IvpPayYeepayActivity","onPageStarted");
					super.onPageStarted(view, url, favicon);
					pbProgressBar.setVisibility(View.VISIBLE);
				}
		
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					DebugLog.info("IvpPayYeepayActivity","onReceivedError");
					super.onReceivedError(view, errorCode, description, failingUrl);
					pbProgressBar.setVisibility(View.GONE);
				}

			}
		);
	
	}
		
	@Override
	public void initViews() {
		goldNumView = (TextView) this.findViewById(R.id.tv_gold_num);
		moneyView = (TextView) this.findViewById(R.id.tv_money);
		
		View button = this.findViewById(R.id.btn_ok);
		
		button.setOnClickListener(this);
	}

	@Override
	public void doEvent() {
		setTitle(R.string.imi_pay_yeepay_title);
		
		// Missing extras default to 0, and roomId defaults to empty.
		money = getIntent().getIntExtra("money", 0);
		ratio = getIntent().getIntExtra("ratio", 0);
		roomId = getIntent().getStringExtra("roomId");
		if (roomId == null) {
			roomId = "";
		}
	
		// One amount, two formats: amountFormat gives 1234 as 1234.00 for the query, and
		// displayFormat gives 1,234.00 for the screen.
		amountFormat = new DecimalFormat("0.00");
		displayFormat = new DecimalFormat(",###.00");
		
		goldNumView.setText(RewardUtils.formatNumber(money*ratio));
		moneyView.setText(displayFormat.format(money));
		
		successMessage = new Message();
	}
	
	public void okOnClick(View view) {
		
		AnalyticsUtils.trackCustomEvent(this, "ivp_yb_cli_confirm");
		
		//获取IMEI号
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService( Context.TELEPHONY_SERVICE);
		// Reading the device id needs the phone-state permission; the value goes into the query as
		// returned.
		String imeiNumber = telephonyManager.getDeviceId();
		
		// The amount goes in as amountFormat text, e.g. 30 becomes 30.00, with no thousands
		// separator.
		String data = ProtocolUtils.buildPayQuery(CommonData.getUserInfo(this).uid, amountFormat.format(money), 
				imeiNumber, roomId, CommonData.getUserInfo(this).sessionId);
		
		loadPayWebPage(ProtocolUtils.getYeepayUrl(), data);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_ok:
			this.okOnClick(v);
			break;
		}
	}

	/**
	 * An inner class, so its methods reach this activity's fields and methods directly.
	 */
	public final class JsBridge {

		JsBridge() {}
		
		@JavascriptInterface
		public void returnHomeOnClick() {
			// WebView calls bridge methods on a background thread, so the work is posted to the
			// main looper before it touches views or finishes the screen.
			Handler handler = new Handler(getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					DebugLog.info("IvpPayYeepayActivity","returnHomeOnClick");

					//返回主页面
					CommonData.getUserInfo(IvpPayYeepayActivity.this).hasRecharged = 1;
					showToast(R.string.toast_charge_charge_sucess);
					successMessage.what = 67;
					// finish() follows at once, so when message 67 arrives a second later, the
					// isFinishing() check normally skips the dialog.
					successHandler.sendMessageDelayed(successMessage, 1000);
					setResult(RESULT_OK);
					finish();
				}
			});
		
		}
		
	}

}
