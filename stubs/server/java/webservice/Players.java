/*
 * Stand-in web service (see StandInServer): the calls for player lists, search, groups, templates, schools, new, edit, archive and delete players.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Players {

    private Players() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            default:
                return null;
        }
    }
}
