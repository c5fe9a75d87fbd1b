/*
 * Sends one HTTP request per AsyncTask and stores its parsed JSON reply and outcome on the
 * enclosing service. A caller sets the body with setParameters and then executes a GetRequest or
 * PostRequest with the URL. onPreExecute checks connectivity and may show a dialog. doInBackground
 * attaches the stored token, reads the reply and checks it for an expired session. onPostExecute
 * writes mData and mRequestStatus for getData and getRequestStatus to read. The body is read on
 * the worker thread, so it must be set before execute is called.
 */
package com.altarex.present.requests;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.altarex.present.activities.MainActivity;
import com.altarex.present.activities.NavigationActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs GET and POST calls as AsyncTasks and keeps the last result in mData and mRequestStatus. The
 * application context handles preferences, connectivity, the offline message and the
 * session-expired redirect. The activity context is used only for the progress dialog and the
 * offline return to NavigationActivity.
 */
public class RequestService {

    /**
     * May be null; then no progress dialog is shown and a POST made offline does not redirect.
     */
    private Context mActivityContext;
    private Context mApplicationContext;
    private JSONObject mData;
    private RequestStatus mRequestStatus;
    /**
     * JSON body sent by PostRequest; whether it is null also decides between NOT_INITIALIZED and
     * FAILED_OR_EMPTY when no data comes back.
     */
    private String mRawParameters;
    private String LOG_TAG = "RequestService";

    public RequestService(String mRawParameters, Context mApplicationContext, Context mActivityContext) {
        this.mRawParameters = mRawParameters;
        this.mApplicationContext = mApplicationContext;
        this.mActivityContext = mActivityContext;
        // A new service reports IDLE until a task finishes.
        mRequestStatus = RequestStatus.IDLE;
    }

    /**
     * Both tasks call this in their finally block once a connection was opened, so the body is
     * cleared after each request and must be set again before the next one.
     */
    public void reset() {
        mRequestStatus = RequestStatus.IDLE;
        mRawParameters = null;
        mData = null;
    }

    public void setParameters(String rawParameters) {
        this.mRawParameters = rawParameters;
    }

    public JSONObject getData() {
        return mData;
    }

    public RequestStatus getRequestStatus() {
        return this.mRequestStatus;
    }

    /**
     * Hook for subclasses to hand their prepared body to setParameters before a request starts.
     */
    public void execute() {
    }

    /**
     * Hook for subclasses to parse getData() after a request has come back.
     */
    public void processResult() {
    }

    // Parses the response; if the server reports an expired session or invalid user,
    // clears stored data and notifications and sends the user back to MainActivity.
    private JSONObject checkForExpiredSession(String body) {
        // Stays null when the body is not a JSON object, such as an empty reply or an HTML page,
        // so the caller then gets null.
        JSONObject jsonBody = null;

        try {
            jsonBody = new JSONObject(body);

            if (jsonBody.has("Message")) {
                // For example, {"Message":"Session Expired"} clears all saved preferences, removes
                // every notification and opens MainActivity; any other Message value is left
                // alone.
                if (jsonBody.getString("Message").equals("Session Expired") || jsonBody.getString("Message").equals("Invalid User")) {
                    clearSavedPreferenceData();
                    ((NotificationManager) mApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    Intent goToMainActivity = new Intent(mApplicationContext, MainActivity.class);
                    // Starting an activity from the application context, which is not an activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mApplicationContext.startActivity(goToMainActivity);
                }
            }
        } catch (JSONException error) {
            Log.e(LOG_TAG, "JSON Exception: " + error);
        }
        // The parsed object is returned even after the redirect, so the task still records
        // SUCCESS.
        return jsonBody;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private String getSavedPreferenceData(String keyString) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // Missing keys give "", which is why callers test the token by its length rather than for
        // null.
        return sharedPref.getString(keyString, "");
    }

    /**
     * Removes every key in the default preferences, including the token; apply writes to disk in
     * the background.
     */
    public void clearSavedPreferenceData() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        sharedPrefEditor.clear();
        sharedPrefEditor.apply();
    }

