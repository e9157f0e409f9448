/*
 * Base for the app's Volley requests. It builds the full URL from the stored host and applies a
 * 10-second timeout. On each call it adds login headers read from default shared preferences, and
 * it hands parsed results to the listener. Subclasses supply parseNetworkResponse, and parameters
 * are held in a map created on first use.
 */
package com.evdarel.lead.app.callserver.api.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.evdarel.lead.app.callserver.constant.DefinedTable;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequestBase<T> extends Request<T> {

    private final String TAG = "ApiRequestBase";
    private static final int TIMEOUT_MILLISECOND = 10000;
    private final Response.Listener<T> listener;
    private Map<String, String> params = null;
    private Context context;

    public ApiRequestBase(Context context, int method, String requestUrl, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, getUrl(context, requestUrl), errorListener);
        this.listener = listener;
        this.context = context;
        Log.d(TAG, getUrl(context, requestUrl));
        // Keeps the library's default retry count and backoff multiplier, changing only the
        // per-attempt timeout.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLISECOND, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String getUrl(Context context, String path) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String host = preference.getString(DefinedTable.WebAuth.KEY_HOST, "").trim();
        return "https://" + host + path;
    }

    @Override
    abstract protected Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void clearParams() {
        this.params = new HashMap<>();
    }

    @Override
    public Map<String, String> getParams() {
        // Created on demand so callers always get a map, including after setParams(null).
        if (params == null) {
            this.params = new HashMap<String, String>();
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The superclass headers are copied first, so these three entries override any with the
        // same name; missing credentials are sent as empty strings.
        headers.putAll(super.getHeaders());
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        headers.put("x-telforce-api-version", "1.1");
        headers.put("x-telforce-api-auth-login-id", preference.getString(DefinedTable.WebAuth.KEY_USERID, ""));
        headers.put("x-telforce-api-auth-password", preference.getString(DefinedTable.WebAuth.KEY_PASSWORD, ""));
        return headers;
    }
}
