/*
 * Helpers for a rewards screen: image and text decoration, number and version formatting, and
 * downloading then installing reward APKs. The download path runs through shared static state.
 * startDownload records the context, the DownloadManager and the download id, and may start a
 * Timer whose ProgressPollTask fires every 500 ms; each tick hands itself to messageHandler on the
 * main thread. The handler queries progress and writes a per-position status into statusMap and
 * PrefsHelper. Once the byte counts match, it posts a second message that launches the package
 * installer for the finished file. startDownload has to run before any poll message is handled,
 * because the handler reads appContext and downloadManager.
 */
package com.welvidor.natives.zcommon.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.entity.RewardInfo;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RewardUtils {

	/**
	 * Download state per reward position: 1 while bytes are still arriving, 2 once downloaded. The
	 * same codes are written to preferences, keyed by the position as a string.
	 */
	public static HashMap<Integer, Integer> statusMap = new HashMap<Integer, Integer>();
	/**
	 * Per position, whether the install screen has been launched. The 103 handler expects an entry
	 * for the position to exist already, and sets it to true so that repeated finish messages open
	 * the installer once.
	 */
	public static HashMap<Integer, Boolean> installedMap = new HashMap<Integer, Boolean>();
	
	/**
	 * Set by startDownload and read by messageHandler for preferences, the download directory and
	 * starting the installer.
	 */
	static Context appContext;
	/**
	 * Id of the last enqueued request; it is saved to preferences and handed to the poll task.
	 */
	static long downloadId;
	static DownloadManager downloadManager;
	static Timer pollTimer;
	private static int pollIndex;
	/**
	 * When true, the next startDownload that finds a download directory begins polling and clears
	 * the flag, so one pending request starts at most one timer.
	 */
	private static boolean timerPending = false;
	private static ArrayList<RewardInfo> rewardList;
	private static int retryCount = 0;
	
	/**
	 * 功能：产生上部为灰色、下部保持原色的图片
	 * 
	 * @param grayHeight 底部保持原色部分所占的高度比例
	 * */
	public static Bitmap makeGrayscaleBitmap(Activity activity, int drawableResId,
			double grayHeight) {
		Bitmap sourceBitmap = BitmapFactory.decodeResource(
				activity.getResources(), drawableResId);
		Bitmap grayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(grayBitmap);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0f);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		// The top (1 - grayHeight) share of rows is drawn with saturation 0, that is, in gray. For
		// a 100-pixel-high image and grayHeight 0.3 this covers rows 0 to 70, and the int cast
		// truncates any fraction.
		Rect destRect = new Rect(0, 0, sourceBitmap.getWidth(),
				(int) (sourceBitmap.getHeight() * (1 - grayHeight)));
		// Source and destination rects are the same, so pixels are copied in place without
		// scaling.
		c.drawBitmap(sourceBitmap, destRect, destRect, paint);
		Paint paint2 = new Paint();
		// The remaining bottom rows, 70 to 100 in the example, are copied with a plain paint and
		// keep their colour.
		destRect = new Rect(0,
				(int) (sourceBitmap.getHeight() * (1 - grayHeight)),
				sourceBitmap.getWidth(), sourceBitmap.getHeight());
		c.drawBitmap(sourceBitmap, destRect, destRect, paint2);
		// The source is recycled once both halves are copied, so only the returned bitmap remains
		// usable.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		return grayBitmap;
	}

	/**
	 * 构造勋章文字
	 * */
	public static SpannableStringBuilder buildHonorText(Activity activity,
			int tabIndex, int[] hours) {
		// Stays null when hours is null or empty or when tabIndex is not 0 to 3. A case that
		// produces no text returns an empty builder.
		SpannableStringBuilder spanString = null;
		if (hours != null && hours.length >= 1) {
			String displayText = "";
			// A span object marks one range only, so every range gets its own span of these colours.
			int highlightColor = activity.getResources().getColor(R.color.half_red);
			int normalColor = activity.getResources().getColor(
					R.color.ivp_common_honor_text_color);
			// tmpInd holds the place number hours[0]; hours[1], when present, is a second number
			// formatted into the text.
			int tmpInd = 0;
			switch (tabIndex) {
			case 0:
				// With two values, the text is prefix + place + a suffix formatted with hours[1].
				// With one value, the suffix depends on the place band: below 4, 4 to 10, or above
				// 20.
				if (hours.length > 1) {
					tmpInd = hours[0];
					int seqNum = hours[1];
					displayText = activity
							.getString(R.string.ivp_chatroom_honor_hour_0)
							+ hours[0]
							+ activity.getString(
									R.string.ivp_chatroom_honor_hour_3, seqNum);
				} else {
					tmpInd = hours[0];
					if (tmpInd < 4) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_hour_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_hour_1);
					} else if (tmpInd >= 4 && tmpInd < 11) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_hour_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_hour_2);
					} else if (tmpInd > 20) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_hour_4);
					}
				}
				spanString = new SpannableStringBuilder(displayText);
				// No text for a single place from 11 to 20.
				if (displayText.length() == 0) {
					break;
				}
				// Colours are set at fixed character offsets tied to the length of the prefix
				// resource, so editing that string means moving these numbers. A one-digit place
				// is highlighted at [9,10), and place 10 at [9,11).
				if (tmpInd < 10) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 8,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 9, 10,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 10, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (tmpInd == 10) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 8,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 9, 11,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 11, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (tmpInd >= 11 && tmpInd < 21) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 8,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 9, 10,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 11, 16,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// Width of the second number in characters; for example, 12 gives 2, so its
					// highlight covers [17,19). With a single value, 0 is measured instead, giving
					// width 1.
					int seqNumLength = String.valueOf(hours.length > 1 ? hours[1] : 0).length();
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 17, 17 + seqNumLength,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 17 + seqNumLength,
							displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					// Places above 20 use the normal colour for the whole text.
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			case 1:
				if (hours.length > 1) {
					tmpInd = hours[0];
					int seqNum = hours[1];
					displayText = activity
							.getString(R.string.ivp_chatroom_honor_day_0)
							+ hours[0]
							+ activity.getString(
									R.string.ivp_chatroom_honor_day_3, seqNum);
				} else {

					tmpInd = hours[0];
					if (tmpInd < 4) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_day_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_day_1);
					} else if (tmpInd >= 4 && tmpInd < 11) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_day_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_day_2);
					} else if (tmpInd > 20) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_day_4);
					}
				}
				spanString = new SpannableStringBuilder(displayText);
				// No text for a single place from 11 to 20.
				if (displayText.length() == 0) {
					break;
				}
				// Same scheme as tab 0 but with every offset one smaller: the place starts at
				// index 8 and the second number at 16.
				if (tmpInd < 10) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 9,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 9, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (tmpInd == 10) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 10,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 10, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (tmpInd >= 11 && tmpInd < 21) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 10,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 10, 16,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					int seqNumLength = String.valueOf(hours.length > 1 ? hours[1] : 0).length();
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 16, 16 + seqNumLength,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 16 + seqNumLength,
							displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			case 2:
				if (hours.length > 1) {
					tmpInd = hours[0];
					int seqNum = hours[1];
					displayText = activity
							.getString(R.string.ivp_chatroom_honor_week_0)
							+ hours[0]
							+ activity.getString(
									R.string.ivp_chatroom_honor_week_3, seqNum);
				} else {
					tmpInd = hours[0];
					if (tmpInd < 4) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_week_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_week_1);
					} else if (tmpInd >= 4 && tmpInd < 11) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_week_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_week_2);
					} else if (tmpInd > 20) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_week_4);
					}
				}
				spanString = new SpannableStringBuilder(displayText);
				// No text for a single place from 11 to 20.
				if (displayText.length() == 0) {
					break;
				}
				// Identical offsets to tab 1, with the week resources.
				if (tmpInd < 10) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 9,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 9, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (tmpInd == 10) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 10,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 10, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else if (tmpInd >= 11 && tmpInd < 21) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 10,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 10, 16,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					int seqNumLength = String.valueOf(hours.length > 1 ? hours[1] : 0).length();
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 16, 16 + seqNumLength,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 16 + seqNumLength,
							displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			case 3:
				// Month text uses the month_2 suffix whenever two values are given, whatever the
				// place.
				if (hours.length > 1) {
					tmpInd = hours[0];
					int seqNum = hours[1];
					displayText = activity
							.getString(R.string.ivp_chatroom_honor_month_0)
							+ hours[0]
							+ activity
									.getString(R.string.ivp_chatroom_honor_month_2);
				} else {
					tmpInd = hours[0];
					if (tmpInd < 4) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_month_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_month_1);
					} else if (tmpInd >= 4 && tmpInd < 11) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_month_0)
								+ hours[0]
								+ activity
										.getString(R.string.ivp_chatroom_honor_month_2);
					} else if (tmpInd > 20) {
						displayText = activity
								.getString(R.string.ivp_chatroom_honor_month_4);
					}
				}
				spanString = new SpannableStringBuilder(displayText);
				// No text for a single place from 11 to 20.
				if (displayText.length() == 0) {
					break;
				}
				// Here the highlight width comes from the place's digit count, so place 7 covers
				// [8,9) and place 15 covers [8,10).
				if (tmpInd < 21) {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, 7,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					int intLength = String.valueOf(tmpInd).length();
					spanString.setSpan(new ForegroundColorSpan(highlightColor), 8, 8 + intLength,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(normalColor), 8 + intLength,
							displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				} else {
					spanString.setSpan(new ForegroundColorSpan(normalColor), 0, displayText.length() - 1,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			}
		}
		return spanString;
	}

	/**
	 * 格式化数字
	 */
	public static String formatNumber(double number) {
		// Uses the default locale's grouping and at most three fraction digits; in an en-US
		// locale, 1234.5678 becomes "1,234.568".
		NumberFormat formatter = NumberFormat.getInstance();
		return formatter.format(number);
	}

	/**
	 * 获取版本号
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also caches the name in CommonData.version, which AnalyticsUtils sends as app_version.
		// If the package lookup fails, the empty string is stored and returned.
		CommonData.version = versionName;
		return versionName;
	}

	public static String shortenText(String source) {
		String result = source;
		// Strings over 6 chars keep their first 6 plus "..", so "abcdefgh" becomes "abcdef..". A
		// null source throws NullPointerException.
		if (source.length() > 6) {
			result = source.substring(0, 6) + "..";
		}
		return result;
	}

	public static void openDownloadUrl(Context context, String downloadUrl) {
		// From API 9 the DownloadManager path is used; earlier devices simply hand the URL to
		// whatever app views it.
		if (Build.VERSION.SDK_INT >= 9) {
			startDownload(context, downloadUrl);
		} else {
			Uri loadurl = Uri.parse(downloadUrl);
			context.startActivity(new Intent("android.intent.action.VIEW",
					loadurl));
		}
	}

	/**
	 * 检查SD卡，返回下载路径
	 */
	public static File getDownloadDir(Context context) {
		File downloadDir = null;
		// Prefers the app's external files dir when storage is mounted. Otherwise, or when that
		// dir is unavailable, it falls back to a reward folder under internal storage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			downloadDir = context.getExternalFilesDir(null);
			if (downloadDir == null) {
				String downloadPath = context.getFilesDir()
						.getAbsolutePath() + "/reward/";
				downloadDir = new File(downloadPath);
				DebugLog.info("SystemUtils", "AAA 000 downloadPath: "
						+ downloadPath);
			}
		} else {
			String downloadPath = context.getFilesDir().getAbsolutePath()
					+ "/reward/";
			DebugLog.info("SystemUtils", "AAA 111 downloadPath: "
					+ downloadPath);
			downloadDir = new File(downloadPath);
		}
		// Creates the directory tree if it does not exist yet.
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		return downloadDir;
	}
	
	@TargetApi(9)
	private static void startDownload(Context context, String downloadUrl) {
		// Kept for messageHandler, which has no context of its own.
		appContext = context;
		DebugLog.info("SystemUtils", "downloadVersion**** " + downloadUrl);
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		// The part after the last slash names both the title and the saved file, so
		// ".../apps/game.apk" gives "game.apk". With no slash, lastIndexOf gives -1 and the whole
		// URL is used.
		String fileName = downloadUrl.substring(downloadUrl
				.lastIndexOf("/") + 1);
		request.setTitle(fileName);
		File downloadDir = RewardUtils
				.getDownloadDir(context);
		if (downloadDir == null) {
			Toast.makeText(context, R.string.toast_sdcard_error,
					Toast.LENGTH_SHORT).show();
		} else {
			// The file goes into getDownloadDir so the 103 handler can find it there by the same
			// naming rule.
			request.setDestinationUri(Uri.fromFile(new File(downloadDir
					.getAbsolutePath(), fileName)));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			try {
				downloadId = downloadManager.enqueue(request);
			} catch (Exception e) {
				// If enqueuing throws, the URL is opened in a viewer instead;
				// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
				Uri loadurl = Uri.parse(downloadUrl);
				DebugLog.error("download", "uri=" + loadurl);
				Intent intent = new Intent(Intent.ACTION_VIEW, loadurl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
				e.printStackTrace();
			}
			// The name and id are persisted to the updateVersion preferences. If enqueue threw,
			// downloadId still holds its earlier value.
			SharedPreferences prefs = context.getSharedPreferences(
					"updateVersion", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("fileName", fileName);
			editor.putLong("downloadId", downloadId);
			editor.commit();
			if(timerPending){
				// The timer is created on a separate thread and polls every 500 ms with no initial
				// delay. It captures pollIndex and the current rewardList reference.
				new Thread(new Runnable(){
					@Override
					public void run() {
						pollTimer = new Timer();
						pollTimer.schedule(new ProgressPollTask(pollIndex, downloadId, rewardList), 0, 500);	
					}					
				}).start();
				timerPending = false;
			}	
		}
	}
	
	// 102: poll download progress; 103: download finished, start installing the apk
	static Handler messageHandler = new Handler(Looper.getMainLooper())
	 {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Both messages carry the ProgressPollTask as obj, which supplies the download id and
			// the reward position.
			ProgressPollTask task = (ProgressPollTask) message.obj;
			switch (message.what) {
			case 102:
				int totalSize;
				int downloadSize;
				// Looks up only this task's download by id. If no row matches, the cursor is empty
				// and nothing changes.
				DownloadManager.Query query = new DownloadManager.Query().setFilterById(task.downloadId);
				Cursor cursor = null;
				try {
						cursor = downloadManager.query(query);
						if (cursor != null && cursor.moveToFirst()) {
							downloadSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
							totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
							
							// For example, 300 of 1000 bytes marks the position as downloading
							// (1). At 1000 of 1000, the branch below marks it finished (2) in
							// preferences and schedules message 103 half a second later.
							if(downloadSize >= 0 && downloadSize < totalSize){
								PrefsHelper.putInt(""+task.position, 1, appContext);
								statusMap.put(task.position, 1);
							}
							
							if(downloadSize == totalSize){
								PrefsHelper.putInt(""+task.position, 2, appContext);
								// Each tick that sees equal counts posts 103 again, so the
								// installedMap check in the 103 case is what keeps the installer
								// to one launch.
								messageHandler.sendMessageDelayed(messageHandler.obtainMessage(103,task),500);
							}
						} 
				} finally {
					// Closed in finally so a failing column lookup does not leave the cursor open.
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
				break;
			case 103:			
			// statusMap turns to 2 here, half a second after the byte counts matched.
			statusMap.put(task.position, 2);
			
			// task.position is both the key into the maps and the index into rewards.
			if(task.rewards !=null &&   task.rewards.size()>0 && !installedMap.get(task.position)){
				installedMap.put(task.position, true);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				DebugLog.error("dev","apkname="+task.rewards.get(task.position).getApkUrl().toString().substring(task.rewards.get(task.position).getApkUrl().toString().lastIndexOf("/") + 1,task.rewards.get(task.position).getApkUrl().toString().length()));
				// The APK is opened from the download directory by the text after the last slash
				// of the reward's URL, the same rule startDownload uses to name the saved file.
				// The APK MIME type makes the package installer handle it.
				intent.setDataAndType(Uri.fromFile(new File(RewardUtils.getDownloadDir(appContext),task.rewards.get(task.position).getApkUrl().toString().substring(task.rewards.get(task.position).getApkUrl().toString().lastIndexOf("/") + 1,task.rewards.get(task.position).getApkUrl().toString().length()
						))), 
	        			     "application/vnd.android.package-archive");
				appContext.startActivity(intent);
			}
			
			break;
			}
		}						
	};
	
	/**
	 * Runs on the Timer's background thread and only forwards itself as message 102, so every
	 * query and UI call happens on the main looper.
	 */
	static class ProgressPollTask extends TimerTask
	{
		/**
		 * Values are fixed when the timer starts; they do not follow later changes to pollIndex or
		 * downloadId.
		 */
		public int position;
		public long downloadId;
		public ArrayList<RewardInfo> rewards;
	
		public ProgressPollTask(int position,long downloadId,ArrayList<RewardInfo> rewards)
		{
			this.position = position;
			this.downloadId = downloadId;
			this.rewards = rewards;
		}
		   
		@Override
		public void run()
		{
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(102,this),0);
		}
	}
}
