/*
 * Fetches external data and a video list for one player with a GET request. The URL from the
 * constructor is extended by one of the two URL-appending methods. The inner GetJsonData task then
 * requests that URL, and on a non-null reply processResult stores the player's object and turns
 * each VideoDetail entry into a Video.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  Queries [email] NCSA for player data
 *
 */

public class GetExternalData extends RequestService {
    private String LOG_TAG = GetExternalData.class.getSimpleName();

	private String mURL;
    private String mEmail;

    private JSONObject mExternalData;
    private ArrayList<Video> mExternalVideos = new ArrayList<>();

    private Context mActivityContext;

    public GetExternalData(Context applicationContext, Context activityContext, String url, String email) {
        super(null, applicationContext, activityContext);
        mActivityContext = activityContext;

    	mURL = url;
        mEmail = email;
    }

    public JSONObject getExternalData() {
        return mExternalData;
    }

    public ArrayList<Video> getExternalVideos() {
        return mExternalVideos;
    }

    public String getEmail(){
        return mEmail;
    }

    /**
     * Appends to the current URL rather than replacing it, so each call adds another query onto
     * whatever earlier calls left.
     */
    public void PullNcsaData(String ncsaID){
        mURL += "?id=" + ncsaID;
    }

    public void AppendPlayerID(String playerID){
        mURL += "?playerid=" + playerID;
    }

    public String getURL() {
    	return mURL;
    }

    @Override
    public void execute() {}

    @Override
    public void processResult() {

        if(getRequestStatus() == RequestStatus.SUCCESS) {

            try {
                JSONObject result = getData();
                // A reply without data is ignored without any message, leaving mExternalData and
                // the video list as they were.
                if(result.has("data")) {
                    result = result.getJSONObject("data");
                    JSONArray name = result.names();
                    // Only the first key listed by names() is used, and the value under it is what
                    // gets stored.
                    String email = name.getString(0);
                    // A JSON null under that key means no data, and the user sees a short Toast
                    // naming mEmail.
                    if(!result.isNull(email)) {
                        mExternalData = result.getJSONObject(email);

                        // A missing VideoDetail throws JSONException, logged below, after
                        // mExternalData has already been set.
                        JSONArray videos = mExternalData.getJSONArray("VideoDetail");

                        if (videos.length() > 0) {
                            for (int idx = 0; idx < videos.length(); ++idx) {
                                JSONObject videoDetails = videos.getJSONObject(idx);

                                String timeOf = videoDetails.getString("TimeOf");
                                String videoLink = videoDetails.getString("VideoLink");
                                String videoLocation = videoDetails.getString("VideoLocation");
                                String outsideSource = videoDetails.getString("OutsideSource");
                                String videoTitle = videoDetails.getString("VideoTitle");

                                Video video = new Video(timeOf, videoLink, videoLocation, outsideSource, videoTitle);
                                // Videos accumulate across processed replies, since the list is
                                // never cleared.
                                mExternalVideos.add(video);
                            }
                        }
                    } else {
                        Toast.makeText(mActivityContext, "No NCSA Data for " + mEmail, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException jsonEx) {
                Log.e("Error with JSON", "exception: " + jsonEx);
            }
        } else {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
    }

    public class GetJsonData extends GetRequest {
        public GetJsonData() {
            super();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if(result != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Ignores its params and requests mURL as it stands when the task runs.
            return super.doInBackground(mURL);
        }
    }
}
