/*
 * Fetches the sport list from one URL and stores each entry as a Sport. PostJsonData posts to mURL
 * and, on a non-null reply, calls processResult. processResult parses a SportList, shows a server
 * Message as a toast, or otherwise inspects the first Result entry.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.Sport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSportsData extends RequestService
{
    private String mURL;
    private ArrayList<Sport> mSports;
    /**
     * Kept because processResult needs it to show the toast.
     */
    private Context mActivityContext;
    private String LOG_TAG = "GetSportsData";

    public GetSportsData(Context mainContext, Context activityContext, String url)
    {
        super(null, mainContext, activityContext);
        mActivityContext = activityContext;
        mURL = url;
        mSports = new ArrayList<>();
    }

    public ArrayList<Sport> getSports() {
        return mSports;
    }

    public void processResult()
    {
        // Error Checking
        if(getRequestStatus() != RequestStatus.SUCCESS)
        {
            Log.e(LOG_TAG, "Request was unsuccessful");
            return;
        }

        // Loop through JSON data
        try
        {
            // Get the data object from the server response
            JSONObject dataObject = getData();

            if (dataObject.has("SportList")) {
                // Get the the SportList array from the server data
                JSONArray sportList = dataObject.getJSONArray("SportList");

                // Loop through each object in the array and add to ArrayList<Sport>
                for (int i = 0; i < sportList.length(); i++) {
                    // Get the sport at index i
                    JSONObject sport = sportList.getJSONObject(i);

                    // Create temp strings to make Sport object
                    String sportID = sport.getString("SportID");
                    String sportName = sport.getString("SportName");

                    // Create sport object and add to mSports array
                    Sport s = new Sport(sportID, sportName);
                    // mSports is only ever appended to, so each processed SportList adds its
                    // sports after those from earlier replies.
                    mSports.add(s);
                }

            }
            else if(dataObject.has("Message")){
                Toast.makeText(mActivityContext, dataObject.getString("Message"), Toast.LENGTH_SHORT).show();

            }
            else {

                // With neither SportList nor Message, a Result array is required. If it is
                // missing, getJSONArray throws and the catch below only logs it.
                JSONArray resultArray = dataObject.getJSONArray("Result");
                String result = resultArray.getJSONObject(0).getString("result");

                // Only the exact text "1" clears the saved preference data; any other result
                // changes nothing.
                if(result.equals("1")) {
                    super.clearSavedPreferenceData();
                }
            }
        }
        catch (JSONException e)
        {
            Log.e("Error with JSON", "exception: " + e);
        }
    }

    public class PostJsonData extends RequestService.PostRequest
    {
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if(result != null)
            {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            // The params argument is ignored; the post always targets mURL.
            return super.doInBackground(mURL);
        }
    }

}
