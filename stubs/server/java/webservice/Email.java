/*
 * Stand-in web service (see StandInServer): the calls for email, documents and message tracking.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Email {

    private Email() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            default:
                return null;
        }
    }

    /** This area's rows of a player's activity tab (GetDiscussionsList, answered in Profiles). */
    static JSONArray discussions(StandInServer server, String playerId, String playerType) throws JSONException {
        return new JSONArray();
    }
}
