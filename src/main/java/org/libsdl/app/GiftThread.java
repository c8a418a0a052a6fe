/*
 * Plays a gift animation on a background thread in one of two modes picked by the constructor.
 * Luxury mode starts the native player with size and frame rate, loads a file from a directory and
 * name, then takes the head of the owner's shared queue and reports that play is over. Mass mode
 * loads target points from an XML layout picked by gift count and starts each point at a random
 * offset. On the UI thread it then adds a translucent GLSurfaceView drawn by AlphaRenderer, which
 * a Timer moves toward the targets before it removes the view and reports the same way. The
 * activity and surfaces are static, shared by all instances, and cleared by onRelease.
 */
package org.libsdl.app;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.MassGiftParser;
import com.welvidor.natives.zcommon.util.DebugLog;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class GiftThread implements Runnable {
	/**
	 * Each constructor raises this shared counter and copies it to index, so indices start at 1 in
	 * creation order.
	 */
	public static int count = 0;
	public static Activity mAct;
	public static GLSurfaceView gift_sf, egg_sf;
	public static ViewGroup mRootView;
	/**
	 * run() dispatches on mType; the initial -1 matches neither mode, so run() would do nothing.
	 */
	public static final int RUN_LUXURY = 0;
	public static final int RUN_MASS = 1;
	public int index = 0;
	public native static void NativeInit(int w, int h, int fps);
	public native static void NativeStop();
	public native static void NativeDeInit();
	public native static void LoadSwfFile(String path, int style);
	
	public GLSurfaceView glView;
	private Timer mTimer;
	private String preDir, swfFile, giftName;
	private int mEggNum, giftNum;
	private GiftPlayStack mStack;
	private int w, h;
	private int fps = 12;
	private int mType = -1;
	
	public int getPlayType(){
		return mType;
	}
	
	/**
	 * Current point positions, advanced by the matching span on each timer tick until they reach
	 * the parsed targets held in mXTo and mYTo.
	 */
	public Float[] mXFrom;
	private Float[] mXSpan;
	private Float[] mXTo;
	private Float[] mYFrom;
	private Float[] mYSpan;
	private Float[] mYTo;
	
	/**
	 * mIndex counts ticks played; animation ends once it passes mIndexLimit.
	 */
	private long mIndexLimit;
	private long mFramePerSecond;
	private int mLength;
	private int mIndex;
	private int time;
	
	AlphaRenderer mRender;

	/**
	 * The owner supplies the queue shared by queued players and is told when each one finishes.
	 */
	public interface GiftPlayStack {
		void onGiftPlayOver();
		Vector<GiftThread> getGiftPlayStack();
	}

	public GiftThread(Activity act, GiftPlayStack stack, GLSurfaceView gift,
			GLSurfaceView egg, int w, int h, String file, String preDir) {
		this.mType = RUN_LUXURY;
		mStack = stack;
		GiftThread.mAct = act;
		GiftThread.gift_sf = gift;
		GiftThread.egg_sf = egg;
		this.w = w;
		this.h = h;
		this.swfFile = file;
		this.preDir = preDir;
		count++;
		index = count;
	}
	
	public int getIndex(){
	   return index;
	}
	
	public GiftThread(Activity act, GiftPlayStack stack, GLSurfaceView gift,
			int w, int h, String file, String preDir) {
		this.mType = RUN_LUXURY;
		mStack = stack;
		GiftThread.mAct = act;
		GiftThread.gift_sf = gift;
		this.w = w;
		this.h = h;
		this.swfFile = file;
		this.preDir = preDir;
		count++;
		index = count;
	}

	public GiftThread(Activity act, GLSurfaceView gift, GLSurfaceView egg,
			ViewGroup rootView, int giftNum, String giftName, GiftPlayStack stack){
		GiftThread.mAct = act;
		this.mType = RUN_MASS;
		GiftThread.gift_sf = gift;
		GiftThread.egg_sf = egg;
		GiftThread.mRootView = rootView;
		this.giftNum = giftNum;
		this.giftName = giftName;
		this.mStack = stack;
		count++;
		index = count;
	}

	@Override
	public void run() {
		if(this.mType == RUN_LUXURY){
			runLuxury();
		}else if(this.mType == RUN_MASS){
			   runMass();
		}
	}
	
	private void runLuxury(){
		NativeInit(this.w, this.h, this.fps);
		File f = new File(this.preDir, this.swfFile);
		DebugLog.error("GiftThread", "==> load file: " + f.getAbsolutePath());
		LoadSwfFile(f.getAbsolutePath(), this.mType);
		DebugLog.error("GiftThread", String.format("==> GiftThread %s Over !!!",	Long.toString(Thread.currentThread().getId())));
		// This removes whatever is first in the shared queue, not necessarily this instance; an
		// empty Vector throws NoSuchElementException, which is caught so the owner is still
		// notified.
		Runnable r = null;
		try {
			r = mStack.getGiftPlayStack().firstElement();
		} catch (NoSuchElementException e) {
			r = null;
		}
		if (r != null) {
			mStack.getGiftPlayStack().remove(r);
		}
		mStack.onGiftPlayOver();
}
	private void runMass(){
		String giftFileName="";
		// Thresholds are tested from highest down, so the first match wins; for example, giftNum
		// 600 fails 999 but passes 520 and gets "x.xml".
		if(giftNum>=3344){
			giftFileName="v3344.xml";
		}else if(giftNum>=1314){
			giftFileName="v1314.xml";
		}else if(giftNum>=999){
			giftFileName="v520.xml";
		}else if(giftNum>=520){
			giftFileName="x.xml";
		}else if(giftNum>=100){
			giftFileName="xiaolian.xml";
		}else if(giftNum>=99){
			giftFileName="xin.xml";
		}else if(giftNum>=50){
			giftFileName="v.xml";
		}
		
		// Runs on the calling thread before the UI work, so mLength and the start positions exist
		// when the renderer is built.
		this.getData(giftFileName);
		
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					glView = new GLSurfaceView(mAct);
					mRender = new AlphaRenderer(mAct, mLength, giftName);
					glView.setZOrderOnTop(true);

					// RGBA at 8 bits each, a 16-bit depth buffer, a translucent holder and top Z
					// order let the animation overlay the views beneath it.
					glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
					glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
					glView.setRenderer(mRender);
					glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

					LinearLayout.LayoutParams params;
					Display display = mAct
							.getWindow().getWindowManager().getDefaultDisplay();
					int wid = display.getWidth();
					// Height is three quarters of the display width, e.g. 1080 wide gives 810
					// high.
					params = new LinearLayout.LayoutParams(wid, wid * 3 / 4);
					params.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
					glView.setLayoutParams(params);
					mRootView.addView(glView);
					display();
				}
			});
		}
	}
	
	private void display(){
		glView.setVisibility(View.VISIBLE);
		if (mTimer == null) {
			mTimer = new Timer();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run(){
				if (mIndex > mIndexLimit) {
					mTimer.cancel();
					mTimer = null;
					try {
						// Sleeping on the timer thread keeps the final frame on screen about 3 s
						// before the view is removed and the queue advanced.
						Thread.sleep(3000);
						if (mAct != null) {
							mAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									glView.setVisibility(android.view.View.GONE);
									mRootView.removeView(glView);
								}
							});
						}
						Runnable r = null;
						try {
							r = mStack.getGiftPlayStack().firstElement();
						} catch (NoSuchElementException e) {
							r = null;
						}
						if (r != null) {
							mStack.getGiftPlayStack().remove(r);
						}
						mStack.onGiftPlayOver();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Positions are copied into the renderer before stepping, so each frame shows
					// the state before that tick's move.
					for (int i = 0; i < mLength; i++) {
						mRender.mX[i] = mXFrom[i];
						mRender.mY[i] = mYFrom[i];
					}
					glView.requestRender();
					for (int i = 0; i < mLength; i++) {
						mXFrom[i] += mXSpan[i];
						mYFrom[i] += mYSpan[i];
					}
					mIndex++;
				}
			}
		};
		// Integer division gives 1000 / 30 = 33 ms, so the 91 frames for mIndex 0 to 90 take about
		// 3 s.
		long time = 1000 / mFramePerSecond;
		mTimer.schedule(task, 0, time);
	}
	
	private void getData(String giftFileName){
		time=3 * 1000;
		mFramePerSecond = 30;
		// 3000 / 1000 * 30 = 90 steps.
		mIndexLimit = time / 1000 * mFramePerSecond;
		mIndex = 0;
		MassGiftParser parser = new MassGiftParser(mAct,
				giftFileName);
		parser.load();
		mXTo = parser.getXPoints();
		mYTo = parser.getYPoints();
		mLength = mXTo.length;
		mXFrom = getRandom(CommonData.screenWidth);
		mYFrom = getRandom(CommonData.screenHeight);
		mXSpan = new Float[mLength];
		mYSpan = new Float[mLength];
		for (int i = 0; i < mLength; i++) {
			// Each step covers one ninetieth of the gap, e.g. from -200 to 340 gives 540 / 90 = 6
			// per tick, landing on 340 after 90 steps.
			mXSpan[i] = (mXTo[i] - mXFrom[i]) / mIndexLimit;
			mYSpan[i] = (mYTo[i] - mYFrom[i]) / mIndexLimit;
		}
	}
	
	// Random start offsets within +/- 75% of the given range
	private Float[] getRandom(int total){
		Long temp;
		Float[] result = new Float[mLength];
		for (int i = 0; i < mLength; i++) {
			// The magnitude is rounded from 0 to 75% of total and a coin flip sets its sign, so
			// total 1000 gives values from -750 to 750.
			temp = Math.round((Math.random() * (total * 0.75)));
			Random r = new Random();
			if(r.nextInt(2) == 0){
				temp = -temp;
			}
			result[i] = (float)temp;
		}
		return result;
	}
	
	/**
	 * Luxury mode halts and tears down the native player; mass mode cancels the timer and hides
	 * the view.
	 */
	public void stop(){
		if(this.mType == RUN_LUXURY){
			DebugLog.error("GiftThread", "==> NativeStop()");
			NativeStop();
			NativeDeInit();
		}else{
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (glView != null) {
				glView.setVisibility(android.view.View.GONE);
			}
		}
	}
	
	/**
	 * Posts to the UI thread to show gift_sf and request a frame; does nothing after onRelease has
	 * cleared mAct.
	 */
	public static void notify(final int val1, final int val2) {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (gift_sf != null) {
						gift_sf.setVisibility(View.VISIBLE);
						gift_sf.requestRender();
					}
				}
			});
		}
	}
	
	/**
	 * After this, notify and the UI step of runMass skip their work because mAct is null.
	 */
	public static void onRelease(){
		mAct = null;
		gift_sf =null;
		egg_sf = null;
	}
}
