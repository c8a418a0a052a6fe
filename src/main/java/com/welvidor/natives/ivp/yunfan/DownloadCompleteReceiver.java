/*
 * Handles the system's download-complete broadcast. It compares the finished download id with the
 * id stored in the "updateVersion" preferences. On a match, if the named file exists in the app's
 * download directory, it opens the package installer on the download's content URI. Afterwards it
 * resets the stored file name and id so the same completion is not acted on twice. Some other
 * component must write "downloadId" and "fileName" before the broadcast arrives.
 */
package com.welvidor.natives.ivp.yunfan;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra reads as -1 and an unset stored id as 0, so a broadcast without an
            // id never matches, even when nothing was stored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DebugLog.debug("DownloadCompleteReceiver", "yf download complete! id : " + id);

            SharedPreferences share = context.getSharedPreferences("updateVersion", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            long downloadId = share.getLong("downloadId", 0);

            if (id == downloadId) {
                String fileName = share.getString("fileName", "");
                File file = new File(RewardUtils.getDownloadDir(context), fileName);
                DebugLog.info("DownloadCompleteReceiver", "yf downloaded! filePath: " + file.getAbsolutePath());
                if (file != null && file.exists()) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    // The installer gets the download's content URI with read permission; a file
                    // URI may not leave the app.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                            .getUriForDownloadedFile(id);
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(i);

                    editor.putString("fileName", "");
                    editor.putLong("downloadId", 0);
                    editor.commit();
                }
            }
        }
    }

}
