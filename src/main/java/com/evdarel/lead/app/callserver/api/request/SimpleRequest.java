/*
 * Base for POST requests whose JSON reply Volley hands to this class, which parses it with Gson
 * into a SimpleResponse of a payload type.
 */
package com.evdarel.lead.app.callserver.api.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evdarel.lead.app.callserver.api.response.SimpleResponse;
import com.evdarel.lead.app.callserver.model.Base;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * POST to "/" + path on the web host, whose JSON reply is read as getResponseType().
 */
public abstract class SimpleRequest<T extends Base> extends ApiRequestBase<SimpleResponse<T>> {

    public SimpleRequest(String path, Context context, Response.Listener<SimpleResponse<T>> listener, Response.ErrorListener errorListener) {
        // The path gets a leading slash, so a path of users becomes /users.
        super(context, Request.Method.POST, "/" + path, listener, errorListener);
    }

    /**
     * Needed because SimpleResponse<T> loses T to erasure; subclasses return the full generic Type
     * so that Gson builds the payload's real class.
     */
    protected abstract Type getResponseType();

    @Override
    protected Response<SimpleResponse<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, falling back to UTF-8;
            // decoding or JSON errors become a ParseError for the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            SimpleResponse<T> parsed = new Gson().fromJson(json, getResponseType());
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
