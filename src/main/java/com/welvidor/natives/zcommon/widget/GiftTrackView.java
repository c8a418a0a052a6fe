/*
 * Animated layer that plays queued gifts on moving track views. enqueueGift queues a gift and,
 * when asked, starts a Timer that every 5 ms calls move() on each active track. When canDispatch
 * is set, the same tick takes the next gift and hands it to a track on the UI thread. Tracks come
 * from a pool of four built up front and return to it through setView. reset marks the newest
 * track with state 1 and opens the next dispatch, so gifts start one after another. When the last
 * active track is released, the Refreshable is called and the timer is cancelled.
 */
package com.welvidor.natives.zcommon.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.listener.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.listener.Refreshable;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;
import com.welvidor.natives.zcommon.util.DensityUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;

public class GiftTrackView extends RelativeLayout implements ChatRoomCallback {
	private final String tag = "GiftTrackView";

	private Context context;
	private View trackView;

	private RelativeLayout trackContainer;
	private PopupView currentTrack;

	/**
	 * Half a dp in pixels, recomputed by every init; because it is static, all instances share the
	 * value from the most recent one.
	 */
	public static float unitWidth;

	/**
	 * Both lists are touched from the timer thread and from the UI thread; activeTracks is guarded
	 * by its own lock.
	 */
	private List<PopupView> activeTracks = new LinkedList<PopupView>();
	private Queue<PopupView> idleTracks = new LinkedList<PopupView>();

	/**
	 * Gifts wait here in arrival order until a timer tick polls one while canDispatch is set.
	 */
	private Queue<GiftTrackBean> pendingGifts = new LinkedList<GiftTrackBean>();

	/**
	 * Incremented in dispatchGift and decremented in setView; setView treats a value of 1 as the
	 * release of the last track.
	 */
	private int activeCount = 0;// 当前一共在运行多少轨道

	/**
	 * Set when enqueueGift starts a timer and cleared when the last track is released, so the next
	 * enqueue with enableTimer builds a new Timer, since a cancelled Timer cannot take new tasks.
	 */
	private boolean timerRunning = false;

	private PopupView releasedTrack;

	private Timer timer;

	private Handler handler;

	private Refreshable callback;
	/**
	 * Gate for the timer thread: enqueueGift sets it when no track is active or the newest one is
	 * in state 1, reset sets it too, and a timer tick clears it after taking a gift.
	 */
	private boolean canDispatch = false;
	private Activity activity;

	public GiftTrackView(Context context) {
		super(context);
		init(context);
	}

	public GiftTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void createTracks() {
		// Four tracks are built up front, each with an empty GiftTrackBean, so early gifts reuse
		// views instead of creating them.
		for (int i = 0; i < 4; i++) {
			PopupView track = new PopupView(context, this, new GiftTrackBean());
			trackContainer.addView(track);
			idleTracks.add(track);
		}
	}

	private void startTimer() {
		timer = new Timer();
		// Delay 0 and period 5 ms run the task about 200 times a second on the Timer's own thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				synchronized (activeTracks) {
					for (int i = 0; i < activeTracks.size(); i++) {

						// The size is checked again because a move() call can shrink the list
						// while the loop runs.
						if (i < activeTracks.size()) {
							activeTracks.get(i).move();
						}
					}
				}

				if (canDispatch) {
					// Cleared before dispatching, so each opening sends out at most one gift.
					canDispatch = false;
					if (pendingGifts.size() > 0) {
						GiftTrackBean gift = pendingGifts.poll();
						dispatchGift(gift);
					}
				}
			}
		}, 0, 5);
	}

	@Override
	public void reset() {
		canDispatch = true;
		// currentTrack must be non-null here, so reset has to come after a dispatched track has
		// been bound on the UI thread.
		currentTrack.setState(1);
	}

	public void init(Context context) {
		this.context = context;
		unitWidth = DensityUtils.dpToPx(context, 0.5f);

		LogUtil.d(tag + unitWidth);

		// The cast requires an Activity context; dispatchGift and setView rely on it for
		// runOnUiThread.
		activity = (Activity) context;
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout to it and returns this view, so
		// trackView is this view itself.
		trackView = inflater.inflate(R.layout.ivp_webroom_gift_track, this);
		trackContainer = (RelativeLayout) trackView.findViewById(R.id.ivp_runner_track_rl);

		createTracks();
	}

	public void dispatchGift(final GiftTrackBean gift) {
		// An idle track is reused if there is one; otherwise a new track is built and added. Both
		// happen on the UI thread, and the track starts moving once it shows this gift.
		final PopupView idleTrack = idleTracks.poll();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PopupView track = idleTrack;
				if (track == null) {
					track = new PopupView(context, GiftTrackView.this, gift);
					trackContainer.addView(track);
				} else {
					track.bind(gift);
				}
				currentTrack = track;
				synchronized (activeTracks) {
					activeTracks.add(track);
				}
			}
		});
		// Counted on the calling thread at once, before the posted Runnable adds the track to
		// activeTracks.
		activeCount++;
	}

	public void enqueueGift(GiftTrackBean gift, boolean enableTimer) {

		if (enableTimer && !timerRunning) {
			timerRunning = true;
			startTimer();
		}
		pendingGifts.offer(gift);

		// With no active track nothing is playing, so the first gift may leave at once; otherwise
		// it waits until the newest track reaches state 1.
		if (activeTracks.size() == 0) {
			canDispatch = true;
		} else {
			if ((currentTrack != null) && (currentTrack.getState() == 1)) {
				canDispatch = true;
			}
		}
	}

	@Override
	public void setView(PopupView track) {
		// The track returns to the idle pool at once, so the next dispatchGift can reuse it.
		releasedTrack = track;
		idleTracks.offer(releasedTrack);
		synchronized (activeTracks) {
			activeTracks.remove(track);
		}

		// A count of 1 means this was the last running track: the callback runs on the UI thread,
		// the timer is cancelled and timerRunning is cleared.
		if (activeCount == 1) {
			currentTrack = null;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.refresh();
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						timerRunning = false;
					}
					if (timer != null) {
						timer.cancel();
						timerRunning = false;
					}
				}
			});
		}
		activeCount--;
	}

	/**
	 * Unlike the last-track path in setView, this leaves timerRunning set, so later enqueueGift
	 * calls do not start a new Timer.
	 */
	public void stopTimer() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * This must be set before the last track is released, because setView calls refresh on it
	 * without a null check.
	 */
	public void setGiftTrackViewAciton(Refreshable callback) {
		this.callback = callback;
	}

}
