/*
 * Downloads a URL through xUtils HTTP while a modal progress dialog shows kilobytes received. When
 * the download ends, the file is moved to the requested path, the outcome is toasted, and the file
 * is optionally registered with the MediaStore before the optional callback runs. The parent
 * directory is created before the request starts. The returned Cancelable stops the request, which
 * dismisses the dialog.
 */
package com.welvidor.natives.zcommon.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileDownloader {

	/** 下载完成的回调 */
	public interface DownloadCallback {
		void onDownloaded();
	}

	/**
	 * http://host.example/aa.jpg --> aa.jpg
	 */
	public static String getFileName(String path) {
		// Null comes back as null, and a path without a slash comes back unchanged.
		if (path != null) {
			int p = path.lastIndexOf("/");
			if (p != -1) {
				path = path.substring(p + 1);
			}
		}
		return path;
	}

	/**
	 * 下载文件
	 * 
	 * @param url       下载的url
	 * @param path      下载后的文件路径
	 * @param notifyGallery 是否通知更新相册，以便在相册中能看到下载的图片信息
	 * @param callback     回调
	 */
	public static Callback.Cancelable download(final Context context, String url, final String path, final boolean notifyGallery, final DownloadCallback callback) {
		final ProgressDialog progressDialog = new ProgressDialog(context);

		// Runs before the request so the later move into path has a directory to land in; a failed
		// mkdirs is only logged.
		ensureParentDirectory(path);

		progressDialog.setTitle(context.getString(R.string.imi_common_button_download));
		progressDialog.setMessage(context.getString(R.string.imi_downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		// 设置进度条显示的实际值KB
		progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
		progressDialog.show();

		RequestParams requestParams = new RequestParams(url);
		// The request sets no save path, so onSuccess moves whatever file xUtils returns to path.
		requestParams.setAutoResume(false);
		requestParams.setAutoRename(true);
		Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DebugLog.info("TAG", "onFailure");
				Toast.makeText(context, R.string.imi_download_failed, Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
				// onFinished follows success, error or cancel, so the dialog may already be gone;
				// isShowing prevents a second dismiss.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(File result) {
				LogUtil.i("downloadFile.length():" + result.length() + "B");
				// If the move fails, only a failure toast appears, and neither the MediaStore nor
				// callback is touched.
				if (result.renameTo(new File(path))) {
					Toast.makeText(context, R.string.imi_download_success, Toast.LENGTH_SHORT).show();
					if (notifyGallery) {
						FileDownloader.insertIntoMediaStore(context, path);
					}

					if (callback != null) {
						callback.onDownloaded();
					}
				} else {
					Toast.makeText(context, R.string.imi_download_failed, Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// The cast applies before the division, and integer division truncates, so a
				// 3,000,000-byte file shows a max of 2929 KB.
				progressDialog.setMax((int) total / 1024);
				progressDialog.setProgress((int) current / 1024);
			}

			@Override
			public void onStarted() {
			}

		});
		return cancelable;
	}

	/**
	 * 获取到下载文件路径后，需要通知系统数据库，以便应用可以获取保存在系统中的图片信息。
	 */
	private static void insertIntoMediaStore(Context context, String path) {
		ContentResolver cr = context.getContentResolver();
		ContentValues newValues = new ContentValues();
		String fileName = getFileName(path);
		newValues.put(MediaStore.Images.Media.TITLE, fileName);
		newValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		newValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		// The extension is the text after the last dot, so "aa.JPG" gives "jpg" after lowercasing;
		// with no dot, the whole name is used.
		String imageType = fileName.substring(fileName.lastIndexOf(".") + 1);
		switch (imageType.toLowerCase()) {
		case "jpg":
		case "jpeg":
			imageType = "image/jpeg";
			break;
		case "png":
			imageType = "image/png";
			break;
		case "gif":
			imageType = "image/gif";
			break;
		case "mp3":
			imageType = "audio/x-mpeg";
			// MP3s go to the audio table without DATE_TAKEN and return early, so they skip the
			// image insert below.
			newValues.remove(MediaStore.Images.Media.DATE_TAKEN);
			newValues.put(MediaStore.Audio.Media.MIME_TYPE, imageType);
			newValues.put(MediaStore.Audio.Media.DATA, path);
			cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newValues);
			return;
		}
		newValues.put(MediaStore.Images.Media.MIME_TYPE, imageType);
		newValues.put(MediaStore.Images.Media.DATA, path);
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
		LogUtil.i("insert into system database,image type : " + imageType);
	}

	/**
	 * 确保父目录存在
	 */
	private static void ensureParentDirectory(String path) {
		// "/sdcard/a/b.jpg" gives "/sdcard/a"; the path must contain a slash, or substring throws.
		String directory = path.substring(0, path.lastIndexOf("/"));
		File file = new File(directory);
		if (!file.exists()) {
			if (file.mkdirs()) {
				LogUtil.d("mkdirs success: " + directory);
			} else {
				LogUtil.d("mkdirs failed: " + directory);
			}
		}
	}

}
