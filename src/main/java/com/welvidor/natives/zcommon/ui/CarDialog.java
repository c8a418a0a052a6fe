/*
 * Shows one car in a dialog and lets a logged-in user buy it. showCar stores the id, sets the
 * layout and binds the views. Binding loads a circular icon from an id-based URL and splits a
 * stored underscore-separated record, whose fourth field holds a comma-separated purchase flag,
 * price, day count and remark. A flag of 1 shows a buy label and a price-per-days line, and the
 * button then posts a purchase; any other flag shows the remark, and the button only closes the
 * dialog. purchaseFlag carries that choice from binding to click handling.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CarDialog extends Dialog implements View.OnClickListener {

	private TextView nameText;
	private TextView descText;
	private TextView getText;
	private ImageView avatarView;
	private ImageView closeButton;
	private Button buyButton;
	private FrameLayout buyLayout;
	private int carId;
	/**
	 * Stays empty until a record with more than three fields is bound; while empty, the button
	 * only dismisses.
	 */
	private String purchaseFlag = "";
	private Context context;

	public CarDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Runs only from showCar, after setContentView, so every findViewById here has the car layout
	 * to search.
	 */
	private void bindViews() {

		nameText = (TextView) findViewById(R.id.tv_car_name);
		descText = (TextView) findViewById(R.id.tv_car_desc);
		getText = (TextView) findViewById(R.id.tv_car_get);
		
		closeButton = (ImageView) findViewById(R.id.iv_car_close);
		closeButton.setOnClickListener(this);

		buyLayout = (FrameLayout) findViewById(R.id.fl_car_buy);
		
		buyButton = (Button) findViewById(R.id.btn_car_buy);
		buyButton.setOnClickListener(this);
		
		avatarView = (ImageView) findViewById(R.id.iv_car_avatar);
		String iconUrl = CommonData.carPngBigUrl + carId + ".png";
		loadImage(avatarView, iconUrl);

		// The key is carId_ plus the id, so car 7 reads carId_7.
		String carInfoStr = PrefsHelper.getString3("carId_" + carId, context);

		DebugLog.info("UserCarDialog", "carInfo: " + carInfoStr);
		String[] carParts = carInfoStr.split("_");
		if(carParts.length > 3){
			nameText.setText(carParts[1]);
			descText.setText(carParts[2]);

			// Assumes four comma fields. A shorter field 3 throws ArrayIndexOutOfBoundsException; the
			// limit -1 keeps an empty last field (a car saved with no remark).
			String[] carFlagParts = carParts[3].split(",", -1);

			purchaseFlag = carFlagParts[0];
			String carPrice = carFlagParts[1];
			String carDate = carFlagParts[2];
			String carDesc = carFlagParts[3];

			String valueStr = context.getString(R.string.ivp_userinfo_car_value);
			String priceStr = "<font color=\"#7fff0000\">" + carPrice + "</font>";
			// For price 100 and 30 days, the line is the value label, 100 in font markup, then /30
			// and the day label, all passed through Html.fromHtml.
			String dateStr = "/" + carDate + context.getString(R.string.ivp_userinfo_car_day);

			if("1".equalsIgnoreCase(purchaseFlag)){

				buyButton.setText(R.string.ivp_common_user_car_buy);
				getText.setText(Html.fromHtml(valueStr + priceStr + dateStr));

			}else{

				buyButton.setText(R.string.ivp_common_user_badge_ok);
				getText.setText(carDesc);
			}
		}
	}
	
	public void showCar(int carId) {

		this.carId = carId;
		setContentView(R.layout.ivp_common_userinfo_car);
		bindViews();
	}

	public void loadImage(ImageView imageView, String imageUrl) {
		ImageLoader.bindWithOptions(imageView, imageUrl, ImageLoader.circularOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_car_close:
				dismiss();
				break;
			case R.id.btn_car_buy:
				// A negative uid counts as not logged in: a toast is shown and nothing is sent.
				if(CommonData.getUserInfo(context).uid < 0){
					ToastUtils.showToastResource(context.getApplicationContext(), R.string.ivp_chatroom_not_login_prompt);
					return;
				}

				if("1".equalsIgnoreCase(purchaseFlag)){
					// The uid, car id and session id all go into the params as strings.
					HashMap<String, String> params = ProtocolUtils.buildCarParams(String.valueOf(CommonData.getUserInfo(context).uid), carId + "", CommonData.getUserInfo(context).sessionId);
					RequestSender.getInstance(context).setUrl(ProtocolUtils.getBuyCarUrl())
						        .setParams(params)
						        .sendRequest(new RequestSender.ResponseCallback()
							       {

										@Override
										public void onSuccess(JSONObject result) {
											DebugLog.info("UserCarDialog","Buy Car Post Result : data = " + result.toString());
											// Only result 1 closes the dialog. The server msg is
											// toasted either way, so on any other result the
											// dialog stays open with the message shown.
											if(result.optInt("result") == 1){
												CarDialog.this.dismiss();
											}
											ToastUtils.showToast(CarDialog.this.context.getApplicationContext(), result.optString("msg"));
										}
									});
					
				}else{
					dismiss();
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
