/*
 * Shows one photo post in detail and lets the user act on it: play its voice clip, send red
 * hearts, follow the author, comment or reply, delete comments, share to WeChat and open a chat.
 * onCreate binds the views, shows any PhotoCommentInfo passed in, and starts a background detail
 * request whose reply comes back through DetailHandler, which fills zoneInfo and calls
 * refreshView. Comments, follows and voice downloads also run on worker threads and post their
 * results to the same handler by message code. Red hearts use an xUtils async callback, and
 * comment deletion goes through HttpRequester into onPostResult. zoneInfo is the state most paths
 * read and update, and finish returns it as a result when the page was opened with type 1 or 2.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.entity.CommentInfo;
import com.welvidor.natives.zcommon.entity.PhotoCommentInfo;
import com.welvidor.natives.zcommon.entity.RedHeartInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.msg.IvpMsgTalkActivity;
import com.welvidor.natives.zcommon.ui.ActionSheetBuilder;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.HttpRequester;
import com.welvidor.natives.zcommon.util.HttpResultListener;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the page's own views and the HttpResultListener replies for comment deletion.
 * The static nested classes below hold the listeners and tasks; each reaches back into the
 * activity through the reference passed to its constructor.
 */
public class IvpZoneDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpResultListener {
	/**
	 * The debug tag.
	 */
	private final String tag = "IvpZoneDetailActivity";
	/**
	 * Set to this in onCreate; listeners, dialogs and image loads use it as their context.
	 */
	Activity	activity;
	
	/**
	 * uid of the logged-in user, read in onCreate and again in onResume so that a login done on
	 * another screen takes effect. The send button and the long-press delete treat a value of 0 or
	 * less as logged out.
	 */
	int			currentUid;
	
	private Button			sendButton;
	ScrollView		commentScroll;
	private LinearLayout	commentList;
	/**
	 * Comment input. CommentClickListener writes replyPrefix into it, so a reply starts with that
	 * text until replyComment strips it.
	 */
	ClearEditText			inputEdit;
	
	/*
	 * top view group
	 */
	private RelativeLayout		voiceLayout;
	private RelativeLayout		redHeartLayout;
	private ImageView			shareView;
	private ImageView			hostAvatarView;
	private ImageView			playingView;
	private ImageView			msgView;
	
	private TextView			voiceSecondText;
	private TextView			uploadTimeText;
	private TextView			hostNameText;
	private TextView			descText;
	private TextView			playText;
	private TextView			playTimeText;
	private TextView			durationText;
	private TextView			focusText;
	private TextView			commentCountText;
	private TextView			redHeartNumText;
	
	/*
	 * middle view group
	 */
	ImageView	photoView;
	private ImageView			voiceStatusView;
	
	/*
	 * red heart popup window 
	 */
	private PopupWindow			redHeartPopup;
	
	/*
	 * red heart icon view group
	 */
	ImageView	heartIcon0;
	private ImageView			heartIcon1;
	private ImageView			heartIcon2;
	private ImageView			heartIcon3;
	private ImageView			heartIcon4;
	private ImageView			heartIcon5;
	
	/**
	 * Intent extra "type": 1 and 2 select which screen finish names in its result intent; any
	 * other value returns no result.
	 */
	private int					sourceType;
	
	/*
	 * data load
	 */
	PhotoCommentInfo	zoneInfo;
	/**
	 * Set by PhotoImageCallback once the photo is shown, so later refreshView calls do not start
	 * another load of the same photo.
	 */
	boolean				photoLoaded;
	
	/**
	 * Text of the comment in flight. sendComment sets it, SendCommentTask sends it, and
	 * DetailHandler.addComment stores it as the new comment's content once the server accepts it.
	 */
	String	pendingComment;
	/**
	 * Reply prefix that CommentClickListener puts into the input. Empty means the next comment
	 * replies to nobody; replyComment strips the prefix and addComment resets it to empty.
	 */
	String	replyPrefix	= "";
	/**
	 * uid of the user being replied to, paired with replyPrefix; 0 when there is none.
	 */
	int		replyUid;
	
	/*
	 * voice
	 */
	private MediaPlayer		mediaPlayer;
	/**
	 * isPlaying and isLoading together decide whether a tap on the voice area starts or stops
	 * playback; stopPlayback clears both.
	 */
	private boolean				isPlaying;
	private AnimationDrawable	voiceAnimation;
	/**
	 * True from downloadVoice until the file plays or the download fails. A second tap during the
	 * download therefore calls stopPlayback instead of starting another download.
	 */
	boolean						isLoading;
	
	private final int			modeOne			= 1;
	private final int			modeTwo			= 2;
	private final int			modeThree		= 3;
	private final int			modeFour		= 4;
	private final int			modeFive		= 5;
	
	/*
	 * share
	 */
	/** 微信 api */
	private IWXAPI wxApi;
	
	/**
	 * Used here only for the delete-comment request; its replies arrive in onPostResult.
	 */
	HttpRequester requester;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * worker threads are handled where views may be touched.
	 */
	Handler handler = new DetailHandler(this);
	
	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
	
	private View.OnClickListener redHeartClickListener = new RedHeartClickListener(this);
	
	BitmapLoadCallBack<ImageView> photoImageCallback = new PhotoImageCallback(this);
	
	BitmapLoadCallBack<ImageView> avatarImageCallback = new AvatarImageCallback(this);
	
	private View.OnClickListener commentClickListener = new CommentClickListener(this);
	
	private View.OnLongClickListener commentLongClickListener = new CommentLongClickListener(this);
	
