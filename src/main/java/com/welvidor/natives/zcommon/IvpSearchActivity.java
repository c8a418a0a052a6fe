/*
 * Searches hosts by keyword and shows the results two per row in a list under a search bar in the
 * action bar. A submit from the keyboard or a tap on the search button sends the trimmed query to
 * the server. The request callbacks turn each outcome into a Message, with what 1 carrying the
 * JSON text and what 0 meaning a failure. The handler parses that text into HostInfo objects,
 * hands them to HostAdapter, or shows a toast or the not-found icon. Tapping a host cell opens its
 * chatroom with the host's room type, id, uid, title, media URL and people count.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.image.FadeInCallback;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.entity.HostInfo;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener {
	private Context context;
	private SearchView searchView;
	private XListView listView;
	private EmptyView emptyView;

	private HostAdapter adapter;

	/**
	 * Lets only the first onResume open the soft keyboard; later resumes move focus to the search
	 * button instead.
	 */
	private boolean firstResume = true;
	private ImageButton searchButton;

	private int screenWidth, screenHeight;
	/**
	 * Avatar height in pixels, derived from the screen width in loadScreenMetrics. It is read in
	 * getView, so it must be set before any row is bound.
	 */
	private float avatarSize;
	private float density;
	
	/**
	 * Scratch list that the handler fills and then clears after each search. This is safe because
	 * setHosts copies the entries into the adapter's own list.
	 */
	List<HostInfo> pendingHosts = new ArrayList<HostInfo>();

	private void initMetrics() {
		loadScreenMetrics();
	}

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, IvpSearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Stored as a cell container's tag, so the click and touch listeners can reach the cell's host
	 * and its avatar view.
	 */
	static class HostTag {
		public ImageView avatar;
		public String isLive;
		public String uid;
		public String nickName;
		public HostInfo host;
	}

	/**
	 * Cached child views for one row, kept in the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView leftNick;
		public TextView leftRoomId;
		public RelativeLayout leftContainer;
		public ImageView leftRuiliTag;
		public ImageView leftMobileLiveTag;

		public TextView rightNick;
		public TextView rightRoomId;
		public RelativeLayout rightContainer;
		public ImageView rightRuiliTag;
		public ImageView rightMobileLiveTag;

		public ImageView leftAvatar = null;
		public ImageView rightAvatar = null;
	}

	// Each row shows two hosts side by side
	class HostAdapter extends BaseAdapter {
		/**
		 * Flat list of hosts: row r shows the hosts at index 2r on the left and 2r+1 on the right.
		 */
		List<HostInfo> hosts = new ArrayList<HostInfo>();

		/**
		 * Sets only the height, and only when it differs, so a recycled row that is already sized
		 * does not trigger another layout request.
		 */
		private void resizeAvatar(ImageView avatarImg) {
			ViewGroup.LayoutParams lp = avatarImg.getLayoutParams();
			if (lp.height != (int) avatarSize) {
				lp.height = (int) (avatarSize);
				avatarImg.setLayoutParams(lp);
			}
		}

		/**
		 * Makes the cell visible and rebinds its tag and listeners each time, because recycled
		 * rows may still carry the previous host's tag or a hidden state.
		 */
		private void bindHost(RelativeLayout container, HostInfo host, ImageView avatarImg) {
			container.setVisibility(View.VISIBLE);
			resizeAvatar(avatarImg);
			HostTag tag = new HostTag();
			tag.avatar = avatarImg;
			tag.isLive = host.getIsLive();
			tag.uid = host.getUid();
			tag.nickName = host.getzNickName();
			tag.host = host;
			container.setTag(tag);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HostTag tag = (HostTag) v.getTag();
					hostClick(tag.host);
				}
			});
			// While a finger is down, draws the touch colour over the avatar, and clears it on
			// release or cancel. It returns false so the click listener still receives the tap.
			container.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					HostTag tag = (HostTag) v.getTag();
					Drawable drawable = tag.avatar.getDrawable();
					// The avatar may not have loaded yet; with no drawable there is nothing to
					// tint.
					if (drawable == null) {
						return false;
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						drawable.setColorFilter(getResources().getColor(R.color.ivp_common_avatar_touching_filter),
								PorterDuff.Mode.SRC_OVER);
						break;
					case MotionEvent.ACTION_UP:
						drawable.setColorFilter(null);
						break;
					case MotionEvent.ACTION_CANCEL:
						drawable.setColorFilter(null);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

		private void hostClick(HostInfo host) {
			DebugLog.debug("IvpSearchActivity",
					"==> Host Clicked: |" + host.getIsLive() + "|" + host.getRoomId() + "|");
			// The uid must be numeric text, because Integer.parseInt throws NumberFormatException
			// otherwise.
			enterChatroom(host.getRoomType(),host.getRoomId(),Integer.parseInt(host.getUid()),host.getTitle(),host.getMediaUrl(),host.getRoomPeople());
		}

		public void clearHosts() {
			hosts.clear();
			notifyDataSetChanged();
		}

		/**
		 * A null list is ignored and leaves the current rows in place. Otherwise the entries are
		 * copied, so later changes to the caller's list do not reach the adapter.
		 */
		public void setHosts(List<HostInfo> hosts) {
			if (hosts != null) {
				this.hosts.clear();
				this.hosts.addAll(hosts);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Rounds up to cover an odd count. For example, 5 hosts give (5+1)/2 = 3 rows, and the
			// last row has only a left host.
			return (hosts.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return hosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HostInfo leftHost = null, rightHost = null;
			DebugLog.info("IvpSearchActivity", "getView: ||pos=" + position + "|listsize=" + hosts.size());
			ViewHolder holder;
			// For row 2 with 5 hosts, index 4 exists and index 5 does not, so leftHost is set and
			// rightHost stays null.
			if (hosts.size() > position * 2) {
				leftHost = hosts.get(position * 2);
			}

			if (hosts.size() > position * 2 + 1) {
				rightHost = hosts.get(position * 2 + 1);
			}

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_hall_item_layout, null);
				holder.leftAvatar = (ImageView) convertView.findViewById(R.id.host_left_avatar_url);
				holder.leftNick = (TextView) convertView.findViewById(R.id.host_left_nick);
				holder.leftRoomId = (TextView) convertView.findViewById(R.id.host_left_room_id);
				holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.rl_host_left);
				holder.leftRuiliTag = (ImageView) convertView.findViewById(R.id.host_left_tag_ruili);
				holder.leftMobileLiveTag = (ImageView) convertView.findViewById(R.id.host_left_tag_mobile_live);

				holder.rightAvatar = (ImageView) convertView.findViewById(R.id.host_right_avatar_url);
				holder.rightNick = (TextView) convertView.findViewById(R.id.host_right_nick);
				holder.rightRoomId = (TextView) convertView.findViewById(R.id.host_right_room_id);
				holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.rl_host_right);
				holder.rightRuiliTag = (ImageView) convertView.findViewById(R.id.host_right_tag_ruili);
				holder.rightMobileLiveTag = (ImageView) convertView.findViewById(R.id.host_right_tag_mobile_live);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (leftHost != null) {
				bindHost(holder.leftContainer, leftHost, holder.leftAvatar);
				String avatarUrl = leftHost.getImgUrl();
				// With a null or empty URL no image is requested, so a recycled avatar keeps
				// whatever it last showed.
				if (avatarUrl != null && !avatarUrl.equals("")) {
					holder.leftAvatar.setVisibility(View.VISIBLE);
					ImageLoader.bindWithOptionsAndCallback(holder.leftAvatar, avatarUrl, ImageLoader.defaultOptions,
							new FadeInCallback(holder.leftAvatar));
				}

				if (leftHost.isTagRuili()) {
					holder.leftRuiliTag.setVisibility(View.VISIBLE);
				} else {
					holder.leftRuiliTag.setVisibility(View.INVISIBLE);
				}

				// Only roomType 9 shows the mobile-live tag; every other value, including the
				// optInt default of 0, hides it.
				if (leftHost.getRoomType() == 9) {
					holder.leftMobileLiveTag.setVisibility(View.VISIBLE);
				} else {
					holder.leftMobileLiveTag.setVisibility(View.INVISIBLE);
				}

				holder.leftNick.setText(leftHost.getzNickName());
				// An isLive of "1" shows the room's people count; any other value shows the
				// rest-tip string.
				if (leftHost.getIsLive().equals("1")) {
					holder.leftRoomId.setText(Integer.toString(leftHost.getRoomPeople()));
				} else {
					holder.leftRoomId.setText(getResources().getString(R.string.imi_hall_host_rest_tip));
				}
			}
			if (rightHost != null) {
				bindHost(holder.rightContainer, rightHost, holder.rightAvatar);
				String avatarUrl = rightHost.getImgUrl();
				if (avatarUrl != null && !avatarUrl.equals("")) {
					holder.rightAvatar.setVisibility(View.VISIBLE);
					ImageLoader.bindWithOptionsAndCallback(holder.rightAvatar, avatarUrl, ImageLoader.defaultOptions,
							new FadeInCallback(holder.rightAvatar));
				}

				if (rightHost.isTagRuili()) {
					holder.rightRuiliTag.setVisibility(View.VISIBLE);
				} else {
					holder.rightRuiliTag.setVisibility(View.INVISIBLE);
				}

				if (rightHost.getRoomType() == 9) {
					holder.rightMobileLiveTag.setVisibility(View.VISIBLE);
				} else {
					holder.rightMobileLiveTag.setVisibility(View.INVISIBLE);
				}

				holder.rightNick.setText(rightHost.getzNickName());
				if (rightHost.getIsLive().equals("1")) {
					holder.rightRoomId.setText(Integer.toString(rightHost.getRoomPeople()));
				} else {
					holder.rightRoomId.setText(getResources().getString(R.string.imi_hall_host_rest_tip));
				}
			} else {
				// INVISIBLE rather than GONE, so the lone left cell keeps its half-width position.
				holder.rightContainer.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Appends to the given list without clearing it. imgUrl, level, uid, roomId, nickName, isLive,
	 * roomPeople and city are required. tag, roomType, mediaUrl and title are optional and default
	 * to "" or 0.
	 */
	private void parseHosts(List<HostInfo> hosts, JSONArray lists) {
		// A JSON error stops filling that entry, and the partly filled HostInfo is not added.
		for (int i = 0; i < lists.length(); i++) {
			HostInfo host = new HostInfo();
			try {
				JSONObject object = lists.getJSONObject(i);
				host.setImgUrl(object.getString("imgUrl"));
				host.setLevel(object.getInt("level"));
				host.setUid(object.getString("uid"));
				host.setRoomId(object.getString("roomId"));
				host.setzNickName(object.getString("nickName"));
				host.setIsLive(Integer.toString(object.getInt("isLive")));
				host.setRoomPeople(object.getInt("roomPeople"));
				host.setCity(object.getString("city"));
				host.setTag(object.optString("tag"));
				host.setRoomType(object.optInt("roomType"));
				host.setMediaUrl(object.optString("mediaUrl"));
				host.setTitle(object.optString("title"));
				DebugLog.debug("IvpSearchActivity",
						String.format("==> Add: |%s|lv%d|%s|%s|%d|%s|%s|", host.getzNickName(), host.getLevel(),
								host.getRoomId(), host.getImgUrl(), host.getRoomPeople(), host.getCity(), host.getTag()));
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			hosts.add(host);
		}
	}

	private void loadScreenMetrics() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		// Half the width left after 12dp of margins, then two thirds of that. For example, a width
		// of 1080 at density 3 gives (1080-36)/2 = 522, and 522*2/3 = 348 pixels.
		avatarSize = ((screenWidth - 12 * density) / 2) * 2 / 3;
	}

	/**
	 * Must run after onCreate has found listView and emptyView, because it attaches the adapter
	 * and the empty view to that list.
	 */
	private void initSearchBar() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customView = mInflater.inflate(R.layout.ivp_common_actionbar_custom_search, null);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		searchButton = (ImageButton) customView.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		searchView = (SearchView) customView.findViewById(R.id.search_view);
		// Together with the following calls, this starts the SearchView expanded and without a
		// submit button. Searches come from the keyboard action or the separate search button.
		searchView.setIconifiedByDefault(true);
		searchView.setIconified(false);
		searchView.setSubmitButtonEnabled(false);
		searchView.onActionViewExpanded();

		searchView.setOnQueryTextListener(this);
		TextView editText = (TextView) searchView.findViewById(android.support.design.R.id.search_src_text);
		editText.setHintTextColor(this.getResources().getColor(R.color.title_text_hint));

		View searchViewPlate = searchView.findViewById(android.support.design.R.id.search_plate);
		searchViewPlate.setBackgroundResource(R.drawable.ivp_common_textfield_search_view);
		ImageView searchViewCloseBtn = (ImageView) searchView.findViewById(android.support.design.R.id.search_close_btn);
		searchViewCloseBtn.setBackgroundResource(0);
		searchViewCloseBtn.setImageResource(R.drawable.ivp_common_textfield_search_clear);
		searchView.setQueryHint(getString(R.string.imi_search_hint));

		// Both pull-to-load and pull-to-refresh are turned off, so results change only through a
		// new search.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new HostAdapter();
		listView.setAdapter(adapter);

		// The empty view shows when the adapter has no rows. searchHosts and the handler switch it
		// between loading, no-network and not-found states.
		listView.setEmptyView(emptyView);
	}

	private void searchHosts(String searchKey) {
		// Sends the current user's uid with the keyword, and shows the loading state on the empty
		// view until a result arrives.
		final JSONObject actJson = ProtocolUtils.buildKeywordJson(CommonData.getUserInfo(context).uid, searchKey);
		DebugLog.info("IvpSearchActivity", "actJson = " + actJson);
		emptyView.showLoading();
		RequestSender.getInstance(this).sendRequest(ProtocolUtils.getOpenUrl(2000), actJson.toString(),
				new RequestSender.ResponseCallback() {
					@Override
					public int onNetworkError() {
						// The no-network view offers a retry that repeats the search button's
						// logic. It re-reads the query, ignores it if blank, and searches again.
						emptyView.showNoNetwork(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String queryText = searchView.getQuery().toString().trim();
								if (queryText == null || queryText.equals("")) {
									return;
								}
								v.requestFocusFromTouch();
								hideKeyboard();
								searchHosts(searchView.getQuery().toString().trim());
							}
						});
						// what 0 makes the handler show the network-error toast.
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
						return super.onNetworkError();
					}

					@Override
					public void onSuccess(JSONObject response) {
						String result = response.toString();
						Message message = new Message();
						// An empty response string is treated like a network failure (what 0).
						// Otherwise the raw JSON text travels in obj for the handler to parse.
						if (TextUtils.isEmpty(result)) {
							message.what = 0;
						} else {
							message.what = 1;
							message.obj = result;
						}
						handler.sendMessage(message);
					}

					@Override
					public void onSessionInvalid(JSONObject response) {
						super.onSessionInvalid(response);
						doLogin();
					}
				});

	}

	private void showKeyboard() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		manager.showSoftInput(this.getCurrentFocus(), 1);
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus() must be non-null here. The callers first move focus to a view with
		// requestFocusFromTouch.
		manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		DebugLog.info("IvpSearchActivity", "onQueryTextSubmit:" + query);
		if (query == null || query.equals("")) {
			return false;
		}
		// Moves focus from the text field to the button before hiding the keyboard, so the field
		// does not keep the focus and the keyboard.
		searchButton.requestFocusFromTouch();
		hideKeyboard();
		searchHosts(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		DebugLog.info("IvpSearchActivity", "onQueryTextChange:" + newText);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			String queryText = searchView.getQuery().toString().trim();
			if (queryText == null || queryText.equals("")) {
				return;
			}
			v.requestFocusFromTouch();
			hideKeyboard();
			searchHosts(searchView.getQuery().toString().trim());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ivp_common_activity_search);

		setTitle("");
		listView = (XListView) findViewById(R.id.list_view);
		emptyView = (EmptyView) findViewById(R.id.empty);

		context = this;
		initSearchBar();
		initMetrics();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			// Shows the keyboard 200 ms after the first resume, so that a focused view exists by
			// the time showSoftInput is called.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboard();
				}
			}, 200);
		} else {
			searchButton.requestFocusFromTouch();
		}
	}

	/**
	 * Created during construction on the activity's thread, so the list and empty-view updates in
	 * handleMessage run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 解析JSON
				String result = (String) msg.obj;
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code");
					if (code.equals("200")) {
						JSONArray lists = response.getJSONObject("data")
								.getJSONArray("searchedList");
						if (lists.length() > 0) {
							// The parsed entries replace the adapter's rows; clearing pendingHosts
							// afterwards leaves it empty for the next search.
							parseHosts(pendingHosts, lists);
							adapter.setHosts(pendingHosts);
							pendingHosts.clear();
						} else {
							// Clears the old results so the empty view shows the not-found icon.
							adapter.clearHosts();
							emptyView.showIconOnly(R.drawable.ivp_host_search_not_found_tips);
						}
					}else if(code.equals("701") || code.equals("501")){
						showToast(getString(R.string.toast_common_server_error));
					}else if(code.equals("201")){
						showToast(getString(R.string.toast_old_psw_error));
					}else if(code.equals("401") || code.equals("10032")){
						showToast(getString(R.string.toast_common_session_error));
						doLogin();
					}else {
						showToast(response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				showToast(getString(R.string.toast_common_net_error));
				break;
			default:
				break;
			}
		};
	};
}
