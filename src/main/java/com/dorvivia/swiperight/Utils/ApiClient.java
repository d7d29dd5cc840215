/*
 * Keeps one lazily made instance that builds GsonRequest objects against the backend URL from the
 * string resources and hands them to AppController's queue. Success listeners parse into the small
 * nested response classes, and every failure goes to one shared listener that only logs.
 * InventoryApi is the only call whose result is kept, in ultimateModeQuantity, so readers see a
 * new value only once its answer has arrived.
 */
package com.dorvivia.swiperight.Utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the app's own backend, sent through the Volley queue in AppController. Results arrive
 * after the calling method has returned.
 */
public class ApiClient {
    private static final String TAG = "API_CLIENT";

    private static ApiClient instance;

    /**
     * Last ultimate mode inventory reported by the backend. 0 until an answer arrives.
     */
    public int ultimateModeQuantity;

    private ApiClient() {
    }

    /**
     * synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private String getBackendUrl() {
        // Paths are appended directly, so the resource must end with a slash: a base of ".../api/"
        // gives ".../api/email".
        return AppController.getInstance().getString(R.string.backend_url);
    }

    /**
     * Posts the address as the form field "email". The answer is only logged.
     */
    public void logUserEmail(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        GsonRequest<EmailResponse> request = new GsonRequest<>(Request.Method.POST,
                getBackendUrl() + "email", EmailResponse.class, params, null,
                new Response.Listener<EmailResponse>() {
                    @Override
                    public void onResponse(EmailResponse response) {
                        // A null answer logs null instead of failing.
                        Log.i(TAG, "EMAIL LOGGED: " + (response != null ? response.email : null));
                    }
                }, errorListener);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * take 0 only reads the ultimate mode inventory, take 1 takes one item after a purchase.
     * Either way the reported quantity is stored in ultimateModeQuantity.
     */
    public void InventoryApi(int take) {
        GsonRequest<InventoryResponse> request = new GsonRequest<>(Request.Method.GET,
                getBackendUrl() + "inventory?take=" + take, InventoryResponse.class, null, null,
                new Response.Listener<InventoryResponse>() {
                    @Override
                    public void onResponse(InventoryResponse response) {
                        // A null answer leaves the previous quantity in place.
                        if (response != null) {
                            ultimateModeQuantity = response.quantity;
                            Log.i(TAG, "INVENTORY: " + ultimateModeQuantity);
                        }
                    }
                }, errorListener);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Declared after the methods but set when the instance is made, so it exists before any
     * request is sent.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "REQUEST FAILED", error);
        }
    };

    /**
     * Gson fills these fields from JSON keys of the same names.
     */
    static class EmailResponse {
        String email;
    }

    static class InventoryResponse {
        int quantity;
    }
}
