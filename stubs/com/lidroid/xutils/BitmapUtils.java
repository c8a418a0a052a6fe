package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Stand-in for com.lidroid.xutils.BitmapUtils (xUtils 2, not served by any registry): loads an
 * image by URL through xUtils 3's image loader (the served org.xutils) and hands the bitmap to
 * the callback, or shows it in the ImageView when no callback is given.
 */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        x.image().loadDrawable(uri, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                if (callBack != null) {
                    callBack.onLoadCompleted(container, uri, bitmap);
                } else if (container instanceof ImageView) {
                    ((ImageView) container).setImageDrawable(drawable);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callBack != null) {
                    callBack.onLoadFailed(container, uri, null);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
