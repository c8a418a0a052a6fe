/*
 * A ListView page that fetches the ranking index and shows it as an optional activity banner in a
 * header above a list driven by RankAdapter. loadData opens a wait dialog and posts the user id,
 * with the session id as a header, to open URL 2047; the reply goes to a RankRequestCallback built
 * with this page. parseRankIndex fills actImgUrl, actUrl, hasActivity and normalRanks, then
 * updateView rebuilds the header and adapter. Screen size and margin are read in onFinishInflate
 * and drive banner sizing and scaleBitmap. Several fields are package-private, and the adapter,
 * handler, image callback and listeners are each constructed with this page.
 */
package com.welvidor.natives.zcommon.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.entity.RankEntity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.image.ServiceManager;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜页面
 */
public class RankPage extends ListView implements RefreshablePage {
	/**
	 * Log tag passed to every DebugLog call here.
	 */
	String tag = "RankPage";
	/**
	 * Host activity, cast from the constructor's Context, so any other Context type throws
	 * ClassCastException.
	 */
	BaseActivity activity;
	private RankAdapter adapter;
	/**
	 * Only slot 0 is filled here, with the banner image.
	 */
	ImageView[] headerImages = new ImageView[3];
	ImageView actImage;// 第一块,展示活动图片
	/**
	 * Set by each ensureHeaderView call; the banner layout and scaleBitmap subtract twice the
	 * margin from it.
	 */
	private int headerHeight;// 活动图片的高度
	private FrameLayout headerContainer;

	/**
	 * Stays 0 until getSystemPixelsAndDensity runs in onFinishInflate.
	 */
	private int margin = 0;// 预留的空隙
	/**
	 * Filled by parseRankIndex; stays null until a reply carries a "normal" array, and keeps the
	 * previous list when a later reply lacks one.
	 */
	RankEntity[] normalRanks;

	/**
	 * Changed only when a reply has an "activities" key; true when that array has a first element.
	 */
	private boolean hasActivity = false;
	float touchStartX = 0;// 记录touch按下的X坐标
	float touchStartY = 0;// 记录touch按下的Y坐标

	String actUrl;// 活动的链接
	private String actImgUrl;// 活动的图片的链接

	private ApiHelper apiHelper;
	/**
	 * Target size scaleBitmap uses for non-banner bitmaps; never assigned in this class, so both
	 * stay 0 unless set from outside.
	 */
	int fallbackWidth = 0;
	int fallbackHeight = 0;
	private String sessionId;
	/**
	 * When true, showWaitDialog opens nothing.
	 */
	boolean waitDialogDisabled = false;// 是否禁止显示等待框
	/**
	 * Non-null means a dialog is showing; at most one exists at a time.
	 */
	LoadingDialog waitDialog;

	@Override
	public void setPageVisible(boolean visible) {

	}

	public RankPage(Context context) {
		super(context);
		activity = (BaseActivity) context;
	}

