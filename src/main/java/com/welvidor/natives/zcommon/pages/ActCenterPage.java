/*
 * A list page for activity-center entries, fetched from the server by a POST that carries the
 * user's uid as JSON and the sessionId as a header. Paging uses offset and count: onRefresh starts
 * again from offset 0, and onLoadMore moves offset forward by count. The canLoad flag blocks any
 * new request until the reply handler re-enables it. onResume clears the list and starts a load,
 * and scrolling to the bottom and stopping there also triggers onLoadMore.
 */
package com.welvidor.natives.zcommon.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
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
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.image.ServiceManager;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.XListView;
import com.welvidor.natives.zcommon.widget.XListViewListener;

import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 活动中心 page
 * 
 * 
 */
public class ActCenterPage extends LinearLayout implements OnScrollListener,
		RefreshablePage, XListViewListener {

	EmptyView emptyView;
	public ActCenterAdapter adapter;
	public List list;
	private XListView listView;
	private ApiHelper apiHelper;

	BaseActivity activity;

	private Toast toast;

	/**
	 * Set by onScroll when the last row is visible and consumed by onScrollStateChanged, so only
	 * one idle stop at the bottom triggers one load.
	 */
	private boolean reachedEnd = false;
	/**
	 * 1 marks a refresh, 2 a load-more, and 0 the state after clearList.
	 */
	int loadType = 0;
	/**
	 * 请求数据条数
	 */
	int count = 0;
	/**
	 * Start index of the next page. For example, with offset 0 and count 20 when the next load
	 * begins, the request uses offset 20; count is zeroed right after.
	 */
	private int offset = 0;

	@SuppressLint("NewApi")
	public ActCenterPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The hosting context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) context;
	}

	public ActCenterPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BaseActivity) context;
	}

	public ActCenterPage(Context context) {
		super(context);
		activity = (BaseActivity) context;
	}

	/**
	 * Reuses one Toast so rapid messages replace each other instead of queuing.
	 */
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}

		toast.show();
	}

	@Override
	public void onUpdate(boolean clearList) {

	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.lv_act);
		// Pull-to-refresh is turned off, so onRefresh is reached only if something calls it
		// directly.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		emptyView = (EmptyView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		list = new ArrayList();
		adapter = new ActCenterAdapter(this);
		listView.setAdapter(adapter);
		apiHelper = ServiceManager.getApiHelper(activity);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The totalItemCount check keeps an empty list from counting as scrolled to the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			reachedEnd = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (reachedEnd && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				reachedEnd = false;
				onLoadMore();
			}
		}
	}

	/**
	 * 结束刷新状态
	 */
	protected void refreshFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Calendar c = Calendar.getInstance();
		// The "hh" pattern gives a 12-hour clock with no AM/PM marker.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm");
		Date curDate = c.getTime();
		String str = format.format(curDate);
		listView.setRefreshTime(str);
	}

	protected void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void clearList() {
		if (list != null) {
			list.clear();
		}
		loadType = 0;
		count = 0;
		offset = 0;
	}

	@Override
	public void onResume() {
		clearList();
		// Pull-load is enabled only around this onLoadMore call. If canLoad is still false from an
		// unanswered request, nothing is sent.
		getXListView().setPullLoadEnable(true);
		onLoadMore();
		getXListView().setPullLoadEnable(false);
	}

	@Override
	public void onPause() {

	}

	/**
	 * Each load or refresh clears this flag, and the reply (ActCenterHandler) sets it back to
	 * true.
	 */
	boolean canLoad = true;

	@Override
	public void onRefresh() {
		if (canLoad) {
			loadType = 1;
			offset = 0;
			count = 0;
			getActFromServer();
			// Stops the refresh indicator right after sending, without waiting for the reply.
			ActCenterPage.this.stopRefresh();
			canLoad = false;
		}
	}

	@Override
	public void onLoadMore() {

		if (canLoad) {
			loadType = 2;
			offset = offset + count;
			count = 0;
			getActFromServer();
			canLoad = false;
		}

	}

	/**
	 * Created when the page is constructed; the reply side posts to it.
	 */
	Handler handler = new ActCenterHandler(this);

	public void getActFromServer() {

		emptyView.showLoading();

		JSONObject json = ProtocolUtils.buildUidJson(CommonData.getUserInfo(activity)
				.uid);

		DebugLog.debug("ActCenterPage", "==> getActCenter json:" + json);

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();

		try {
			params.addHeader("sessionId",
					CommonData.getUserInfo(activity).sessionId);
			// If the charset is rejected, the body stays unset but the request below is still
			// sent.
			params.setBodyEntity(new StringEntity(json.toString(), "utf-8"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, ProtocolUtils.getOpenUrl(2001), params,
				new ActListResultListener(this));
	}

	public XListView getXListView() {
		return listView;
	}
}
