package com.welvidor.natives.zcommon.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.welvidor.natives.ivp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 使用 xUtils 的图片加载框架
 */
public class ImageLoader {

	/**
	 * Loading and failure use the same prompt drawable, stretched with FIT_XY. Only the
	 * placeholder is stretched, not the loaded image.
	 */
	public static ImageOptions defaultOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.ivp_image_loading_prompt).setFailureDrawableId(R.drawable.ivp_image_loading_prompt).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();

	public static ImageOptions rankOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.ivp_rank_img_loading_prompt).setFailureDrawableId(R.drawable.ivp_rank_img_loading_prompt).setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();

	/**
	 * Unlike defaultOptions and rankOptions, this also sets the loaded image itself to FIT_XY.
	 */
	public static ImageOptions activeOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.ivp_active_img_loading_prompt).setFailureDrawableId(R.drawable.ivp_active_img_loading_prompt).setImageScaleType(ImageView.ScaleType.FIT_XY)
			.setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).build();

	/**
	 * Has no loading or failure drawable, so nothing is shown until the image arrives.
	 */
	public static ImageOptions circularOptions = new ImageOptions.Builder().setCircular(true).build();

	/**
	 * Circular crop with a default avatar shown while loading and on failure.
	 */
	public static ImageOptions avatarOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.ivp_common_defualt_avatar_72).setFailureDrawableId(R.drawable.ivp_common_defualt_avatar_72).setCircular(true).build();

	/**
	 * These wrappers only forward to xUtils, so the binding and caching behavior is whatever
	 * x.image() does.
	 */
	public static void bind(ImageView imageView, String url) {
		x.image().bind(imageView, url);
	}

	public static void bindWithCallback(ImageView imageView, String url, Callback.CommonCallback<Drawable> callback) {
		x.image().bind(imageView, url, callback);
	}

	public static void bindWithOptions(ImageView imageView, String url, ImageOptions options) {
		x.image().bind(imageView, url, options);
	}

	public static void bindWithOptionsAndCallback(ImageView imageView, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
		x.image().bind(imageView, url, options, callback);
	}

	public static void loadFile(String url, final Callback.CommonCallback<File> callback) {
		// Uses fresh default options on each call, so none of the shared options above apply.
		// xUtils asks for a cache callback here; a file found in the cache is handed to
		// onSuccess as well, and xUtils then reports success with null, which is not passed on.
		x.image().loadFile(url, new ImageOptions.Builder().build(), new Callback.CacheCallback<File>() {
			public boolean onCache(File result) {
				callback.onSuccess(result);
				return true;
			}

			public void onSuccess(File result) {
				if (result != null) {
					callback.onSuccess(result);
				}
			}

			public void onError(Throwable ex, boolean isOnCallback) {
				callback.onError(ex, isOnCallback);
			}

			public void onCancelled(Callback.CancelledException cex) {
				callback.onCancelled(cex);
			}

			public void onFinished() {
				callback.onFinished();
			}
		});
	}

	public static void loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
		x.image().loadDrawable(url, options, callback);
	}

	/**
	 * xUtils 2 loader for the screens that take an xUtils 2 bitmap callback.
	 */
	public static BitmapUtils getBitmapUtils(Context context) {
		return new BitmapUtils(context);
	}

	/**
	 * Same loader as getBitmapUtils, used for avatars.
	 */
	public static BitmapUtils getAvatarBitmapUtils(Context context) {
		return getBitmapUtils(context);
	}

	/**
	 * PNG bytes of the bitmap (e.g. a share thumbnail); the bitmap is recycled when needRecycle
	 * is true.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

}
