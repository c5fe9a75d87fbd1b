/*
 * Sends login and logout requests and parses the server's reply into coach users or a player's
 * details. AuthenticateUser or LogOutUser builds the body in mParameters, and execute passes it to
 * the base class. PostJsonData posts it to mURL and calls processResult on a non-null reply.
 * processResult picks a branch from the reply's keys: it fills mUsers or mPlayerDetails, shows a
 * Message as a toast, or checks the first Result entry.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.PlayerDetail;
import com.altarex.present.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserData extends RequestService
{
    private List<User> mUsers;
    private String mURL;
    private Context mActivityContext;
    private String mParameters;
    private String LOG_TAG = "GetUserData";
    /**
     * Gains at most one entry per PlayerDetails reply, since only the first array element is read.
     * Entries from earlier replies stay.
     */
    private List<PlayerDetail> mPlayerDetails;

    public GetUserData(Context mainContext, Context activityContext, String url)
    {
        super(null, mainContext, activityContext);
        mActivityContext = activityContext;
        mURL = url;
        mUsers = new ArrayList<User>();
        mPlayerDetails = new ArrayList<PlayerDetail>();
    }

    public void execute()
    {
        super.setParameters(mParameters);
    }

    /**
     * The body carries the credentials plus a fixed isRememberMe "1" and deviceType "Android".
     * Whichever of this method and LogOutUser ran last sets the body that execute sends.
     */
    public boolean AuthenticateUser(String userName, String userPassword, String deviceToken)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("username", userName);
            jsonObject.put("password", userPassword);
            jsonObject.put("isRememberMe", "1");
            jsonObject.put("deviceToken", deviceToken);
            jsonObject.put("deviceType", "Android");
            mParameters = jsonObject.toString();
        }
        catch(JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return (mParameters != null);
    }
    /**
     * The logout body holds only the device token. It replaces any login body, including its
     * password, in mParameters.
     */
    public boolean LogOutUser(String deviceToken){

        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("deviceToken", deviceToken);
            mParameters = jsonObject.toString();
        }
        catch(JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return (mParameters != null);
    }
    public List<User> getUsers()
    {
        return mUsers;
    }
    public List<PlayerDetail> getPlayerDetails()
    {
        return mPlayerDetails;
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

            // Keys are tested in the order CoachList, PlayerDetails, Message, then Result, so a
            // reply with both CoachList and PlayerDetails fills only mUsers.
            if(dataObject.has("CoachList")) {
                // Get the the CoachList array from the server data
                JSONArray coachArray = dataObject.getJSONArray("CoachList");

                // Loop through each object in the array
                for (int i = 0; i < coachArray.length(); i++)
                {
                    // Get the coach at index i
                    JSONObject coach = coachArray.getJSONObject(i);

                    // Create temp strings to make User object
                    String cellNumber = coach.getString("CellNumber");
                    // Each coach needs all eight keys, including the lowercase stype, and the JSON
                    // key for the ID is CoachOrStaffID. A missing key aborts the loop, keeping the
                    // coaches already added.
                    String coachName = coach.getString("CoachName");
                    String coachORStaffID = coach.getString("CoachOrStaffID");
                    String contactNumber = coach.getString("ContactNumber");
                    String emailAddress = coach.getString("EmailAddress");
                    String token = coach.getString("Token");
                    String universityID = coach.getString("UniversityID");
                    String stype = coach.getString("stype");

                    // Create user object and add to mUsers list
                    User u = new User(cellNumber,coachName,coachORStaffID,contactNumber,emailAddress,
                            token,universityID,stype);
                    // mUsers is appended to and never cleared, so a second successful login reply
                    // adds to the users from the first.
                    mUsers.add(u);
                }
            }
            else if(dataObject.has("PlayerDetails")){
                // A player's login: the same keys as GetPlayerData's PlayerDetails.
                JSONObject obj = dataObject.getJSONArray("PlayerDetails").getJSONObject(0);
                mPlayerDetails.add(new PlayerDetail(obj.getString("CellPhoneNumber"), obj.getString("ContactNo"),
                        obj.getString("EmailAddress"), obj.getString("FirstName"), obj.getString("LastName"),
                        obj.getString("PlayerID"), obj.getString("ProfileImage"), obj.getString("Organization"),
                        obj.getString("GradYear"), obj.getString("Position"), obj.getString("CPOverall"),
                        obj.getString("LastInteraction"), obj.getString("Videos")));
            }
            else if(dataObject.has("Message")){
                Toast.makeText(mActivityContext, dataObject.getString("Message"), Toast.LENGTH_SHORT).show();

            }
            else {

                // With none of the earlier keys, Result is required; if it is missing, the
                // JSONException is only logged.
                JSONArray resultArray = dataObject.getJSONArray("Result");
                String result = resultArray.getJSONObject(0).getString("result");

                // Only the exact text "1" clears the saved preference data.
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
