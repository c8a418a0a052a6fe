/*
 * Shows a drawable loaded by xUtils in the given ImageView by cross-fading over 250 ms from an
 * empty, shared ColorDrawable. Errors, cancellation and finish do nothing, so after a failed load
 * the view keeps what it already showed.
 */
package com.welvidor.natives.zcommon.image;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import org.xutils.common.Callback;

public class FadeInCallback implements Callback.CommonCallback<Drawable> {

	private static final ColorDrawable placeholderDrawable = new ColorDrawable();

	private final ImageView imageView;

	public FadeInCallback(ImageView imageView) {
		this.imageView = imageView;
	}

	public void onSuccess(Drawable result) {
		fadeInDrawable(imageView, result);
	}

	public void onError(Throwable ex, boolean isOnCallback) {

	}

	public void onCancelled(Callback.CancelledException cex) {
	}

	public void onFinished() {
	}

	// use TransitionDrawable to fade in
	private void fadeInDrawable(ImageView imageView, Drawable current) {
		// Layer 0 is the shared placeholder and layer 1 the loaded image, so startTransition fades
		// the image in over it.
		TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] {
				placeholderDrawable, current });
		imageView.setImageDrawable(fadeInDrawable);
		fadeInDrawable.startTransition(250);
	}
}
