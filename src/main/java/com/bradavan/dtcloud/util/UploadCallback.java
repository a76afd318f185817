/*
 * Receives upload progress: sizes at start and end, then a status code with response content.
 */
package com.bradavan.dtcloud.util;

public interface UploadCallback {
    void onResult(int status, String content);

    void onUploadStart(long size);

    void onUploadEnd(long size);
}
