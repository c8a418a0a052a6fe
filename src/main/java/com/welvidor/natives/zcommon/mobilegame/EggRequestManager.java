/*
 * Sends the egg game's server requests, an info lookup by game type and a smash (lottery) for a
 * room, and hands each reply back as a Message on the caller's Handler. Both methods check the
 * network type first; at 0 they only show the network error toast. Otherwise the body is built
 * from the current user's uid with the game type or room id and posted to the open URL for 1093 or
 * 1094. The callback passes the reply JSON as a string in msg.obj.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;

public class EggRequestManager {

	public static EggRequestManager instance = null;
	public EggView eggView = null;
	public Dialog dialog;

	public TranslateAnimation slideInAnimation;
	public TranslateAnimation slideOutAnimation;

	private EggRequestManager() {
	}

	/**
	 * Creates the one instance on the first call and returns that same instance afterwards; the
	 * private constructor makes this the only way to get one.
	 */
	public static EggRequestManager getInstance() {
		if (instance == null) {
			instance = new EggRequestManager();
		}
		return instance;
	}

	/**
	 * 按游戏类型请求信息，结果通过 handler 返回
	 */
	public void requestEggInfo(final Context ctx, final int gametype, final Handler handler) {
		if (RequestSender.getNetworkType(ctx) == 0) {
			Toast.makeText(ctx, ctx.getString(R.string.imi_toast_common_net_error),
					Toast.LENGTH_SHORT).show();
		} else {
			JSONObject eggJson = ProtocolUtils.buildTypeJson(CommonData.getUserInfo(ctx).uid,
					gametype);
			String openUrl = ProtocolUtils.getOpenUrl(1093);
			RequestSender.getInstance(ctx).sendRequest(openUrl, eggJson.toString(),
					new RequestSender.ResponseCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							String data = response.toString();
							Message msg = new Message();
							// Info replies use what 2 for an empty reply and what 3 for text,
							// which keeps them apart from sendLottery's 0 and 1.
							if (TextUtils.isEmpty(data)) {
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								msg.what = 3;
								msg.obj = data;
								handler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * 向服务器发送砸蛋请求
	 * 
	 * @return 若返回false 表示未联网
	 */
	public boolean sendLottery(final Context ctx, final int eggID, String roomId,
			final Handler handler) {
		// Stays false with no network; in that case no request is sent and no message will follow.
		boolean result = false;
		if (RequestSender.getNetworkType(ctx) == 0) {
			Toast.makeText(ctx, ctx.getString(R.string.imi_toast_common_net_error),
					Toast.LENGTH_SHORT).show();
		} else {
			JSONObject eggJson = ProtocolUtils
					.buildUserRoomJson(CommonData.getUserInfo(ctx).uid, roomId);
			String openUrl = ProtocolUtils.getOpenUrl(1094);
			RequestSender.getInstance(ctx).sendRequest(openUrl, eggJson.toString(),
					new RequestSender.ResponseCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							String data = response.toString();
							Message msg = new Message();
							// arg1 carries the egg number through the round trip so the handler
							// knows which egg to update.
							msg.arg1 = eggID;
							if (TextUtils.isEmpty(data)) {
								msg.what = 0;
								handler.sendMessage(msg);
							} else {
								msg.what = 1;
								msg.obj = data;
								handler.sendMessage(msg);
							}
						}

						// An empty or unreadable reply, or none, is the empty reply (what 0).
						@Override
						public int onFailure() {
							Message msg = new Message();
							msg.arg1 = eggID;
							msg.what = 0;
							handler.sendMessage(msg);
							return super.onFailure();
						}
					});
			result = true;
		}
		return result;
	}

}
