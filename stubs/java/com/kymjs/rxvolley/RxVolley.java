// Stand-in for RxVolley (served by no registry): a small HTTP client over HttpURLConnection that
// runs each request on its own thread and calls the HttpCallback on the main looper. A request
// carrying a body goes out as HttpURLConnection sends it: a GET with a body becomes a POST.
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RxVolley {

    public enum Method {
        GET
    }

    public enum ContentType {
        JSON
    }

    public static class Builder {
        private String url;
        private Method method = Method.GET;
        private ContentType contentType;
        private HttpParams params;
        private boolean shouldCache = true;
        private HttpCallback callback;
        private String encoding = "UTF-8";

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder httpMethod(Method method) {
            this.method = method;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder shouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder encoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public void doTask() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    perform();
                }
            }, "RxVolley").start();
        }

        private void perform() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method.name());
                connection.setUseCaches(shouldCache);
                if (contentType == ContentType.JSON) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=" + encoding);
                }
                String body = params == null ? null : params.getJsonParams();
                if (body != null) {
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes(encoding));
                    out.close();
                }
                int status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String reply = in == null ? "" : read(in);
                connection.disconnect();
                if (status >= 200 && status < 300) {
                    deliverSuccess(reply);
                } else {
                    deliverFailure(status, reply);
                }
            } catch (IOException e) {
                deliverFailure(-1, e.toString());
            }
        }

        private String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString(encoding);
        }

        private void deliverSuccess(final String reply) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(reply);
                    }
                }
            });
        }

        private void deliverFailure(final int status, final String message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(status, message);
                    }
                }
            });
        }
    }
}
