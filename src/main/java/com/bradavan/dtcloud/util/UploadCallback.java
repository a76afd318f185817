package com.bradavan.dtcloud.util;

public interface UploadCallback {
    void onStart(long total);

    void onProgress(long progress);

    void onFailure(int code, String message);
}
