/*
 * Sets up the application. It loads device and screen info into ProtocolUtils and CommonData, sets
 * up push and xUtils, and tracks the foreground activity. Push custom actions go to
 * handleUmengMessage, which uses the "type" extra to open a web page or a live room through the
 * launch intent. A room whose anchor id belongs to another server zone than
 * ProtocolUtils.serverLevel gets a tip dialog instead. The dialog goes on the tracked foreground
 * activity, or waits for the next one resumed.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class IvpApplication extends Application {
	/**
	 * Assigned in onCreate; checkActiveInfo and the push register callback read it, so both rely
	 * on onCreate having run.
	 */
	public static Context context;
	/**
	 * Kept static after initPush so it can be reused; it is the callback passed to
	 * PushAgent.enable.
	 */
	public static IUmengRegisterCallback registerCallback;

	/**
	 * The activity in the foreground (null while none is), whose window the application's dialogs
	 * use; tips waiting for one are shown when the next activity comes to the foreground.
	 */
	private Activity resumedActivity;
	private String pendingLiveVideoTips;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here rather than in onCreate so classes in secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ProtocolUtils.initDeviceInfo(this);
		context = this;

		initScreenInfo();
		initPush();
		// Registered during onCreate, so the tracker sees every activity resumed from then on.
		registerActivityLifecycleCallbacks(new ResumedActivityTracker());

		x.Ext.init(this);
		x.Ext.setDebug(false);
	}



	/**
	 * A logged-in user goes straight to IvpMainActivity; otherwise the package's launcher entry is
	 * used, and the extras ride along to that screen.
	 */
	private Intent createLaunchIntent() {
		Intent launchIntent = null;
		if (!LoginManager.getInstance().isLoggedIn()) {
			launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		} else {
			launchIntent = new Intent(this, IvpMainActivity.class);
		}
		return launchIntent;
	}

	/**
	 * Posts a from-type-only request to open URL 1091. On code "200", isFruitGameOpen 1 turns the
	 * fruit game switch on and any other number turns it off. A missing field raises
	 * JSONException, which is logged and leaves the switch as it was.
	 */
	public static void checkActiveInfo() {
		DebugLog.debug("IvpApplication", "-IvpApplication checkActiveInfo");
		
		JSONObject json = ProtocolUtils.buildFromTypeOnlyJson();
		RequestSender.getInstance(context).sendRequest(ProtocolUtils.getOpenUrl(1091), json.toString(),
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						String s = json.toString();
						DebugLog.info("IvpApplication", "==> IvpApplication Get checkActiveInfo Success:" + s);

						if (!TextUtils.isEmpty(s)) {
							try {
								JSONObject jso = new JSONObject(s);
								if (jso.getString("code")
										.equals("200")) {
									int isOpen = jso.getInt("isFruitGameOpen");
									CommonData.setFruitSwitch(context, isOpen==1 ? true : false);
								}
							} catch (JSONException e) {
								DebugLog.debug("IvpApplication", "[notifyUserActivity] json exception!");
								e.printStackTrace();
							}
						}
					};

				});
	}

	private void showLiveVideoDialog(String anchorName) {
		// A null or empty name becomes "", so the tips text still formats.
		String nameString = TextUtils.isEmpty(anchorName) ? "" : anchorName;
		// serverLevel 1 names the 2nd zone in the tips and any other level names the 1st.
		String locationString = ProtocolUtils.serverLevel == 1 ? getString(R.string.imi_login_divide_2zone)
				: getString(R.string.imi_login_divide_1zone);
		
		String liveVideoTips = getString(R.string.imi_live_video_tips, nameString, locationString);
		// A dialog needs an activity's window: without one in the foreground the tips wait for
		// the next activity of the app to come to the foreground.
		if (resumedActivity == null) {
			// Only one pending tip is kept; a second call before any activity resumes replaces the
			// first.
			pendingLiveVideoTips = liveVideoTips;
			return;
		}
		showLiveVideoTips(resumedActivity, liveVideoTips);
	}

	private void showLiveVideoTips(Activity activity, String liveVideoTips) {
		// Built from an activity because a dialog needs an activity window; the application
		// context cannot host one.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.imi_live_video_start_title))
				.setMessage(liveVideoTips)
				.setPositiveButton(getString(R.string.imi_common_button_ok), null).show();
	}

	private void startWeb(String url, String title) {
		DebugLog.debug("IvpApplication", "==> startWeb: " + url);

		Intent intent = createLaunchIntent();
		Bundle bundle = new Bundle();
		bundle.putString("actUrl", url);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		// Needed because startActivity is called from the Application, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startLaunchCommonRoom(String liveNickName, String anchorActorId, String hostId,
			String liveMediaUrl, String title) {
		// Stays -1 when hostId is null or not a number, which the zone check below treats as a
		// 1st-zone id.
		int anchorId = -1;
		try {
			anchorId = Integer.parseInt(hostId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// the anchor's id range tells which server zone the room is on
		if (ProtocolUtils.fromType != 1114) {
			// Ids 20000000 to 79999999 and from 300000000 up are 2nd-zone anchors. For example,
			// 25000000 with serverLevel 1 shows the tip and opens nothing. 1000000, or -1, opens
			// only when serverLevel is 1.
			if ((anchorId >= 20000000 && anchorId < 80000000)
					|| anchorId >= 300000000) {
				if (((anchorId >= 20000000 && anchorId < 80000000) || anchorId >= 300000000)
						&& ProtocolUtils.serverLevel != 2) {
					showLiveVideoDialog(liveNickName);
					return;
				}

			} else {
				if (ProtocolUtils.serverLevel != 1) {
					showLiveVideoDialog(liveNickName);
					return;
				}
			}
		}

		DebugLog.debug("IvpApplication", "==> startLaunchCommonRoom");

		Intent intent = createLaunchIntent();
		Bundle bundle = new Bundle();
		// The parsed id, or -1, is what the launched screen receives as "hostId".
		bundle.putInt("hostId", anchorId);
		bundle.putString("roomId", anchorActorId);
		bundle.putString("mediaUrl", liveMediaUrl);
		bundle.putString("title", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DebugLog.info("IvpApplication", bundle.toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initScreenInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		CommonData.screenHeight = dm.heightPixels;
		CommonData.screenWidth = dm.widthPixels;
		CommonData.density = dm.density;

		DebugLog.debug("IvpApplication", "h=" + CommonData.screenHeight + "|density="
				+ CommonData.density);
	}

	/**
	 * The click handler only logs each callback after the default behaviour; dealWithCustomAction
	 * alone routes on, to handleUmengMessage.
	 */
	private void initPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);

		// 支持通过UmengNotificationClickHandler自定义通知的自定义处理方法
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

			@Override
			public void autoUpdate(Context context, UMessage msg) {
				super.autoUpdate(context, msg);
				DebugLog.info("IvpApplication", "autoUpdate: " + msg.toString());
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				super.dealWithCustomAction(context, msg);
				DebugLog.info("IvpApplication", "dealWithCustomAction: " + msg.toString());
				handleUmengMessage(msg);
			}

			@Override
			public void dismissNotification(Context context, UMessage msg) {
				super.dismissNotification(context, msg);
				DebugLog.info("IvpApplication", "dismissNotification: " + msg.toString());
			}

			@Override
			public void handleMessage(Context context, UMessage msg) {
				super.handleMessage(context, msg);
				DebugLog.info("IvpApplication", "handleMessage:" + msg.toString());
			}

			@Override
			public void launchApp(Context context, UMessage msg) {
				super.launchApp(context, msg);
				DebugLog.info("IvpApplication", "launchApp: " + msg.toString());
			}

			@Override
			public void openActivity(Context context, UMessage msg) {
				super.openActivity(context, msg);
				DebugLog.info("IvpApplication", "openActivity: " + msg.toString());
			}

			@Override
			public void openUrl(Context context, UMessage msg) {
				super.openUrl(context, msg);
				DebugLog.info("IvpApplication", "openUrl: " + msg.toString());
			}
		});

		registerCallback = new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				// Announces the registration through a broadcast on the PushActions action before
				// the token is stored.
				Intent intent = new Intent(PushActions.getRegisterAction(context));
				sendBroadcast(intent);
				DebugLog.info("IvpApplication", "IUmengRegisterCallback onRegistered, device_token:"
						+ registrationId);
				// Mode 0 is MODE_PRIVATE; the token is saved under key "DEV_TOKEN" in preferences
				// file "DEV_TOKEN", and commit writes it at once.
				SharedPreferences.Editor editor = getSharedPreferences("DEV_TOKEN", 0).edit();
				editor.putString("DEV_TOKEN", registrationId);
				editor.commit();
			}
		};

		mPushAgent.enable(registerCallback);
	}

	/**
	 * Keeps resumedActivity pointing at the activity in the foreground, for the dialogs started by
	 * showLiveVideoDialog.
	 */
	private class ResumedActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumedActivity = activity;
			if (pendingLiveVideoTips != null) {
				// Waiting tips are shown once, on the first activity resumed after they were
				// queued, then dropped.
				showLiveVideoTips(activity, pendingLiveVideoTips);
				pendingLiveVideoTips = null;
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Only the activity currently held is cleared, so a pause arriving for another
			// activity leaves the reference alone.
			if (resumedActivity == activity) {
				resumedActivity = null;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * Dispatches on the "type" extra, ignoring case. "activity" needs a non-empty url, and a
	 * missing title gets a fixed default. "host" needs a non-empty roomid, and its other extras
	 * may be null. Other types are ignored.
	 */
	public void handleUmengMessage(UMessage msg) {
		// umeng传来的消息
		String type = msg.extra.get("type");
		if (!TextUtils.isEmpty(type)) {
			DebugLog.info("IvpApplication", "!TextUtils.isEmpty(type)");
			if (type.equalsIgnoreCase("activity")) {
				String url = msg.extra.get("url");
				String title = msg.extra.get("title");
				if (TextUtils.isEmpty(title)) {
					title = "活动推荐";
				}
				if (!TextUtils.isEmpty(url)) {
					startWeb(url, title);
				}
			} else if (type.equalsIgnoreCase("host")) {
				String liveActorId = msg.extra.get("roomid");
				if (!TextUtils.isEmpty(liveActorId)) {
					String liveNickname = msg.extra.get("nickName");
					String liveTitle = msg.extra.get("title");
					String liveMediaUrl = msg.extra.get("mediaUrl");
					String hostId = msg.extra.get("uid");
					startLaunchCommonRoom(liveNickname, liveActorId, hostId, liveMediaUrl,
							liveTitle);
				}
			}
		} else {
			DebugLog.info("IvpApplication", "TextUtils.isEmpty(type) true");
		}
	}

}
