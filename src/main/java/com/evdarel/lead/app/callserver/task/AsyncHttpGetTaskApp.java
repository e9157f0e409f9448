/*
 * Runs one HTTP GET with Basic authentication on an AsyncTask worker thread and hands the response
 * body text and a status code to a caller-supplied callback. doInBackground reads the body and
 * stores the code in the statusCode field. Afterwards onPostExecute passes both to
 * AsyncCallback.postExecute; a cancelled task reports through postCancel instead. Exceptions
 * replace the HTTP code with 998 or 999.
 */
package com.evdarel.lead.app.callserver.task;

import android.os.AsyncTask;
import android.util.Base64;

import com.evdarel.lead.app.callserver.Log;
import com.evdarel.lead.app.callserver.constant.DefinedTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class AsyncHttpGetTaskApp extends AsyncTask<Void, Void, String> {
    private static Log log = Log.getInstance();
    private String urlStr;
    private AsyncCallback mCallback;
    /**
     * Holds the HTTP response code, or 998/999 after an exception; set on the worker thread and
     * read later by onPostExecute.
     */
    private int statusCode;
    
    public AsyncHttpGetTaskApp(String urlStr, AsyncCallback callback) {
        this.urlStr = urlStr;
        this.mCallback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        log.i("doInBackground");

        StringBuilder result = new StringBuilder();
        InputStream is = null;
        BufferedReader br = null;
        try {
            HttpURLConnection con = (HttpURLConnection) (new URL(urlStr)).openConnection();
            // User name and password are joined as user:password and Base64-encoded with NO_WRAP,
            // so the header value has no trailing newline.
            final String basicAuth = "Basic " + Base64.encodeToString((DefinedTable.BASIC_USERNAME_VERCHK + ":" + DefinedTable.BASIC_PASSWORD_VERCHK).getBytes(), Base64.NO_WRAP);
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("Authorization", basicAuth); 
            con.setReadTimeout(10000 /* milliseconds */);
            con.setConnectTimeout(30000 /* milliseconds */);
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.connect();
            statusCode = con.getResponseCode();
            log.d("response code =" + statusCode);
            // Non-200 responses still have their body read, from the error stream; if that stream
            // is null, building the reader below throws and the generic catch sets 999.
            if(statusCode == HttpURLConnection.HTTP_OK){
                is = con.getInputStream();
            } else {
                is = con.getErrorStream();
            }
            
            br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            
            // readLine drops line terminators, so a multi-line body comes back joined, e.g. "a\nb"
            // becomes "ab".
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            is.close();
            log.d("success");
        } catch(UnknownHostException e) {
            log.e(e.toString());
            statusCode = 998;
        } catch (Exception e) {
            log.e(e.toString());
            statusCode = 999;
        } finally {
            // Closing the reader also closes the stream it wraps; errors from either close are
            // only logged.
            try {
                if (br != null) {
                    br.close();
                }
 
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                log.e(ex.toString());
            }
        }
        return result.toString();
    }

    @Override
    protected void onCancelled() {
        log.d("onCancelled");
        mCallback.postCancel();
        super.onCancelled();
    }
    
    @Override
    protected void onPostExecute(String result) {
        log.d("onPostExecute(result=" + result + ")");
        // Delivers the body and the statusCode recorded in doInBackground together.
        mCallback.postExecute(result, statusCode);
    }
    
    /**
     * Callers implement this to receive either the finished body and status code or a cancellation
     * notice.
     */
    public interface AsyncCallback {
        void postExecute(String result, int statusCode);
        void postCancel();
    }

}
