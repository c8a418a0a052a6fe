/*
 * Lets the user pick one of their photos and either send it to a room or preview it full screen.
 * Photo pages come from request 2113 and the send from request 2114, both through HttpRequester.
 * All replies arrive in onPostResult, which tells them apart by m.what. Each non-empty page is
 * parsed into PhotoItem objects appended to photos, page moves on by one, and PhotoListAdapter
 * gets a copy of the list with a radio mark on selectedIndex. A successful send finishes the
 * screen with RESULT_OK; with no photos, tapping the empty text opens the user's personal zone
 * instead.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.entity.PhotoItem;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.HttpRequester;
import com.welvidor.natives.zcommon.util.HttpResultListener;
import com.welvidor.natives.zcommon.widget.XListView;
import com.welvidor.natives.zcommon.widget.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpSendPicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
											HttpResultListener, XListViewListener {
	
	/**
	 * Created in initHelpers with this activity as its listener, so onCreate must call initHelpers
	 * before any request.
	 */
	private com.welvidor.natives.zcommon.util.HttpRequester requester;
	private Context context;
	
	private XListView listView;
	private PhotoListAdapter adapter;
	private Button previewButton;
	private Button sendButton;
	
	private LinearLayout emptyLayout;
	private TextView emptyText;
	
	LayoutInflater inflater;
	/**
	 * Every PhotoItem loaded so far, in reply order; the adapter sees only a copy made at each
	 * setData.
	 */
	private List photos = new ArrayList();
	
	private String roomId;
	/**
	 * Starts as the intent's uid but is replaced by the logged-in user's uid at each refresh or
	 * load-more, before any send uses it.
	 */
	private int uid;
	
	/**
	 * The page to ask for next, raised by one after each non-empty photo reply.
	 */
	private int page = 1;
	private boolean loading;
	
	com.welvidor.natives.zcommon.cache.PhotoCache photoCache = new com.welvidor.natives.zcommon.cache.PhotoCache();
	
	private boolean reachedBottom = false;
	
	private void requestPhotos(int uid, int page) {
		// onPostResult handles the reply under code 2113.
		requester.request(ApiHelper.buildPhotoListParams(uid, page), 2113, 0, null);
	}
	
	private void parsePhotos(List photos, JSONArray jsonArray) {
		// A photo missing photoId, smallImgUrl or bigImgUrl still becomes a row: the JSONException
		// is logged and the item keeps the fields set before the missing one.
		for (int i = 0; i < jsonArray.length(); i++) {
			PhotoItem item = new PhotoItem();
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				item.setPhotoId(obj.getInt("photoId"));
				item.setSmallImgUrl(obj.getString("smallImgUrl"));
				item.setBigImgUrl(obj.getString("bigImgUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			photos.add(item);
		}
	}
	
	private void initHelpers() {
		context = this;
		requester = new HttpRequester(context, this);
		inflater = getLayoutInflater();
	}
	
	public Bitmap scaleBitmap(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleHeight = 1,scaleWidth=1;
        
        // Each axis is scaled to 100 separately, so the aspect ratio is not kept: 400 x 200 gives
        // factors 0.25 and 0.5 and a 100 x 100 result.
        scaleHeight = ((float)100)/height;
        scaleWidth = ((float)100)/width;

        matrix.postScale(scaleWidth,scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,true);
        return newBM;
    }
	
	/**
     * Loads the image at the given url into the image view.
     * 
     * @param imageView
     * @param url
     */
    public void loadImage(ImageView imageView, String url) {
        // The callback scales each loaded image, or shows the loading-prompt drawable when loading
        // fails.
        com.welvidor.natives.zcommon.image.ImageLoader.getBitmapUtils(this).display(imageView, url, new PhotoImageCallback(this));
    }
	
	@Override
	public void onRefresh() {
		com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "==> onRefresh()");
		// page is not reset, so this asks for the page after the last one loaded and its photos
		// are added after those held; loading is neither checked nor set.
		uid = CommonData.getUserInfo(context).uid;
		requestPhotos(uid, page);
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is pending; updateRefreshTime clears the flag when a 2113 reply
		// is handled, whether it succeeded or not.
		if (!loading) {
			loading = true;
			uid = CommonData.getUserInfo(context).uid;
			requestPhotos(uid, page);
		}
	}
	
	protected void updateRefreshTime() {
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date curDate = calendar.getTime();  
		String refreshTime = sdf.format(curDate);
		listView.setRefreshTime(refreshTime);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request code 2421 triggers a new photo request.
		if (requestCode == 2421 && resultCode == RESULT_OK) {
			com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "==> Login success process");
			onRefresh();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Preview and send act only when photos are loaded; otherwise only the empty-state text
		// responds, and the buttons do nothing.
		if (!photos.isEmpty()) {
			if (id == R.id.btn_preview_pic) {
				Intent intent = new Intent(context, IvpFullScreenImgActivity.class);
				Bundle bundle = new Bundle();
				// selectedIndex starts at 0, so without a tap the first photo is previewed or
				// sent.
				bundle.putString("imgurl", ((com.welvidor.natives.zcommon.entity.PhotoItem)photos.get(selectedIndex)).getImageUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (id == R.id.btn_send_pic) {				
				com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "000 uid: " + uid);
				com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "000 roomId: " + roomId);
				com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "000 photoId: " + ((com.welvidor.natives.zcommon.entity.PhotoItem)photos.get(selectedIndex)).getPhotoId());
				// Sends the selected photo's id with the current uid and roomId; onPostResult
				// finishes the screen when the reply code is 200.
				requester.request(ApiHelper.buildSendPhotoParams(uid, roomId, ((com.welvidor.natives.zcommon.entity.PhotoItem)photos.get(selectedIndex)).getPhotoId()),
							2114, 0, null);
			}
		} else {
			if (id == R.id.tv_empty_1) {
				com.welvidor.natives.zcommon.util.AnalyticsUtils.trackCustomEvent(this, "ivp_hostinfo_cli_zone");
				Intent intent = new Intent(this, IvpZonePersonalActivity.class);
				intent.putExtra("hostId", uid);
				intent.putExtra("nickName", CommonData.getUserInfo(context).nickName);
				startActivity(intent);
				// The picker closes after the personal zone opens, so back does not return to the
				// empty picker.
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initHelpers comes first because it sets context and requester, which onRefresh needs at
		// the end of onCreate.
		initHelpers();
		setContentView(R.layout.ivp_common_activity_send_pic);
		
		roomId = getIntent().getStringExtra("roomId");
		uid = getIntent().getIntExtra("uid", 0);
		
		emptyLayout = (LinearLayout) findViewById(R.id.rl_empty_pic);
		emptyText = (TextView) findViewById(R.id.tv_empty_1);
		listView = (XListView) findViewById(R.id.xl_send_pics);
		previewButton = (Button) findViewById(R.id.btn_preview_pic);
		sendButton = (Button) findViewById(R.id.btn_send_pic);
		
		emptyText.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		// Pull-load stays off until a first page of 20 or more photos arrives.
		listView.setPullLoadEnable(false);
		adapter = new PhotoListAdapter(this);
		listView.setAdapter(adapter);
		onRefresh();
	}
	
	ArrayList tempPhotos = new ArrayList();
	// The photo that preview and send act on; PhotoListAdapter sets it when a row is tapped.
	int selectedIndex = 0;
		
	@Override
	public void onPostResult(Message m)  {  
        // A null message or one with what 0 is ignored.
        if (m == null || m.what == 0) {
            return;
        }
        try  {  
            JSONObject jsonObj = new JSONObject(m.obj.toString());  
            // getInt throws when code is missing or not a number, which lands in the catch and
            // leaves the screen unchanged.
            int code = jsonObj.getInt("code");
            if (code == 200) {
            	if (m.what == 2113) {// success
            		JSONObject dataObj = jsonObj.getJSONObject("data");
            		JSONArray jsonArray = dataObj.getJSONArray("photoList");
            		com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "jsonArray: " + jsonArray);
            		if (jsonArray.length() > 0) {
            			// Pull-load is switched on only by the first page, and only when that page
            			// is full: 20 photos into an empty adapter enable it, 12 do not. Nothing
            			// in onPostResult switches it off again.
            			if (adapter.getCount() == 0 && jsonArray.length() >= 20) {
            				listView.setPullLoadEnable(true);
            			}
            			page ++;
            			parsePhotos(photos, jsonArray);
            			adapter.setData(photos);
            		} else {
            			// An empty reply shows the empty layout only when nothing was loaded
            			// before, that is, while page is still 1; the text is underlined to look
            			// like a link.
            			if (page == 1) {
	            			// no data
	                		emptyLayout.setVisibility(View.VISIBLE);
	                		emptyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            			}
            		}
            		updateRefreshTime();
            	} else if (m.what == 2114) {
            		// A 200 reply to the send closes the picker with RESULT_OK.
            		finishWithResult();
            	}
            } else {
            	com.welvidor.natives.zcommon.util.DebugLog.info("IvpSendPicActivity", "http failed code = " + code);
            	// A failed send shows a toast and keeps the screen open; a failed list reply still
            	// clears loading and closes the pull header.
            	if (m.what == 2114) {
            		showToast(getString(R.string.imi_send_pic_failed));
            	} else if (m.what == 2113) {
            		updateRefreshTime();
            	}
            	if (code == 401 || code == 10032) {
            		showToast(getString(R.string.toast_common_session_error));
            	}
            }  
        } catch (JSONException e)  {  
            e.printStackTrace();  
        }  
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// check if reached the bottom
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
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
	 * setResult with an empty intent tells the caller that the photo was sent.
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	
	/**
	 * The user's photos, one a row, with a mark on the selected one; a tap on a row selects its
	 * photo.
	 */
	static class PhotoListAdapter extends android.widget.BaseAdapter {
		private final IvpSendPicActivity activity;
		private List items = new ArrayList();
		
		PhotoListAdapter(IvpSendPicActivity activity) {
			this.activity = activity;
		}
		
		public void setData(List items) {
			// Copies the list, so photos added to the activity's list later appear only after the
			// next setData.
			this.items = new ArrayList(items);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.inflater.inflate(R.layout.ivp_h7a_send_pic_item, parent, false);
			}
			PhotoItem item = (PhotoItem) items.get(position);
			// The image loads into the reused view, and PhotoImageCallback scales it when it
			// arrives.
			activity.loadImage((ImageView) convertView.findViewById(R.id.iv_send_pic), item.getSmallImgUrl());
			((android.widget.RadioButton) convertView.findViewById(R.id.rb_send_pic_selected))
					.setChecked(position == activity.selectedIndex);
			// A new listener is set at each bind, so a recycled row selects its current position;
			// notifyDataSetChanged then redraws every radio mark.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.selectedIndex = position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Shows a loaded photo scaled to the 100 x 100 thumbnail.
	 */
	static class PhotoImageCallback extends com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<ImageView> {
		private final IvpSendPicActivity activity;
		
		PhotoImageCallback(IvpSendPicActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
			// Null or zero-sized bitmaps take the failure path, which also keeps scaleBitmap from
			// dividing by zero.
			if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				onLoadFailed(container, uri, null);
			} else {
				container.setImageBitmap(activity.scaleBitmap(bitmap));
			}
		}
		
		@Override
		public void onLoadFailed(ImageView container, String uri, android.graphics.drawable.Drawable drawable) {
			container.setImageResource(R.drawable.ivp_image_loading_prompt);
		}
	}
}
