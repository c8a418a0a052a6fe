package com.welvidor.natives.zcommon.pages;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * Shows a loaded rank page image stretched to its box: the activity banner's (isHead) or the
 * rank rows' (RankPage.scaleBitmap).
 */
public class ImageLoadCallback extends BitmapLoadCallBack<ImageView> {

    private final RankPage page;
    private final boolean isHead;

    public ImageLoadCallback(RankPage page, boolean isHead) {
        this.page = page;
        this.isHead = isHead;
    }

    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
        // A null bitmap leaves the view as it was.
        if (bitmap != null) {
            container.setImageBitmap(page.scaleBitmap(bitmap, isHead));
        }
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        // The loader's failure drawable is shown as is, without stretching to the box.
        container.setImageDrawable(drawable);
    }
}
