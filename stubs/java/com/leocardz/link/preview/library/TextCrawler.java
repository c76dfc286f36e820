/*
 * Stand-in for the link-preview library's crawler (not served by any registry here), written from
 * the app's callers. makePreview fetches the url on a background thread, following redirects, and
 * calls back on the main thread with the url it ended on; isNull is true when the fetch failed.
 * cancel() drops a callback that is still pending.
 */
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextCrawler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int generation;

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        final int current = ++generation;
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                content.setFinalUrl(url);
                boolean failed = true;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setInstanceFollowRedirects(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    failed = connection.getResponseCode() >= 400;
                    content.setFinalUrl(connection.getURL().toString());
                    connection.disconnect();
                } catch (IOException e) {
                    failed = true;
                }
                final boolean isNull = failed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation) {
                            callback.onPos(content, isNull);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        generation++;
    }
}
