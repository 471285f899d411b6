// Stand-in replacement of the xUtils3 library (the HTTP client behind org.xutils.x.http()), written
// from this app's callers: HttpURLConnection requests run on a background executor; the callback is
// called on the Android main thread. The result is the body as a String, or the saved File when the
// params have a save file path.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpManager {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return start("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return start("POST", params, callback);
    }

    private <T> Callback.Cancelable start(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        Task<T> task = new Task<>(method, params, callback);
        task.post(new Runnable() {
            public void run() {
                if (callback instanceof Callback.ProgressCallback) {
                    ((Callback.ProgressCallback<T>) callback).onWaiting();
                }
            }
        });
        EXECUTOR.execute(task);
        return task;
    }

    private static final class Task<T> implements Runnable, Callback.Cancelable {
        private final String method;
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;
        private boolean finished; // main thread only

        Task(String method, RequestParams params, Callback.CommonCallback<T> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        void post(Runnable r) {
            main.post(r);
        }

        public void run() {
            Object result = null;
            Throwable error = null;
            try {
                if (!cancelled) {
                    if (callback instanceof Callback.ProgressCallback) {
                        post(new Runnable() {
                            public void run() {
                                if (!cancelled) {
                                    ((Callback.ProgressCallback<T>) callback).onStarted();
                                }
                            }
                        });
                    }
                    // The stub makes one attempt, and a failure goes straight to onError. xUtils3
                    // retries a failed request up to the params' retry count, which is two by
                    // default.
                    result = request();
                }
            } catch (Throwable e) {
                error = e;
            }
            final Object r = result;
            final Throwable err = error;
            post(new Runnable() {
                public void run() {
                    finish(r, err);
                }
            });
        }

        @SuppressWarnings("unchecked")
        private void finish(Object result, Throwable error) {
            if (finished) {
                return;
            }
            finished = true;
            try {
                if (cancelled) {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                } else if (error != null) {
                    callback.onError(error, false);
                } else {
                    try {
                        callback.onSuccess((T) result);
                    } catch (Throwable e) {
                        Log.e("HttpManager", "error in onSuccess", e);
                        callback.onError(e, true);
                    }
                }
            } finally {
                callback.onFinished();
            }
        }

        private Object request() throws IOException {
            boolean get = "GET".equals(method);
            String url = params.getUri();
            String query = get ? encodeParams() : "";
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            try {
                // Timeouts are fixed at 15 seconds here. In xUtils3 they come from RequestParams
                // setters, which this stub's RequestParams does not have.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method);
                // Only the params' headers are sent and no cookie store is kept. xUtils3 saves
                // response cookies and sends them again with later requests.
                for (String[] h : params.headers) {
                    conn.setRequestProperty(h[0], h[1]);
                }
                if (!get) {
                    writeBody(conn);
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    InputStream es = conn.getErrorStream();
                    String body = es == null ? "" : new String(readAll(es), StandardCharsets.UTF_8);
                    throw new HttpException(code, conn.getResponseMessage(), body);
                }
                if (params.saveFilePath != null) {
                    return download(conn);
                }
                return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        }

        private String encodeParams() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (Object[] p : params.params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
            }
            return sb.toString();
        }

        private void writeBody(HttpURLConnection conn) throws IOException {
            conn.setDoOutput(true);
            if (!params.hasFile()) {
                byte[] body = encodeParams().getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                return;
            }
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                for (Object[] p : params.params) {
                    StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
                    if (p[1] instanceof File) {
                        File file = (File) p[1];
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                                .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                                .append("\r\n\r\n");
                        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                        try (InputStream in = new FileInputStream(file)) {
                            copy(in, out, -1, false);
                        }
                    } else {
                        head.append("\r\n\r\n").append(p[1]);
                        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }

        private File download(HttpURLConnection conn) throws IOException {
            File file = new File(params.saveFilePath);
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out, conn.getContentLength(), true);
            }
            return file;
        }

        private byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out, -1, false);
            } finally {
                in.close();
            }
            return out.toByteArray();
        }

        /** Copies; when progress is set (a download), tells a ProgressCallback how far it got. */
        private void copy(InputStream in, OutputStream out, long total, boolean progress) throws IOException {
            byte[] buf = new byte[8192];
            long current = 0;
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // Progress is reported for downloads only. xUtils3 also reports the upload
                // progress of a request body, with isDownloading false.
                if (progress && now - lastReport >= 100) {
                    lastReport = now;
                    reportLoading(total, current);
                }
            }
            if (progress) {
                reportLoading(total, current);
            }
        }

        private void reportLoading(final long total, final long current) {
            if (!(callback instanceof Callback.ProgressCallback)) {
                return;
            }
            post(new Runnable() {
                public void run() {
                    if (!cancelled && !finished) {
                        ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
                    }
                }
            });
        }
    }
}
