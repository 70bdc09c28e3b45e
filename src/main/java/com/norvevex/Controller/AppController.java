/*
 * Connects every screen to the DMR server through one static helper, post. post builds a JSON
 * request, queues it on a lazily created Volley queue and routes the answer. onCreate stores the
 * Application instance in a static field, so post works only after the app has started. onCreate
 * also reads DMR_Url from resources, and the field can be reassigned later, as the tests do. Other
 * static fields hold values shared between screens, such as the last remitter details.
 */
package com.norvevex.Controller;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.norvevex.Models.RemitterDetails;
import com.norvevex.R;
import com.norvevex.Utils.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the one Volley queue, the DMR server's address and what the screens share.
 */
public class AppController extends Application {

    /**
     * Read on every post, so a new value takes effect from the next request.
     */
    public static String DMR_Url;
    public static String surchargeAmt;
    /**
     * The remitter and beneficiaries that BeneficiaryList last received.
     */
    public static RemitterDetails dataObj;

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DMR_Url = getString(R.string.dmr_url);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * The queue is created on first use and then reused for every later request. The tag marks
     * each request the same way.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Volley delivers replies on the main thread, and this is called only when statuscode is TXN.
     * A JSONException thrown here is caught by post and shown as an invalid response.
     */
    public interface Reply {
        void onTxn(JSONObject reply) throws JSONException;
    }

    /**
     * Sends one DMR request the way ListAdapter's execute does: the JSON of MethodName, the stored
     * credentials and the name/value pairs in fields, posted as the form field "Request", behind a
     * HUD. A TXN reply goes to reply when one is given; any other reply shows its status, and an
     * unreadable one says so.
     */
    public static void post(final Activity context, String methodName, final Reply reply, String... fields) {
        final Map<String, String> params = new HashMap<String, String>();
        try {
            Map<String, String> user = new PrefManager(context).getUserDetails();
            JSONObject obj = new JSONObject().put("MethodName", methodName)
                    .put("UserID", user.get("userId")).put("Password", user.get("password"));
            // Fields come in name/value pairs, so fields[0] is a key and fields[1] its value, and
            // an odd count throws ArrayIndexOutOfBoundsException. A null value, such as a missing
            // intent extra or an unsaved login, removes the key rather than sending null. A
            // repeated key overwrites the earlier value.
            for (int i = 0; i < fields.length; i += 2) {
                obj.put(fields[i], fields[i + 1]);
            }
            params.put("Request", obj.toString());
        } catch (JSONException e) {
            // A JSONException while building is rethrown unchecked, so no HUD appears and no
            // request is sent.
            throw new IllegalArgumentException(e);
        }
        // The HUD is shown before queuing, and both listeners dismiss it first, so every finished
        // request clears its spinner.
        final KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .show();
        getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, DMR_Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // With a null reply even TXN answers go to the toast. For example,
                            // {"statuscode":"ERR","status":"Invalid OTP"} shows Invalid OTP.
                            if (reply != null && obj.getString("statuscode").equals("TXN")) {
                                reply.onTxn(obj);
                            } else {
                                Toast.makeText(context, obj.getString("status"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Lands here when the body is not JSON or lacks statuscode or status,
                            // and also when onTxn throws a JSONException.
                            e.printStackTrace();
                            Toast.makeText(context, "Invalid Response From Server", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hud.dismiss();
                        // Any Volley failure shows this same text, including a refused connection
                        // or an HTTP error status such as 500.
                        Toast.makeText(context, "Connection Timeout Error !Connect After Some Time", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        }, "Json_object_request");
    }
}