	/**
	 * Builds a WeChat share request for the current photo. shareTarget 0 maps to scene 0, a chat,
	 * and any other value to scene 1, the timeline. shareType is written into the link as
	 * fromType. The media is a webpage object, or a music object whose data URLs point at the
	 * voice file when the post has a voice. The thumbnail is the small copy PhotoImageCallback
	 * keeps, so it is absent until the photo has loaded.
	 */
	private void shareToWechat(int shareTarget, int shareType) {
		WXWebpageObject web = new WXWebpageObject();
		// Example: with fromType 1110 the query is "fromType=1110", and photo 123 gives the share
		// URL followed by "123?fromType=1110".
		String fromStr = String.format("fromType=%d", shareType);
		// The share link is the share base URL, then the photo id, then the
		// fromType query.
		web.webpageUrl = ApiHelper.getShareUrl()
						+ zoneInfo.getPhotoId() + "?"
						+ fromStr;
		WXMediaMessage msg = new WXMediaMessage(web);
		msg.title = zoneInfo.getNickname();
		msg.description = zoneInfo.getDescription();
		if (zoneInfo.getBitmap() != null) {
			msg.thumbData = ImageLoader.bitmapToBytes(zoneInfo.getBitmap(), false);
		}
		/*
		 * voice info
		 */
		if (zoneInfo.getVoiceSeconds() > 0) {
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = ApiHelper.getShareUrl()
							+ zoneInfo.getPhotoId() + "?"
							+ fromStr;
			music.musicDataUrl = zoneInfo.getVoiceUrl();
			music.musicLowBandDataUrl = zoneInfo.getVoiceUrl();
			music.musicLowBandUrl = ApiHelper.getShareUrl()
									+ zoneInfo.getPhotoId() + "?"
									+ fromStr;
			msg.mediaObject = music;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of this request.
		req.transaction = String.valueOf(System
				.currentTimeMillis());
		req.message = msg;
		req.scene = (shareTarget == 0) ? 0 : 1;
		wxApi.sendReq(req);
	}
	
	/**
	 * A logged-out user (uid below 0) is sent to login first. Starting a chat with oneself only
	 * shows a tip; otherwise the chat opens with the nickname, uid and avatar URL.
	 */
	private void openTalk(int uid, String username, String imgUrl) {
		if (CommonData.getUserInfo(activity).uid < 0) {
			doLogin();
			return;
		}
		
		if (uid == CommonData.getUserInfo(this).uid) {
			showToast(getString(R.string.toast_msg_talk_self_tip));
		} else {
			Intent intent = new Intent(this, IvpMsgTalkActivity.class);
			intent.putExtra("nickname", username);
			intent.putExtra("uid", uid);
			intent.putExtra("imgUrl", imgUrl);
			startActivity(intent);
		}
	}
	
	/**
	 * This method resize image base on windows size.
	 * 
	 * @param imgView
	 * @param width
	 * @param height
	 */
	private void setImageSize(ImageView imgView, float width, float height) {
		// Sets the view to the screen width less 2 pixels and keeps the bitmap's aspect ratio with
		// float division. Example: on a 720 px screen a 600x400 bitmap gives 718 by (718 / 600) *
		// 400 = 478.67, truncated to 478.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonData.screenWidth - 2, (int) (((CommonData.screenWidth - 2) / width) * height));
		imgView.setLayoutParams(params);
	}
	
	/**
	 * Shows the givers' avatars in slots 1 to 5 in the list's order and hides the unused slots; a
	 * null list leaves the slots as they are. Slot 0 is loaded with the current user's avatar but
	 * kept hidden, ready for playHeartAnimation to fly it across.
	 */
	private void updateRedHearts(PhotoCommentInfo info) {
		if (info.getRedHearts() != null) {
			int heartCount = info.getRedHearts().size();
			heartIcon0.setVisibility(View.INVISIBLE);
			ImageLoader.getAvatarBitmapUtils(this).display(heartIcon0,
					CommonData.getUserInfo(this).avatarUrl, avatarImageCallback);
			// The count sets how many leading slots are shown. Example: 3 givers fill slots 1 to 3
			// with list entries 0 to 2 and hide slots 4 and 5.
			switch (heartCount) {
			case 0:
				heartIcon1.setVisibility(View.INVISIBLE);
				heartIcon2.setVisibility(View.INVISIBLE);
				heartIcon3.setVisibility(View.INVISIBLE);
				heartIcon4.setVisibility(View.INVISIBLE);
				heartIcon5.setVisibility(View.INVISIBLE);
				break;
			case 1:
				heartIcon1.setVisibility(View.VISIBLE);
				heartIcon2.setVisibility(View.INVISIBLE);
				heartIcon3.setVisibility(View.INVISIBLE);
				heartIcon4.setVisibility(View.INVISIBLE);
				heartIcon5.setVisibility(View.INVISIBLE);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon1,
						info.getRedHearts().get(0)
								.getAvatar(), avatarImageCallback);
				break;
			case 2:
				heartIcon1.setVisibility(View.VISIBLE);
				heartIcon2.setVisibility(View.VISIBLE);
				heartIcon3.setVisibility(View.INVISIBLE);
				heartIcon4.setVisibility(View.INVISIBLE);
				heartIcon5.setVisibility(View.INVISIBLE);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon1,
						info.getRedHearts().get(0)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon2,
						info.getRedHearts().get(1)
								.getAvatar(), avatarImageCallback);
				break;
			case 3:
				heartIcon1.setVisibility(View.VISIBLE);
				heartIcon2.setVisibility(View.VISIBLE);
				heartIcon3.setVisibility(View.VISIBLE);
				heartIcon4.setVisibility(View.INVISIBLE);
				heartIcon5.setVisibility(View.INVISIBLE);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon1,
						info.getRedHearts().get(0)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon2,
						info.getRedHearts().get(1)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon3,
						info.getRedHearts().get(2)
								.getAvatar(), avatarImageCallback);
				break;
			case 4:
				heartIcon1.setVisibility(View.VISIBLE);
				heartIcon2.setVisibility(View.VISIBLE);
				heartIcon3.setVisibility(View.VISIBLE);
				heartIcon4.setVisibility(View.VISIBLE);
				heartIcon5.setVisibility(View.INVISIBLE);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon1,
						info.getRedHearts().get(0)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon2,
						info.getRedHearts().get(1)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon3,
						info.getRedHearts().get(2)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon4,
						info.getRedHearts().get(3)
								.getAvatar(), avatarImageCallback);
				break;
			case 5:
				heartIcon1.setVisibility(View.VISIBLE);
				heartIcon2.setVisibility(View.VISIBLE);
				heartIcon3.setVisibility(View.VISIBLE);
				heartIcon4.setVisibility(View.VISIBLE);
				heartIcon5.setVisibility(View.VISIBLE);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon1,
						info.getRedHearts().get(0)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon2,
						info.getRedHearts().get(1)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon3,
						info.getRedHearts().get(2)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon4,
						info.getRedHearts().get(3)
								.getAvatar(), avatarImageCallback);
				ImageLoader.getAvatarBitmapUtils(this).display(heartIcon5,
						info.getRedHearts().get(4)
								.getAvatar(), avatarImageCallback);
				break;
			}
		}
	}
	
	private void registerWxApi(String apiKey) {
		// The api is created and the app registered under the same id; shareToWechat sends through
		// this wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, apiKey, true);
		wxApi.registerApp(apiKey);
	}
	
	/**
	 * Handles the follow reply text from handler message 3. The strings "1", "2" and "3" are not
	 * JSON and are only logged; FollowUserTask posts "1" on a network error. Otherwise the JSON
	 * code decides: 401 shows a session toast, 501 and 701 a server toast, and any other non-200
	 * code the server's message. A JSON parse failure is logged and leaves the UI unchanged.
	 */
	private void handleFollowResult(String request, boolean isFollow) {
		if (request.equals("1") || request.equals("2")
				|| request.equals("3")) {
			DebugLog.debug(tag, "[notifyDoFollow] error! = " + request);
		} else {
			try {
				JSONObject json = new JSONObject(request);
				switch (Integer.parseInt(json.getString("code"))) {
				case 200:
					// On success only a follow changes the UI: the button is disabled and
					// followed is set to 1, which is what the focus click and refreshView treat
					// as already followed.
					if (isFollow) {
						focusText.setBackgroundResource(0);
						focusText.setClickable(false);
						focusText.setTextColor(activity.getResources().getColor(R.color.text_zone_color));
						focusText.setText(getResources().getString(
								R.string.imi_zone_foucs_already));
						zoneInfo.setFollowed(1);
					}
					break;
				case 401:
					showToast(getString(R.string.toast_common_session_error));
					break;
				case 501:
				case 701:
					showToast(getString(R.string.toast_common_server_error));
					break;
				default:
					showToast(json.getString("message"));
					break;
				}
			} catch (JSONException e) {
				DebugLog.debug(tag, "[notifyDoFollow] json exception!");
				e.printStackTrace();
			}
		}
	}
	/**
	 * This method is called when this activity is finished.
	 */
	@Override
	public void finish() {
		// Returns the updated zoneInfo (follow state, hearts, comments) under "zoneDetail" so the
		// opening screen can replace its copy. Types 1 and 2 differ only in the component named in
		// the result intent.
		if (sourceType == 1) {
			Intent intent = new Intent(this, IvpMainActivity.class);
			intent.putExtra("zoneDetail", zoneInfo);
			setResult(RESULT_OK, intent);
		} else if (sourceType == 2) {
			Intent intent2 = new Intent(this, IvpZonePersonalActivity.class);
			intent2.putExtra("zoneDetail", zoneInfo);
			setResult(RESULT_OK, intent2);
		}
		// setResult must run before super.finish, or the result is not delivered to the caller.
		super.finish();
	}
	
	/**
	 * On click listener.
	 * 
	 * @param v
	 *            the view which user click on.
	 */
	@Override
	public void onClick(View v) {
		// Routes each clickable view by its id; comment rows and their avatars have their own
		// listeners and do not come here.
		int id = v.getId();
		if (id == R.id.iv_photo) {
			AnalyticsUtils.trackCustomEvent(activity, "ivp_pic_cli_pic");
			Intent intent = new Intent(activity, IvpFullScreenImgActivity.class);
			intent.putExtra("imgurl", zoneInfo.getPhotoUrl());
			activity.startActivity(intent);
		} else if (id == R.id.rl_voice) {
			AnalyticsUtils.trackCustomEvent(activity, "ivp_pic_cli_voice");
			// The clip is played from a cached file, and a tap does nothing unless external
			// storage is mounted.
			if (zoneInfo != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				if (!isPlaying && !isLoading) {
					String url = zoneInfo.getVoiceUrl();
					// The cache name is the URL's last path segment, the same name
					// DownloadVoiceTask writes. Example: "a/b/c.mp3" maps to "c.mp3".
					String name = url.split("/")[url.split("/").length - 1];
					File dir = new File(CommonData.voiceDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, name);
					// A cached file plays at once. Otherwise a download starts, and playback
					// follows when handler message 4 brings the file path.
					if (file.exists()) {
						playVoice(file.getPath());
					} else {
						downloadVoice(url);
					}
				} else {
					// A tap while playing or downloading resets the player state and the voice
					// button.
					stopPlayback();
				}
			}
		} else if (id == R.id.iv_host_avatar) {
			AnalyticsUtils.trackCustomEvent(activity, "ivp_pic_cli_hostphoto");
			if (zoneInfo != null) {
				Intent intent2 = new Intent(activity, IvpProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("uid", zoneInfo.getAuthorUid());
				bundle.putString("nickname", zoneInfo.getNickname());
				intent2.putExtras(bundle);
				startActivity(intent2);
			}
		} else if (id == R.id.btn_input_send) {
			AnalyticsUtils.trackCustomEvent(activity, "ivp_pic_cli_send");
			// A uid of 0 or less counts as logged out here.
			if (currentUid <= 0) {
				doLogin();
			} else {
				String commentStr = inputEdit.getText().toString();
				// Only the fully empty text is refused here; a text that is only the reply prefix
				// is caught in replyComment.
				if (commentStr.equals("")) {
					showToast(getResources().getString(
							R.string.imi_comments_nullContent));
				} else {
					replyComment(commentStr);
				}
			}
		} else if (id == R.id.rl_redheart) {
			// A new popup is built on every tap, and sendRedHeart dismisses it when a count is
			// chosen.
			View view = LayoutInflater.from(this).inflate(R.layout.ivp_common_zone_redheart_bg, null);
			redHeartPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			redHeartPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			// The offsets move the popup 5 dp left and 90 dp up from below the anchor, scaled by
			// density. Example: density 2 gives -10 and -180 pixels.
			final int xOffSet = 0 - (int)(5 * CommonData.density);
			final int yOffSet = 0 - (int)(90 * CommonData.density);
			redHeartPopup.showAsDropDown(v, xOffSet, yOffSet);
			redHeartPopup.setFocusable(true);
			redHeartPopup.setOutsideTouchable(true);
			// update() applies the focus and outside-touch settings to the popup that is already
			// showing.
			redHeartPopup.update();
			Button single = (Button) view.findViewById(R.id.btn_redheart1);
			Button nine = (Button) view.findViewById(R.id.btn_redheart9);
			Button ninety_nine = (Button) view.findViewById(R.id.btn_redheart99);
			Button ninety_nine_nine = (Button) view.findViewById(R.id.btn_redheart999);
			single.setOnClickListener(redHeartClickListener);
			nine.setOnClickListener(redHeartClickListener);
			ninety_nine.setOnClickListener(redHeartClickListener);
			ninety_nine_nine.setOnClickListener(redHeartClickListener);
		} else if (id == R.id.iv_share) {
			// The action sheet is shown first and its content is then replaced with the two WeChat
			// targets; each target's listener dismisses the dialog before sharing.
			Dialog dialog = (new ActionSheetBuilder(this)).build();
			dialog.show();
			View shareWeChat = LayoutInflater.from(this).inflate(R.layout.ivp_common_share_popup_bg, null);
			LinearLayout shareToWxCircle = (LinearLayout) shareWeChat.findViewById(R.id.ll_shareToWxCircle);
			LinearLayout shareToWxFriend = (LinearLayout) shareWeChat.findViewById(R.id.ll_shareToWxFriend);
			shareToWxCircle.setOnClickListener(new ShareToWxCircleListener(this, dialog));
			shareToWxFriend.setOnClickListener(new ShareToWxFriendListener(this, dialog));
			dialog.setContentView(shareWeChat);
		} else if (id == R.id.tv_focus) {
			// followed is the follow flag: 0 means not yet followed.
			if (zoneInfo.getFollowed() == 0) {
				followUser();
			} else {
				showToast(activity.getResources().getString(
						R.string.imi_zone_follow_already));
			}
		} else if (id == R.id.iv_msg) {
			// Opens a chat with the post's author through openTalk, which handles the logged-out
			// and own-post cases.
			openTalk(zoneInfo.getAuthorUid(), zoneInfo.getNickname(), zoneInfo.getAvatarUrl());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_zone_detail);
		activity = this;
		
		// Views must be bound before refreshView, which writes into them.
		bindViews();
		currentUid = CommonData.getUserInfo(this).uid;
		// A post passed as extra "info" is shown at once and then reloaded. With only a "photoId"
		// extra, a blank info holds the id until the detail reply fills it; loadZoneDetail shows
		// its loading dialog only while zoneInfo has no nickname.
		zoneInfo = (PhotoCommentInfo) getIntent().getParcelableExtra("info");
		if (zoneInfo != null) {
			refreshView();
		} else {
			zoneInfo = new PhotoCommentInfo();
			zoneInfo.setPhotoId(getIntent().getIntExtra("photoId", 0));
		}
		sourceType = getIntent().getIntExtra("type", 0);
		loadZoneDetail();
		// One player is created and reused for the page's lifetime; playVoice resets it before
		// each clip.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completionListener);
		
		initWxApi();
		// The requester serves the delete dialog, which can only open after onCreate has returned.
		requester = new HttpRequester(this, this);
	}
	
	/**
	 * This method build Views by ID.
	 */
	private void bindViews() {
		// Looks up every view by id and makes this activity the click listener of the send, voice,
		// red heart, share, follow, photo, host avatar and message views. Comment rows get their
		// listeners in showComments and appendComment.
		sendButton = (Button) findViewById(R.id.btn_input_send);
		sendButton.setOnClickListener(this);
		
		inputEdit = (ClearEditText) findViewById(R.id.et_input);
		commentScroll = (ScrollView) findViewById(R.id.sv_comment);
		commentList = (LinearLayout) findViewById(R.id.ll_comment);
		voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice);
		voiceLayout.setOnClickListener(this);
		redHeartLayout = (RelativeLayout) findViewById(R.id.rl_redheart);
		redHeartLayout.setOnClickListener(this);
		shareView = (ImageView) findViewById(R.id.iv_share);
		shareView.setOnClickListener(this);
		voiceSecondText = (TextView) findViewById(R.id.tv_voice_second);
		uploadTimeText = (TextView) findViewById(R.id.tv_upload_time);
		hostNameText = (TextView) findViewById(R.id.tv_hostname);
		descText = (TextView) findViewById(R.id.tv_pic_descb);
		playText = (TextView) findViewById(R.id.tv_play);
		playTimeText = (TextView) findViewById(R.id.tv_playtime);
		durationText = (TextView) findViewById(R.id.tv_timelong);
		focusText = (TextView) findViewById(R.id.tv_focus);
		focusText.setOnClickListener(this);
		commentCountText = (TextView) findViewById(R.id.tv_commentNum);
		redHeartNumText = (TextView) findViewById(R.id.tv_redHeartNum);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		photoView.setOnClickListener(this);
		voiceStatusView = (ImageView) findViewById(R.id.iv_voice_status);
		hostAvatarView = (ImageView) findViewById(R.id.iv_host_avatar);
		hostAvatarView.setOnClickListener(this);
		playingView = (ImageView) findViewById(R.id.iv_playing);
		msgView = (ImageView) findViewById(R.id.iv_msg);
		msgView.setOnClickListener(this);
		heartIcon0 = (ImageView) findViewById(R.id.iv_icon0);
		heartIcon1 = (ImageView) findViewById(R.id.iv_icon1);
		heartIcon2 = (ImageView) findViewById(R.id.iv_icon2);
		heartIcon3 = (ImageView) findViewById(R.id.iv_icon3);
		heartIcon4 = (ImageView) findViewById(R.id.iv_icon4);
		heartIcon5 = (ImageView) findViewById(R.id.iv_icon5);
	}
	
	/**
	 * Plays a local file; prepare() runs synchronously on the calling thread. reset() returns the
	 * shared player to idle, so a new source can be set whatever state the last clip left it in.
	 * The flags change only after start succeeds; on an exception they keep their values and the
	 * error is only printed.
	 */
	final void playVoice(String path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			isLoading = false;
			if (voiceLayout != null) {
				// While playing, the voice area shows the stop image; stopPlayback restores the
				// play image.
				voiceLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ivp_common_voice_stop));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The WeChat app id is chosen by ProtocolUtils.fromType, with a default for other products.
	 */
	private void initWxApi() {
		if (ProtocolUtils.fromType == 1110) {
			registerWxApi("YOUR_WX_APP_ID_1110");
		} else if (ProtocolUtils.fromType == 1114) {
			registerWxApi("YOUR_WX_APP_ID_1114");
		} else {
			registerWxApi("YOUR_WX_APP_ID");
		}
	}
	
	private void replyComment(String comment) {
		boolean match = false;
		if (comment.length() >= replyPrefix.length() && replyPrefix.length() != 0
				&& comment.substring(0, replyPrefix.length()).equals(replyPrefix)) {
			match = true;
		}
		if (match) {
			if (comment.substring(replyPrefix.length(),
					comment.length()).equals("")) {
				showToast(getString(R.string.toast_comment_empty_tip));
				return;
			}
			sendComment(comment.substring(
					replyPrefix.length(), comment.length()), replyUid);
		} else
			sendComment(comment, 0);
		((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		inputEdit.setText("");
	}
	
	/**
	 * Writes zoneInfo into the views. It runs from onCreate when a post was passed in and again
	 * from DetailHandler.showDetail after each detail reply.
	 */
	final void refreshView() {
		getSupportActionBar().setTitle(zoneInfo.getNickname());
		commentCountText.setText(zoneInfo.getCommentCount() + "");
		// A voice URL of exactly "" hides the play count and duration texts; getVoiceUrl must not
		// return null here.
		if (zoneInfo.getVoiceUrl().equals("")) {
			playText.setVisibility(View.GONE);
			playTimeText.setVisibility(View.GONE);
			durationText.setVisibility(View.GONE);
		} else {
			playText.setVisibility(View.VISIBLE);
			playTimeText.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.VISIBLE);
			playTimeText.setText(zoneInfo.getPlayCount() + "");
			// The voice length in seconds is shown as mm:ss and capped at 01:00. For
			// example, 45 shows "00:45".
			if (zoneInfo.getVoiceSeconds() < 60) {
				durationText.setText(String.format("00:%02d", zoneInfo.getVoiceSeconds()));
			} else {
				durationText.setText("01:00");
			}
		}
		// Live values other than 0 and 1 leave the indicator as it was.
		if (zoneInfo.getLive() == 1) {
			playingView.setVisibility(View.VISIBLE);
		} else if (zoneInfo.getLive() == 0) {
			playingView.setVisibility(View.GONE);
		}
		// Followed 1 turns the button into plain, unclickable text; refreshView never makes it
		// clickable again.
		if (zoneInfo.getFollowed() == 0) {
			focusText.setText(getResources().getString(
					R.string.imi_follow_do_attention));
			focusText.setBackgroundResource(R.drawable.ivp_common_follow_btnbg);
		} else if (zoneInfo.getFollowed() == 1) {
			focusText.setText(getResources().getString(
					R.string.imi_zone_foucs_already));
			focusText.setBackgroundResource(0);
			focusText.setClickable(false);
			focusText.setTextColor(activity.getResources().getColor(R.color.text_zone_color));
		}
		// The follow button is hidden on one's own post, comparing the user's uid with
		// the author's uid.
		if (CommonData.getUserInfo(activity).uid == zoneInfo
				.getAuthorUid()) {
			focusText.setVisibility(View.INVISIBLE);
			focusText.setClickable(false);
		}
		
		photoView.setTag(65536);
		photoView.setOnTouchListener(new PhotoTouchListener(this));
		if (!photoLoaded) {
			ImageLoader.getBitmapUtils(activity).display(photoView,
					zoneInfo.getPhotoUrl(), photoImageCallback);
		}
		if (zoneInfo.getVoiceSeconds() > 0) {
			voiceLayout.setVisibility(View.VISIBLE);
			// The seconds are followed by a closing quotation mark as their unit sign. Example: 12
			// shows as 12”.
			voiceSecondText.setText(zoneInfo.getVoiceSeconds() + "”");
		} else {
			voiceLayout.setVisibility(View.INVISIBLE);
		}
		hostAvatarView.setTag(65536 * 2);
		ImageLoader.getAvatarBitmapUtils(activity).display(hostAvatarView,
				zoneInfo.getAvatarUrl(), avatarImageCallback);
		uploadTimeText.setText(zoneInfo.getUploadTime());
		hostNameText.setText(zoneInfo.getNickname());
		if (zoneInfo.getDescription() != null && !zoneInfo.getDescription().equals("")) {
			descText.setVisibility(View.VISIBLE);
			descText.setText(zoneInfo.getDescription());
		} else {
			descText.setVisibility(View.GONE);
		}
		redHeartNumText.setText(zoneInfo.getHeartCount() + "");
		// The stored comment list is reversed in place, so zoneInfo's own list now has the order
		// that is displayed.
		List<CommentInfo> items = zoneInfo.getComments();
		Collections.reverse(items);
		showComments(items);
		updateRedHearts(zoneInfo);
	}
	
	/**
	 * Adds one row for the newest comment instead of rebuilding every row.
	 * DetailHandler.addComment has just put that comment at the end of zoneInfo's list and raised
	 * the count shown first.
	 */
	final void appendComment() {
		commentCountText.setText(zoneInfo.getCommentCount() + "");
		CommentInfo info = zoneInfo.getComments().get(zoneInfo.getComments().size() - 1);
		
		View commentView = LayoutInflater.from(activity).inflate(R.layout.ivp_common_zone_comment_item, null);
		LinearLayout.LayoutParams commentLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The -1 top margin makes each row's top edge overlap the bottom of the row above it.
		commentLp.setMargins(0, -1, 0, 0);
		commentView.setLayoutParams(commentLp);
		// The avatar and text views are found by tag strings in the item layout; the time view is
		// found by id.
		ImageView avatar = (ImageView) commentView.findViewWithTag("img_user_avatar");
		ImageLoader.getBitmapUtils(activity).display(avatar, info.getAvatar(), avatarImageCallback);
		avatar.setOnClickListener(new NewCommentAvatarClickListener(this, info));
		TextView commentContent = (TextView) commentView.findViewWithTag("text_user_comment");
		// An empty toNickname gives nickname + say + content; otherwise nickname + say-to + target
		// + say + content.
		if (info.getToNickname().equals("")) {
			commentContent.setText(info.getNickname() + getString(R.string.imi_say) + info.getContent());
		} else {
			commentContent.setText(info.getNickname() + getString(R.string.imi_say_to) + info.getToNickname() + getString(R.string.imi_say) + info.getContent());
		}
		((TextView) commentView.findViewById(R.id.tv_addTime)).setText(info.getAddTime());
		// The row's tag is its CommentInfo, which the click and long-click listeners read back.
		commentView.setTag(info);
		commentView.setOnClickListener(commentClickListener);
		commentView.setOnLongClickListener(commentLongClickListener);
		commentList.addView(commentView);
		
		// Posted rather than called directly, so the scroll runs after the new row has been added.
		commentScroll.post(new ScrollToBottomTask(this));
	}
	
	/**
	 * Rebuilds every comment row from items in list order. After removeAllViews the child count is
	 * 0, so the loop starts at the first item.
	 */
	private void showComments(List<CommentInfo> items) {
		commentList.removeAllViews();
		for (int i = commentList.getChildCount(); i < items.size(); i++) {
			CommentInfo info = items.get(i);
			View commentView = LayoutInflater.from(activity).inflate(R.layout.ivp_common_zone_comment_item, null);
			LinearLayout.LayoutParams commentLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			commentLp.setMargins(0, -1, 0, 0);
			commentView.setLayoutParams(commentLp);
			ImageView avatar = (ImageView) commentView.findViewWithTag("img_user_avatar");
			// Each avatar's tag is a fixed base plus the row index, so it differs from row to row.
			avatar.setTag(65536 * 3 + i);
			ImageLoader.getAvatarBitmapUtils(activity).display(avatar, info.getAvatar(), avatarImageCallback);
			avatar.setOnClickListener(new CommentAvatarClickListener(this, info));
			TextView commentContent = (TextView) commentView.findViewWithTag("text_user_comment");
			if (info.getToNickname().equals("")) {
				commentContent.setText(info.getNickname() + getString(R.string.imi_say) + info.getContent());
			} else {
				commentContent.setText(info.getNickname() + getString(R.string.imi_say_to) + info.getToNickname() + getString(R.string.imi_say) + info.getContent());
			}
			((TextView) commentView.findViewById(R.id.tv_addTime)).setText(info.getAddTime());
			commentView.setTag(info);
			commentView.setOnClickListener(commentClickListener);
			commentView.setOnLongClickListener(commentLongClickListener);
			commentList.addView(commentView);
		}
	}
	
	/**
	 * Network type 0 means no connection: a toast is shown and no request is made. Otherwise the
	 * detail request runs on a new thread, and LoadZoneDetailTask dismisses the dialog in
	 * onFinish.
	 */
	private void loadZoneDetail() {
		if (RequestSender.getNetworkType(this) == 0) {
			showToast(getString(R.string.toast_common_net_error));
		} else {
			LoadingDialog dialog = new LoadingDialog(this);
			// The dialog appears only when nothing has been displayed yet (no nickname); a
			// passed-in post is reloaded without it.
			if (dialog != null && zoneInfo.getNickname() == null) {
				dialog.show();
				dialog.applyDimWindow();
			}
			new Thread(new LoadZoneDetailTask(this, dialog)).start();
		}
	}
	
	/**
	 * A logged-out user (uid below 0) goes to login; otherwise FollowUserTask runs on a new thread
	 * and reports through handler message 3.
	 */
	private void followUser() {
		if (CommonData.getUserInfo(activity).uid < 0) {
			doLogin();
		} else {
			new Thread(new FollowUserTask(this)).start();
		}
	}
	
	/**
	 * Applies a successful send locally without reloading. The user's entry in the giver list
	 * takes sumCount, the server's total for this user, or a new entry is appended, and the post's
	 * heart count grows by giveCount. Example: the user had 5 and sends 9 with a total of 14, so
	 * the entry becomes 14 and the heart count rises by 9. The list is then sorted, and the user's
	 * position sets how far the flying heart travels.
	 */
	private void handleRedHeart(int giveCount, int sumCount) {
		DebugLog.debug(tag, "handleRedHeart succNum>>" + giveCount + "totalNum>>" + sumCount);
		List<RedHeartInfo> info = zoneInfo.getRedHearts();
		boolean isAddNewHeart = true;
		for (int i = 0; i < info.size(); i++) {
			if (info.get(i).getUid() == CommonData.getUserInfo(this).uid) {
				info.get(i).setCount(sumCount);
				isAddNewHeart = false;
			}
		}
		if (isAddNewHeart) {
			info.add(new RedHeartInfo(CommonData.getUserInfo(this).uid, CommonData.getUserInfo(this).nickName, CommonData.getUserInfo(
					this).avatarUrl, sumCount));
		}
		
		zoneInfo.setHeartCount(zoneInfo.getHeartCount() + giveCount);
		// Sorting comes before the index search, so the index matches the slot updateRedHearts
		// fills after the animation (index i is slot i + 1).
		Collections.sort(info, new RedHeartComparator(this));
		int heartSortIndex = 0;
		for (int i = 0; i < info.size(); i++) {
			if (info.get(i).getUid() == CommonData.getUserInfo(this).uid) {
				heartSortIndex = i;
				break;
			}
		}
		redHeartNumText.setText(zoneInfo.getHeartCount() + "");
		playHeartAnimation(heartSortIndex);
	}
	
	private void downloadVoice(String url) {
		/*
		 * Start a new thread to download voice data.
		 */
		DownloadVoiceTask downloadTask = new DownloadVoiceTask(this, url);
		new Thread(downloadTask).start();
		// isLoading is set after start(), but the result only arrives as a handler message on this
		// same main thread, so playVoice cannot run before the flag is set.
		isLoading = true;
	}
	
	/**
	 * trueId is the uid being replied to, 0 for a plain comment. Without a network only a toast is
	 * shown and pendingComment is not changed.
	 */
	private void sendComment(String comment, final int trueId) {
		if (RequestSender.getNetworkType(activity) == 0) {
			showToast(getString(R.string.toast_common_net_error));
		} else {
			// Stored before the thread starts, so SendCommentTask and later addComment read the
			// same text.
			pendingComment = comment;
			LoadingDialog dialog = new LoadingDialog(this);
			if (dialog != null) {
				dialog.show();
				dialog.applyDimWindow();
			}
			new Thread(new SendCommentTask(this, trueId, dialog)).start();
		}
	}
	
	/**
	 * Slides slot 0 to the right over 1.5 s, to the user's slot: 20 dp plus 37 dp per index.
	 * Example: density 2 and index 1 give 1 * 74 + 40 = 114 px. With fill-after false the view
	 * snaps back at the end, and the task posted with the same 1500 ms delay then hides it and
	 * redraws the givers.
	 */
	private void playHeartAnimation(int heartSortIndex) {
		DebugLog.debug(tag, "startAnimation sortIndex>>" + heartSortIndex);
		AnimationSet set = new AnimationSet(true);
		float distance = heartSortIndex * (37 * CommonData.density) + 20 * CommonData.density;
		TranslateAnimation translate = new TranslateAnimation(0, distance, 0, 0);
		translate.setDuration(1500);
		set.addAnimation(translate);
		set.setFillAfter(false);
		heartIcon0.setVisibility(View.VISIBLE);
		heartIcon0.startAnimation(set);
		handler.postDelayed(new HideHeartIconTask(this), 1500);
	}
	
	/**
	 * Checks run in order: close the popup, send a logged-out user (uid below 0) to login, refuse
	 * without a network, refuse on one's own post. The JSON body with a sessionId header is then
	 * posted to open URL 2068, and the reply arrives in SendRedHeartCallback.
	 */
	private void sendRedHeart(int nums) {
		if (redHeartPopup != null) {
			redHeartPopup.dismiss();
			redHeartPopup = null;
		}
		if (CommonData.getUserInfo(this).uid < 0) {
			doLogin();
			return;
		}
		if (RequestSender.getNetworkType(this) == 0) {
			showToast(getString(R.string.toast_common_net_error));
			return;
		}
		// Hearts cannot be sent to one's own post.
		if (zoneInfo.getAuthorUid() == CommonData.getUserInfo(this).uid) {
			showToast(getString(R.string.toast_redheart_send_self_tip));
			return;
		}
		JSONObject jsObject = ApiHelper.buildRedHeartParams(CommonData.getUserInfo(this).uid,
				zoneInfo.getPhotoId(), nums);
		RequestParams params = new RequestParams();
		try {
			params.addHeader("sessionId", CommonData.getUserInfo(this).sessionId);
			params.setBodyEntity(new StringEntity(jsObject.toString(), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		
		// xUtils sends the request asynchronously; send returns at once.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, ProtocolUtils.getOpenUrl(2068), params, new SendRedHeartCallback(this));
	}
	
	/**
	 * Stop voice playback.
	 */
	public void stopPlayback() {
		// Called on completion, in onStop, after a failed download and on a tap during playback.
		// stop() runs only while isPlaying, since the player may be idle otherwise.
		if (isPlaying) {
			mediaPlayer.stop();
		}
		if (voiceAnimation != null) {
			voiceAnimation.stop();
			voiceAnimation = null;
		}
		if (voiceLayout != null) {
			voiceLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ivp_common_zone_voice_play));
		}
		isPlaying = false;
		isLoading = false;
	}
	
	@Override
	public void onPostResult(Message msg) {
		// A missing message or what 0 is ignored; otherwise msg.obj is parsed as JSON. On code 200
		// for request 2111, the comment whose id is in arg1 is removed, the rows rebuilt and the
		// count lowered by one. Any other code shows the server's message.
		if (msg == null || msg.what == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(msg.obj.toString());
			switch (json.getInt("code")) {
			case 200:
				// result of deleting a comment
				if (msg.what == 2111) {
					int targetCommentId = msg.arg1;
					List<CommentInfo> commentInfos = zoneInfo.getComments();
					// Only the first comment with that id is removed.
					for (int i = 0; i < commentInfos.size(); i++) {
						if (targetCommentId == commentInfos.get(i).getCommentId()) {
							commentInfos.remove(i);
							break;
						}
					}
					showComments(commentInfos);
					zoneInfo.setCommentCount(zoneInfo.getCommentCount() - 1);
					commentCountText.setText(zoneInfo.getCommentCount() + "");
				}
				break;
			default:
				showToast(json.getString("message"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		// Refreshed before super.onResume, so coming back from login updates currentUid before any
		// new click.
		currentUid = CommonData.getUserInfo(this).uid;
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Playback stops whenever the page leaves the screen.
		stopPlayback();
	}
	
	/**
	 * Request code of the photo's detail (author, photo, voice, comments and red hearts).
	 */
	static final int ACID_PHOTO_DETAIL = 2067;
	
	/**
	 * Request code of a new comment on the photo (toUserId 0, or the user the comment replies to).
	 */
	static final int ACID_SEND_COMMENT = 2112;
	
	/**
	 * A request body in the open API's form {"requeststamp":…,"data":{…}}, from key and value
	 * pairs.
	 */
	static JSONObject buildZoneParams(Object... keysAndValues) {
		// Reads the arguments two at a time, so an odd trailing key is ignored, and each key must
		// be a String or the cast throws. Example: ("userId", 5, "photoId", 9) gives data
		// {"userId":5,"photoId":9} beside the request stamp.
		JSONObject json = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				data.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			json.put("requeststamp", ProtocolUtils.getRequestStamp());
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Results of the page's background tasks, on the main thread: 1 the detail reply, 2 the reply
	 * to a new comment, 3 the follow reply (text, or "1" when the request failed), 4 the path of a
	 * downloaded voice file, 5 the voice download failed.
	 */
	static class DetailHandler extends Handler {
		/**
		 * Every message case works on this activity's fields and views.
		 */
		private final IvpZoneDetailActivity activity;
		
		DetailHandler(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Unknown what values are ignored. Message 3 always passes isFollow true, so a 200
			// reply marks the author as followed.
			switch (msg.what) {
			case 1:
				showDetail((JSONObject) msg.obj);
				break;
			case 2:
				addComment((JSONObject) msg.obj, msg.arg1);
				break;
			case 3:
				activity.handleFollowResult((String) msg.obj, true);
				break;
			case 4:
				activity.playVoice((String) msg.obj);
				break;
			case 5:
				activity.stopPlayback();
				activity.showToast(activity.getString(R.string.toast_common_net_error));
				break;
			}
		}
		
		/**
		 * A non-200 code or missing data shows the server message and leaves zoneInfo unchanged.
		 * Otherwise each field is copied with opt defaults (0 or an empty string when absent), and
		 * photoId keeps its old value if absent. Both lists are cleared and refilled, so the reply
		 * replaces them instead of adding to them, and refreshView then redraws.
		 */
		private void showDetail(JSONObject json) {
			JSONObject data = json.optJSONObject("data");
			if (!"200".equals(json.optString("code")) || data == null) {
				activity.showToast(json.optString("message"));
				return;
			}
			PhotoCommentInfo info = activity.zoneInfo;
			info.setPhotoId(data.optInt("photoId", info.getPhotoId()));
			info.setAuthorInfo(data.optInt("uid"), data.optString("nickName"),
					data.optString("imageUrl"), data.optInt("isFollowed"), data.optInt("isLive"));
			info.setPhotoInfo(data.optString("bigImgUrl"), data.optString("description"),
					data.optString("addTime"), data.optString("voiceUrl"),
					data.optInt("voiceLength"), data.optInt("playCount"));
			info.setHeartCount(data.optInt("heartCount"));
			info.setCommentCount(data.optInt("commentCount"));
			info.getComments().clear();
			JSONArray comments = data.optJSONArray("commentList");
			// The null check in the loop condition makes a missing array mean an empty list.
			for (int i = 0; comments != null && i < comments.length(); i++) {
				JSONObject c = comments.optJSONObject(i);
				info.getComments().add(new CommentInfo(c.optInt("commentId"), c.optInt("uid"),
						c.optString("imageUrl"), c.optString("nickName"), c.optString("toNickName"),
						c.optString("content"), c.optString("addTime")));
			}
			info.getRedHearts().clear();
			JSONArray hearts = data.optJSONArray("redHeartList");
			for (int i = 0; hearts != null && i < hearts.length(); i++) {
				JSONObject h = hearts.optJSONObject(i);
				info.getRedHearts().add(new RedHeartInfo(h.optInt("uid"), h.optString("nickName"),
						h.optString("imageUrl"), h.optInt("count")));
			}
			activity.refreshView();
		}
		
		/**
		 * toUid is the user the comment replies to (0 for none).
		 */
		private void addComment(JSONObject json, int toUid) {
			// Builds the new comment locally instead of reloading. toNickname is the nickname of
			// the last listed comment by toUid, and stays empty when toUid is 0 or no comment
			// matches. The author is the current user, the time is the local clock as yyyy-MM-dd
			// HH:mm, and the id comes from the reply's data (0 if absent). On a non-200 code
			// nothing is added and the reply state stays.
			if (!"200".equals(json.optString("code"))) {
				activity.showToast(json.optString("message"));
				return;
			}
			JSONObject data = json.optJSONObject("data");
			String toNickname = "";
			for (CommentInfo c : activity.zoneInfo.getComments()) {
				if (toUid != 0 && c.getUid() == toUid) {
					toNickname = c.getNickname();
				}
			}
			CommonData.UserInfo user = CommonData.getUserInfo(activity);
			String addTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new java.util.Date());
			activity.zoneInfo.getComments().add(new CommentInfo(
					data == null ? 0 : data.optInt("commentId"), user.uid, user.avatarUrl,
					user.nickName, toNickname, activity.pendingComment, addTime));
			activity.zoneInfo.setCommentCount(activity.zoneInfo.getCommentCount() + 1);
			// The reply state is cleared before appendComment draws the row, so the next comment
			// is a plain one.
			activity.replyPrefix = "";
			activity.replyUid = 0;
			activity.appendComment();
		}
	}
	
	/**
	 * The voice has played to its end: the play button comes back.
	 */
	static class CompletionListener implements MediaPlayer.OnCompletionListener {
		private final IvpZoneDetailActivity activity;
		
		CompletionListener(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			activity.stopPlayback();
		}
	}
	
	/**
	 * The buttons of the red heart popup send 1, 9, 99 or 999 hearts.
	 */
	static class RedHeartClickListener implements View.OnClickListener {
		private final IvpZoneDetailActivity activity;
		
		RedHeartClickListener(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Any button other than the 9, 99 and 999 ones counts as one heart.
			int nums = 1;
			if (id == R.id.btn_redheart9) {
				nums = 9;
			} else if (id == R.id.btn_redheart99) {
				nums = 99;
			} else if (id == R.id.btn_redheart999) {
				nums = 999;
			}
			activity.sendRedHeart(nums);
		}
	}
	
	/**
	 * Shows the photo at the screen's width and keeps a small copy of it as the share thumbnail.
	 */
	static class PhotoImageCallback extends BitmapLoadCallBack<ImageView> {
		private final IvpZoneDetailActivity activity;
		
		PhotoImageCallback(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, android.graphics.Bitmap bitmap) {
			// A missing or zero-width bitmap is handled as a failure, which also keeps the width
			// division below from dividing by zero.
			if (bitmap == null || bitmap.getWidth() == 0) {
				onLoadFailed(container, uri, null);
				return;
			}
			container.setImageBitmap(bitmap);
			activity.setImageSize(container, bitmap.getWidth(), bitmap.getHeight());
			// Example of the thumbnail size: a 600x400 photo becomes 100 x 66 (100 * 400 / 600 =
			// 66.67, truncated); max(1, …) keeps a very wide photo at least 1 px tall.
			activity.photoLoaded = true;
			// WeChat takes a thumbnail of a few kilobytes: 100 px wide.
			activity.zoneInfo.setBitmap(android.graphics.Bitmap.createScaledBitmap(bitmap, 100,
					Math.max(1, 100 * bitmap.getHeight() / bitmap.getWidth()), true));
		}
		
		@Override
		public void onLoadFailed(ImageView container, String uri, android.graphics.drawable.Drawable drawable) {
			container.setImageResource(R.drawable.ivp_image_loading_prompt);
		}
	}
	
	/**
	 * Used for every avatar on the page. A null bitmap or a failed load shows the default avatar.
	 */
	static class AvatarImageCallback extends BitmapLoadCallBack<ImageView> {
		private final IvpZoneDetailActivity activity;
		
		AvatarImageCallback(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, android.graphics.Bitmap bitmap) {
			if (bitmap == null) {
				onLoadFailed(container, uri, null);
			} else {
				container.setImageBitmap(bitmap);
			}
		}
		
		@Override
		public void onLoadFailed(ImageView container, String uri, android.graphics.drawable.Drawable drawable) {
			container.setImageResource(R.drawable.ivp_common_defualt_avatar_48);
		}
	}
	
	/**
	 * A tap on another user's comment starts a reply to that user.
	 */
	static class CommentClickListener implements View.OnClickListener {
		private final IvpZoneDetailActivity activity;
		
		CommentClickListener(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			CommentInfo info = (CommentInfo) v.getTag();
			// A tap on one's own comment does nothing, and a row without a CommentInfo tag is
			// ignored.
			if (info == null || info.getUid() == activity.currentUid) {
				return;
			}
			activity.replyUid = info.getUid();
			// The prefix is formatted from a string resource with the nickname. The cursor goes
			// after it, so the user types the reply behind a prefix that replyComment can
			// recognize and strip.
			activity.replyPrefix = activity.getString(R.string.h7a_zone_reply_prefix, info.getNickname());
			activity.inputEdit.setText(activity.replyPrefix);
			activity.inputEdit.setSelection(activity.replyPrefix.length());
			activity.inputEdit.requestFocus();
		}
	}
	
	/**
	 * A long press on one's own comment, or on any comment of one's own photo, offers to delete
	 * it (request 2111, whose reply comes to onPostResult with the comment id in arg1).
	 */
	static class CommentLongClickListener implements View.OnLongClickListener {
		private final IvpZoneDetailActivity activity;
		
		CommentLongClickListener(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public boolean onLongClick(View v) {
			final CommentInfo info = (CommentInfo) v.getTag();
			// Deletion requires a logged-in user who wrote either the comment or the photo.
			// Returning false leaves the long press unconsumed, and no dialog appears.
			if (info == null || activity.currentUid <= 0 || (info.getUid() != activity.currentUid
					&& activity.zoneInfo.getAuthorUid() != activity.currentUid)) {
				return false;
			}
			new com.welvidor.natives.zcommon.ui.DialogBuilder.Builder(activity)
					.setMessage(R.string.h7a_zone_delete_comment)
					.setNegativeButton(R.string.imi_common_button_cancel, null)
					.setPositiveButton(R.string.imi_common_button_ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog, int which) {
									// The body carries the user, photo and comment ids; the
									// comment id is also passed to the requester as the request's
									// extra value.
									activity.requester.request(buildZoneParams("userId",
											activity.currentUid, "photoId",
											activity.zoneInfo.getPhotoId(), "commentId",
											info.getCommentId()), 2111, info.getCommentId(), null);
								}
							}).create().show();
			// Returning true consumes the long press, so the row's click, which would start a
			// reply, does not also fire.
			return true;
		}
	}
	
	static class ShareToWxCircleListener implements View.OnClickListener {
		private final IvpZoneDetailActivity activity;
		private final Dialog dialog;
		
		ShareToWxCircleListener(IvpZoneDetailActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Target 1 is the timeline scene in shareToWechat; the app's fromType tags the shared
			// link.
			activity.shareToWechat(1, ProtocolUtils.fromType);
		}
	}
	
	static class ShareToWxFriendListener implements View.OnClickListener {
		private final IvpZoneDetailActivity activity;
		private final Dialog dialog;
		
		ShareToWxFriendListener(IvpZoneDetailActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Target 0 is the chat scene in shareToWechat.
			activity.shareToWechat(0, ProtocolUtils.fromType);
		}
	}
	
	/**
	 * Darkens the photo while it is pressed; the tap itself goes on to onClick.
	 */
	static class PhotoTouchListener implements View.OnTouchListener {
		private final IvpZoneDetailActivity activity;
		
		PhotoTouchListener(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				((ImageView) v).setColorFilter(activity.getResources().getColor(
						R.color.ivp_common_avatar_touching_filter));
			} else if (event.getAction() == android.view.MotionEvent.ACTION_UP
					|| event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
				((ImageView) v).clearColorFilter();
			}
			return false;
		}
	}
	
	/**
	 * Opens the profile of a comment's author.
	 */
	static class CommentAvatarClickListener implements View.OnClickListener {
		private final IvpZoneDetailActivity activity;
		private final CommentInfo info;
		
		CommentAvatarClickListener(IvpZoneDetailActivity activity, CommentInfo info) {
			this.activity = activity;
			this.info = info;
		}
		
		@Override
		public void onClick(View v) {
			// Opens the profile with the comment author's uid and nickname as extras.
			Intent intent = new Intent(activity, IvpProfileActivity.class);
			intent.putExtra("uid", info.getUid());
			intent.putExtra("nickname", info.getNickname());
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Same as CommentAvatarClickListener, for the comment just added.
	 */
	static class NewCommentAvatarClickListener extends CommentAvatarClickListener {
		NewCommentAvatarClickListener(IvpZoneDetailActivity activity, CommentInfo info) {
			super(activity, info);
		}
	}
	
	static class ScrollToBottomTask implements Runnable {
		private final IvpZoneDetailActivity activity;
		
		ScrollToBottomTask(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			// Scrolls the comment list to its end, where appendComment has just added the newest
			// row.
			activity.commentScroll.fullScroll(View.FOCUS_DOWN);
		}
	}
	
	/**
	 * Asks for the photo's detail; the reply goes to the handler (message 1).
	 */
	static class LoadZoneDetailTask implements Runnable {
		private final IvpZoneDetailActivity activity;
		private final LoadingDialog dialog;
		
		LoadZoneDetailTask(IvpZoneDetailActivity activity, LoadingDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}
		
		@Override
		public void run() {
			// Runs on a worker thread; the reply reaches the views only through handler message 1.
			JSONObject json = buildZoneParams("userId", activity.currentUid, "photoId",
					activity.zoneInfo.getPhotoId());
			RequestSender.getInstance(activity).sendRequest(ProtocolUtils.getOpenUrl(ACID_PHOTO_DETAIL),
					json.toString(), new RequestSender.ResponseCallback() {
						@Override
						public int onNetworkError() {
							return R.string.toast_common_net_error;
						}
						
						@Override
						public void onSuccess(JSONObject result) {
							// The whole reply object goes to the handler, and showDetail checks
							// its code.
							activity.handler.obtainMessage(1, result).sendToTarget();
						}
						
						@Override
						public void onFinish() {
							dialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * Follows the photo's author (request 1025); the reply goes to the handler (message 3).
	 */
	static class FollowUserTask implements Runnable {
		private final IvpZoneDetailActivity activity;
		
		FollowUserTask(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			// ProtocolUtils builds the follow body from the current user's uid and the photo
			// author's uid.
			JSONObject json = ProtocolUtils.buildFollowJson(activity.currentUid,
					activity.zoneInfo.getAuthorUid());
			RequestSender.getInstance(activity).sendRequest(ProtocolUtils.getOpenUrl(1025),
					json.toString(), new RequestSender.ResponseCallback() {
						@Override
						public int onNetworkError() {
							// On a network error "1" goes to message 3, and handleFollowResult
							// only logs it.
							activity.handler.obtainMessage(3, "1").sendToTarget();
							return 0;
						}
						
						@Override
						public void onSuccess(JSONObject result) {
							// The reply is passed on as text, and handleFollowResult parses it
							// again on the main thread.
							activity.handler.obtainMessage(3, result.toString()).sendToTarget();
						}
					});
		}
	}
	
	/**
	 * Most hearts first.
	 */
	static class RedHeartComparator implements java.util.Comparator<RedHeartInfo> {
		private final IvpZoneDetailActivity activity;
		
		RedHeartComparator(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public int compare(RedHeartInfo lhs, RedHeartInfo rhs) {
			// Subtracting the counts orders them from most to fewest hearts. Example: counts 14
			// and 5 give 5 - 14 = -9, so 14 comes first. Collections.sort is stable, so equal
			// counts keep their order.
			return rhs.getCount() - lhs.getCount();
		}
	}
	
	/**
	 * Sends pendingComment to the photo, as a reply to toUid when it is not 0; the reply goes to
	 * the handler (message 2).
	 */
	static class SendCommentTask implements Runnable {
		private final IvpZoneDetailActivity activity;
		private final int toUid;
		private final LoadingDialog dialog;
		
		SendCommentTask(IvpZoneDetailActivity activity, int toUid, LoadingDialog dialog) {
			this.activity = activity;
			this.toUid = toUid;
			this.dialog = dialog;
		}
		
		@Override
		public void run() {
			// pendingComment is read here on the worker thread, after sendComment stored it on the
			// main thread.
			JSONObject json = buildZoneParams("userId", activity.currentUid, "photoId",
					activity.zoneInfo.getPhotoId(), "toUserId", toUid, "content",
					activity.pendingComment);
			RequestSender.getInstance(activity).sendRequest(ProtocolUtils.getOpenUrl(ACID_SEND_COMMENT),
					json.toString(), new RequestSender.ResponseCallback() {
						@Override
						public int onNetworkError() {
							return R.string.toast_common_net_error;
						}
						
						@Override
						public void onSuccess(JSONObject result) {
							// toUid travels in arg1, so addComment can look up the reply target's
							// nickname.
							activity.handler.obtainMessage(2, toUid, 0, result).sendToTarget();
						}
						
						@Override
						public void onFinish() {
							dialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * The flying heart has arrived: it is hidden and the top givers are shown again.
	 */
	static class HideHeartIconTask implements Runnable {
		private final IvpZoneDetailActivity activity;
		
		HideHeartIconTask(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			// Redrawing shows the givers in their new sorted order, including the user's updated
			// entry.
			activity.heartIcon0.setVisibility(View.INVISIBLE);
			activity.updateRedHearts(activity.zoneInfo);
		}
	}
	
	/**
	 * Downloads the voice file into CommonData.voiceDir under the last segment of its URL, then
	 * hands the path to the handler (message 4; 5 on failure).
	 */
	static class DownloadVoiceTask implements Runnable {
		private final IvpZoneDetailActivity activity;
		private final String url;
		
		DownloadVoiceTask(IvpZoneDetailActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}
		
		@Override
		public void run() {
			// Same naming rule that onClick uses to find the cached file, so the next tap plays
			// from disk.
			String name = url.split("/")[url.split("/").length - 1];
			File file = new File(CommonData.voiceDir, name);
			// Data goes to a ".part" file that is renamed only when complete, so an interrupted
			// download leaves no file that onClick would treat as cached.
			File part = new File(CommonData.voiceDir, name + ".part");
			java.net.HttpURLConnection connection = null;
			try {
				connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				// Timeouts are in milliseconds: 15 s to connect and 20 s for each read.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(20000);
				// Any status other than 200 takes the same path as an IO failure.
				if (connection.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				java.io.InputStream in = connection.getInputStream();
				java.io.OutputStream out = new java.io.FileOutputStream(part);
				// Both streams are closed even when a read or write fails; the exception then
				// reaches the outer catch.
				try {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
				// renameTo reports failure by returning false instead of throwing, so its result
				// is checked.
				if (!part.renameTo(file)) {
					throw new IOException("cannot rename " + part);
				}
				activity.handler.obtainMessage(4, file.getPath()).sendToTarget();
			} catch (IOException e) {
				DebugLog.error("IvpZoneDetailActivity", "voice download failed: " + e);
				// The partial file is removed, and message 5 resets the voice button and shows the
				// network toast.
				part.delete();
				activity.handler.obtainMessage(5).sendToTarget();
			} finally {
				if (connection != null) {
					// The connection is released whether the download succeeded or failed.
					connection.disconnect();
				}
			}
		}
	}
	
	/**
	 * The reply to the red hearts just sent: on code 200 its data gives the hearts added (succNum)
	 * and the user's total on the photo (totalNum).
	 */
	static class SendRedHeartCallback extends com.lidroid.xutils.http.callback.RequestCallBack<String> {
		private final IvpZoneDetailActivity activity;
		
		SendRedHeartCallback(IvpZoneDetailActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
			try {
				// responseInfo.result is the reply body as text.
				JSONObject json = new JSONObject(responseInfo.result);
				String code = json.optString("code");
				if ("200".equals(code)) {
					JSONObject data = json.optJSONObject("data");
					// A 200 reply without data is applied as 0 hearts added and a user total of 0.
					activity.handleRedHeart(data == null ? 0 : data.optInt("succNum"),
							data == null ? 0 : data.optInt("totalNum"));
					activity.showToast(activity.getString(R.string.toast_redheart_send_success_tip));
				} else if ("401".equals(code) || "10032".equals(code)) {
					activity.showToast(activity.getString(R.string.toast_common_session_error));
					activity.doLogin();
				} else {
					activity.showToast(json.optString("message"));
				}
			} catch (JSONException e) {
				// A body that is not valid JSON shows the server-error toast.
				activity.showToast(activity.getString(R.string.toast_common_server_error));
			}
		}
		
		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
			// A transport failure shows the network toast and changes nothing else.
			activity.showToast(activity.getString(R.string.toast_common_net_error));
		}
	}
}
