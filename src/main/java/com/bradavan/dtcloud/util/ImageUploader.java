/*
 * Uploads one file per call on a new thread, writing each parameter and then the file as multipart
 * parts. Progress and the result are posted to the main thread, where the one shared
 * UploadCallback receives them. Calls don't queue, so several uploads can run side by side and all
 * report to the same callback.
 */
package com.bradavan.dtcloud.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * 以 multipart/form-data 上传文件，结果在主线程交给 UploadCallback：
 * 1 成功（内容为服务器的回答），2 文件不存在，4 超时，3 连接失败
 */
public class ImageUploader {
    public static final int STATUS_OK = 1;
    public static final int STATUS_NO_FILE = 2;
    public static final int STATUS_NO_CONNECTION = 3;
    public static final int STATUS_TIMEOUT = 4;

    private static ImageUploader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when each posted event runs rather than when it is posted; a null callback drops the
     * event.
     */
    private UploadCallback uploadCallback;

    public static synchronized ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    public void setUploadCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    public void upload(String path, String field, String url, Map<String, String> params) {
        new Thread(new FileUploadTask(this, new File(path), url, field, params), "ImageUploader").start();
    }

    void uploadFile(File file, String url, String field, Map<String, String> params) {
        // A missing path or a directory fails at once with status 2 and no content, and no
        // connection is opened.
        if (!file.isFile()) {
            deliver(STATUS_NO_FILE, null);
            return;
        }
        // The boundary must not occur in the body; it is built from the current time in
        // milliseconds.
        String boundary = "----DtCloud" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 10 s to connect and 30 s for each read; either limit raises
            // SocketTimeoutException, which is reported as status 4.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The file part comes after all parameters and is sent as application/octet-stream
            // under the given field name.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // Start and end both report the file's full length; nothing reports progress between
            // them.
            notifyUpload(true, file.length());
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            notifyUpload(false, file.length());

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, body);
            }
            // Only code 200 counts as success. For codes of 400 and above, getInputStream throws
            // first, and the Throwable branch also reports that as status 3.
            deliver(conn.getResponseCode() == 200 ? STATUS_OK : STATUS_NO_CONNECTION, body.toString("UTF-8"));
        } catch (SocketTimeoutException e) {
            deliver(STATUS_TIMEOUT, e.toString());
        } catch (Throwable e) {
            deliver(STATUS_NO_CONNECTION, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private void notifyUpload(final boolean start, final long size) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadCallback == null) {
                    return;
                }
                if (start) {
                    uploadCallback.onUploadStart(size);
                } else {
                    uploadCallback.onUploadEnd(size);
                }
            }
        });
    }

    private void deliver(final int status, final String content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadCallback != null) {
                    uploadCallback.onResult(status, content);
                }
            }
        });
    }
}