	public RankPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BaseActivity) context;
	}

	public RankPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (BaseActivity) context;
	}

	/**
	 * Creates the header only once; later calls resize it to the height of the banner or the
	 * plain margin path that runs.
	 */
	private void ensureHeaderView(int headerHeight) {
		// Stored first so showActivityBanner and scaleBitmap see the new height even when the
		// container already exists.
		this.headerHeight = headerHeight;
		// Later calls only change the existing container's height; requestLayout makes the list
		// measure it again.
		if (headerContainer != null) {
			headerContainer.getLayoutParams().height = headerHeight;
			headerContainer.requestLayout();
		}
		if (headerContainer == null) {
			AbsListView.LayoutParams containerLp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, this.headerHeight);

			headerContainer = new FrameLayout(activity);
			headerContainer.setLayoutParams(containerLp);
			// Added as a header only once; updateView calls this before setAdapter, since ListView
			// on older Android versions rejects header views added after an adapter is set.
			addHeaderView(headerContainer);
		}
	}

	final void loadImage(ImageView iv, String url, boolean isHead) {
		// The callback gets this page and the isHead flag, so it can tell the banner image from
		// other images.
		ImageLoader.getBitmapUtils(activity).display(iv, url,
				new ImageLoadCallback(this, isHead));
	}

	/**
	 * 请求榜单首页信息
	 */
	private void requestRankIndex() {
		// 无可用网络
		if (RequestSender.getNetworkType(activity) == 0) {
			// With no network no request is sent, so the wait dialog opened by loadData is closed.
			release();
			// The request is skipped entirely, so only this toast tells the user why nothing
			// loads.
			showToast(activity.getString(R.string.toast_common_net_error));
		} else {
			// Body is a JSON object built from the current user's id as a string.
			JSONObject postDataJson = ProtocolUtils.buildUidJson(String
					.valueOf(CommonData.getUserInfo(activity).uid));
			DebugLog.info(tag,
					"userId: "
							+ String.valueOf(CommonData.getUserInfo(activity).uid));
			RequestParams params = new RequestParams();
			StringEntity postingString;
			try {
				// Session id is cached in the field and sent as a "sessionId" header.
				sessionId = CommonData.getUserInfo(activity).sessionId;
				params.addHeader("sessionId", sessionId);
				postingString = new StringEntity(postDataJson.toString(),
						"utf-8");
				params.setBodyEntity(postingString);
			} catch (UnsupportedCharsetException e) {
				// If the charset is rejected the body is never set, but the request below is still
				// sent.
				e.printStackTrace();
			}

			HttpUtils httpUtils = new HttpUtils();
			// A new HttpUtils per call; the reply is handled asynchronously by a
			// RankRequestCallback that receives this page.
			httpUtils.send(HttpMethod.POST, ProtocolUtils.getOpenUrl(2047), params, new RankRequestCallback(this));
		}
	}

	private void updateView() {
		// Either way a header exists before setAdapter: banner height with an activity, otherwise
		// a strip of margin height.
		if (hasActivity) {
			showActivityBanner();
		} else {
			ensureHeaderView(margin);
		}
		// A fresh adapter per successful reply, built from this page's fields such as normalRanks.
		adapter = new RankAdapter(this);
		setAdapter(adapter);
	}

	/**
	 * 处理活动介绍Banner
	 */
	private void showActivityBanner() {
		// Banner height is 40% of screen width, e.g. 1080 px wide gives 432 px.
		ensureHeaderView((int) (CommonData.screenWidth * 0.4f));
		// The ImageView is created once; later calls only reload its image.
		if (actImage == null) {
			// With a 432 px header and 12 px margin the image is 408 px high and screenWidth minus
			// 24 px wide.
			int height = headerHeight - (margin * 2);
			actImage = new ImageView(activity);
			FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(
					CommonData.screenWidth - (margin * 2), height);
			ivLp.leftMargin = margin;
			ivLp.topMargin = margin;
			ivLp.rightMargin = margin;
			ivLp.bottomMargin = margin;
			ivLp.gravity = Gravity.CENTER_HORIZONTAL;
			actImage.setLayoutParams(ivLp);
			actImage.setHorizontalFadingEdgeEnabled(false);
			actImage.setOnTouchListener(new ImageTouchListener(this));
			actImage.setOnClickListener(new ImageClickListener(this));
			headerContainer.addView(actImage);
			headerImages[0] = actImage;
		}

		// Reloaded on every banner refresh, flagged as the head image.
		loadImage(actImage, actImgUrl, true);
	}

	/**
	 * 转换数据
	 */
	void parseRankIndex(String jsonData, int code) {
		try {
			JSONObject json = new JSONObject(jsonData);
			// Code is read as a string: "200" succeeds, "401" or "10032" mean a session error,
			// anything else shows the server's "message".
			String resultCode = json.getString("code");

			if (resultCode.equals("200")) {
				JSONObject data = json.getJSONObject("data");
				DebugLog.info(tag, "==> Get RankIndex Success,"
						+ "jsonData:" + data);
				if (data.has("activities")) {
					JSONArray actAry = data.getJSONArray("activities");
					JSONObject actObj = null;
					// Only the first activity is used; an empty array clears hasActivity.
					if (actAry.length() > 0) {
						actObj = actAry.getJSONObject(0);
					}
					if (actObj != null) {
						// A missing "imgUrl" or "url" throws JSONException, caught below, so
						// updateView is skipped.
						actImgUrl = actObj.getString("imgUrl");
						actUrl = actObj.getString("url");
						hasActivity = true;
					} else {
						hasActivity = false;
					}

					DebugLog.info(tag,
							"==> get Rank Index,mActUrl: " + actUrl);
					DebugLog.info(tag, "==> get Rank Index,mActImgUrl: "
							+ actImgUrl);
				}

				if (data.has("normal")) {
					JSONArray normalAry = data.getJSONArray("normal");
					// Array is rebuilt to the reply's length, replacing any earlier list.
					normalRanks = new RankEntity[normalAry.length()];
					for (int i = 0; i < normalAry.length(); i++) {
						JSONObject normalObj = (JSONObject) normalAry.get(i);
						RankEntity entity = new RankEntity();
						entity.setImgUrl(normalObj.getString("imgUrl"));
						entity.setRankCode(normalObj.getString("rankCode"));
						normalRanks[i] = entity;
					}
				}

				// Runs for every successful reply, even if neither key was present, rebuilding
				// header and adapter.
				updateView();
			} else if (resultCode.equals("401") || resultCode.equals("10032")) {
				showToast(activity.getString(R.string.toast_common_session_error));
			} else {
				DebugLog.error(tag, "==> get Rank Index failed code = " + resultCode);
				String message = json
						.getString("message");
				showToast(message);
			}
		} catch (JSONException e) {
			// Malformed JSON or missing keys only print the stack trace; the page keeps its
			// previous content.
			e.printStackTrace();
		}
	}

	/**
	 * Also writes the screen size and density into CommonData, which other code reads;
	 * margin is 4 dp in pixels, e.g. 12 px at density 3.0.
	 */
	private void getSystemPixelsAndDensity() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// screenWidth later sets both width and height of the banner.
		CommonData.screenWidth = dm.widthPixels;
		CommonData.screenHeight = dm.heightPixels;
		CommonData.density = dm.density;
		margin = (int) (CommonData.density * 4);
	}

	public Bitmap scaleBitmap(Bitmap bitmap, boolean isAct) {
		// Scales to the banner area when isAct is true, else to fallbackWidth by fallbackHeight;
		// each axis is scaled on its own, so aspect ratio is not kept, e.g. a 528x204 bitmap into
		// 1056x408 gets factors 2.0 and 2.0.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int actImageWidth = 0;
		int actImageHeight = 0;

		if (isAct) {
			actImageWidth = CommonData.screenWidth - (margin * 2);
			actImageHeight = headerHeight - (margin * 2);
		} else {
			actImageWidth = fallbackWidth;
			actImageHeight = fallbackHeight;
		}

		float scaleWidth = (float) actImageWidth / (float) width;
		float scaleHeight = (float) actImageHeight / (float) height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Filter true asks for smoothing while scaling; the result is built from the whole source
		// bitmap.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	Handler handler = new RankHandler(this);

	public void showWaitDialog() {
		DebugLog.info(tag, "startWaitDialog");
		// A second call while a dialog is showing does nothing.
		if (waitDialog == null && !waitDialogDisabled) {
			waitDialog = new LoadingDialog(activity);
			waitDialog.show();
			waitDialog.applyDimWindow();
		}
	}

	@Override
	public void loadData() {
		// Dialog opens before the request; the no-network path closes it again through release.
		showWaitDialog();
		requestRankIndex();
	}

	/**
	 * 隐藏等待框
	 */
	@Override
	public void release() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			// Cleared so the next showWaitDialog can open a new dialog.
			waitDialog = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		DebugLog.info(tag, "==> onFinishInflate() begin");
		// Margin and screen sizes are set only here, so a RankPage not inflated from XML keeps a
		// margin of 0.
		getSystemPixelsAndDensity();
		apiHelper = ServiceManager.getApiHelper(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DebugLog.debug(tag, "==> onMeasure()");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private Toast toast = null;

	private void showToast(String text) {
		// One Toast is reused, so a new message replaces the shown text instead of queuing another
		// toast.
		if (toast == null) {
			toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
