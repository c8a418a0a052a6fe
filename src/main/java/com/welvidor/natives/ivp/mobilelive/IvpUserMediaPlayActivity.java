/*
 * Runs the viewer side of a live room. doEvent hides the host-only controls and calls initPlayer,
 * which builds an SDL player surface inside the media frame; onAllDataLoaded then either asks
 * rtmpHandler to fetch the stream or shows the finished screen. When onGetStreamInfo arrives,
 * playback starts along with a 30-second timeout. The host ending, the viewer stepping down from
 * the mic, or the timeout expiring all lead to showFinishBroadcast. Screen on, off and unlock
 * broadcasts are forwarded to the player through screenListener while the activity is resumed.
 */
package com.welvidor.natives.ivp.mobilelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.fragment.GiftPanelFragment;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.util.DebugLog;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public class IvpUserMediaPlayActivity extends IvpBaseLiveRoomActivity {

    private final static String TAG = "IvpBaseLiveRoomActivity";

    /**
     * Chosen on the first heart tap and reused on later taps, so every heart this viewer adds
     * matches the one announced in chat.
     */
    private int randomDrawableIndex;

    private SDLActivity sdlActivity;

    private SDLSurface sdlSurface = null;

    /**
     * Set to the SDL player in initPlayer, so screen events are dropped until the player exists.
     */
    private RoomLayoutInitActivity.ScreenStateListener screenListener;

    private ScreenReceiver screenReceiver;

    /**
     * Holds the most recently opened gift panel, so balance updates and the finish screen can
     * reach it; it stays non-null after the panel is closed.
     */
    GiftPanelFragment giftPanel;

    /**
     * Registered in onResume and unregistered in onPause, so screen events are only relayed while
     * the activity is in the foreground.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                DebugLog.error(TAG, "==> onScreenOn()");
                if (null != screenListener) {
                    screenListener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                DebugLog.error(TAG, "==> onScreenOff()");
                if (null != screenListener) {
                    screenListener.onScreenOff();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                DebugLog.error(TAG, "==> onUserPresent()");
                if (null != screenListener) {
                    screenListener.onUserPresent();
                }
            }
        }
    }

    @Override
    public void onAllDataLoaded() {
        // isLive == 1 marks a broadcast in progress. Message 0 starts the stream lookup, which
        // ends in onGetStreamInfo.
        if (roomInfo.isLive == 1) {
            rtmpHandler.sendEmptyMessage(0);
        } else {
            loadingView.setVisibility(View.GONE);
            showFinishBroadcast();
        }
    }

    @Override
    public void doEvent() {
        super.doEvent();
        hostPrepareView.setVisibility(View.GONE);
        switchCameraBtn.setVisibility(View.GONE);
        mediaSurfaceView.setVisibility(View.GONE);
        remainsCoinsText.setVisibility(View.GONE);

        followBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        // Must run after the views are bound and after the host controls are hidden, because it
        // sizes the media frame and attaches the SDL surface to it.
        initPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerScreenReceiver();
        // sdlActivity is null until doEvent has run initPlayer, so lifecycle calls that arrive
        // earlier are not forwarded.
        if (sdlActivity != null) {
            sdlActivity.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterScreenReceiver();
        if (sdlActivity != null) {
            sdlActivity.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdlActivity != null) {
            sdlActivity.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdlActivity != null) {
            SDLActivity.onDestroy();
        }
    }

    @Override
    public void onGetStreamInfo(String rtmpStreamUrl) {
        if (!isFinishing()) {
            String url = roomInfo.mediaUrl.replace("http", "rtmp").replace(".flv","");
            DebugLog.debug("media", "==> " + url);
            SDLActivity.startApp(url);
            // Started only after startApp, so the 30-second window counts from the playback
            // request.
            startPlaybackTimeout();
        }
    }

    private void initPlayer() {
        sdlActivity = new SDLActivity(getApplication(), rtmpHandler);
        playMediaLayout = (FrameLayout) findViewById(R.id.play_media_frame_layout);
        sdlSurface = sdlActivity.getSDLSurface();

        Rect rect = new Rect();
        playMediaLayout.getWindowVisibleDisplayFrame(rect);
        int screen_width = Math.abs(rect.width());
        // Keeps a 368:640 frame at full visible width. Multiplying before dividing avoids losing
        // precision: a width of 1080 gives 640*1080/368 = 1878 after integer division.
        int screen_height = 640 * screen_width / 368;
        DebugLog.debug(TAG, "==> screen_width = " + screen_width);
        DebugLog.debug(TAG, "==> screen_height = " + screen_height);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screen_width,
                screen_height);
        // Passes the player the same size as the layout, so video rendering matches the view
        // bounds.
        SDLActivity.PlayerSetRect(screen_width,
                screen_height);
        layoutParams.gravity = Gravity.CENTER;
        playMediaLayout.setLayoutParams(layoutParams);
        sdlSurface.setLayoutParams(layoutParams);
        playMediaLayout.addView(sdlSurface);

        // Only valid once sdlActivity exists, which is why it is assigned here rather than in
        // onCreate.
        screenListener = sdlActivity;
    }

    @Override
    protected void setRemainsCoins(long remainsCoins) {
        super.setRemainsCoins(remainsCoins);
        if (null != giftPanel) {
            giftPanel.setBalance(remainsCoins);
        }
    }

    @Override
    public void onHostLiveEnd() {
        DebugLog.info(TAG, "onHostLiveEnd");
        showFinishBroadcast();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play_media_frame_layout:
                // Tapping the video sends a chat message, so taps are refused until chat is
                // connected.
                if (!chatConnected) {
                    showToast(getString(R.string.imi_toast_common_connecting_server));
                    break;
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // A zero delay queues the work for a later pass of the UI loop instead of
                    // running it inside the click handler.
                    heartBreakLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The first tap picks a drawable and announces it as the split string
                            // followed by the index. Later taps only animate a heart using the
                            // same index.
                            if (!heartLit) {
                                randomDrawableIndex = heartBreakLayout.getRandomDrawableIndex();
                                heartLit = true;
                                String heartBreakText = getString(
                                        R.string.imi_live_room_light_heart_split) + randomDrawableIndex;
                                sendTalkMessage(heartBreakText);
                            } else {
                                heartBreakLayout.addHeart(randomDrawableIndex);
                            }
                        }
                    }, 0);
                }
                break;

            case R.id.follow_btn:
                if (roomInfo.isFollow) {
                    showToast(R.string.imi_zone_foucs_already);
                    // Returns instead of breaking so toggleFollow is skipped, which avoids sending
                    // a second follow request for a host who is already followed.
                    return;
                }
                toggleFollow(roomInfo.hostId);
                break;

            case R.id.gift_btn:
                // The gift panel is offered only once media is ready. Each tap creates a fresh
                // fragment and replaces the giftPanel reference.
                if (!mediaReady) {
                    break;
                }
                giftPanel = new GiftPanelFragment();
                giftPanel.show(getSupportFragmentManager(), "giftPanel");
                setTalkListVisible(true);
                break;

            case R.id.finish_btn:
                finish();
                break;
        }
    }

    @Override
    public void onChangeVideo(String finalUrl) {
    }

    @Override
    public void onDownMic(String userId, String randomId) {
        super.onDownMic(userId, randomId);
        showFinishBroadcast();
    }

    @Override
    public void onSetShowBox(String struct) {
    }

    public void showFinishBroadcast() {
        // Posted to the UI thread because callers include the countdown, host-end and mic
        // callbacks, which may not be on it. The order is: close the gift panel and keyboard, show
        // the finished layout, then release chat and the player.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (giftPanel != null) {
                    giftPanel.dismiss();
                }

                llContainer.setVisibility(View.GONE);

                // The keyboard is hidden only when inputShown reports it open, using talkInput's
                // window token.
                if (inputShown) {
                    InputMethodManager service = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    service.hideSoftInputFromWindow(talkInput.getWindowToken(), 0);
                }

                resultHintLayout.setVisibility(View.INVISIBLE);
                shareLayout.setVisibility(View.INVISIBLE);
                finishBroadcastLayout.setVisibility(View.VISIBLE);
                releaseChat();
                SDLActivity.onDestroy();
            }
        });
    }

    private void startPlaybackTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside runOnUiThread because CountDownTimer needs a thread with a Looper.
                // The timer ticks once per second for 30 seconds.
                new CountDownTimer(30000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        DebugLog.info(TAG,
                                "play video loading countdown second: " + millisUntilFinished
                                        / 1000);
                        // Cancelling from onTick stops the timer before onFinish can run, so once
                        // an image appears or the activity is closing, the finished screen is not
                        // triggered by the timeout.
                        if (imageShowing || isFinishing()) {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked again because imageShowing may change between the last tick and
                        // the end of the countdown.
                        if (!imageShowing) {
                            showFinishBroadcast();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Called from onResume. This registration is paired with the unregistration in
     * unregisterScreenReceiver, which onPause calls.
     */
    public void registerScreenReceiver() {
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenReceiver();
        // On API 33 and later the receiver is registered as not exported, so apps other than this
        // one and the system cannot deliver to it. Older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, screenStatusIF, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, screenStatusIF);
        }
    }

    public void unregisterScreenReceiver() {
        // Clearing the field makes a repeat call a no-op, because unregistering a receiver that is
        // no longer registered throws IllegalArgumentException.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }
}
