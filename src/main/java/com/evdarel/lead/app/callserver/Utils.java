/*
 * Static helpers: a fade in or out of a progress view, and a blocking HTTP lookup of a host name
 * for a user id. fetchWsHost waits on the calling thread for the reply, so it belongs off the main
 * thread.
 */
package com.evdarel.lead.app.callserver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;

public interface Utils {
    String TAG = Utils.class.getSimpleName();

    static void showProgress(final boolean show, final View prog, final View content) {
        if (prog == null || content == null) {
            return;
        }

        // Returns early when the view already matches the requested state, so repeated calls do
        // not restart the animation.
        if (show == (prog.getVisibility() == View.VISIBLE)) {
            return;
        }
        int shortAnimTime = App.getInstance().getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade, so a shown view is visible while its alpha rises; the
        // end listener sets it again once the animation finishes.
        prog.setVisibility(show ? View.VISIBLE : View.GONE);
        prog.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                prog.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    static String fetchWsHost(Context context, String userId) {
        final String url = BuildConfig.WS_INFO_API + "?id=" + userId + "&use_default=true";
        // Each call builds its own request queue and stops it before returning.
        RequestQueue queue = Volley.newRequestQueue(context);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, future, future);
        queue.add(stringRequest);
        String host = null;
        try {
            // Waits at most 15 seconds. The response must be a JSON array whose first object has a
            // host field; any of the caught failures leaves host null.
            String response = future.get(15,  TimeUnit.SECONDS);
            JSONArray hostInfo = new JSONArray(response);
            host = hostInfo.getJSONObject(0).getString("host");
        } catch (InterruptedException e) {
            android.util.Log.w("fetchWsHost", "Failed to get ws-host", e);
        } catch (ExecutionException e) {
            android.util.Log.w("fetchWsHost", "Failed to get ws-host", e);
        } catch (TimeoutException e) {
            android.util.Log.w("fetchWsHost", "Failed to get ws-host", e);
        } catch (JSONException e) {
            android.util.Log.w("fetchWsHost", "Failed to get ws-host", e);
        }
        queue.stop();
        return host;
    }
}
