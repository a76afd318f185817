/*
 * Orders parameter keys for signing with plain String.compareTo, which compares UTF-16 code units,
 * so uppercase letters sort before lowercase; the stored request is never read.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Comparator;

class ParamKeyComparator implements Comparator<String> {

    final BaseRequest request;

    ParamKeyComparator(BaseRequest r) {
        this.request = r;
    }

    public int compareKeys(String key1, String key2) {
        return key1.compareTo(key2);
    }

    @Override
    public int compare(String lhs, String rhs) {
        return compareKeys(lhs, rhs);
    }

}
