/*
 * Sends a caller-built JSON string as a UTF-8 request body, using SimpleRequest with the name
 * "sms". The parser is told to read the reply as SimpleResponse<Base>.
 */
package com.evdarel.lead.app.callserver.api.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.evdarel.lead.app.callserver.api.response.SimpleResponse;
import com.evdarel.lead.app.callserver.model.Base;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class PostSMSHistoriesRequest extends SimpleRequest<Base> {
    public final static String TAG = "PostSMSHistoriesRequest";
    private String requestBody;

    public PostSMSHistoriesRequest(Context context, String requestBody, Response.Listener listener, Response.ErrorListener errorListener) {
        super("sms", context, listener, errorListener);
        this.requestBody = requestBody;
        // A 60-second timeout with zero retries, so the upload is attempted once.
        this.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body sends no content; UTF-8 is always supported, so the catch returns null
            // only in theory.
            return requestBody == null ? null : requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument that erasure would otherwise
        // drop.
        return new TypeToken<SimpleResponse<Base>>() {
        }.getType();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
