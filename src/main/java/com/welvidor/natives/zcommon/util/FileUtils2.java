package com.welvidor.natives.zcommon.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files shipped in the app's assets.
 */
public class FileUtils2 {

	private static final String TAG = "FileUtils2";

	/**
	 * Copies the files of the asset folder assetDir into destDir (which must end with a
	 * separator); files already there are kept.
	 */
	public static void copyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		String[] names;
		try {
			names = assets.list(assetDir);
		} catch (IOException e) {
			DebugLog.error(TAG, "cannot list " + assetDir + ": " + e);
			return;
		}
		// assets.list can return null. A null destDir also skips the whole copy.
		if (names == null || destDir == null) {
			return;
		}
		new File(destDir).mkdirs();
		for (String name : names) {
			// Plain concatenation, which is why destDir needs a trailing separator: "/data/x/" +
			// "a.png".
			File dest = new File(destDir + name);
			// An existing file is skipped whatever its content.
			if (dest.exists()) {
				continue;
			}
			try {
				InputStream in = assets.open(assetDir + "/" + name);
				try {
					OutputStream out = new FileOutputStream(dest);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				DebugLog.error(TAG, "cannot copy " + name + ": " + e);
				// The partly written file is removed so that the exists check retries it on the
				// next call.
				dest.delete();
			}
		}
	}

	/**
	 * Whether the asset exists; the path may start with "/assets/".
	 */
	public static boolean assetExists(Context context, String path) {
		if (path.startsWith("/assets/")) {
			// For example, "/assets/img/a.png" is looked up as "img/a.png".
			path = path.substring("/assets/".length());
		}
		try {
			// Opening the asset is the existence test; the stream is closed at once.
			context.getAssets().open(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
