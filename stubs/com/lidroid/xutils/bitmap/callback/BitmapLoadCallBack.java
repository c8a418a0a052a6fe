package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack (xUtils 2, not served by any
 * registry): told when BitmapUtils.display has loaded the image or failed.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
