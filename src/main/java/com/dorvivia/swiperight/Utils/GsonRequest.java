/*
 * A Volley request that decodes the response body as JSON into the given class with Gson. It
 * passes the parsed object to the success listener, or a ParseError to the error listener. Callers
 * pick either the general constructor, with a method and form parameters, or the GET-only one,
 * which leaves params null.
 */
package com.dorvivia.swiperight.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Response;

public class GsonRequest<T> extends Request<T> {
    private Gson gson = new Gson();
    private Class<T> clazz;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Response.Listener<T> listener;

    /**
     * Volley sends params as the form body for methods that carry one. The listener must be
     * non-null because deliverResponse calls it directly.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
        gson = new Gson();
    }

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url     URL of the request to make
     * @param clazz   Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With no custom headers, Volley's default header map is sent instead of null.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        // A null map, as the GET constructor leaves it, makes Volley send no body.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley delivers the parsed result here on its main-thread delivery path, after
        // parseNetworkResponse has run on a worker thread.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decoding and malformed-JSON errors become a ParseError, which Volley routes to
            // the error listener instead of throwing.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
