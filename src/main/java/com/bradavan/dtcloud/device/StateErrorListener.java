/*
 * Handles a failed device-state request by appending the error text to the query's shared trace
 * and flushing it.
 */
package com.bradavan.dtcloud.device;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class StateErrorListener implements Response.ErrorListener {
    final RemoteStateQuery query;

    StateErrorListener(RemoteStateQuery remoteStateQuery) {
        this.query = remoteStateQuery;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        query.trace.append("error : " + volleyError.toString());
        query.trace.flush();
    }

}
