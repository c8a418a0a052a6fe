/*
 * Builds HTML fragments for chat messages and drives the chat page by loading javascript: URLs
 * that call its appendSeed and clear functions. Every WebView access is posted through
 * activity.runOnUiThread, because a WebView must be used on its UI thread. appendAndScheduleClear
 * also schedules a timed clear and shares lastMessageTime across calls to decide whether the page
 * reloads.
 */
package com.welvidor.natives.zcommon.chatroom.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.DebugLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;

public class WebScriptHelper {

	/**
	 * Set each time appendAndScheduleClear loads a seed into CommonData.webView. Pending timers
	 * compare against it, so a newer message suppresses the reload.
	 */
	private static long lastMessageTime;

	/**
	 * Rich level is checked before VIP, highest tier first. Rich 23 with VIP 3 gives msg_level22,
	 * and rich 5 with VIP 2 gives msg_vip2.
	 */
	public static String wrapWithLevelStyle(int richLevel, int vipLevel, String content) {
		if (richLevel >= 24) {
			content = "<a class=\"msg_level24\">" + content + "</a>";
		}else if (richLevel >= 22) {
			content = "<a class=\"msg_level22\">" + content + "</a>";
		}else if (vipLevel >= 2) {
			content = "<a class=\"msg_vip2\">" + content + "</a>";
		}
		return content;
	}

	public static String buildPhotoImg(int photoId, String photoUrl) {
		return "<img class=\"photo\" photoId=\"" + photoId
				+ "\" src=\"" + photoUrl + "\" alt=\"\" />";
	}

	public static String buildRichLevelImg(String level) {
		return "<img class=\"richlevel\" src=\"file:///android_asset/imifun/img/imi_promotion.png\" alt=\"\" /> "
				+ level;
	}

	/**
	 * The nickname is HTML-encoded through htmlText. A null nickname is concatenated as the text
	 * "null".
	 */
	public static String buildPersonLink(String nickname, int uid) {
		return "<a class=\"person\" uid=\"" + uid + "\">"
				+ htmlText(nickname) + "</a>";
	}

	/**
	 *
	 * @param src  图片地址
	 * @param animateName 动画文件名，用于判断本地文件是否存在
	 * @param animateId 动画类名，同时用作层级
	 * @param top 距离顶部的位置
	 * @param left 距离左边的位置
	 * @return 文件不存在时返回空串
	 */
	public static String buildPositionedImg(String src, String animateName, String animateId, String top, String left){
		String html = "";
		// Existence is checked on CommonData.gifDir plus animateName, while src is what the tag
		// displays. animateId serves as both the class and the z-index.
		String realPath = CommonData.gifDir + animateName;
		if(!fileExists(realPath)){
			DebugLog.error("JavaScriptHelper", "file not existed: " + realPath);
			html = "";
		} else {
			html = "<img  class=\""+ animateId +"\" src=\"" + src
					+ "\"  style=\"z-index:"+ animateId +";top:" + top + "px;left:" + left
					+ "px;position:absolute;width:42px;height:42px;" + "\" alt=\"\" />";
		}
		return html;
	}

