/*
 * Sends a form-encoded POST off the main thread and hands the response body to
 * MainActivity.loginResponse on the main thread. The static encode and post helpers are reused by
 * clas_setid and by the tests. Because post turns every exception into an empty string, callers
 * only ever see a body or "".
 */
package com.talrotix.setia;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the login form (user, pass) to the backend and leaves the response body in
 * MainActivity.loginResponse, where mainlogin's timer reads it. Any failure leaves it empty.
 */
public class clas_login extends AsyncTask<Void, Void, String> {

    private final String url, user, pass;

    public clas_login(String url, String user, String pass) {
        this.url = url;
        this.user = user;
        this.pass = pass;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Each value is URL-encoded on its own so that an "&" or "=" inside a password cannot
        // split or add form fields.
        return post(url, "user=" + encode(user) + "&pass=" + encode(pass));
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the UI thread after doInBackground returns, so the static field is
        // written there and not on the worker thread.
        MainActivity.loginResponse = result;
    }

    static String encode(String value) {
        try {
            // A null becomes "", so a missing value is still sent as an empty field, such as
            // "user=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** POSTs a url-encoded form and returns the body, or "" on any failure. */
    static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // These 15 s limits bound a stalled connect or read; a timeout throws and so yields
            // "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for error statuses such as 404 or 500, so those
            // responses also come back as "" through the catch.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 4096 bytes is appended in order.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
