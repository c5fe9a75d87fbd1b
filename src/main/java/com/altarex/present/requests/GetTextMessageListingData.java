/*
 * Builds request bodies for three requests: a text message recipient listing, an SMS balance
 * check, and marking incoming messages read. It then parses whichever reply comes back. The three
 * builder methods all write the one mParameters field, so the last one called before execute
 * decides the request. execute passes that body to the base class, and PostJsonData posts it to
 * mURL. processResult recognises the reply by its key: PlayerListSMS appends recipients and may
 * set totalPlayers, SmsBalanceList sets smsBalance, and Message is shown as a toast.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.present.models.TextMessageListingRecipient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTextMessageListingData extends RequestService {
    private String LOG_TAG = "GetTextMessageListingData";
    private List<TextMessageListingRecipient> mTextMessageListingRecipients;
    /**
     * These public fields are each overwritten only in their own reply branch, so a balance reply
     * leaves totalPlayers alone and a listing reply leaves smsBalance alone.
     */
    public int totalPlayers;
    public int smsBalance;
    private Context mActivityContext;
    private String mURL;
    private String mParameters;

    public GetTextMessageListingData(Context mainContext, Context activityContext, String url) {
        super(null, mainContext, activityContext);
        mActivityContext = activityContext;
        mURL = url;
        mTextMessageListingRecipients = new ArrayList<TextMessageListingRecipient>();
    }

    public List<TextMessageListingRecipient> getTextMessageListingRecipients() {
        return mTextMessageListingRecipients;
    }

    public int getSmsBalance() {
        return smsBalance;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    /**
     * Needed before loading from the start again, because each listing reply appends to the
     * current recipients instead of replacing them.
     */
    public void clearPlayers(){
        mTextMessageListingRecipients.clear();
    }

    /**
     * Every argument goes into the body as given, with dynamicFields as a string rather than a
     * JSON array. The return is true whenever mParameters holds any body, including one from an
     * earlier builder call.
     */
    public boolean GetPlayerswithLatestSMS(String sportID, String startRowIndex, String MaximumRows,
                                                String playerType, String quickSearch, String listID,
                                                String dynamicFields, String coachID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sportID", sportID);
            jsonObject.put("startRowIndex",startRowIndex);
            jsonObject.put("maximumRows",MaximumRows);
            jsonObject.put("playerType",playerType);
            jsonObject.put("quickSearch",quickSearch);
            jsonObject.put("listID",listID);
            jsonObject.put("dynamicFields",dynamicFields);
            jsonObject.put("coachID",coachID);
            mParameters = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (mParameters != null);
    }

    /**
     * recipientsCount is sent as a string alongside sportID. A reply holding SmsBalanceList is
     * parsed into smsBalance.
     */
    public boolean GetSMSBalance(String recipientsCount,String sportID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recipientsCount", recipientsCount);
            jsonObject.put("sportID",sportID);
            mParameters = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (mParameters != null);
    }

    /**
     * The IDs are sent as a JSON array under incomingSmsIds. processResult has no branch of its
     * own for this reply; a Message in it is shown as a toast.
     */
    public boolean MarkSMSAsRead(JSONArray incomingSmsIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("incomingSmsIds", incomingSmsIds);
            mParameters = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return (mParameters != null);
    }

    public void execute()
    {
        // Call one builder first: if none has been called, mParameters is still null here.
        super.setParameters(mParameters);
    }

    public void processResult() {
        // Error Checking
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
            return;
        }

        // Loop through JSON data
        try {
            // Get the data object from the server response
            JSONObject dataObject = getData();

            JSONArray resultArray;
            // Keys are tested in the order PlayerListSMS, SmsBalanceList, Message. A reply with
            // none of them changes nothing.
            if (dataObject.has("PlayerListSMS")) {

                JSONArray playerlist = dataObject.getJSONArray("PlayerListSMS");
                // An empty list clears all recipients, while a non-empty one is added after the
                // existing recipients.
                if(playerlist.length()==0){
                    mTextMessageListingRecipients.clear();
                }
                else {
                for (int i = 0; i < playerlist.length(); i++) {

                    JSONObject p = playerlist.getJSONObject(i);
                        // Each entry needs all fourteen keys. A missing key throws and aborts the
                        // loop, keeping the entries already added.
                        String gradutionYear = p.getString("GradutionYear");
                        String cellPhoneNumber = p.getString("CellPhoneNumber");
                        String complianceWarning = p.getString("ComplianceWarning");
                        String emailAddress = p.getString("EmailAddress");
                        String errorOccured = p.getString("ErrorOccured");
                        String lastSMSComment = p.getString("LastSMSComment");
                        String lastSMSCreateDate = p.getString("LastSMSCreateDate");
                        String lastSMSType = p.getString("LastSMSType");
                        String name = p.getString("Name");
                        String profileImage = p.getString("ProfileImage");
                        String read = p.getString("Read");
                        String receiverID = p.getString("ReceiverID");
                        String receiverType = p.getString("ReceiverType");
                        String row = p.getString("Row");
                        // The constructor order differs from the read order: gradutionYear is
                        // passed last.
                        TextMessageListingRecipient textMessageListingRecipient = new TextMessageListingRecipient(cellPhoneNumber,
                                complianceWarning,emailAddress,errorOccured,lastSMSComment,lastSMSCreateDate,lastSMSType,name,
                                profileImage,read,receiverID,receiverType,row,gradutionYear);
                        mTextMessageListingRecipients.add(textMessageListingRecipient);
                    }
                }
                // The total comes from the result text of the first Result element. Non-numeric
                // text throws NumberFormatException, which is not a JSONException, so it leaves
                // processResult.
                if(dataObject.has("Result")){
                    // Get the total amount of players in the current view
                    totalPlayers = Integer.parseInt(dataObject.getJSONArray("Result").getJSONObject(0).getString("result"));
                }
            }
            else if(dataObject.has("SmsBalanceList")){
                // Get Balance in position 0 of array
                JSONObject smsBalanceObject = dataObject.getJSONArray("SmsBalanceList").getJSONObject(0);
                // Both values arrive as text and are summed, and only the first list element is
                // read. For example, SmsLeft "40" and SmsPurchasedThisMonth "10" give an
                // smsBalance of 50.
                int smsLeft = Integer.parseInt(smsBalanceObject.getString("SmsLeft"));
                int smsPurchased = Integer.parseInt(smsBalanceObject.getString("SmsPurchasedThisMonth"));

                smsBalance = smsLeft + smsPurchased;
            }
            else if(dataObject.has("Message")) {
                if(dataObject.has("Message")){
                    Toast.makeText(mActivityContext, dataObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }
                else {
                    resultArray = dataObject.getJSONArray("Result");
                    String result = resultArray.getJSONObject(0).getString("result");

                    if (result.equals("1")) {
                        super.clearSavedPreferenceData();
                    }
                }
            }

        } catch (JSONException e) {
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
