/*
 * Sends PostSMSHistoriesRequest through a real Volley queue to the WebApi server that
 * StandIns.start brings up. The web-auth host and user id are stored once in setUp, and the
 * password is set for each call. The tests check that a good reply is parsed, that a 401 reaches
 * the error listener as AuthFailureError, and that a body that is not JSON parses to a ParseError.
 */
package com.evdarel.lead.app.callserver.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evdarel.lead.app.callserver.Host;
import com.evdarel.lead.app.callserver.api.response.SimpleResponse;
import com.evdarel.lead.app.callserver.constant.DefinedTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.WebApi;

@RunWith(RobolectricTestRunner.class)
public class PostSMSHistoriesRequestTest {

    private static final String BODY = "{\"histories\":[{\"sms_id\":\"SM-1\",\"status\":1}]}";
    private Application app;
    /**
     * A one-slot holder that either listener fills. An array element is used because lambdas
     * cannot assign to a local variable.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DefinedTable.WebAuth.KEY_HOST, "acme.vendor.example")
                .putString(DefinedTable.WebAuth.KEY_USERID, "agent1").commit();
    }

    /**
     * Returns whatever the listeners delivered, either a SimpleResponse or a VolleyError, so
     * callers must cast it. The queue is stopped only after the reply, so its threads do not
     * outlive the test.
     */
    private Object post(String password) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DefinedTable.WebAuth.KEY_PASSWORD, password).commit();
        RequestQueue queue = Volley.newRequestQueue(app);
        queue.add(new PostSMSHistoriesRequest(app, BODY,
                (Response.Listener<SimpleResponse<?>>) response -> result[0] = response,
                (Response.ErrorListener) error -> result[0] = error));
        Host.idleUntil("reply", () -> result[0] != null);
        queue.stop();
        return result[0];
    }

    @Test
    public void postReachesTheWebApiAndParsesItsReply() throws Exception {
        SimpleResponse<?> response = (SimpleResponse<?>) post("secret1");
        assertEquals("ok", response.status);
        // The entry WebApi recorded pairs the user id taken from the preferences with the exact
        // body that was sent.
        assertTrue(WebApi.received.contains("agent1: " + BODY));
    }

    @Test
    public void wrongPasswordGoesToTheErrorListener() throws Exception {
        VolleyError error = (VolleyError) post("wrong");
        // Volley turns a 401 reply into AuthFailureError and keeps the reply in networkResponse.
        assertTrue(error instanceof AuthFailureError);
        assertEquals(401, error.networkResponse.statusCode);
    }

    @Test
    public void unreadableReplyIsAParseError() {
        // The null listeners are never called, because parseNetworkResponse is invoked directly
        // and nothing is delivered. NetworkResponse(byte[]) stands for a 200 reply with no
        // headers.
        Response<?> response = new PostSMSHistoriesRequest(app, BODY, null, null)
                .parseNetworkResponse(new NetworkResponse("not json".getBytes()));
        assertTrue(response.error instanceof ParseError);
    }
}
