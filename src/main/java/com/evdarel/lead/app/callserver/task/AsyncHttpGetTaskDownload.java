/*
 * Downloads a URL with a Basic-authenticated GET on an AsyncTask worker thread, streams the body
 * into a local file and then reports the outcome to a callback. doInBackground stores the response
 * code in the statusCode field and, only for HTTP 200, copies the bytes to the file in 4096-byte
 * chunks. onPostExecute hands that code to AsyncCallback.postExecute, while cancellation goes to
 * postCancel. Nothing is appended to the result builder, so the string passed along is empty and
 * callers learn the outcome from statusCode.
 */
package com.evdarel.lead.app.callserver.task;

import android.os.AsyncTask;
import android.util.Base64;

import com.evdarel.lead.app.callserver.Log;
import com.evdarel.lead.app.callserver.constant.DefinedTable;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class AsyncHttpGetTaskDownload extends AsyncTask<Void, Void, String> {
    private static Log log = Log.getInstance();
    private String urlStr;
    /**
     * Path handed to FileOutputStream, which truncates an existing file rather than appending to
     * it.
     */
    private String filename;
    private AsyncCallback mCallback;
    /**
     * Holds the HTTP response code, or 998/999 after an exception; read by onPostExecute.
     */
    private int statusCode;
    
    public AsyncHttpGetTaskDownload(String urlStr, String filename, AsyncCallback callback) {
        this.urlStr = urlStr;
        this.mCallback = callback;
        this.filename = filename;
    }

    @Override
    protected String doInBackground(Void... params) {
        log.i("doInBackground");

        StringBuilder result = new StringBuilder();
        DataInputStream di = null;
        DataOutputStream dos = null;
        try {
            HttpURLConnection con = (HttpURLConnection) (new URL(urlStr)).openConnection();
            // Credentials are encoded as user:password with NO_WRAP so the header carries no line
            // break.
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
            // only a successful response is written to the file
            if(statusCode == HttpURLConnection.HTTP_OK){
                di = new DataInputStream(con.getInputStream());

                // The file is opened only after a 200 response, so a failed request leaves any
                // existing file untouched.
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));

                // read returns how many bytes it actually filled; writing exactly rdlen bytes
                // keeps short reads correct, e.g. a 5000-byte body may arrive as 4096 then 904
                // bytes.
                byte[] data = new byte[4096];
                int rdlen;
                while (true) {
                    rdlen = di.read(data);
                    if (-1 ==  rdlen) break;

                    dos.write(data, 0, rdlen);
                }

                di.close();
                // Closing dos flushes the BufferedOutputStream; without it the last buffered bytes
                // would not reach the file.
                dos.close();
                log.d("success");
            }
        } catch(UnknownHostException e) {
            log.e(e.toString());
            statusCode = 998;
        } catch (Exception e) {
            log.e(e.toString());
            statusCode = 999;
        } finally {
            // Closing again here covers paths where an exception skipped the closes inside the
            // try.
            try {
                if (di != null) {
                    di.close();
                } 
                if (dos != null) {
                    dos.close();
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
        // Only the code is meaningful here; the file path is not passed back, so the caller must
        // keep its own filename.
        mCallback.postExecute(result, statusCode);
    }
    
    /**
     * Callers implement this to receive either the status code after a download attempt or a
     * cancellation notice.
     */
    public interface AsyncCallback {
        void postExecute(String result, int statusCode);
        void postCancel();
    }

}
