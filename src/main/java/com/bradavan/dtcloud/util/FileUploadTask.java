/*
 * Carries one upload's file, URL, form field name and extra parameters onto the thread that
 * ImageUploader.upload starts, where run passes them to uploadFile.
 */
package com.bradavan.dtcloud.util;

import java.io.File;
import java.util.Map;

class FileUploadTask implements Runnable {
    final ImageUploader owner;
    final File file;
    final String url;
    final String field;
    final Map<String, String> params;

    FileUploadTask(ImageUploader owner, final File file, final String url, final String field, final Map<String, String> params) {
        this.owner = owner;
        this.file = file;
        this.url = url;
        this.field = field;
        this.params = params;
    }

    @Override
    public void run() {
        owner.uploadFile(this.file, this.url, this.field, this.params);
    }
}
