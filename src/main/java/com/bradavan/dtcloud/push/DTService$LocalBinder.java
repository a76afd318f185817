package com.bradavan.dtcloud.push;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class DTService$LocalBinder<S> extends Binder {
    final DTService service;
    private WeakReference<S> mService;

    public DTService$LocalBinder(DTService dtService, S boundService) {
        this.service = dtService;
        this.mService = new WeakReference<S>(boundService);
    }

    public void close() {
        this.mService = null;
    }

    public S getService() {
        return (S) this.mService.get();
    }
}
