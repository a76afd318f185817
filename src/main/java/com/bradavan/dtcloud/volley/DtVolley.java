/*
 * Holds one Volley request queue for the whole app. The queue is built on the first getInstance
 * from the application context, which DtCloudManager must already hold.
 */
package com.bradavan.dtcloud.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradavan.dtcloud.DtCloudManager;

public class DtVolley {

    private static DtVolley instance;
    private RequestQueue requestQueue;

    private DtVolley() {
        requestQueue = Volley.newRequestQueue(DtCloudManager.getApplicationContext());
    }

    public static synchronized DtVolley getInstance() {
        if (instance == null) {
            instance = new DtVolley();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
