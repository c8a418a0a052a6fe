/*
 * Pages through a user's photos into a grid. onCreate reads the extras, sets up the grid and sends
 * the first request; onPostResult appends each page's photos and advances page; onScroll asks for
 * the next page when the last cell shows. The loading and hasMore flags keep onScroll from sending
 * a second request while one is open or after the last page.
 */
package com.welvidor.natives.zcommon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.entity.PhotoItem;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.HttpRequester;
import com.welvidor.natives.zcommon.util.HttpResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's zone (extras "hostId" and "nickName"): the user's photos (request 2113, 20 a page) in a
 * grid; a tap opens the photo's detail page.
 */
public class IvpZonePersonalActivity extends BaseActivity implements HttpResultListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final int PAGE_SIZE = 20;

	private int hostId;
	private HttpRequester requester;
	private TextView emptyText;
	private PhotoGridAdapter adapter;
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();
	/**
	 * The next page to ask for; it starts at 1 and rises only after a page parses without error,
	 * so a failed page is asked for again on the next scroll to the end.
	 */
	private int page = 1;
	private boolean loading;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_h7a_zone_personal);
		hostId = getIntent().getIntExtra("hostId", 0);
		String nickName = getIntent().getStringExtra("nickName");
		if (nickName != null) {
			setTitle(nickName);
		}
		emptyText = (TextView) findViewById(R.id.tv_zone_empty);
		GridView gridView = (GridView) findViewById(R.id.gv_zone_photos);
		adapter = new PhotoGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		requester = new HttpRequester(this, this);
		requestPhotos();
	}

	private void requestPhotos() {
		// Set before the request and cleared at the top of onPostResult, whatever the result.
		loading = true;
		requester.request(ApiHelper.buildPhotoListParams(hostId, page), 2113, 0, null);
	}

	@Override
	public void onPostResult(Message msg) {
		loading = false;
		// A null message or a what of 0 counts as a network failure.
		if (msg == null || msg.what == 0) {
			showToast(R.string.toast_common_net_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(msg.obj.toString());
			// A non-200 code returns here, before the empty text is updated.
			if (json.getInt("code") != 200) {
				showToast(json.optString("message"));
				return;
			}
			JSONArray list = json.getJSONObject("data").getJSONArray("photoList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				PhotoItem item = new PhotoItem();
				item.setPhotoId(obj.getInt("photoId"));
				item.setSmallImgUrl(obj.getString("smallImgUrl"));
				item.setBigImgUrl(obj.getString("bigImgUrl"));
				photos.add(item);
			}
			// A full page means more may follow: 20 photos let the next scroll to the end ask for
			// the following page, while 13 photos end the paging.
			hasMore = list.length() >= PAGE_SIZE;
			page++;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a success or a parse error, but not after the early returns above.
		emptyText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, IvpZoneDetailActivity.class);
		intent.putExtra("photoId", photos.get(position).getPhotoId());
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last cell is visible; totalItemCount > 0 keeps an empty grid from
		// requesting, since onCreate already sends the first request.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && hasMore
				&& !loading) {
			requestPhotos();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private class PhotoGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(IvpZonePersonalActivity.this);
				// Cells are square at a third of the grid width, e.g. 720 px gives 240 px; before
				// the grid is measured its width is 0 and the cell wraps its content. A recycled
				// view keeps the size it was created with.
				int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			ImageLoader.bindWithOptions(imageView, photos.get(position).getSmallImgUrl(), ImageLoader.defaultOptions);
			return imageView;
		}
	}
}
