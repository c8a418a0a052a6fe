/*
 * A LinearLayout page showing a paged list of dynamics in an XListView with pull-to-refresh,
 * pull-to-load-more and loading when scrolling reaches the end. onFinishInflate finds the list and
 * empty view and attaches a DynamicAdapter, so it must run before loadData or any load. Each load
 * posts user id, startIndex, dynamicType and fixed numbers to open URL 1069 through a
 * ZoneRequestCallback given this page. canLoad, loadMode, updatedNumber and items are left
 * non-private, and ZoneHandler is also constructed with this page. startIndex advances by
 * updatedNumber on each load-more, and resetList returns all paging state to its start.
 */
package com.welvidor.natives.zcommon.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.adapter.DynamicAdapter;
import com.welvidor.natives.zcommon.image.ServiceManager;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.IXListViewListener;
import com.welvidor.natives.zcommon.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ZonePage extends LinearLayout implements OnScrollListener,
		RefreshablePage, IXListViewListener {
	
	/**
	 * Host activity, cast from the constructor's Context, so any other Context type throws
	 * ClassCastException.
	 */
	BaseActivity activity;
	public XListView listView;
	/**
	 * Raw list shared with the adapter; resetList clears it in place so the adapter keeps the same
	 * instance.
	 */
	public List items;
	public DynamicAdapter adapter;
	EmptyView emptyView;

	/**
	 * Re-read from user info on every request; negative means no logged-in user.
	 */
	private int userId;

	private Toast toast;

	/**
	 * Set by onScroll when the last row shows, consumed by onScrollStateChanged so one stop of
	 * scrolling triggers at most one load.
	 */
	private boolean reached = false;

	int loadMode = 0;// /加载模式 0:正常加载 1:刷新 2:加载更多

	/**
	 * onLoadMore adds it to startIndex and then zeroes it.
	 */
	int updatedNumber = 0;// /从服务器更新下来的动态数目

	/**
	 * Offset sent with each request.
	 */
	private int startIndex = 0;

	/**
	 * Guards against overlapping requests; the load methods set it to false after sending, and
	 * resetList or the reply (ZoneHandler) sets it back to true.
	 */
	boolean canLoad = true;

	/**
	 * Passed as the last argument of getDynamicParams; 2 is forced for users with a negative uid.
	 */
	int dynamicType = 0;

	/**
	 * 加载模式常量
	 */
	private final int modeRefresh = 1;
	private final int modeLoadMore = 2;
	private final int modeDefault = 1;

	Handler handler = new ZoneHandler(this);
	
	/**
	 * One Toast is reused, so a new message replaces the shown text.
	 */
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(activity, text,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public ZonePage(Context context) {
		super(context);
		activity = (BaseActivity) context;
	}

	public ZonePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BaseActivity) context;
	}

	@SuppressLint("NewApi")
	public ZonePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (BaseActivity) context;
	}

	@Override
	public void setPageVisible(boolean visible) {

	}

	public void initListView() {
		// Views come from the inflated layout, so this needs inflation to have finished.
		listView = (XListView) findViewById(R.id.lv_zone);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		emptyView = (EmptyView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		items = new ArrayList();
		adapter = new DynamicAdapter(activity, items, listView);
		listView.setAdapter(adapter);
		// Kept hidden until loadData shows it.
		listView.setVisibility(View.GONE);
	}

	/**
	 * Clearing in place and notifying keeps adapter and items in step; canLoad is forced true so
	 * the next load is sent even if a request is still outstanding.
	 */
	public void resetList(int zoneType) {
		if (items != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		loadMode = 0;
		updatedNumber = 0;
		canLoad = true;
		startIndex = 0;
		dynamicType = zoneType;
	}

	/**
	 * 停止加载动作
	 */
	protected void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 更新刷新时间
	 */
	protected void updateRefreshTime() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Calendar ca = Calendar.getInstance();
		// "hh" is a 12-hour clock without AM/PM, so 14:05 shows as "02:05".
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("hh:mm");
		Date datetime = ca.getTime();
		listView.setRefreshTime(mSimpleDateFormat.format(datetime));
	}

	@Override
	public void loadData() {
		listView.setVisibility(View.VISIBLE);
		// Guests (uid < 0) always load type 2; others keep the current type.
		if (CommonData.getUserInfo(activity).uid < 0) {
			resetList(2);
		} else {
			resetList(dynamicType);
		}
		// After the reset startIndex and updatedNumber are 0, so this fetches from offset 0.
		onLoadMore();
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is outstanding.
		if (canLoad) {
			loadMode = modeRefresh;
			startIndex = 0;
			updatedNumber = 0;
			canLoad = true;
			DebugLog.debug("ZonePage", "onRefresh mStartIndex>>" + startIndex);
			getDynamicFromServer();
			// Indicators stop right after sending, not when the reply arrives.
			stopLoading();
			canLoad = false;
		}
	}

	/**
	 * 释放内存
	 */
	@Override
	public void release() {
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoad) {
			loadMode = modeLoadMore;
			// E.g. start 0 and 5 rows added by the last reply gives 5; if 0 rows were recorded the
			// same offset is asked for again.
			startIndex += updatedNumber;
			DebugLog.debug("ZonePage", "onLoadMore mStartIndex>>" + startIndex);
			DebugLog.debug("ZonePage", "onLoadMore mUpdatedNumber>>" + updatedNumber);
			// Zeroed so the same count is never added twice.
			updatedNumber = 0;
			getDynamicFromServer();
			canLoad = false;
		}
	}

	/**
	 * 从服务器下载数据
	 */
	public void getDynamicFromServer() {
		userId = CommonData.getUserInfo(activity).uid;
		if (userId < 0) {
			// The forced type stays in dynamicType until setType or resetList changes it.
			dynamicType = 2;
		}
		JSONObject postDataJson = ServiceManager
				.getApiHelper(activity).getDynamicParams(userId, startIndex,
						5, 0, 3, dynamicType);
		// Empty view switches to its loading state before each send.
		emptyView.showLoading();
		HttpUtils httpUtils = new HttpUtils();
		String url = ProtocolUtils.getOpenUrl(1069);
		// Session id comes from user info and the body from the JSON built above.
		RequestParams params = ServiceManager.getApiHelper(activity)
				.buildRequestParams(CommonData.getUserInfo(activity).sessionId, postDataJson);

		// Asynchronous; the reply goes to a ZoneRequestCallback built with this page.
		httpUtils.send(HttpMethod.POST, url, params, new ZoneRequestCallback(this));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		DebugLog.debug("ZonePage", "==> onFinishInflate() begin");
		// Must run before loadData, since it creates items and adapter and finds listView.
		initListView();
		DebugLog.debug("ZonePage", "==> onFinishInflate() end");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last item is on screen and the list is not empty.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			reached = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling stops with the last row still visible after onScroll saw the
		// end; canLoad inside onLoadMore still blocks overlapping requests.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && reached
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			reached = false;
			// load Data
			onLoadMore();
			DebugLog.debug("ZonePage", "onScrollStateChanged onLoadMore().");
		}
	}

	/**
	 * Takes effect on the next request and does not reset paging.
	 */
	public void setType(int type) {
		dynamicType = type;
	}
}
