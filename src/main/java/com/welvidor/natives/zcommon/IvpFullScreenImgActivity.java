/*
 * Builds a black full-screen ImageView in code, fits the picture from the "imgurl" extra inside
 * it, and finishes on a tap anywhere on the picture.
 */
package com.welvidor.natives.zcommon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvidor.natives.zcommon.image.ImageLoader;

/**
 * Shows one picture (extra "imgurl") over the whole screen; a tap closes it.
 */
public class IvpFullScreenImgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		// FIT_CENTER keeps the whole picture visible at its aspect ratio, with black bars around
		// it.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(this);
		setContentView(imageView);
		ImageLoader.bind(imageView, getIntent().getStringExtra("imgurl"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
