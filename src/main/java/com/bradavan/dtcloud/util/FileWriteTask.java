package com.bradavan.dtcloud.util;

import java.io.File;
import java.util.Map;

class FileWriteTask implements Runnable {
    final ImageUploader owner;
    final File file;
    final String url;
    final String path;
    final Map params;

    FileWriteTask(ImageUploader owner, final File file, final String url, final String path, final Map params) {
        this.owner = owner;
        this.file = file;
        this.url = url;
        this.path = path;
        this.params = params;
    }

    @Override
    public void run() {
        owner.uploadFile(this.file, this.url, this.path, this.params);
    }
}
