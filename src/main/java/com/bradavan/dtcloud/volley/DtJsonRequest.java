/*
 * Volley request that sends optional form parameters and parses the response body into a
 * JSONObject. The constructor picks GET or POST from whether a parameter map is given. Volley then
 * builds a UTF-8 form body from getParams, getBodyContentType and getParamsEncoding. It decodes
 * the reply in parseNetworkResponse and hands the result to the listener through deliverResponse.
 */
package com.bradavan.dtcloud.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DtJsonRequest extends Request<JSONObject> {

    /**
     * Charset for request.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Content type for request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

    private Listener<JSONObject> mListener;
    private Map<String, String> mParamsMap;

    public DtJsonRequest(String url, Map<String, String> params,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        // A null map means GET, and any other map, even an empty one, means POST.
        super(params == null ? Method.GET : Method.POST, url, errorListener);

        mListener = listener;
        mParamsMap = params;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // A null listener turns delivery into a no-op.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParamsMap;
    }

    @Override
    protected String getParamsEncoding() {
        return PROTOCOL_CHARSET;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONObject> ret = null;
        try {
            // Decodes the bytes with the charset named in the Content-Type header, or with
            // Volley's default when none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata comes from the response headers, and a body that is not a JSON object
            // becomes a ParseError in the catch below.
            ret = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	ret = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	ret = Response.error(new ParseError(je));
        }
        
        return ret;
    }
}
