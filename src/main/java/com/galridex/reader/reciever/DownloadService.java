package com.galridex.reader.reciever;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import broadcast.LocalBroadcaster;
import helpers.DownloadUtility;
import utils.UserSession;

/**
 * Downloads a course item (a live class's recording) for offline use. DOWNLOAD_URL answers
 * {"key","iv","data"} (Base64; data is the item encrypted with the course key): data is saved as
 * the file COURSE_PATH (named by the item id, in the course folder) and key and IV as the course
 * folder's ".key", as CourseDecryptManager reads them. Progress goes out as the in-app broadcast
 * PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS {COURSE_ID, ITEM_ID, PROGRESS, STATUS} and into the
 * session's download states; a finished download is recorded under RECORDING_ID.
 */
public class DownloadService extends Service {
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String courseId = intent.getStringExtra("COURSE_ID");
        String itemId = intent.getStringExtra("ITEM_ID");
        String recordingId = intent.getStringExtra("RECORDING_ID");
        String path = intent.getStringExtra("COURSE_PATH");
        String url = intent.getStringExtra("DOWNLOAD_URL");
        new Thread(() -> {
            boolean ok = download(courseId, itemId, path, url);
            main.post(() -> {
                if (ok && recordingId != null) UserSession.getInstance(this).addDownloadEntry(recordingId);
                publish(courseId, itemId, ok ? 100 : 0, ok ? "DOWNLOADED" : "FAILED");
                stopSelf(startId);
            });
        }).start();
        return START_NOT_STICKY;
    }

    private boolean download(String courseId, String itemId, String path, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) return false;
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                long read = 0;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                    read += n;
                    int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    main.post(() -> publish(courseId, itemId, progress, "DOWNLOADING"));
                }
            }
            JSONObject pack = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.decode(pack.getString("data"), Base64.DEFAULT));
            Files.write(new File(file.getParentFile(), ".key").toPath(),
                    (pack.getString("key") + "\n" + pack.getString("iv") + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void publish(String courseId, String itemId, int progress, String status) {
        DownloadUtility.updateDownloadStatus(UserSession.getInstance(this), courseId, itemId, status, progress);
        Intent update = new Intent("PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS");
        update.putExtra("COURSE_ID", courseId);
        update.putExtra("ITEM_ID", itemId);
        update.putExtra("PROGRESS", progress);
        update.putExtra("STATUS", status);
        LocalBroadcaster.getInstance(this).sendBroadcast(update);
    }
}