	public static void appendSeedToWebView(WebView webView,
															 String seed,Boolean isLocalPath,Activity activity) {
		// Null or empty seeds load nothing. The seed is wrapped in single quotes, and isLocalPath
		// is printed as true, false or null.
		if (!TextUtils.isEmpty(seed)) {
			final String url = "javascript:appendSeed('" + seed + "',"+isLocalPath+")";

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    if(webView!=null) {
	                    LogUtil.d("roomrecvmsg1 webView !=null" + url);
						webView.loadUrl(url);
                    }
				    else{
                        LogUtil.d("roomrecvmsg1 webView ==null" + url);
                    }
				}
			});
		}
	}
	public static void clearChatWebView(final WebView webView,Activity activity){

		LogUtil.d("RoomRecvMsg1 clear()1");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webView!=null) {
					webView.loadUrl("javascript:" + "clear()");
				}
			}
		});
	}
	/**
	 * Each call loads seed into CommonData.webView and starts its own Timer, which after
	 * delayMills clears elements of class animateName. It reloads only if no later seed arrived:
	 * with delay 3000 and a second seed 1000 ms after the first, the first timer sees about 2000
	 * ms and skips the reload.
	 */
	public static void appendAndScheduleClear(String seed, final Activity activity, final String animateName, final int delayMills) {

		final String url = "javascript:appendSeed('" + seed +"')";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(CommonData.webView != null){
					CommonData.webView.loadUrl(url);
					lastMessageTime = System.currentTimeMillis();
				}

				Timer timer = new Timer();
				// 创建定时任务
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(CommonData.webView != null){
									String newClass = "." + animateName;
									String url = "javascript:clear('" + newClass + "')";
									if(CommonData.webView != null){
										CommonData.webView.loadUrl(url);
									}
									long interval = System.currentTimeMillis() - lastMessageTime;
									if(interval > delayMills){
										CommonData.webView.reload();
									}
								}
							}
						});
					}
				};
				// 加入任务到定时器中
				timer.schedule(task, delayMills);
			}
		});
	}

    /**
     * 以附加参数 true 调用 appendSeed
     * @param isLocalPath  是否本地路径
     */
	public static void appendSeedWithFlag(final WebView webView,
										 String seed,Boolean isLocalPath,Activity activity) {
		if (!TextUtils.isEmpty(seed)) {
			// Same as appendSeedToWebView, but passes true as a third argument to appendSeed.
			final String url = "javascript:appendSeed('" + seed + "',"+isLocalPath+",true)";

			LogUtil.d("RoomRecvMsg1:url = " + url);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(webView!=null) {
						LogUtil.d("webView is not null");
						webView.loadUrl(url);
					}
				}
			});
		}
	}


	/**
	 * giftName is inserted verbatim, as is the text of the other single-class tag builders below.
	 */
	public static String buildGiftNameTag(String giftName) {
		return "<a class=\"giftName\">" + giftName + "</a>";
	}

	public static String buildPersonEnterLink(String nickname, int uid) {
		return "<a class=\"personEnter\" uid=\"" + uid + "\">" + htmlText(nickname)
				+ "</a>";
	}

    /**
     * 充值消息标签
     */
	public static String buildChargeTag(String message) {
		return "<a class=\"charge\">" + message + "</a>";
	}

	/**
	 * 登录标签
	 */
	public static String buildLoginTag(String message) {
		return "<a class=\"login\">" + message + "</a>";
	}

	/**
	 * 砸蛋标签
	 */
	public static String buildHitEggTag(String message) {
		return "<a class=\"hitegg\">" + message + "</a>";
	}

	/**
	 * 信息标签
	 */
	public static String buildInfoTag(String message) {
		return "<a class=\"info\">" + message + "</a>";
	}

	/**
	 * 数字标签
	 */
	public static String buildNumberTag(String message) {
		return "<a class=\"number\">" + message + "</a>";
	}
	public static String buildEmotionImg(String filename) {
		return "<img class=\"emotion\" src=\"file:///android_asset/imifun/img/emo/"
				+ filename + "\" alt=\"\" />";
	}

	public static String buildVipEmotionImg(String filename) {
		return "<img class=\"vipEmotion\" src=\"file:///android_asset/imifun/img/emo/"
				+ filename + "\" alt=\"\" />";
	}

	public static String buildRichLevelIcon(String filename) {
		return "<img class=\"richlevel\" src=\"file:///android_asset/imifun/img/richlevel/"
				+ filename + "\" alt=\"\" />";
	}

	public static String buildSealImg(String name) {
		return "<img class=\"seal\" src=\"file:///android_asset/imifun/img/seal/"
				+ name + "\" alt=\"\" />";
	}

	public static String buildCarIconImg(String name) {
		// Returns an empty string for a missing file, so callers can concatenate the result
		// unconditionally.
		if(fileExists(CommonData.carPngDir + name)) {
			return "<img class=\"carIcon\" src=\"" + CommonData.carPngDir + name + "\" alt=\"\" />";
		} else {
			return "";
		}

	}

	public static String buildBadgeImg(String path) {
		if(fileExists(path)) {
			return "<img class=\"badge\" src=\"" + path + "\" alt=\"\" />";
		} else {
			return "";
		}
	}

	public static String buildGiftImg(String name) {
		// Only checks that pngDir is set; the image file itself is not checked for existence.
		if(CommonData.pngDir == null || CommonData.pngDir.equals("")) return "";
		return "<img class=\"gift\" src=\"" + CommonData.pngDir + name + "\" alt=\"\" />";
	}

	public static String buildGiftBoxTag(String awardName) {
		return "<a class=\"giftbox\">" + awardName + "</a>";
	}

	private static boolean fileExists(String path){
		File file = new File(path);
		return file.exists();
	}

	private static String htmlText(String text) {
		// Null passes through unchanged instead of being encoded.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

}
