/*
 * Fetches either saved search criteria or the list of groups from a remote service and parses the
 * JSON reply into lists. The constructor builds the request body, an optional GetGroups call
 * switches the target URL, and execute hands the body to the base class. A PostJsonData task posts
 * to whatever mUrl holds when it runs, then calls processResult, which fills one of two lists read
 * through the getters.
 */
package com.altarex.present.requests;

import android.content.Context;
import android.util.Log;

import com.altarex.present.models.AdvanceSearchData;
import com.altarex.present.models.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvanceSearchData extends RequestService {

    String url_recent = "https://service.example/MobileApp/MobileService.svc/GetSearchCriteria";
    String url_groups = "https://service.example/MobileApp/MobileService.svc/GetWarboardList";

    /**
     * Starts at the search criteria endpoint; GetGroups switches it.
     */
    String mUrl = url_recent;

    private String mParameters;
    private ArrayList<AdvanceSearchData> mAdvancedSearches;
    private ArrayList<Group> mGroups;

    public String getmUrl() {
        return mUrl;
    }

    public GetAdvanceSearchData(Context appContext, Context context, String playerType, String sportId) {
        super(null, appContext, context);
        JSONObject params = new JSONObject();

        // A JSONException is ignored, so construction does not fail here, but the body may lack
        // keys.
        try {
            params.put("playerType", playerType);
            params.put("sportID", sportId);
        } catch (JSONException e) { }

        mParameters = params.toString();

        mAdvancedSearches = new ArrayList<>();
        mGroups = new ArrayList<>();
    }

    /**
     * Call this before the request task runs, because doInBackground reads mUrl only at that
     * point.
     */
    public void GetGroups() {
        mUrl = url_groups;
    }

    public void execute() {
        super.setParameters(mParameters);
    }

    public void processResult() {
        // Any status other than SUCCESS leaves both lists untouched.
        if (getRequestStatus() != RequestStatus.SUCCESS) return;

        try {
            JSONObject data = getData();

            // The top-level key decides which list is filled; a reply with both keys fills only
            // the criteria list.
            if (data.has("SearchCriteriaList")) {

                JSONArray arrayAdvancedSearchData = data.getJSONArray("SearchCriteriaList");

                for (int i = 0; i < arrayAdvancedSearchData.length(); i++) {

                    JSONObject obj = arrayAdvancedSearchData.getJSONObject(i);
                    // A missing key makes getString throw, which ends the loop through the catch
                    // below while keeping entries already added.
                    String searchExpression = obj.getString("SearchExpression");
                    String positionExpression = obj.getString("PositionExpression");
                    String modifiedDate = obj.getString("ModifiedDate");
                    String keywordDisplay = obj.getString("KeywordDisplay");
                    String category = obj.getString("Category");
                    String sportId = obj.getString("SportID");
                    String dynamicExpression = obj.getString("DynamicExpression");
                    String searchCriteriaId = obj.getString("SearchCriteriaID");
                    String dynamicCount = obj.getString("DynamicCount");

                    AdvanceSearchData toAdd = new AdvanceSearchData(searchExpression, positionExpression, modifiedDate, keywordDisplay, category, sportId, dynamicExpression, searchCriteriaId, dynamicCount);
                    mAdvancedSearches.add(toAdd);
                }

            } else if (data.has("PlayerAddToGroups")) {

                JSONArray arrayGroups = data.getJSONArray("PlayerAddToGroups");

                for (int i = 0; i < arrayGroups.length(); i++) {
                    JSONObject obj = arrayGroups.getJSONObject(i);
                    String listName = obj.getString("ListName");
                    String listID = obj.getString("ListID");

                    // No Added value is read from this reply, so Group gets an empty first
                    // argument, unlike the group parsing in GetConversationData.
                    Group toAdd = new Group("", listID, listName);
                    mGroups.add(toAdd);
                }
            }

        } catch (JSONException e) {
            Log.e("Error with JSON", "exception: " + e);
        }
    }

    public ArrayList<AdvanceSearchData> getAdvancedSearches() {
        return mAdvancedSearches;
    }
    public ArrayList<Group> getGroups() {
        return mGroups;
    }

    public class PostJsonData extends RequestService.PostRequest {
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null) {
                // Parsing is skipped when no JSON object came back; the base class handling runs
                // first.
                GetAdvanceSearchData.this.processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The task arguments are ignored; the outer mUrl, as set when the task runs, is always
            // used.
            return super.doInBackground(new String[]{GetAdvanceSearchData.this.mUrl});
        }
    }

    public class ProcessData extends PostJsonData {
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
        }
    }

}
