/*
 * Searches high schools by name. The constructor builds the body {"schoolName": name} once,
 * execute() hands it to the base class, and the inner PostJsonData task posts it to mURL.
 * processResult then turns each SchoolList entry into a HighSchool and appends it to a list read
 * through getHighSchools. Because the body is fixed at construction, each different name needs a
 * new instance.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;

import com.altarex.present.models.HighSchool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighSchoolData extends RequestService {

    private String LOG_TAG = "GetSportsData";
    private String mURL;

    private String mParameters;
    private Context mApplicationContext;

    private String mName;

    /**
     * Package-visible and never cleared, so schools from every processed reply pile up.
     */
    ArrayList<HighSchool> highSchools = new ArrayList<>();

    public GetHighSchoolData(Context applicationContext, Context activityContext, String url, String name){
        super(null, applicationContext, activityContext);

        mName = name ;
        mURL = url;

        // Built here rather than in execute; a JSON failure only logs and leaves mParameters null,
        // which execute then passes on.
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("schoolName", mName);

            mParameters = innerObject.toString();
        } catch(JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }
    }

    @Override
    public void execute() {
        // Forwards the body prepared in the constructor, so calling it again hands over the same
        // body.
        super.setParameters( mParameters );
    }

    @Override
    public void processResult() {

        // A failed status only logs, and the list keeps its earlier contents.
        if(getRequestStatus() == RequestStatus.SUCCESS) {

            try {
                JSONObject result = getData();
                // A reply without SchoolList adds nothing and raises no error.
                if (result.has("SchoolList")) {
                    JSONArray schoolList = result.getJSONArray("SchoolList");

                    // A missing field ends the loop, and the JSON error is logged. Schools parsed
                    // before it are kept.
                    for (int idx = 0; idx < schoolList.length(); ++idx) {
                        JSONObject highSchool = schoolList.getJSONObject(idx);

                        String zip = highSchool.getString("Zip");
                        String state = highSchool.getString("State");
                        String schoolName = highSchool.getString("SchoolName");
                        String highSchoolID = highSchool.getString("HighSchoolID");
                        String displaySchoolName = highSchool.getString("DisplaySchoolName");
                        String country = highSchool.getString("Country");
                        String coachORStaffID = highSchool.getString("CoachORStaffID");
                        String city = highSchool.getString("City");
                        String ceebCode = highSchool.getString("CEEBCode");
                        String address1 = highSchool.getString("Address1");
                        String address2 = highSchool.getString("Address2");
                        String address3 = highSchool.getString("Address3");

                        HighSchool newHighSchool = new HighSchool(zip, state, schoolName, highSchoolID, displaySchoolName,
                                country, coachORStaffID,city, ceebCode, address1, address2, address3);

                        highSchools.add(newHighSchool);
                    }
                }

            } catch (JSONException jsonEx) {
                Log.e("Error with JSON", "exception: " + jsonEx);
            }
        } else {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
    }

    /**
     * Returns the field itself, so later replies show up in a list reference the caller already
     * holds.
     */
    public ArrayList<HighSchool> getHighSchools() {
        return highSchools;
    }

    public class PostJsonData extends PostRequest {
        public PostJsonData() {
            super();
        }

        @Override
        protected void onPostExecute(JSONObject result){
            super.onPostExecute(result);

            // Null replies skip processResult, so getHighSchools returns the same contents as
            // before.
            if(result != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Ignores its params and always posts to the URL given to the constructor.
            return super.doInBackground(mURL);
        }
    }
}
