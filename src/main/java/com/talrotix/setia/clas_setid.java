package com.talrotix.setia;

import android.os.AsyncTask;

/**
 * Posts the login token and the push id (token, regid) to the backend and leaves the response
 * body in MainActivity.setidResponse, where MainActivity's timer reads it. Any failure leaves it
 * empty.
 */
public class clas_setid extends AsyncTask<Void, Void, String> {

    private final String url, token, regId;

    public clas_setid(String url, String token, String regId) {
        this.url = url;
        this.token = token;
        this.regId = regId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The request goes through clas_login.post, so it has the same 15 s timeouts, encoding and
        // "" on failure. A null token or regid is posted as an empty field.
        return clas_login.post(url, "token=" + clas_login.encode(token) + "&regid=" + clas_login.encode(regId));
    }

    @Override
    protected void onPostExecute(String result) {
        // This runs on the main thread, where MainActivity's timer reads setidResponse.
        MainActivity.setidResponse = result;
    }
}