    /**
     * Performs a GET using the token header only; no body is sent.
     */
    public class GetRequest extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The connectivity check runs on the UI thread before any background work starts.
            if (isNetworkAvailable()) {
                if (mActivityContext != null) {
                    // Pre-Lollipop devices get the Holo light dialog theme explicitly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new ProgressDialog(mActivityContext, ProgressDialog.THEME_HOLO_LIGHT);
                    } else {
                        dialog = new ProgressDialog(mActivityContext);
                    }

                    dialog.setMessage("Please wait");
                    // The dialog cannot be dismissed with Back, so it stays until onPostExecute
                    // closes it.
                    dialog.setCancelable(false);
                    // Shows the dialog without dimming the screen behind it.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
            } else {
                // Cancelling before the work starts means onPostExecute is not called, so the
                // dialog code there only runs after a dialog was created.
                this.cancel(true);
                Toast.makeText(mApplicationContext, "It looks like your device is not connected to the internet. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            // Runs on the UI thread; null data gives NOT_INITIALIZED if no body is set, otherwise
            // FAILED_OR_EMPTY, and any object gives SUCCESS.
            mData = data;

            if (mData == null) {
                if (mRawParameters == null) {
                    mRequestStatus = RequestStatus.NOT_INITIALIZED;
                } else {
                    mRequestStatus = RequestStatus.FAILED_OR_EMPTY;
                }
            } else {
                mRequestStatus = RequestStatus.SUCCESS;
            }

            if (mActivityContext != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException error) {
                        Log.i(LOG_TAG, "Illegal Argument Exception: " + error);
                    }
                }
            }
        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            if (urls == null) {
                return null;
            }

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {

                // Only the first URL passed to execute is used.
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                // The stored token is sent in the FrAuthenticationToken header only when it is
                // non-empty.
                if (getSavedPreferenceData("token").length() > 0) {
                    urlConnection.setRequestProperty("FrAuthenticationToken", getSavedPreferenceData("token"));
                }

                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                InputStream inputStream;

                // Only 200 and 201 are read from the normal stream; any other code is read from
                // the error stream so its body can still be logged and parsed.
                if ((urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) && (urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED)) {
                    inputStream = urlConnection.getErrorStream();
                } else {
                    inputStream = urlConnection.getInputStream();
                }

                // getErrorStream can return null when the server sent no body; the task then
                // returns null.
                if (inputStream == null) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        reset();
                    }
                    return null;
                }

                StringBuilder buffer = new StringBuilder();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // readLine drops line endings, so each line is re-terminated with "\n"; JSON
                // parsing ignores this whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                // Failed replies are logged locally and to Crashlytics before parsing, and are
                // then still parsed and returned like successful ones.
                if ((urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) && (urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED)) {
                    Log.d(LOG_TAG, "RequestService doInBackground response: " + urlConnection.getResponseCode() + " : " + buffer.toString());
                    Log.d(LOG_TAG, "RequestService doInBackground ERROR: " + urlConnection.getResponseCode());
                    Log.d(LOG_TAG, "RequestService doInBackground response: " + buffer.toString());
                    FirebaseCrashlytics.getInstance().log("RequestService response: " + urlConnection.getResponseCode() + " : " + buffer.toString());
                    FirebaseCrashlytics.getInstance().log("RequestService ERROR: " + urlConnection.getResponseCode());
                    FirebaseCrashlytics.getInstance().log("RequestService response: " + buffer.toString());
                }

                // The finally block still runs after this value is computed, so the connection is
                // closed and reset is called on success too.
                return checkForExpiredSession(buffer.toString());
            } catch (IOException error) {
                Log.e(LOG_TAG, "Error connecting to URL", error);
                FirebaseCrashlytics.getInstance().recordException(error);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    reset();
                }
                // reader is set only after a stream was obtained, so it is closed only in that
                // case.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException error) {
                        Log.e(LOG_TAG, "Error closing stream", error);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Performs a POST of mRawParameters as JSON; otherwise it follows GetRequest, and when offline
     * it also returns the user to NavigationActivity.
     */
    public class PostRequest extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isNetworkAvailable()) {
                if (mActivityContext != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new ProgressDialog(mActivityContext, ProgressDialog.THEME_HOLO_LIGHT);
                    } else {
                        dialog = new ProgressDialog(mActivityContext);
                    }
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
            } else {
                this.cancel(true);

                // Compares the exact runtime class, so only a NavigationActivity instance itself
                // skips the redirect; a subclass would still be redirected.
                if (mActivityContext != null && mActivityContext.getClass() != NavigationActivity.class) {
                    Intent goToNavigationActivity = new Intent(mActivityContext, NavigationActivity.class);
                    mActivityContext.startActivity(goToNavigationActivity);
                }
                Toast.makeText(mApplicationContext, "It looks like your device is not connected to the internet. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            mData = data;

            if (mData == null) {
                if (mRawParameters == null) {
                    mRequestStatus = RequestStatus.NOT_INITIALIZED;
                } else {
                    mRequestStatus = RequestStatus.FAILED_OR_EMPTY;
                }
            } else {
                mRequestStatus = RequestStatus.SUCCESS;
            }

            if (mActivityContext != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException error) {
                        Log.i(LOG_TAG, "Illegal Argument Exception: " + error);
                    }
                }
            }
        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            if (urls == null) {
                return null;
            }

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {

                URL url = new URL(urls[0]);

                // Logs the URL and the full body, token aside, at debug level.
                Log.d(LOG_TAG, "RequestService doInBackground url: " + url.toString());
                Log.d(LOG_TAG, "RequestService doInBackground body: " + mRawParameters);

                urlConnection = (HttpURLConnection) url.openConnection();

                // Declares a JSON body and asks for a JSON reply, which checkForExpiredSession
                // needs to parse.
                urlConnection.setRequestProperty("Content-Type", "application/json");

                urlConnection.setRequestProperty("Accept", "application/json");

                if (getSavedPreferenceData("token").length() > 0) {
                    urlConnection.setRequestProperty("FrAuthenticationToken", getSavedPreferenceData("token"));
                }

                urlConnection.setRequestMethod("POST");

                // With no body set, the POST is sent empty; setDoOutput must come before
                // getOutputStream, or the connection refuses to open a stream.
                if (mRawParameters != null) {
                    // Encodes as UTF-8 explicitly rather than with the platform default charset.
                    byte[] outputBytes = mRawParameters.getBytes("UTF-8");
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(outputBytes);
                }

                // When a body was written, getOutputStream has already opened the connection, and
                // this call then has no effect.
                urlConnection.connect();

                InputStream inputStream;

                // Same rule as GET: 200 and 201 use the normal stream, other codes use the error
                // stream.
                if ((urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) && (urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED)) {
                    inputStream = urlConnection.getErrorStream();
                } else {
                    inputStream = urlConnection.getInputStream();
                }

                // A null error stream ends the request with null, which onPostExecute turns into a
                // non-SUCCESS status.
                if (inputStream == null) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        reset();

                    }
                    return null;
                }

                StringBuilder buffer = new StringBuilder();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                // Non-success replies are logged with their code and body before they are parsed.
                if ((urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) && (urlConnection.getResponseCode() != HttpURLConnection.HTTP_CREATED)) {
                    Log.d(LOG_TAG, "RequestService doInBackground response: " + urlConnection.getResponseCode() + " : " + buffer.toString());
                    Log.d(LOG_TAG, "RequestService doInBackground ERROR: " + urlConnection.getResponseCode());
                    Log.d(LOG_TAG, "RequestService doInBackground response: " + buffer.toString());
                    FirebaseCrashlytics.getInstance().log("RequestService response: " + urlConnection.getResponseCode() + " : " + buffer.toString());
                    FirebaseCrashlytics.getInstance().log("RequestService ERROR: " + urlConnection.getResponseCode());
                    FirebaseCrashlytics.getInstance().log("RequestService response: " + buffer.toString());
                }

                // Returns the parsed reply; an expired session also triggers the redirect to
                // MainActivity.
                return checkForExpiredSession(buffer.toString());

            } catch (IOException error) {
                Log.e(LOG_TAG, "Error connecting to URL", error);
                FirebaseCrashlytics.getInstance().recordException(error);

            } finally {
                // Runs on every exit path once a connection exists, including after the return
                // above.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    reset();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException error) {
                        Log.e(LOG_TAG, "Error closing stream", error);
                    }
                }
            }
            return null;
        }
    }
}
