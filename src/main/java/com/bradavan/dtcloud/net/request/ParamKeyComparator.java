package com.bradavan.dtcloud.net.request;

import java.util.Comparator;

class ParamKeyComparator implements Comparator {

    final BaseRequest request;

    ParamKeyComparator(BaseRequest r) {
        this.request = r;
    }

    public int compareKeys(String key1, String key2) {
        return key1.compareTo(key2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareKeys((String) lhs, (String) rhs);
    }

}
