package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.entity.UserThemeBean;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.widget.XListView;
import com.welvidor.natives.zcommon.widget.XListViewListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the user's recordings and plays a voice file; loading is driven by the pull-to-refresh and
 * load-more callbacks of XListView.
 */
public class IvpMyRecordingsActivityForUser extends BaseActivity implements AbsListView.OnScrollListener, XListViewListener {
	
	Context context;
	
	XListView listView;
	
	ImageView emptyImage;
	TextView emptyText;
	
	List recordings;
	
	RecordingListAdapter adapter;
	
	private final String TAG = "IvpMyRecordingsActivity";
	
	private final int FIRST_PAGE = 1;
	
	private final int PAGE_SIZE = 20;
	
	/**
	 * Set to 1 by onRefresh and 2 by onLoadMore before each request.
	 */
	private int loadType = 0; // 0-initial loading, 1-refreshing , 2-more loading 

	private int offset = 0; // offset of current
	private int loadedCount = 0; // loaded count in one page
	
	private boolean reachedBottom = false;
	boolean canLoadMore = true;
	int activityId;
	String activityDesc;
	
	private String songPath = "";
	private com.welvidor.natives.zcommon.util.AudioPlayer audioPlayer;
	private File voiceDir;

	ArrayList userThemes = new ArrayList<UserThemeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ivp_common_recording_lv);
		getSupportActionBar().setTitle(getResources().getString(R.string.imi_popup_overflow_my_greeting_card));
		// getExternalFilesDir(null) returns null when shared storage is unavailable, and the next
		// line would then throw.
		voiceDir = context.getExternalFilesDir(null);
		songPath = voiceDir.getAbsolutePath() + "/voice/dimencode.mp3";
		DebugLog.info(TAG, "mSongPath: " + songPath);
		audioPlayer = new com.welvidor.natives.zcommon.util.AudioPlayer();
		
		listView = (XListView)findViewById(R.id.recording_lv);
		emptyImage = (ImageView)findViewById(R.id.recording_nodata_img);
		emptyText = (TextView)findViewById(R.id.recording_nodata_txt);
		recordings = new ArrayList();
		adapter = new RecordingListAdapter(this);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		// The list starts with no load-more footer showing.
		listView.getFooterView().setVisibility(View.GONE);
		listView.setAdapter(adapter);
		
		Intent intent = getIntent();
		activityId = intent.getIntExtra("activityId", 0);
		activityDesc = intent.getStringExtra("activityDesc");
		// ubArray must be in the intent, because the for-each below cannot iterate a null array.
		Parcelable[] ubArray = intent.getParcelableArrayExtra("ubArray");
		if (!userThemes.isEmpty()) {
			userThemes.clear();
		}
		for (Parcelable p : ubArray) {
			UserThemeBean u = (UserThemeBean) p;
			userThemes.add(u);
		}
		
		listView.setOnItemClickListener(new RecordingItemClickListener(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pull-load is enabled only around this direct onLoadMore call and then disabled again.
		// The request still goes out only while canLoadMore is true.
		listView.setPullLoadEnable(true);
		onLoadMore();
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// check if reached the bottom
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			reachedBottom = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// trigger loading more action
		if (view.getLastVisiblePosition() == view.getCount() - 1 && reachedBottom) {
			// start loading more action when stop scrolling
			if (scrollState == SCROLL_STATE_IDLE) {
				// Cleared before loading so that one stop at the bottom triggers a single
				// onLoadMore.
				reachedBottom = false; // reset it
				onLoadMore();
			}
		}

	}

	private SpannableString createSpan(String text, int start, int end) {
		LinkClickListener listener = new LinkClickListener(this);
		return createSpan(text, start, end, new LinkSpan(this, listener));
	}

	/**
	 * start and end are character indexes into text, with end exclusive. They must lie within its
	 * length or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
	 * span.
	 */
	private SpannableString createSpan(String text, int start, int end, View.OnClickListener listener) {
		SpannableString content = new SpannableString(text);
		content.setSpan(listener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return content;
	}

	/**
	 * Posts uid and session id to API 2134. The reply is handled asynchronously by
	 * RecordingListCallback.
	 */
	private void requestRecordings() {
		JSONObject paramsJson = ProtocolUtils.buildUidJson(CommonData.getUserInfo(context).uid + "");
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpMethod.POST, ProtocolUtils.getOpenUrl(2134), ApiHelper.buildRequestParams(CommonData.getUserInfo(context).sessionId + "", paramsJson), new RecordingListCallback(this));
	}
	
	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// canLoadMore stops a second request from going out. It is cleared after sending and is
		// not set back to true in this class.
		if (canLoadMore) {
			loadType = 1;
			offset = 0;
			loadedCount = 0;
			requestRecordings();
			// The send is asynchronous, so the refresh header closes before the reply arrives.
			stopRefreshing();
			canLoadMore = false;
		}
		
	}
	
	@Override
	public void onLoadMore() {
		if (canLoadMore) {
			loadType = 2;
			// offset moves past the rows counted in loadedCount. For example, it is 0 on the first
			// call and 20 if the previous page left loadedCount at 20.
			offset += loadedCount;
			loadedCount = 0;
			requestRecordings();
			canLoadMore = false;
		}
		
	}
	
	protected void updateRefreshTime() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Calendar calendar = Calendar.getInstance();
		// "hh" is 12-hour with no AM/PM marker, so 15:05 shows as "03:05".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");  
		Date curDate = calendar.getTime();  
		String refreshTime = sdf.format(curDate);
		listView.setRefreshTime(refreshTime);
	}
	
}
