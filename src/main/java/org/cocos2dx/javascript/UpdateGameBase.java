/*
 * Downloads a package from a URL on a background thread, then posts to the UI thread an intent
 * that opens the saved file with the package installer. Errors raised while downloading are passed
 * to JniBridge.trace instead of propagating, since updateGame returns at once. The code relies on
 * AppActivity.acAppActivity having been set by onCreate.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载安装包并打开安装界面
public class UpdateGameBase {
    public void updateGame(final String url) {
        // Network I/O runs off the calling thread because Android rejects network access on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final File apk = download(url);
                    // Starting an activity is posted to the UI thread, and apk is final so the
                    // inner runnable can capture it.
                    AppActivity.acAppActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppActivity.acAppActivity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    JniBridge.trace("  update failed: " + e);
                }
            }
        }).start();
    }

    private File download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 aborts with a message such as "HTTP 404", which reaches
            // the trace.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // The name is fixed, so each download overwrites the previous update.apk.
            File apk = new File(dir, "update.apk");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1, and the try block closes both
                // streams before the file is returned.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return apk;
        } finally {
            // Runs whether the copy succeeds or throws.
            connection.disconnect();
        }
    }
}
