/*
 * Downloads files over HTTP, one new thread per file, writing each to a temporary path and then
 * renaming it to the target. There are two modes. In batch mode the caller fills downloads and
 * calls downloadAll; finished items are counted under the object's lock, and once the count
 * reaches the list size, message 1 goes to handler, which runs the listener on the handler's
 * thread. In single mode downloadGift starts one task with no state change and no callback.
 * downloadAll needs the constructor taking a listener, since only that one creates handler.
 */
package com.welvidor.natives.zcommon.chatroom.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welvidor.natives.zcommon.entity.FileDownloadInfo;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.VoidCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GiftDownloader {

    /**
     * Filled by the caller before downloadAll. Its size is the number of completions to wait for,
     * and entries whose file already exists are marked state 1 and counted without downloading.
     */
    public ArrayList<FileDownloadInfo> downloads = new ArrayList<FileDownloadInfo>();

    /**
     * Counts existing files plus ended tracked tasks. It is guarded by the GiftDownloader.this
     * monitor, which is the same lock the synchronized downloadAll holds.
     */
    private Integer completedCount = 0;

    private Handler handler;

    private VoidCallback listener;

    public GiftDownloader() {
    }

    public GiftDownloader(Context ctx) {

    }

    public GiftDownloader(Context ctx, final VoidCallback listener) {
        this.listener = listener;

        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the listener runs on that thread rather than on a download thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        GiftDownloader.this.listener.perform();
                        break;
                }
            }

        };
    }


    private class DownloadTask implements Runnable {
        private String savePath;
        private String url;
        private FileDownloadInfo info;
        /**
         * Only tasks built from a FileDownloadInfo set this to 1. That enables both the state
         * update and the completion counting.
         */
        private int trackProgress;   // 0:disable, 1:enable

        public DownloadTask(FileDownloadInfo info) {
            this.info = info;
            this.savePath = info.getPath();
            this.url = info.getUrl();
            this.trackProgress = 1;
        }

        public DownloadTask(String savePath, String url) {
            this.savePath = savePath;
            this.url = url;
            this.trackProgress = 0;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = null;
                InputStream input = null;
                FileOutputStream output = null;

                connection = (HttpURLConnection) (new URL(url)).openConnection();
                connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                // Bytes go to savePath plus "_temp" and are renamed only after the stream ends, so
                // a partial file never sits at savePath, where fileExists would treat it as done.
                File dest = new File(savePath + "_temp");
                File file = new File(savePath);
                if (dest.exists()) {
                    dest.delete();
                }
                if (!dest.exists()) {
                    dest.createNewFile();
                    output = new FileOutputStream(dest);
                    byte[] b = new byte[1024];
                    int length = 0;
                    while ((length = input.read(b)) != -1) {
                        output.write(b, 0, length);
                        output.flush();
                    }
                    output.close();
                }
                dest.renameTo(file);
                // This is reached only when no exception was thrown, so failed downloads keep
                // their previous state.
                if (this.trackProgress == 1)
                    info.setState(1);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs for failures too, so the listener fires once every tracked task has ended,
                // successful or not. For example, with 3 entries of which 1 exists, downloadAll
                // counts 1, and the task that brings the count to 3 posts the message.
                if (this.trackProgress == 1) {
                    synchronized (GiftDownloader.this) {
                        completedCount++;
                        if (completedCount == downloads.size()) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }

            }

        }
    }


    private boolean fileExists(String src) {
        File file = new File(src);
        return file.exists();
    }


    /**
     * The tasks' counting blocks on this method's lock, so no task can count until the final check
     * has run. The message is therefore posted once: here when every file already exists or the
     * list is empty (0 == 0), otherwise by the last task.
     */
    public synchronized void downloadAll() {
        for (int i = 0; i < downloads.size(); i++) {
            if (fileExists(downloads.get(i).getPath())) {
                downloads.get(i).setState(1);
                completedCount++;
            } else {
                DownloadTask task = new DownloadTask(downloads.get(i));
                (new Thread(task)).start();
            }
        }
        if (completedCount == downloads.size()) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Prefixes are joined to name without a separator, so to "/data/g/" and name "a.png" give
     * "/data/g/a.png". An existing file skips the download.
     */
    public void downloadGift(String to, String root, String name) {
        String giftFullName = to + name;
        String giftFullUrl = root + name;
        DebugLog.debug("DownloadGift", "giftFullName>>" + giftFullName);
        DebugLog.debug("DownloadGift", "giftFullUrl>>" + giftFullUrl);
        if (giftFullName.equals("") || giftFullUrl.equals("")) {
            return;
        }
        if (!fileExists(giftFullName)) {
            DownloadTask task = new DownloadTask(giftFullName, giftFullUrl);
            (new Thread(task)).start();
        }
    }

}
