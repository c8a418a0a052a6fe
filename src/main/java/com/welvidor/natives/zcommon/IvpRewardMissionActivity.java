/*
 * Lists reward missions page by page from request 2136 and marks each with whether its app is on
 * the device. onResume rebuilds installedApps from the APK files in the reward download folder and
 * the installed user packages, then refreshes from page 1. RewardListCallback fills rewardList and
 * calls updateAppStatus, which sets each mission's status and hands the list to the adapter. page
 * counts up with each non-empty reply; onPause and onStop reset it to 1 and clear the rows. The
 * loading flag, set by onLoadMore and cleared in updateRefreshTime, keeps load-more requests from
 * overlapping.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.AbsListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.entity.AppInfoItem;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.XListView;
import com.welvidor.natives.zcommon.widget.XListViewListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class IvpRewardMissionActivity extends BaseActivity implements AbsListView.OnScrollListener, XListViewListener {

	XListView listView;
	com.welvidor.natives.zcommon.adapter.RewardMissionAdapter adapter;
	EmptyView emptyView;
	/**
	 * RewardMission objects in page order; refresh replies replace them and load-more replies
	 * append to them.
	 */
	ArrayList rewardList;

	Context context;
	private boolean reachedBottom = false;
	private boolean loading = false;

	/**
	 * The page to ask for next. It is 1 after a refresh or a pause, and it rises by one for every
	 * reply that brings missions.
	 */
	int page = 1;
	private final int missionType = 7; // mission type is  7
	/**
	 * Two kinds of AppInfoItem share this list: downloaded APKs with only a file name, and
	 * user-installed packages with only a package name.
	 */
	private ArrayList installedApps = new ArrayList();
	
	
	private void requestList(boolean isRefresh) {
		// The empty view shows its loading state while the request is out. The callback then
		// replaces it with a message, hides it, or shows the no-network state.
		emptyView.showLoading();
		com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "current mPage： "+ page);
		JSONObject paramsJson = com.welvidor.natives.zcommon.util.ApiHelper.buildPageParams(context, CommonData.getUserInfo(context).uid + "", page);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, ProtocolUtils.getOpenUrl(2136),com.welvidor.natives.zcommon.util.ApiHelper.buildRequestParams(CommonData.getUserInfo(context).sessionId+"", paramsJson), 
				new RewardListCallback(this, isRefresh));
	}
	
	private boolean isApk(String url){
		boolean flag = false;
		String str="";
		// Example: "/sdcard/dl/Game.APK" gives "APK", which matches case-insensitively; a path
		// with no dot compares the whole path against "apk".
		int m=url.lastIndexOf(".");
		int len=url.length();
		str=url.substring(m+1, len);
		if(str.toLowerCase().equals("apk")){
			flag = true;
		}
		return flag;
	}
	
	private void initListView() {
		listView = (XListView)findViewById(R.id.lv_Follow);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);

		emptyView = (EmptyView)findViewById(R.id.empty);
		// The list shows emptyView whenever the adapter has no rows.
		listView.setEmptyView(emptyView);

		rewardList = new ArrayList();
		adapter = new com.welvidor.natives.zcommon.adapter.RewardMissionAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ivp_common_activity_follow);
		initListView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.imi_popup_overflow_award);
		// The app list is rebuilt before the refresh, so updateAppStatus compares the reply with
		// the device as it is now, including apps installed while the screen was away.
		loadAppList();
		onRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With the page reset and the rows cleared here, returning through onResume starts again
		// from page 1 with an empty list.
		page = 1;
		if (rewardList != null && !rewardList.isEmpty()) {
			com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "onStop is run ,  clear mRewardArray");
			rewardList.clear();
			adapter.setData(rewardList);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same reset as onStop, done already on pause, so even a brief pause reloads the first
		// page on return.
		page = 1;
		if (rewardList != null && !rewardList.isEmpty()) {
			com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "onStop is run ,  clear mRewardArray");
			rewardList.clear();
			adapter.setData(rewardList);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 30 rows and rows 22 to 29 visible, 22 + 8 = 30, so the bottom is marked;
		// an empty list never is.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			reachedBottom = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the scroll comes to rest at the last row after onScroll saw the bottom;
		// the reset makes the next load wait for onScroll again.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && reachedBottom) {
			// start loading more action when stop scrolling
			if (scrollState == SCROLL_STATE_IDLE) {
				reachedBottom = false;
				onLoadMore();
			}
		}
	}

	@Override
	public void onRefresh() {
		com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "==> onRefresh(), doGetList");
		// Refresh neither checks nor sets loading, so it can run while a load-more request is
		// pending. It asks for the first page again, whose reply replaces the rows.
		page = 1;
		requestList(true);
	}

	@Override
	public void onLoadMore() {
		// A second load-more while one is pending is dropped. The flag is cleared only in
		// updateRefreshTime, which both callback paths call.
		if (!loading) {
			loading = true;
			com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "==> onLoadMore(), doGetList");
			requestList(false);
		}
	}

	protected void updateRefreshTime() {
		com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "==> onLoaded()");
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		Calendar calendar = Calendar.getInstance();
		// HH is the 24-hour clock, so 14:05 shows as 14:05.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date curDate = calendar.getTime();
		String refreshTime = sdf.format(curDate);
		listView.setRefreshTime(refreshTime);
	}
	
	private void loadAppList() {
        
        // Cleared first so repeated onResume calls do not add the same entries again.
        if (installedApps != null && installedApps.size() > 0) {
            installedApps.clear();
        }
        ArrayList appname = new ArrayList();

        File downloadFile = com.welvidor.natives.zcommon.util.RewardUtils.getDownloadDir(context);
        // Without a download folder nothing is added, not even installed packages, so every
        // mission's status comes out as 0.
        if( downloadFile != null ){
        	com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "133 downloadFile path is : "+downloadFile.getAbsolutePath());
        	File[] files = downloadFile.listFiles();
        	// A download folder not made yet lists as null: no APKs.
        	if (files == null) {
        		files = new File[0];
        	}
    		for(int i=0;i<files.length;i++)
    		{
    		    File file = files[i];
    		    if(isApk(file.getPath())){
    		    	appname.add(file.getPath());
        		}
    		}
    		
    		for(int i=0;i<appname.size();i++)
    		{
    			AppInfoItem appInfo = new AppInfoItem();
    			// Keeps the text after the last slash, so "/sdcard/dl/game.apk" becomes
    			// "game.apk", the form compared with the end of a mission's downloadUrl.
    			appInfo.setFileName( appname.get(i).toString().substring(appname.get(i).toString().lastIndexOf("/")+1,appname.get(i).toString().length()));
        		installedApps.add(appInfo);
    		}
    		
    		PackageManager pm;
    		pm = this.getPackageManager();
    		// Flag 0 asks for no extra package details; only the package name and the application
    		// flags are read.
    		List<PackageInfo> pkginfo = pm.getInstalledPackages(0);
    		for (int i =0;i<pkginfo.size();i++){
    		        PackageInfo info = pkginfo.get(i);
    		        AppInfoItem appInfo = new AppInfoItem();
    		        appInfo.setPackageName(info.packageName);
    		        // Packages with FLAG_SYSTEM set are left out, so preinstalled system apps
    		        // never count as installed for a mission.
    		        if ((info.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0)
    		        {
    		        /**User App**/
    		        	installedApps.add(appInfo);
    		        }
    		}
        }else{
        	showToast(R.string.toast_sdcard_error);
        }
	}
	
	final void updateAppStatus() {
		// For each mission, every entry of installedApps is checked for both a package-name match
		// and a file-name match.
		int rewardListLength = rewardList.size();
		for (int j=0; j<rewardListLength;j++){
			
			boolean isInstalledFlag = false;
			boolean isDownLoadFlag = false;
			
			for ( int i = 0; i<installedApps.size();i++){
				String installAppName = ((AppInfoItem)installedApps.get(i)).getPackageName();
				String mAppName = ((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).getPackageName();
				// Downloaded-APK entries have no package name and installed apps no file name,
				// so each comparison starts from the mission's value.
				if (mAppName.equals(installAppName)){
					isInstalledFlag = true;
				}
				
				String downloadAppName = ((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).getDownloadUrl().toString()
                		.substring(((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).getDownloadUrl().toString().lastIndexOf("/")+1,((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).getDownloadUrl().toString().length()).toString();
                
				if (downloadAppName.equals(((AppInfoItem)installedApps.get(i)).getFileName())){
					isDownLoadFlag = true;
				}
			} 
			// Installed wins over downloaded. An installed app raises the status to 2 but keeps a
			// server status of 2 or more. Otherwise a matching APK sets 1 and no match sets 0, so
			// a server status of 3 drops to 0 when the app is gone.
			if (isInstalledFlag ){
				com.welvidor.natives.zcommon.util.DebugLog.info("IvpRewardMissionActivity", "第"+j+"个 app is installed,status is : "+((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).getStatus());
				if (  ((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).getStatus()  <2 ){
					((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).setStatus( 2 );
				}
				
			}else if (isDownLoadFlag){
				((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).setStatus( 1 );
			}else {
				((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(j)).setStatus( 0 );
			}
			
		}  
		 
		/** test **/
		for (int i=0;i<rewardList.size();i++)
        {
			com.welvidor.natives.zcommon.util.DebugLog.error("IvpRewardMissionActivity", "main" +"\t" + "name=" +((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(i)).getName() + "   main appstatus="+ ((com.welvidor.natives.zcommon.entity.RewardMission)rewardList.get(i)).getStatus());
        }
		
		// setData hands the updated list to the adapter for redrawing.
		adapter.setData(rewardList);
	}
	
	
	/**
	 * The reply to request 2136: the missions of the page ("list" in its data: name, packageName,
	 * downloadUrl, status). A refresh replaces the rows, a load-more adds to them; the statuses are
	 * then matched with the apps on the device.
	 */
	static class RewardListCallback extends com.lidroid.xutils.http.callback.RequestCallBack<String> {
		private final IvpRewardMissionActivity activity;
		private final boolean isRefresh;
		
		RewardListCallback(IvpRewardMissionActivity activity, boolean isRefresh) {
			this.activity = activity;
			this.isRefresh = isRefresh;
		}
		
		@Override
		public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				String code = json.optString("code");
				if ("200".equals(code)) {
					org.json.JSONArray list = json.getJSONObject("data").optJSONArray("list");
					// Only a refresh clears first; a load-more appends after the rows already
					// held.
					if (isRefresh) {
						activity.rewardList.clear();
					}
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						// optString and optInt fill in empty strings and 0 for missing fields.
						activity.rewardList.add(new com.welvidor.natives.zcommon.entity.RewardMission(
								item.optString("name"), item.optString("packageName"),
								item.optString("downloadUrl"), item.optInt("status")));
					}
					// page moves on only when missions arrived, so an empty reply leaves the next
					// load-more asking for the same page; pull-load is switched off then as well.
					if (list != null && list.length() > 0) {
						activity.page++;
					}
					activity.listView.setPullLoadEnable(list != null && list.length() > 0);
					activity.updateAppStatus();
					// The empty message shows only when no missions are held at all; an empty
					// load-more after earlier rows changes nothing visible.
					if (activity.rewardList.isEmpty()) {
						activity.emptyView.showMessage(R.string.h7a_reward_empty);
					}
				} else {
					if ("401".equals(code) || "10032".equals(code)) {
						activity.showToast(R.string.toast_common_session_error);
						activity.doLogin();
					} else {
						activity.showToast(json.optString("message"));
					}
					// On an error reply or a parse failure the empty view is hidden, so no loading
					// indicator is left behind.
					activity.emptyView.hideAll();
				}
			} catch (org.json.JSONException e) {
				activity.showToast(R.string.toast_common_server_error);
				activity.emptyView.hideAll();
			}
			// Every success path ends here, clearing loading and closing the pull header and
			// footer.
			activity.updateRefreshTime();
		}
		
		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
			// The rows already held are kept; only the empty view changes, to its no-network
			// state.
			activity.emptyView.showNoNetwork(null);
			activity.updateRefreshTime();
		}
	}
}
