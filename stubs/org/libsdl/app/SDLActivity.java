/*
 * Stand-in for the SDL-based video player (org.libsdl.app.SDLActivity), which is not in the tree.
 * It is a player object, not an Activity: the rooms create it with a Handler, place its surface,
 * hand it a stream URL and forward their life-cycle and screen events. It decodes nothing; started
 * on a URL it tells the Handler that the first picture shows (IVP_IMAGE_SHOW_NOTIFY).
 */
package org.libsdl.app;

import android.content.Context;
import android.os.Handler;

import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;

public class SDLActivity implements RoomLayoutInitActivity.ScreenStateListener {

    public static final int IVP_IMAGE_SHOW_NOTIFY = 32775;

    private static Handler mHandler;

    private SDLSurface mSurface;

    public SDLActivity(Context context, Handler handler) {
        mHandler = handler;
        mSurface = new SDLSurface(context);
    }

    public SDLSurface getSDLSurface() {
        return mSurface;
    }

    public static void PlayerSetRect(int w, int h) {
    }

    public static void startApp(String url) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(IVP_IMAGE_SHOW_NOTIFY);
        }
    }

    public void onChangeVideo(String url) {
        startApp(url);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onRelease() {
        mHandler = null;
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onUserPresent() {
    }
}
