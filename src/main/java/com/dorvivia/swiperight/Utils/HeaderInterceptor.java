/*
 * An OkHttp interceptor that rewrites the headers of every outgoing request. It strips a fixed set
 * of headers, then adds the configured header set, and finally adds the stored auth token if one
 * exists.
 */
package com.dorvivia.swiperight.Utils;

import com.crashlytics.android.Crashlytics;
import com.dorvivia.swiperight.AppController;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class HeaderInterceptor implements Interceptor {
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        
        // Removing these first matters because addHeader appends instead of replacing, so any
        // header the config also sets would otherwise be sent twice.
        Request.Builder requestBuilder = chain.request().newBuilder()
                .removeHeader("Accept-Language")
                .removeHeader("platform")
                .removeHeader("User-Agent")
                .removeHeader("os-version")
                .removeHeader("app-version")
                .removeHeader("Connection")
                .removeHeader("Accept-Encoding")
                .removeHeader("X-Auth-Token");

        // Falls back first to UserData's default header object. If that is also null or empty, a
        // fresh default set is built.
        JSONObject headers = UserData.getInstance().config.getJSONObject("headers", UserData.getInstance().defaultHeaders);
        
        if (headers == null || headers.length() == 0) {
            headers = UserData.getInstance().createDefaultHeaders();
        }

        
        // Any failure while copying is logged and swallowed, so the request still goes out with
        // whatever headers were added before the error.
        try {
            for (int i = 0; i < headers.names().length(); i++) {
                String key = headers.names().getString(i);
                requestBuilder.addHeader(key, headers.getString(key));
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (NullPointerException ne) {
            Crashlytics.logException(ne);
            ne.printStackTrace();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        
        // Added last and only when a token is stored, so the first auth request goes out without
        // X-Auth-Token.
        if (AppController.getSessionManager().getTinderToken() != null) {
            requestBuilder.addHeader("X-Auth-Token", AppController.getSessionManager().getTinderToken());
        }
        
        return chain.proceed(requestBuilder.build());
    }
}
