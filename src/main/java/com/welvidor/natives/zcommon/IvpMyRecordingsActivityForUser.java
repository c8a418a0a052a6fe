/*
 * Shows the current user's recorded greeting cards in a pull-to-refresh list and opens a card when
 * its row is tapped. Each load posts request 2134 with the user's uid and session id, whether it
 * comes from onResume, a pull or an idle scroll at the bottom. RecordingListCallback then replaces
 * the whole recordings list with the reply, redraws RecordingListAdapter and toggles the
 * empty-state image and text. onRefresh and onLoadMore both check canLoadMore, which is cleared
 * when a request is sent and set again on every callback outcome, so only one request is out at a
 * time. An optional description from the intent is shown as one tappable link.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

public class IvpMyRecordingsActivityForUser extends BaseActivity implements AbsListView.OnScrollListener, XListViewListener {
	
	Context context;
	
	XListView listView;
	
	ImageView emptyImage;
	TextView emptyText;
	
	/**
	 * Rows of the list, each a JSONObject from the reply; RecordingListAdapter reads this list
	 * directly, so any change to it must be followed by notifyDataSetChanged.
	 */
	List recordings;
	
	RecordingListAdapter adapter;
	
	private final String TAG = "IvpMyRecordingsActivity";
	
	private final int FIRST_PAGE = 1;
	
	private final int PAGE_SIZE = 20;
	
	/**
	 * Records which action sent the latest request: 1 from onRefresh, 2 from onLoadMore.
	 */
	private int loadType = 0; // 0-initial loading, 1-refreshing , 2-more loading 

	/**
	 * onRefresh resets this and onLoadMore advances it by the rows of the last reply, so with
	 * loadedCount 20 a load-more moves it from 0 to 20.
	 */
	private int offset = 0; // offset of current
	private int loadedCount = 0; // loaded count in one page
	
	private boolean reachedBottom = false;
	boolean canLoadMore = true;
	int activityId;
	String activityDesc;
	
	private String songPath = "";
	private com.welvidor.natives.zcommon.util.AudioPlayer audioPlayer;
	private File voiceDir;

	/**
	 * Filled in onCreate from the intent's ubArray parcelables, each cast to UserThemeBean.
	 */
	ArrayList userThemes = new ArrayList<UserThemeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ivp_common_recording_lv);
		getSupportActionBar().setTitle(getResources().getString(R.string.imi_popup_overflow_my_greeting_card));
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
		// Hidden from the start; loads here come from onResume, a pull refresh or an idle scroll
		// at the bottom rather than from the footer.
		listView.getFooterView().setVisibility(View.GONE);
		listView.setAdapter(adapter);
		
		Intent intent = getIntent();
		activityId = intent.getIntExtra("activityId", 0);
		activityDesc = intent.getStringExtra("activityDesc");
		// Only a non-empty description is shown. The whole text, from 0 to its length, becomes one
		// link, and LinkMovementMethod is what lets the span receive taps.
		if (!TextUtils.isEmpty(activityDesc)) {
			TextView descText = (TextView)findViewById(R.id.recording_activity_desc_tv);
			descText.setText(createSpan(activityDesc, 0, activityDesc.length()));
			descText.setMovementMethod(LinkMovementMethod.getInstance());
			descText.setVisibility(View.VISIBLE);
		}
		// ubArray is optional: without it the theme list stays empty.
		Parcelable[] ubArray = intent.getParcelableArrayExtra("ubArray");
		if (!userThemes.isEmpty()) {
			userThemes.clear();
		}
		for (Parcelable p : ubArray == null ? new Parcelable[0] : ubArray) {
			UserThemeBean u = (UserThemeBean) p;
			userThemes.add(u);
		}
		
		listView.setOnItemClickListener(new RecordingItemClickListener(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.setPullLoadEnable(true);
		// Pull-load is enabled only around this one call. Because canLoadMore guards onLoadMore,
		// returning to the screen while a request is pending sends nothing new.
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
				reachedBottom = false; // reset it
				onLoadMore();
			}
		}

	}

	/**
	 * Wraps the listener in a LinkSpan, a ClickableSpan, so the text span and the click handling
	 * are one object.
	 */
	private SpannableString createSpan(String text, int start, int end) {
		LinkClickListener listener = new LinkClickListener(this);
		return createSpan(text, start, end, new LinkSpan(this, listener));
	}

	private SpannableString createSpan(String text, int start, int end, View.OnClickListener listener) {
		SpannableString content = new SpannableString(text);
		// The object set as span is the LinkSpan passed in as a listener; SPAN_EXCLUSIVE_EXCLUSIVE
		// keeps text inserted at either end outside the link.
		content.setSpan(listener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return content;
	}

	private void requestRecordings() {
		// The JSON body holds only the uid, and the session id goes to buildRequestParams with it.
		// The reply arrives on RecordingListCallback, which holds this activity.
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
		// canLoadMore stops a second request from going out. It is cleared after sending and
		// RecordingListCallback sets it back when the reply (or the failure) arrives.
		if (canLoadMore) {
			loadType = 1;
			offset = 0;
			loadedCount = 0;
			requestRecordings();
			// Called right after the request is sent, so the pull header closes without waiting
			// for the reply; updateRefreshTime closes it again when the reply comes.
			stopRefreshing();
			canLoadMore = false;
		}
		
	}
	
	@Override
	public void onLoadMore() {
		if (canLoadMore) {
			loadType = 2;
			// After a reply of 12 rows, offset goes from 0 to 12, and loadedCount returns to 0
			// until the next reply sets it.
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
		// hh is the 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");  
		Date curDate = calendar.getTime();  
		String refreshTime = sdf.format(curDate);
		listView.setRefreshTime(refreshTime);
	}
	
	
	/**
	 * The recordings (greeting cards) of the user: the label of each and when it was made.
	 */
	static class RecordingListAdapter extends android.widget.BaseAdapter {
		private final IvpMyRecordingsActivityForUser activity;
		
		RecordingListAdapter(IvpMyRecordingsActivityForUser activity) {
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			// The count follows the activity's list directly, so a size change is seen on the next
			// layout after notifyDataSetChanged.
			return activity.recordings.size();
		}
		
		@Override
		public Object getItem(int position) {
			return activity.recordings.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// Rows are reused. A view is inflated only when there is none to recycle, and then
			// both texts are set again for the row's position.
			if (convertView == null) {
				convertView = android.view.LayoutInflater.from(activity).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			// optString gives an empty string for a missing label or time, so such rows show blank
			// text rather than failing.
			JSONObject recording = (JSONObject) getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(recording.optString("voiceLabel"));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(recording.optString("addTime"));
			return convertView;
		}
	}
	
	/**
	 * A tap on a recording opens its greeting card.
	 */
	static class RecordingItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final IvpMyRecordingsActivityForUser activity;
		
		RecordingItemClickListener(IvpMyRecordingsActivityForUser activity) {
			this.activity = activity;
		}
		
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The list's header and footer rows have no recording.
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof JSONObject)) {
				return;
			}
			JSONObject recording = (JSONObject) item;
			// cardId and fromType are passed as strings, each empty if the reply lacked it.
			Intent intent = new Intent(activity, IvpWXShareForUserActivity.class);
			intent.putExtra("listCardId", recording.optString("cardId"));
			intent.putExtra("listFromType", recording.optString("fromType"));
			activity.startActivity(intent);
		}
	}
	
	/**
	 * The link in the activity's description opens the page that makes a greeting card for it.
	 */
	static class LinkClickListener implements View.OnClickListener {
		private final IvpMyRecordingsActivityForUser activity;
		
		LinkClickListener(IvpMyRecordingsActivityForUser activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, IvpWXShareForUserActivity.class);
			// activityId is 0 when the intent carried no activityId extra.
			intent.putExtra("subjectId", activity.activityId);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * A clickable stretch of text that hands the tap to its listener.
	 */
	static class LinkSpan extends android.text.style.ClickableSpan implements View.OnClickListener {
		private final IvpMyRecordingsActivityForUser activity;
		private final View.OnClickListener listener;
		
		LinkSpan(IvpMyRecordingsActivityForUser activity, View.OnClickListener listener) {
			this.activity = activity;
			this.listener = listener;
		}
		
		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
	}
	
	/**
	 * The reply to request 2134. It carries no page, so every reply is the whole list ("list" in
	 * its data), which replaces the rows shown.
	 */
	static class RecordingListCallback extends com.lidroid.xutils.http.callback.RequestCallBack<String> {
		private final IvpMyRecordingsActivityForUser activity;
		
		RecordingListCallback(IvpMyRecordingsActivityForUser activity) {
			this.activity = activity;
		}
		
		@Override
		public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
			try {
				// A reply that is not JSON, or a 200 reply without a data object, ends in the
				// JSONException branch with a server-error toast.
				JSONObject json = new JSONObject(responseInfo.result);
				String code = json.optString("code");
				if ("200".equals(code)) {
					org.json.JSONArray list = json.getJSONObject("data").optJSONArray("list");
					// Clearing before adding means an empty or missing list leaves no rows, and
					// the empty image and text are then shown.
					activity.recordings.clear();
					for (int i = 0; list != null && i < list.length(); i++) {
						activity.recordings.add(list.getJSONObject(i));
					}
					// loadedCount takes the size of the whole list, which the next onLoadMore adds
					// to offset.
					activity.loadedCount = activity.recordings.size();
					activity.adapter.notifyDataSetChanged();
					int empty = activity.recordings.isEmpty() ? View.VISIBLE : View.GONE;
					activity.emptyImage.setVisibility(empty);
					activity.emptyText.setText(R.string.h7a_recordings_empty);
					activity.emptyText.setVisibility(empty);
				} else if ("401".equals(code) || "10032".equals(code)) {
					activity.showToast(R.string.toast_common_session_error);
					activity.doLogin();
				} else {
					activity.showToast(json.optString("message"));
				}
			} catch (org.json.JSONException e) {
				activity.showToast(R.string.toast_common_server_error);
			}
			// Reached on every success-path outcome, including error codes and parse failures, so
			// the next refresh or load can go out.
			activity.canLoadMore = true;
			activity.updateRefreshTime();
		}
		
		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
			activity.showToast(R.string.toast_common_net_error);
			activity.canLoadMore = true;
			activity.updateRefreshTime();
		}
	}
}
