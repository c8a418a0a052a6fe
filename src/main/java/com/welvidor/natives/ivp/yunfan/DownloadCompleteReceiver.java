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
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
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
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    context.startActivity(i);

                    editor.putString("fileName", "");
                    editor.putLong("downloadId", 0);
                    editor.commit();
                }
            }
        }
    }

}
