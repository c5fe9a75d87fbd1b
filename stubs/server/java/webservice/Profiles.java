/*
 * Stand-in web service (see StandInServer): the calls for player profiles, ratings, videos, groups of a player, contacts, the activity tab and NCSA data.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Profiles {

    private Profiles() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            default:
                return null;
        }
    }
}
