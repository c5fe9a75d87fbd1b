/*
 * Stand-in web service (see StandInServer): the calls for player profiles, ratings, videos, groups of a player, contacts, the activity tab and NCSA data.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Profile data lives in data.json "profiles", keyed by PlayerID: CPOverall, ratings (per coach and
 * sport), videos, contacts, answers (FieldID -> answer for the template fields that are not kept
 * in the base record) and ncsa (the player's NCSA profile, absent when NCSA has none).
 * "profileTemplate" holds the profile's sections for players ("player") and contacts ("contact");
 * a field with "Base" takes its answer from that key of the player's base record in "players".
 * "ncsaCoaches" holds each coach's NCSA choices: "universal" and the "players" he views.
 */
final class Profiles {

    private static final String ROW_DATE = "MM/dd/yyyy HH:mm:ss";

    private Profiles() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        // The NCSA calls are GETs with the player in the query, e.g. "ncsa_info?id=101".
        String[] call = operation.split("[?=&]");
        String coachId = user.has("coach") ? user.getJSONObject("coach").getString("CoachOrStaffID") : "";
        switch (call[0]) {
            case "GetPlayerDetails":
                return playerDetails(server, body);
            case "GetPlayerRatings":
                return ratings(server, body);
            case "GetPlayerVideos":
                JSONArray videos = profile(server, body.getString("playerID")).optJSONArray("videos");
                return new JSONObject().put("PlayerVideoDetails", videos == null ? new JSONArray() : videos);
            case "GetPlayerProfileDetails":
                return profileDetails(server, body);
            case "GetDiscussionsList":
                return discussionsList(server, body);
            case "GetAddToGroupList":
                return groupList(server, body);
            case "AddPlayerAddToGroup":
                return addToGroup(server, body);
            case "GetAthleteContactList":
                JSONArray contacts = profile(server, body.getString("playerID")).optJSONArray("contacts");
                return new JSONObject().put("AthleteContactList", contacts == null ? new JSONArray() : contacts);
            case "ncsa_info":
                return ncsaInfo(server, call.length > 2 ? call[2] : "", coachId);
            case "ncsa_universal":
                return new JSONObject().put("active", ncsaCoach(server, coachId).getBoolean("universal"));
            case "activate_ncsa":
            case "activate_universal_ncsa":
                return activateNcsa(server, call[0].contains("universal"), call.length > 2 ? call[2] : "", coachId);
            case "deactivate_ncsa":
            case "deactivate_universal_ncsa":
                return deactivateNcsa(server, call[0].contains("universal"), call.length > 2 ? call[2] : "", coachId);
            default:
                return null;
        }
    }

    /** This area's data for the player, made on first use. */
    static JSONObject profile(StandInServer server, String playerId) throws JSONException {
        if (!server.data.has("profiles")) {
            server.data.put("profiles", new JSONObject());
        }
        JSONObject profiles = server.data.getJSONObject("profiles");
        if (!profiles.has(playerId)) {
            profiles.put(playerId, new JSONObject());
        }
        return profiles.getJSONObject(playerId);
    }

    private static JSONObject playerDetails(StandInServer server, JSONObject body) throws JSONException {
        JSONObject player = server.player(body.getString("playerID"), body.getString("playerType"));
        if (player == null) {
            return StandInServer.message("No such player");
        }
        JSONObject profile = profile(server, player.getString("PlayerID"));
        JSONArray videos = profile.optJSONArray("videos");
        // The last interaction is the newest row of the activity tab.
        JSONArray rows = discussions(server, player.getString("PlayerID"), player.getString("PlayerType"));
        Object lastInteraction = rows.length() == 0 ? JSONObject.NULL
                : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date(rows.getJSONObject(0).optString("CreateDate")));
        return new JSONObject().put("PlayerDetails", new JSONArray().put(new JSONObject()
                .put("CellPhoneNumber", player.getString("CellPhoneNumber"))
                .put("ContactNo", player.getString("ContactNo"))
                .put("EmailAddress", player.getString("EmailAddress"))
                .put("FirstName", player.getString("FirstName"))
                .put("LastName", player.getString("LastName"))
                .put("PlayerID", player.getString("PlayerID"))
                .put("ProfileImage", player.getString("ProfileImage"))
                .put("Organization", player.getString("Organization"))
                .put("GradYear", player.getString("GraduationYear"))
                .put("Position", player.getString("Position"))
                .put("CPOverall", profile.optString("CPOverall", ""))
                .put("LastInteraction", lastInteraction)
                .put("Videos", Integer.toString(videos == null ? 0 : videos.length()))));
    }

    /** The ratings of the sport, the asking coach's first ("My Ratings"), then the other coaches'. */
    private static JSONObject ratings(StandInServer server, JSONObject body) throws JSONException {
        JSONArray all = profile(server, body.getString("playerID")).optJSONArray("ratings");
        List<JSONObject> staff = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject coach = all.getJSONObject(i);
            if (!coach.getString("SportID").equals(body.getString("sportID")) || coach.getJSONArray("Ratings").length() == 0) {
                continue;
            }
            JSONArray details = new JSONArray();
            for (int j = 0; j < coach.getJSONArray("Ratings").length(); j++) {
                JSONObject rating = coach.getJSONArray("Ratings").getJSONObject(j);
                details.put(new JSONObject().put("OrderOf", rating.getString("OrderOf"))
                        .put("sRatingName", rating.getString("sRatingName"))
                        .put("iRatingValue", rating.getString("iRatingValue"))
                        .put("CoachID", coach.getString("CoachID")));
            }
            JSONObject member = new JSONObject().put("Name", coach.getString("Name")).put("PlayerRatingsDetails", details);
            staff.add(coach.getString("CoachID").equals(body.getString("coachID")) ? 0 : staff.size(), member);
        }
        return new JSONObject().put("StaffMember", new JSONArray(staff));
    }

    /** The profile's sections with this player's answers. */
    private static JSONObject profileDetails(StandInServer server, JSONObject body) throws JSONException {
        JSONObject player = server.player(body.getString("playerID"), body.getString("playerType"));
        if (player == null) {
            return StandInServer.message("No such player");
        }
        JSONObject answers = profile(server, player.getString("PlayerID")).optJSONObject("answers");
        JSONArray sections = server.data.getJSONObject("profileTemplate").getJSONArray(player.getString("PlayerType").equals("C") ? "contact" : "player");
        JSONArray template = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONArray fields = sections.getJSONObject(i).getJSONArray("PlayerFields");
            JSONArray playerFields = new JSONArray();
            for (int j = 0; j < fields.length(); j++) {
                JSONObject field = new JSONObject(fields.getJSONObject(j).toString());
                Object answer = field.has("Base") ? player.opt(field.getString("Base"))
                        : answers == null ? null : answers.opt(field.getString("FieldID"));
                field.remove("Base");
                field.put("Answer", answer == null || answer.toString().isEmpty() ? JSONObject.NULL : shown(field, answer.toString()));
                playerFields.put(field);
            }
            template.put(new JSONObject().put("TemplateName", sections.getJSONObject(i).getString("TemplateName")).put("PlayerFields", playerFields));
        }
        return new JSONObject().put("Template", template);
    }

    /** An answer as saved (UpdatePlayer sends option IDs, "6.2" heights, 9 school parts) as the profile shows it. */
    private static String shown(JSONObject field, String answer) throws JSONException {
        switch (field.getString("FieldType")) {
            case "C":
            case "R":
            case "Q":
            case "K":
            case "D":
                if (field.isNull("MultiFieldValue")) {
                    return answer;
                }
                // Option IDs become their names, joined as the edit form joins them.
                JSONObject options = field.getJSONObject("MultiFieldValue").getJSONObject("fields");
                StringBuilder names = new StringBuilder();
                for (String part : answer.split(",")) {
                    String name = part.trim();
                    for (String key : new String[] {"FieldValue", "SportPosition"}) {
                        JSONArray list = options.optJSONArray(key);
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject option = list.getJSONObject(i);
                            String id = option.has("PositionID") ? option.getString("PositionID") : option.getString("FieldValueID");
                            if (id.equals(name)) {
                                name = option.has("PositionName") ? option.getString("PositionName") : option.getString("FieldValueName");
                            }
                        }
                    }
                    names.append(names.length() > 0 ? ", " : "").append(name);
                }
                return names.toString();
            case "H":
                // "6.2" (feet.inches) is shown as 6'2".
                String[] height = answer.split("\\.");
                return answer.contains("'") || height.length != 2 ? answer : height[0] + "'" + height[1] + "\"";
            case "Z":
                // The app keeps only ';'-terminated parts, so the last one (CEEB Code) needs its ';'.
                return answer.endsWith(";") ? answer : answer + ";";
            default:
                return answer;
        }
    }

    /** The player's activity: every area's rows, newest first, paged. */
    private static JSONObject discussionsList(StandInServer server, JSONObject body) throws JSONException {
        JSONArray rows = discussions(server, body.getString("playerID"), body.getString("playerType"));
        int start = Integer.parseInt(body.getString("startRowIndex"));
        int max = Integer.parseInt(body.getString("maximumRows"));
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.length() && i < start + max; i++) {
            page.put(rows.getJSONObject(i));
        }
        return new JSONObject().put("PlayerDiscussion", page);
    }

    /** Notes, duties, texts and emails of the player, newest first, numbered from 1. */
    static JSONArray discussions(StandInServer server, String playerId, String playerType) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONArray part : new JSONArray[] {Notes.discussions(server, playerId, playerType), Duties.discussions(server, playerId, playerType),
                Texts.discussions(server, playerId, playerType), Email.discussions(server, playerId, playerType)}) {
            for (int i = 0; i < part.length(); i++) {
                rows.add(part.getJSONObject(i));
            }
        }
        rows.sort((a, b) -> date(b.optString("CreateDate")).compareTo(date(a.optString("CreateDate"))));
        JSONArray sorted = new JSONArray();
        for (JSONObject row : rows) {
            sorted.put(row.put("Row", Integer.toString(sorted.length() + 1)));
        }
        return sorted;
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat(ROW_DATE, Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /** Groups (Players' "groups") of the sport, each marked with whether the player is in it. */
    private static JSONObject groupList(StandInServer server, JSONObject body) throws JSONException {
        JSONArray groups = server.data.optJSONArray("groups");
        JSONArray list = new JSONArray();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.getString("SportID").equals(body.getString("sportID"))) {
                boolean added = member(group, body.getString("playerID"), body.getString("playerType")) >= 0;
                list.put(new JSONObject().put("Added", added ? "1" : "0").put("ListID", group.getString("ListID"))
                        .put("ListName", group.getString("ListName")));
            }
        }
        return new JSONObject().put("PlayerAddToGroups", list);
    }

    private static int member(JSONObject group, String playerId, String playerType) throws JSONException {
        JSONArray members = group.getJSONArray("Members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("PlayerID").equals(playerId)
                    && members.getJSONObject(i).getString("PlayerType").equals(playerType)) {
                return i;
            }
        }
        return -1;
    }

    /** listIDs is "<ListID>-<1 to add | 0 to remove>" (GroupFragment). */
    private static JSONObject addToGroup(StandInServer server, JSONObject body) throws JSONException {
        String[] list = body.getString("listIDs").split("-");
        JSONObject player = server.player(body.getString("playerID"), null);
        JSONArray groups = server.data.optJSONArray("groups");
        for (int i = 0; player != null && groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.getString("ListID").equals(list[0])) {
                int at = member(group, player.getString("PlayerID"), player.getString("PlayerType"));
                if (list[1].equals("1") && at < 0) {
                    group.getJSONArray("Members").put(new JSONObject().put("PlayerID", player.getString("PlayerID"))
                            .put("PlayerType", player.getString("PlayerType")));
                } else if (list[1].equals("0") && at >= 0) {
                    group.getJSONArray("Members").remove(at);
                }
                return StandInServer.result("1");
            }
        }
        return StandInServer.message("No such group");
    }

    /** The coach's NCSA choices, made on first use. */
    private static JSONObject ncsaCoach(StandInServer server, String coachId) throws JSONException {
        if (!server.data.has("ncsaCoaches")) {
            server.data.put("ncsaCoaches", new JSONObject());
        }
        JSONObject coaches = server.data.getJSONObject("ncsaCoaches");
        if (!coaches.has(coachId)) {
            coaches.put(coachId, new JSONObject().put("universal", false).put("players", new JSONArray()));
        }
        return coaches.getJSONObject(coachId);
    }

    private static boolean viewing(JSONObject coach, String playerId) throws JSONException {
        JSONArray players = coach.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            if (players.getString(i).equals(playerId)) {
                return true;
            }
        }
        return false;
    }

    /** The player's NCSA profile under his email (null when NCSA has none), and whether the coach views it. */
    private static JSONObject ncsaInfo(StandInServer server, String playerId, String coachId) throws JSONException {
        JSONObject player = server.player(playerId, null);
        if (player == null) {
            return new JSONObject().put("status", "fail").put("fail", "No such player");
        }
        JSONObject coach = ncsaCoach(server, coachId);
        Object ncsa = profile(server, playerId).opt("ncsa");
        return new JSONObject().put("status", "success")
                .put("active", coach.getBoolean("universal") || viewing(coach, playerId))
                .put("data", new JSONObject().put(player.getString("EmailAddress"), ncsa == null ? JSONObject.NULL : ncsa));
    }

    private static JSONObject activateNcsa(StandInServer server, boolean universal, String playerId, String coachId) throws JSONException {
        JSONObject coach = ncsaCoach(server, coachId);
        if (universal) {
            coach.put("universal", true);
        } else if (!viewing(coach, playerId)) {
            coach.getJSONArray("players").put(playerId);
        }
        // The universal call answers with its state; one athlete's with the status the app toggles on.
        return universal ? new JSONObject().put("active", true) : new JSONObject().put("status", "success");
    }

    /** Hiding for all athletes also hides each one viewed; hiding one athlete hides him alone. */
    private static JSONObject deactivateNcsa(StandInServer server, boolean universal, String playerId, String coachId) throws JSONException {
        JSONObject coach = ncsaCoach(server, coachId);
        JSONArray players = coach.getJSONArray("players");
        if (universal) {
            coach.put("universal", false).put("players", new JSONArray());
            return new JSONObject().put("deactivated", true);
        }
        for (int i = players.length() - 1; i >= 0; i--) {
            if (players.getString(i).equals(playerId)) {
                players.remove(i);
            }
        }
        return new JSONObject().put("status", "success");
    }
}
