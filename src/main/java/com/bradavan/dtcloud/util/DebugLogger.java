/*
 * Collects timestamped messages in one buffer and writes them together as a single debug log entry
 * on flush; log and print simply forward to append and flush.
 */
package com.bradavan.dtcloud.util;

public class DebugLogger {

    public StringBuffer buffer;
    private String tag;

    public DebugLogger(String tag) {
        this.tag = tag;
        buffer = new StringBuffer();
    }

    public void flush() {

        // The buffer is not cleared here, so each flush writes every entry appended so far.
        Logger.debug(tag, buffer.toString());
    }

    public void append(String detail) {


        // No separator follows an entry, so entries run together, each marked by its ---time---
        // prefix.
        buffer.append("---" + DateUtil.now() + "---" + detail);
    }

    public void log(String detail) {
        append(detail);
    }

    public void print() {
        flush();
    }
}
