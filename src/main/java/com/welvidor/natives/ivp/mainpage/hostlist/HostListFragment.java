/*
 * Shows a two-column list of hosts for one tab, loaded page by page from a server, with an
 * optional banner header on tab 1. Loading runs refreshData or onLoadMore, then loadHostList, then
 * sendHostListRequest; the response goes through responseHandler as a Message whose arg1 is 1 for
 * page 1 and 0 otherwise, and handleHostListResponse parses it. The parser either replaces or
 * appends to HostAdapter's list, then updates page and the banner. The fields page, loading and
 * scrolledToBottom are shared by the scroll listener, the load-more path and finishRefresh, which
 * every load path ends with.
 */
package com.welvidor.natives.ivp.mainpage.hostlist;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.BaseFragment;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.image.FadeInCallback;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.entity.BannerInfo;
import com.welvidor.natives.zcommon.entity.HostInfo;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll and XListView listener, so pull-to-refresh, load-more and
 * end-of-list detection all call back into this fragment.
 */
public class HostListFragment extends BaseFragment implements
		AbsListView.OnScrollListener, XListView.OnXListViewListener  {
	
	protected XListView listView;
	private HostAdapter hostAdapter;
	private EmptyView emptyView;
	private View bannerView;

	/**
	 * Screen metrics are read once in initTitle; avatarHeight is the only one used outside
	 * logging, through fitAvatarHeight.
	 */
	private int screenWidth;
	private int screenHeight;
	private float density;
	private float avatarHeight;
	
	/**
	 * Banner state is kept across refreshes; banner and emceeInfo are single objects that each
	 * refresh overwrites in place instead of replacing.
	 */
	private boolean bannerEnabled;
	private int bannerType;
	private BannerInfo banner = new BannerInfo();
	private HostInfo emceeInfo = new HostInfo();
	
	/**
	 * Also indexes tabNames when a response is parsed, so it must be between 0 and 5 by then;
	 * initViews overwrites this initial value from the arguments.
	 */
	private int tabIndex = 1000; // 导航选项卡id
	public static String lastRoomId = null;
	/**
	 * Set to 1 by each refresh response and raised by one for each non-empty load-more response;
	 * onLoadMore requests page + 1.
	 */
	private int page; // 当前所在分页
	/**
	 * Set by onLoadMore and cleared only in finishRefresh, so a second load-more cannot start
	 * while one is pending.
	 */
	private boolean loading; // 正在加载
	/**
	 * Set by onScroll when the last item comes into view, and consumed by onScrollStateChanged
	 * once scrolling stops.
	 */
	private boolean scrolledToBottom = false; // 滑动到了底部
	
	/**
	 * Keys inside the response's data.index object: position 0 holds the banner object, and the
	 * others are host arrays picked by tabIndex.
	 */
	private final String[] tabNames = {"banner", "fullList", "hotList", "newerList", "followedList", "mLiveList"};

	@Override
	protected void initState() {
		super.initState();
		rootView = layoutInflater.inflate(R.layout.ivp_common_hallfragment_main, null);
	}

	@Override
	protected void initModules() {
		super.initModules();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// 获得屏幕宽高等属性, 计算头像相关尺寸
		initScreenMetrics();
		emptyView = (EmptyView) rootView.findViewById(R.id.empty);
		
		listView = (XListView) rootView.findViewById(R.id.list_view);
		listView.setPullRefreshEnable(true);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		// Load-more stays off until handleHostListResponse sees a first batch of at least 6 rooms.
		listView.setPullLoadEnable(false);
		
		hostAdapter = new HostAdapter();
		listView.setAdapter(hostAdapter);
		// The list shows emptyView whenever the adapter reports 0 rows, which lets the loading,
		// error and tip states appear there.
		listView.setEmptyView(emptyView);
	}

	@Override
	protected void initLoad() {
		super.initLoad();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// getArguments must be non-null; a missing key gives tab 1.
		tabIndex = getArguments().getInt("tab_index", 1);
		DebugLog.info(TAG, "onCreateView tab_index: " + tabIndex);
		refreshData();  //首次加载主播列表
	}
	
	@Override
	public void refreshData() {
		DebugLog.debug(TAG + tabIndex, "==> onRefresh()");
		// Always asks for page 1, so the response is handled in replace mode and page is reset to
		// 1.
		loadHostList(CommonData.getCurrentUid(), tabIndex, 1);
	}
	
	/**
	 * Has three outcomes: tab 4 without a positive uid shows the login prompt, network type 0
	 * shows the error view, and only otherwise is a request sent. The first two call finishRefresh
	 * themselves because no request callback will.
	 */
	private void loadHostList(int myUserId, int tab, int page) {	
		DebugLog.debug(TAG + tab, String.format("==> doGetHostList id=%d, tab=%d, page=%d", myUserId, tab, page));
		if(tab == 4 && CommonData.getUserInfo(context).uid <= 0) { //关注列表需登录
			showLoginRequired();
			finishRefresh();		
		} else if(RequestSender.getNetworkType(context) == 0) {
			DebugLog.error(TAG + tab, "==> no connection : item num = " + hostAdapter.getCount());
			showNetworkError();
			Toast.makeText(context, R.string.toast_common_net_error, Toast.LENGTH_LONG).show();
			finishRefresh();		
		} else { //正常
			hideEmptyView();
			// Shows the empty-view spinner only when the pull-to-refresh header is not already
			// spinning.
			showLoadingIfNeeded();
			sendHostListRequest(myUserId, tab, page);
		}
	}
	
	/**
	 * Each row shows two hosts from the flat list, so row count and host count differ.
	 */
	class HostAdapter extends BaseAdapter {
		List<HostInfo> hosts = new ArrayList<HostInfo>();
		
		//清空列表
		public void clearList() {
			hosts.clear();
			notifyDataSetChanged();
		}
		
		//更新列表
		public void updateList(List<HostInfo> newHosts) {
			// A null list is ignored and the current rows stay; an empty list clears them.
			if(newHosts != null) {
				DebugLog.debug(TAG + tabIndex, "==> updateList: " + newHosts.size());
				hosts.clear();
				hosts.addAll(newHosts);
				notifyDataSetChanged();
			}
		}
		
		//增量更新列表
		public void appendToList(List<HostInfo> newHosts) {
			if(newHosts != null) {
	            DebugLog.debug(TAG + tabIndex, "==> appendToList: " + newHosts.size());
	            hosts.addAll(newHosts);
	            notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Row count rounds up. Example: 5 hosts give (5 + 1) / 2 = 3 rows, the last with only
			// a left cell; 0 hosts give 0 rows, which makes the list show emptyView.
			return (hosts.size() + 1) / 2;
		}

		@Override
		public Object getItem(int pos) {
			return hosts.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup vgParent) {
			DebugLog.info(TAG+tabIndex, "getView: |mTabId = " + tabIndex 
				+ "|pos=" + pos + "|listsize=" + hosts.size() + "|convertView=" + view);
			HostViewHolder holder = null;
			lastRoomId = hosts.get(pos).getRoomId();
			// Row pos shows flat indices 2*pos and 2*pos+1; for example, row 2 shows indices 4 and
			// 5. For any row below getCount the left index exists, so only the right host can be
			// null.
			HostInfo leftHost = hosts.size() > pos * 2 ? hosts.get(pos * 2) : null;
			HostInfo rightHost = hosts.size() > pos * 2 + 1 ? hosts.get(pos * 2 + 1) : null;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a HostViewHolder stored as the view's tag.
			if (view == null) {
				holder = new HostViewHolder();
				view = layoutInflater.inflate(R.layout.ivp_common_hall_item_layout, null);
				
				holder.leftAvatar = (ImageView) view.findViewById(R.id.host_left_avatar_url);
				holder.leftNick = (TextView) view.findViewById(R.id.host_left_nick);
				holder.leftRoomId = (TextView) view.findViewById(R.id.host_left_room_id);
				holder.leftLayout = (RelativeLayout) view.findViewById(R.id.rl_host_left);
				holder.leftRuiliTag = (ImageView)view.findViewById(R.id.host_left_tag_ruili);
				holder.leftMobileTag = (ImageView)view.findViewById(R.id.host_left_tag_mobile_live);
				holder.leftMobileTitle = (TextView) view.findViewById(R.id.tv_left_mobile_live_title);
	            
				holder.rightAvatar = (ImageView) view.findViewById(R.id.host_right_avatar_url);
				holder.rightNick = (TextView) view.findViewById(R.id.host_right_nick);
				holder.rightRoomId = (TextView) view.findViewById(R.id.host_right_room_id);
				holder.rightLayout = (RelativeLayout) view.findViewById(R.id.rl_host_right);
				holder.rightRuiliTag = (ImageView)view.findViewById(R.id.host_right_tag_ruili);
				holder.rightMobileTag = (ImageView)view.findViewById(R.id.host_right_tag_mobile_live);
				holder.rightMobileTitle = (TextView) view.findViewById(R.id.tv_right_mobile_live_title);
	            
				view.setTag(holder);
			} else {
				holder = (HostViewHolder) view.getTag();
			}
			
			// 绑定界面
			if(leftHost != null) {
				bindHost(holder.leftLayout, leftHost, holder.leftAvatar);
				
				// 绑定头像
				String imgUrl = leftHost.getImgUrl();
				// With no image URL the avatar view is left as it was and only a log line is
				// written.
				if (imgUrl == null || imgUrl.equals("")) {
					DebugLog.error(TAG + tabIndex, "==> " + leftHost.getzNickName() + "without imgUrl info!!!");
				} else {
					// uid must be a numeric string, since a NumberFormatException here is not
					// caught.
					int uid = Integer.parseInt(leftHost.getUid());
					holder.leftAvatar.setVisibility(View.VISIBLE);
					// Skips reloading when this recycled cell already shows the same uid's avatar;
					// a new holder starts at uid 0, so the first bind loads the image unless the
					// uid is 0.
					if(holder.leftUid != uid) {
						ImageLoader.bindWithOptionsAndCallback(holder.leftAvatar, imgUrl, ImageLoader.defaultOptions, 
								new FadeInCallback(holder.leftAvatar));
						holder.leftUid = uid;
					}
				}
				if(leftHost.isTagRuili()){
					holder.leftRuiliTag.setVisibility(View.VISIBLE);
				} else {
					holder.leftRuiliTag.setVisibility(View.INVISIBLE);
				}
				
				// Only roomType 9 shows the mobile tag, and INVISIBLE keeps the tag's space in the
				// layout.
				if(leftHost.getRoomType() ==9){
					holder.leftMobileTag.setVisibility(View.VISIBLE);
				} else {
					holder.leftMobileTag.setVisibility(View.INVISIBLE);
				}
				// The title is set only on tab 5; on other tabs its visibility is whatever the row
				// already had.
				if (tabIndex == 5) {
					holder.leftMobileTitle.setVisibility(View.VISIBLE);
					holder.leftMobileTitle.setText(leftHost.getTitle());
				}
				
				holder.leftNick.setText(leftHost.getzNickName());
				// isLive equal to "1" shows the audience count; any other value shows the rest tip
				// string.
				holder.leftRoomId.setText(leftHost.getIsLive().equals("1") ? Integer.toString(leftHost.getRoomPeople())
						: getResources().getString(R.string.imi_hall_host_rest_tip));
			}
			
			// The right cell is bound the same way as the left.
			if(rightHost != null) {
				bindHost(holder.rightLayout, rightHost, holder.rightAvatar);
				
				// 绑定头像
				String imgUrl = rightHost.getImgUrl();
				if (imgUrl == null || imgUrl.equals("")) {
					DebugLog.error(TAG + tabIndex, "==> " + rightHost.getzNickName() + "without imgUrl info!!!");
				} else {
					int uid = Integer.parseInt(rightHost.getUid());
					holder.rightAvatar.setVisibility(View.VISIBLE);
					if(holder.rightUid != uid) {
						ImageLoader.bindWithOptionsAndCallback(holder.rightAvatar, imgUrl, ImageLoader.defaultOptions, 
								new FadeInCallback(holder.rightAvatar));
						holder.rightUid = uid;
					}
				}
				if(rightHost.isTagRuili()){
					holder.rightRuiliTag.setVisibility(View.VISIBLE);
				} else {
					holder.rightRuiliTag.setVisibility(View.INVISIBLE);
				}
				
				if(rightHost.getRoomType() ==9){
					holder.rightMobileTag.setVisibility(View.VISIBLE);
				} else {
					holder.rightMobileTag.setVisibility(View.INVISIBLE);
				}
				if (tabIndex == 5) {
					holder.rightMobileTitle.setVisibility(View.VISIBLE);
					holder.rightMobileTitle.setText(rightHost.getTitle());
				}
				
				holder.rightNick.setText(rightHost.getzNickName());
				holder.rightRoomId.setText(rightHost.getIsLive().equals("1") ? Integer.toString(rightHost.getRoomPeople())
						: getResources().getString(R.string.imi_hall_host_rest_tip));
			} else {
				// Hidden with INVISIBLE, and bindHost sets it back to VISIBLE when a recycled row
				// later gets a right host.
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
			
			DebugLog.info(TAG + tabIndex, "return convertView=" + view);
			return view;
		}
	}

	/**
	 * leftUid and rightUid remember which uid's avatar was last loaded into each cell, letting
	 * getView skip repeat loads on recycled rows.
	 */
	static class HostViewHolder {
		public int leftUid;
		public ImageView leftAvatar = null;
		public TextView leftNick;
		public TextView leftRoomId;
		public RelativeLayout leftLayout;
		public ImageView leftRuiliTag;
		public ImageView leftMobileTag;
		public TextView leftMobileTitle;
		
		public int rightUid;
		public ImageView rightAvatar = null;
		public TextView rightNick;
		public TextView rightRoomId;
		public RelativeLayout rightLayout;
		public ImageView rightRuiliTag;
		public ImageView rightMobileTag;
		public TextView rightMobileTitle;
	}
	 
	@Override
	public void onRefresh2() {
	    // Skips the refresh when the fragment is not attached, since loading uses the context and
	    // resources.
	    if (isAdded()) {
	    	refreshData();
	    }
	}

	@Override
	public void onRefresh() {
		onRefresh2();
	}

	@Override
	public void onLoadMore() {
		// Example: after a refresh page is 1, so this requests page 2, which is handled in append
		// mode. If no response has yet set page, it requests page 1, which is handled as a
		// refresh.
		if(!loading) {
			loading = true;
			loadHostList(CommonData.getCurrentUid(), tabIndex, page + 1);
		}
	}
	 
	// 取数据成功、或者失败都需要重新设置按钮状态
	protected void finishRefresh() {
		// Runs on every end of a load (login required, no network, success and failure), so
		// loading and the refresh header and footer never stay stuck.
		loading = false;
		listView.stopRefresh(); //重置下拉刷新
		listView.stopLoadMore(); //重置自动更多
		Calendar c = Calendar.getInstance();
		// hh is the 12-hour clock with no AM/PM marker.
		SimpleDateFormat dateFormatdate = new SimpleDateFormat("hh:mm");
		Date curDate = c.getTime(); //获取当前时间
		String today = dateFormatdate.format(curDate);
		listView.setRefreshTime(today);
	}
	
	private static final String TAG = "HostListFragment";
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * fragment. what 1 carries the JSON string in obj and the mode in arg1; what 0 marks an empty
	 * result and is only logged.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					DebugLog.error(TAG, "==> Handler of HallFragment get what = 0");
					break;
				case 1:
					handleHostListResponse((String)msg.obj, msg.arg1);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Scratch list: parseHosts fills it, the adapter copies it with addAll, and it is cleared
	 * right after, so it is empty between responses.
	 */
	List<HostInfo> hosts = new ArrayList<HostInfo>();
	/**
	 * Tag object stored on the banner layout, read back by its click and touch listeners.
	 */
	static class BannerTag {
		public ImageView avatar;
		public String webUrl;
		public String title;
	}
	
	/**
	 * Tag object stored on each host cell. The listeners read it from the view at event time, so a
	 * recycled cell acts on the host it was last bound to.
	 */
	static class HostTag {
		public ImageView avatar;
		public String isLive;
		public String uid;
		public String nickName;
		public int roomPeople;
		public HostInfo hostInfo;
	}

	private void updateBanner(int bannerType) {
		// The header is inflated and added only once, and is removed again only when a refresh
		// reports the banner closed.
		if(bannerView == null) {
			bannerView = layoutInflater.inflate(R.layout.ivp_common_hall_banner_layout, null);
			listView.addHeaderView(bannerView);
		}
		// Type 1 shows an advertisement with an image, a title and a web link. Type 2 shows a host
		// with a nickname and an audience count. Any other type leaves the header's views unbound.
		if (bannerType == 1) {
			LinearLayout moreInfoLayout = (LinearLayout)bannerView.findViewById(R.id.ll_more_info);
			moreInfoLayout.setVisibility(View.GONE);
			ImageView avatarImgView = (ImageView)bannerView.findViewById(R.id.host_avatar_url);
			TextView nickTextView = (TextView)bannerView.findViewById(R.id.host_nick);
			bindBanner((RelativeLayout) bannerView.findViewById(R.id.rl_host), banner, avatarImgView);
			nickTextView.setText(banner.getTitle());
			String imgUrl = banner.getImgUrl();
			// 绑定头像
			if (imgUrl == null || imgUrl.equals("")) {
				avatarImgView.setVisibility(View.GONE);
			} else {
				avatarImgView.setVisibility(View.VISIBLE);
				ImageLoader.bindWithOptionsAndCallback(avatarImgView, imgUrl, ImageLoader.activeOptions, 
		        		new FadeInCallback(avatarImgView));
			}
		} else if (bannerType == 2) {
			LinearLayout moreInfoLayout = (LinearLayout)bannerView.findViewById(R.id.ll_more_info);
			moreInfoLayout.setVisibility(View.VISIBLE);
			TextView nickTextView = (TextView)bannerView.findViewById(R.id.host_nick);
			TextView audTextView = (TextView)bannerView.findViewById(R.id.host_aud_num);
			nickTextView.setText(emceeInfo.getzNickName());
			audTextView.setText(Integer.toString(emceeInfo.getRoomPeople()));
			ImageView avatarImgView = (ImageView)bannerView.findViewById(R.id.host_avatar_url);
			bindHost((RelativeLayout) bannerView.findViewById(R.id.rl_host), emceeInfo, avatarImgView);
			ImageLoader.bindWithOptionsAndCallback(avatarImgView, emceeInfo.getImgUrl(), ImageLoader.activeOptions, 
	        		new FadeInCallback(avatarImgView));
		}
	}
	
    
	/**
	 * 解析json数据并处理
	 * 
	 * @param json 	 json字符串
	 * @param mode 	 是否刷新模式,1:刷新,0:更多
	 */
	private void handleHostListResponse(String json, int mode) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String code = jsonObj.getString("code");
			if (code.equals("200")) { 
				hideEmptyView();
				JSONObject data = jsonObj.getJSONObject("data");
				JSONObject indexObj = data.getJSONObject("index");
				JSONArray rooms = indexObj.getJSONArray(tabNames[tabIndex]);

				// In append mode an empty batch just ends paging quietly, except on tab 4, where
				// the no-follow tip is shown.
				if (mode == 0) {
					if (rooms.length() > 0) {
						// Load-more is enabled only when the list is still empty and this batch
						// has at least 6 rooms (3 rows); nothing here turns it off again.
						if (hostAdapter.getCount() == 0 && rooms.length() >= 6) {
							listView.setPullLoadEnable(true);
						}
						page++;
						parseHosts(hosts, rooms);
						hostAdapter.appendToList(hosts);
						hosts.clear();
					} else if(tabIndex == 4) { //关注列表后继无数据
						showNoAttentionTips(); 
					}
				} else if (mode == 1) {
					page = 1;
					//刷新且为全部列表时, 解析轮播信息
					if (tabIndex == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
						JSONObject bannerObj = data.getJSONObject("index").getJSONObject(tabNames[0]);
						// Without an isOpen key the previous banner state and header stay as they
						// were.
						if(bannerObj.has("isOpen")) {
							bannerEnabled = (bannerObj.getInt("isOpen") == 1);
							if(bannerEnabled) {
								JSONObject contentObj = bannerObj.getJSONObject("content");
								bannerType = contentObj.getInt("type");
								if(bannerType == 1) {
									JSONObject adObj = contentObj.getJSONObject("advertisement");
									banner.setTitle(adObj.getString("tips"));
									banner.setImgUrl(adObj.getString("imgUrl"));
									banner.setWebUrl(adObj.getString("url"));
								} else if (bannerType == 2) {
									//banner主播信息
									JSONObject emceeObj = contentObj.getJSONObject("emcee");
									emceeInfo.setUid(Integer.toString(emceeObj.getInt("uid")));
									emceeInfo.setzNickName(emceeObj.getString("nickName"));
									emceeInfo.setImgUrl(emceeObj.getString("imgUrl"));
									emceeInfo.setIsLive(emceeObj.getString("isLive"));
									emceeInfo.setRoomId(emceeObj.getString("roomId"));
									emceeInfo.setRoomPeople(emceeObj.getInt("roomPeople"));
									emceeInfo.setCity(emceeObj.getString("city"));
									emceeInfo.setRoomType(emceeObj.optInt("roomType"));
									emceeInfo.setMediaUrl(emceeObj.optString("mediaUrl"));
									emceeInfo.setTitle(emceeObj.optString("title"));
								} else {
									DebugLog.error(TAG, "==> unknown banner type: " + bannerType);
								}
								updateBanner(bannerType);
							} else if(bannerView != null) {
								// Nulling bannerView lets a later open banner inflate and add a
								// fresh header.
								listView.removeHeaderView(bannerView);
								bannerView = null;
							}
						}
						DebugLog.debug(TAG, "==> BannerInfo: |isOpen=" + bannerEnabled + "|type=" + bannerType);
					}
					
					// On tab 4 an empty refresh clears the list by replacing it with an empty one,
					// then shows the tip. On other tabs an empty refresh keeps the old rows.
					if(tabIndex == 4 && rooms.length() == 0) {
						parseHosts(hosts, rooms);
						hostAdapter.updateList(hosts);
						hosts.clear();
						showNoAttentionTips();
					} else if(rooms.length() > 0) {
						if (hostAdapter.getCount() == 0 && rooms.length() >= 6) {
							listView.setPullLoadEnable(true);
						}
						parseHosts(hosts, rooms);
						hostAdapter.updateList(hosts);
						hosts.clear();
					}
				}
			} else if (code.equals("401") || code.equals("10032")) { // 会话错误
				Toast.makeText(context, R.string.toast_common_session_error, Toast.LENGTH_SHORT).show();
			} else {
				DebugLog.error(TAG, "==> doGetHallList failed code = " + code);
				// A missing message key throws JSONException, which the catch below logs.
				Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			DebugLog.error(TAG, e.getMessage());
		}
	}
	
	/**
	 * Adds one HostInfo per array element. If a field is missing, the JSONException stops that
	 * element's parsing, but the partly filled host is still added. The opt calls give "" or 0 for
	 * absent keys, and isLive is stored as a string so getView can compare it with "1".
	 */
	private void parseHosts(List<HostInfo> hosts, JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			HostInfo host = new HostInfo();
			try {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				host.setImgUrl(jsonObj.getString("imgUrl"));
				host.setLevel(jsonObj.getInt("level"));
				host.setRoomId(jsonObj.getString("roomId"));
				host.setUid(jsonObj.getString("uid"));
				host.setzNickName(jsonObj.getString("nickName"));
				host.setIsLive(Integer.toString(jsonObj.getInt("isLive")));
				host.setRoomPeople(jsonObj.getInt("roomPeople"));
				host.setCity(jsonObj.getString("city"));
				host.setTag(jsonObj.optString("tag"));
				host.setRoomType(jsonObj.optInt("roomType"));
	            host.setMediaUrl(jsonObj.optString("mediaUrl"));
	            host.setTitle(jsonObj.optString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hosts.add(host);
		}
	}

	//向服务器发起请求, 获得主播列表
	private void sendHostListRequest(int myUserId, int tab, int page) {
		DebugLog.info(TAG, "doGetHostList pageNum: " + page + " uid: "
				+ myUserId + " tabnum: " + tab);
		JSONObject jsonObject = ProtocolUtils.buildTabPageJson(
				Integer.toString(myUserId), tab, page);
		DebugLog.info(TAG + tab, "==> req json = " + jsonObject);
		final String url = ProtocolUtils.getOpenUrl(2075);

		RequestSender.getInstance(getActivity()).sendRequest(url, jsonObject.toString(),
				new RequestSender.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						String result = response.toString();
						DebugLog.info(TAG + tabIndex, "==> Get HostList Success:"
								+ result);
						// Parsing is handed to responseHandler instead of being done in the
						// callback; finishRefresh runs right after sendMessage, before the handler
						// processes the message.
						Message msg = new Message();
						if (page == 1) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 0;
						}
						if (TextUtils.isEmpty(result)) {
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.obj = result;
						}
						responseHandler.sendMessage(msg);
						finishRefresh();
					}
					
					@Override
					public int onFailure() {
						DebugLog.error(TAG + tabIndex, String.format("==> getHallList %d ", tabIndex));
						finishRefresh();
						showNetworkError();
						return super.onFailure();
					}
		});
	}

	/**
	 * getActivity must be a BaseActivity, and the host's uid must be numeric for parseInt.
	 */
	private void hostClick(HostInfo host) {
		DebugLog.debug(TAG, "==> Host Clicked: |" + host.getIsLive() + "|" + host.getRoomId() + "|");
		((BaseActivity) getActivity()).enterChatroom(host.getRoomType(),
				host.getRoomId(), Integer.parseInt(host.getUid()),
				host.getTitle(), host.getMediaUrl(), host.getRoomPeople());
	}

	// banner点击, 打开网页
	private void hostClick(String webUrl, String title) {
		// Opens IvpWebViewActivity with the link under "actUrl" and the banner title under
		// "title".
		DebugLog.debug(TAG, "==> Host Clicked: " + webUrl);
		Intent intent = new Intent();
		intent.setClass(context, IvpWebViewActivity.class);
		Bundle b = new Bundle();
		b.putString("actUrl", webUrl);
		b.putString("title", title);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	/**
	 * Changes the height only when it differs, so rebinding a recycled cell does not request a new
	 * layout each time. The layout params must be RelativeLayout.LayoutParams.
	 */
	private void fitAvatarHeight(ImageView img) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
		if (params.height != (int) avatarHeight) {
			params.height = (int) avatarHeight;
			img.setLayoutParams(params);
		}
	}

	private void bindBanner(RelativeLayout host, BannerInfo banner, ImageView avatar) {
		host.setVisibility(View.VISIBLE);
		BannerTag bannerTag = new BannerTag();
		bannerTag.avatar = avatar;
		bannerTag.webUrl = banner.getWebUrl();
		bannerTag.title = banner.getTitle();
		host.setTag(bannerTag);

		// Reads the URL from the view tag at click time, so a later bindBanner on the same layout
		// takes effect.
		host.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BannerTag bannerTag = (BannerTag) v.getTag();
				hostClick(bannerTag.webUrl, bannerTag.title);// webUrl
			}
		});

		// Tints the avatar while it is pressed and clears the tint on up or cancel. Returning
		// false lets the click listener still receive the touch.
		host.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BannerTag bannerTag = (BannerTag) v.getTag();
				Drawable drawable = bannerTag.avatar.getDrawable();
				if (drawable != null) {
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
					}
				}
				return false;
			}

		});
	}

	/**
	 * Makes the cell visible, sizes its avatar, and stores a HostTag that its click and touch
	 * listeners read back; it is used for both list cells and the type 2 banner.
	 */
	private void bindHost(RelativeLayout host, HostInfo hostInfo, ImageView avatar) {
		host.setVisibility(View.VISIBLE);
		fitAvatarHeight(avatar);
		HostTag hostTag = new HostTag();
		hostTag.avatar = avatar;
		hostTag.isLive = hostInfo.getIsLive();
		hostTag.uid = hostInfo.getUid();
		hostTag.nickName = hostInfo.getzNickName();
		hostTag.roomPeople = hostInfo.getRoomPeople(); // 人数
		hostTag.hostInfo = hostInfo;
		host.setTag(hostTag);

		host.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HostTag hostTag = (HostTag) v.getTag();
				hostClick(hostTag.hostInfo);
			}
		});

		// Same press tint as the banner, with false returned so the click still fires.
		host.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HostTag hostTag = (HostTag) v.getTag();
				Drawable drawable = hostTag.avatar.getDrawable();
				if (drawable != null) {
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
					}
				}
				return false;
			}

		});

	}
	
	private void initScreenMetrics() {
		readScreenMetrics();
	}
	
	private void readScreenMetrics() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		// Splits the width less 12dp between two columns, then takes two thirds of that. Example:
		// 1080 px at density 3 gives (1080 - 36) / 2 = 522, then 522 * 2 / 3 = 348 px.
		avatarHeight = (screenWidth - 12.0F * density) / 2.0F * 2.0F / 3.0F;
		DebugLog.debug(HostListFragment.TAG, "==> |dp=" + density + "|w="
				+ screenWidth + "|h=" + screenHeight + "|avatarH="
				+ avatarHeight);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when the last item is visible, onScroll has flagged the bottom, and
		// scrolling has stopped; the flag is cleared first so one stop triggers one load.
		if (view.getLastVisiblePosition() == (view.getCount() - 1) && scrolledToBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrolledToBottom = false;
			onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// An empty list never sets the flag, so no load-more starts before the first rows arrive.
		if (totalItemCount > 0) {
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				scrolledToBottom = true;
			}
		}
	}
	
	private void showLoadingIfNeeded() {
		if(!listView.isRefreshing()) { 
			emptyView.showLoading();
		}
	}
	
	private void showNetworkError() {
		// The retry action refreshes only if retryLoad's conditions hold.
		emptyView.showNoNetwork(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryLoad();
			}
		});
	}
	
	private void showLoginRequired() {
		// Clearing the rows makes the list show emptyView, where the login prompt appears.
		hostAdapter.clearList();
		emptyView.showRetry(R.drawable.ivp_attention_need_login_tips,
				new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
						((BaseActivity)getActivity()).doLogin(2421);
		            }
		        });
	}
	
	private void showNoAttentionTips() {
		emptyView.showIconOnly(R.drawable.ivp_no_attentioned_tips);
	}
	
	private void hideEmptyView() {
		emptyView.hideAll();
	}
	
	private void retryLoad() {
		// Refreshes only when a network is present and the list is still empty; otherwise the
		// retry tap does nothing.
		if (RequestSender.getNetworkType(getActivity()) != 0 && 
				hostAdapter.getCount() <= 0) {
			refreshData();
		}
	}
}
