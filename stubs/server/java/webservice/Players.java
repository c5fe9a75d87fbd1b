/*
 * Stand-in web service (see StandInServer): the calls for player lists, search, groups, templates, schools, new, edit, archive and delete players.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The players are data.json "players" (base records). "groups" are the sport's lists (ListID,
 * ListName, SportID, Members [{PlayerID, PlayerType}]); "searchCriteria" the coaches' saved
 * searches (a SearchCriteriaList entry plus CoachOrStaffID); "schools" the GetSchool entries;
 * "archivedPlayers" the base records ArchivePlayers took out of the lists.
 * The fields of the forms are the profile's ("profileTemplate", Profiles): a field with "Base"
 * keeps its answer in that key of the base record, every other answer goes to
 * "profiles"/PlayerID/"answers"/FieldID, where the profile reads it.
 * A saved search holds its criteria as the search sends them: SearchExpression is text as in the
 * quick search, PositionExpression position IDs joined with ",", DynamicExpression the
 * dynamicFields array as text.
 */
final class Players {

    private static final String DATE = "MM/dd/yyyy";

    private Players() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            case "GetPlayers":
                return players(server, body, body.optString("quickSearch"), body.opt("dynamicFields") instanceof JSONArray
                        ? body.getJSONArray("dynamicFields") : new JSONArray());
            case "GetPlayersWithSearchCriteria":
                return withSearchCriteria(server, body);
            case "GetSearchCriteria":
                return searchCriteria(server, body, user);
            case "GetWarboardList":
                return warboardList(server, body);
            case "GetSportTemplateFields":
                return templateFields(server, body);
            case "GetSchool":
                return schools(server, body);
            case "SavePlayer":
                return savePlayer(server, body, user);
            case "UpdatePlayer":
                return updatePlayer(server, body);
            case "ArchivePlayers":
            case "DeletePlayers":
                return remove(server, body, operation.equals("ArchivePlayers"));
            default:
                return null;
        }
    }

    private static JSONArray array(StandInServer server, String key) throws JSONException {
        if (!server.data.has(key)) {
            server.data.put(key, new JSONArray());
        }
        return server.data.getJSONArray(key);
    }

    /** The sport's players of the type ("ALL": any), in the group when listID names one, matching the text and criteria; paged. */
    private static JSONObject players(StandInServer server, JSONObject body, String text, JSONArray criteria) throws JSONException {
        String type = body.getString("playerType");
        String listId = body.optString("listID", "0-");
        JSONObject group = null;
        if (!listId.isEmpty() && !listId.startsWith("0-")) {
            group = group(server, listId.split("-")[0]);
            if (group == null) {
                return StandInServer.message("No such group");
            }
        }
        List<JSONObject> matches = new ArrayList<>();
        JSONArray players = array(server, "players");
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            if ((type.equals("ALL") || player.getString("PlayerType").equals(type))
                    && player.getString("SportID").equals(body.get("sportID").toString())
                    && (group == null || member(group, player) >= 0)
                    && contains(player, text)
                    && matches(server, player, criteria)) {
                matches.add(player);
            }
        }
        matches.sort((a, b) -> (a.optString("LastName") + " " + a.optString("FirstName"))
                .compareToIgnoreCase(b.optString("LastName") + " " + b.optString("FirstName")));
        int start = Integer.parseInt(body.optString("startRowIndex", "0"));
        int count = Integer.parseInt(body.optString("maximumRows", "1000"));
        JSONArray page = new JSONArray();
        for (int i = start; i < matches.size() && i < start + count; i++) {
            JSONObject player = matches.get(i);
            page.put(new JSONObject()
                    .put("CellPhoneNumber", player.getString("CellPhoneNumber"))
                    .put("GradutionYear", player.getString("GraduationYear"))
                    .put("Name", player.getString("LastName") + ", " + player.getString("FirstName"))
                    .put("Organization", player.getString("Organization"))
                    .put("EmailAddress", player.getString("EmailAddress"))
                    .put("Position", player.getString("Position"))
                    .put("ProfileImage", player.getString("ProfileImage"))
                    .put("Rank", player.getString("Rank"))
                    .put("ReceiverID", player.getString("PlayerID"))
                    .put("ReceiverType", player.getString("PlayerType")));
        }
        return StandInServer.result(Integer.toString(matches.size())).put("PlayerList", page);
    }

    /** The quick search: the text (any case) in the name, organization, email, position or grad year. */
    private static boolean contains(JSONObject player, String text) throws JSONException {
        String wanted = text == null ? "" : text.trim().toLowerCase(Locale.US);
        String shown = player.getString("FirstName") + " " + player.getString("LastName") + "\n" + player.getString("Organization")
                + "\n" + player.getString("EmailAddress") + "\n" + player.getString("Position") + "\n" + player.getString("GraduationYear");
        return shown.toLowerCase(Locale.US).contains(wanted);
    }

    /** A saved search run again: its text, positions and criteria. */
    private static JSONObject withSearchCriteria(StandInServer server, JSONObject body) throws JSONException {
        String dynamic = body.optString("dynamicExpression");
        JSONArray criteria = dynamic.trim().isEmpty() ? new JSONArray() : new JSONArray(dynamic);
        String positions = body.optString("positionExpression");
        JSONObject position = base(fields(server, body.getString("playerType")), "Position");
        if (!positions.trim().isEmpty() && position != null) {
            criteria.put(new JSONObject().put("Answer", positions).put("FieldID", position.getString("FieldID"))
                    .put("FieldType", position.getString("FieldType")).put("ComparisonSign", ""));
        }
        return players(server, body.put("listID", "0-"), body.optString("searchExpression"), criteria);
    }

    private static JSONObject searchCriteria(StandInServer server, JSONObject body, JSONObject user) throws JSONException {
        String coachId = user.getJSONObject("coach").getString("CoachOrStaffID");
        JSONArray all = array(server, "searchCriteria");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject search = all.getJSONObject(i);
            if (search.getString("CoachOrStaffID").equals(coachId) && search.getString("SportID").equals(body.getString("sportID"))
                    && search.getString("Category").equals(body.getString("playerType"))) {
                JSONObject entry = new JSONObject();
                for (String key : new String[] {"SearchExpression", "PositionExpression", "ModifiedDate", "KeywordDisplay", "Category",
                        "SportID", "DynamicExpression", "SearchCriteriaID", "DynamicCount"}) {
                    entry.put(key, search.getString(key));
                }
                list.put(entry);
            }
        }
        return new JSONObject().put("SearchCriteriaList", list);
    }

    /** The sport's groups (for any player type). */
    private static JSONObject warboardList(StandInServer server, JSONObject body) throws JSONException {
        JSONArray groups = array(server, "groups");
        JSONArray list = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.getString("SportID").equals(body.getString("sportID"))) {
                list.put(new JSONObject().put("ListName", group.getString("ListName")).put("ListID", group.getString("ListID")).put("Added", "0"));
            }
        }
        return new JSONObject().put("PlayerAddToGroups", list);
    }

    private static JSONObject group(StandInServer server, String listId) throws JSONException {
        JSONArray groups = array(server, "groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("ListID").equals(listId)) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    private static int member(JSONObject group, JSONObject player) throws JSONException {
        JSONArray members = group.getJSONArray("Members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("PlayerID").equals(player.getString("PlayerID"))
                    && members.getJSONObject(i).getString("PlayerType").equals(player.getString("PlayerType"))) {
                return i;
            }
        }
        return -1;
    }

    /** The profile's sections for the type (contacts have their own), as the forms get them: no answers. */
    private static JSONObject templateFields(StandInServer server, JSONObject body) throws JSONException {
        JSONArray sections = template(server, body.getString("playerType"));
        JSONArray template = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONArray fields = sections.getJSONObject(i).getJSONArray("PlayerFields");
            JSONArray playerFields = new JSONArray();
            for (int j = 0; j < fields.length(); j++) {
                JSONObject field = new JSONObject(fields.getJSONObject(j).toString());
                field.remove("Base");
                playerFields.put(field.put("Answer", JSONObject.NULL));
            }
            template.put(new JSONObject().put("TemplateName", sections.getJSONObject(i).getString("TemplateName")).put("PlayerFields", playerFields));
        }
        return new JSONObject().put("Template", template);
    }

    private static JSONArray template(StandInServer server, String playerType) throws JSONException {
        return server.data.getJSONObject("profileTemplate").getJSONArray(playerType.equals("C") ? "contact" : "player");
    }

    /** FieldID -> field of the type's template. */
    private static Map<String, JSONObject> fields(StandInServer server, String playerType) throws JSONException {
        Map<String, JSONObject> fields = new LinkedHashMap<>();
        JSONArray sections = template(server, playerType);
        for (int i = 0; i < sections.length(); i++) {
            JSONArray list = sections.getJSONObject(i).getJSONArray("PlayerFields");
            for (int j = 0; j < list.length(); j++) {
                fields.putIfAbsent(list.getJSONObject(j).getString("FieldID"), list.getJSONObject(j));
            }
        }
        return fields;
    }

    /** The field kept in that key of the base record, or null. */
    private static JSONObject base(Map<String, JSONObject> fields, String key) {
        for (JSONObject field : fields.values()) {
            if (key.equals(field.optString("Base"))) {
                return field;
            }
        }
        return null;
    }

    /** Schools whose name holds the typed text (any case). */
    private static JSONObject schools(StandInServer server, JSONObject body) throws JSONException {
        String name = body.optString("schoolName").trim().toLowerCase(Locale.US);
        JSONArray all = array(server, "schools");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("SchoolName").toLowerCase(Locale.US).contains(name)) {
                list.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("SchoolList", list);
    }

    /** A new player of the sport and type from the form's answers; the reply is his ID. */
    private static JSONObject savePlayer(StandInServer server, JSONObject body, JSONObject user) throws JSONException {
        JSONArray players = array(server, "players");
        int id = 0;
        for (JSONArray list : new JSONArray[] {players, array(server, "archivedPlayers")}) {
            for (int i = 0; i < list.length(); i++) {
                id = Math.max(id, Integer.parseInt(list.getJSONObject(i).getString("PlayerID")));
            }
        }
        JSONObject player = new JSONObject().put("PlayerID", Integer.toString(id + 1))
                .put("PlayerType", body.getString("playerType")).put("SportID", body.get("sportID").toString());
        for (String key : new String[] {"FirstName", "LastName", "CellPhoneNumber", "ContactNo", "EmailAddress", "GraduationYear",
                "Organization", "Position", "Rank"}) {
            player.put(key, "");
        }
        player.put("ProfileImage", "null");
        JSONObject answers = new JSONObject();
        String refused = apply(server, player, answers, body.getJSONArray("dynamicFields"));
        if (refused != null) {
            return StandInServer.message(refused);
        }
        for (JSONObject field : fields(server, player.getString("PlayerType")).values()) {
            if (field.getString("FieldName").equals("Created By")) {
                answers.put(field.getString("FieldID"), user.getJSONObject("coach").getString("CoachName"));
            } else if (field.getString("FieldName").equals("Registration Date")) {
                answers.put(field.getString("FieldID"), new SimpleDateFormat(DATE, Locale.US).format(new Date()));
            }
        }
        players.put(player);
        Profiles.profile(server, player.getString("PlayerID")).put("answers", answers);
        return StandInServer.result(player.getString("PlayerID"));
    }

    private static JSONObject updatePlayer(StandInServer server, JSONObject body) throws JSONException {
        JSONObject player = server.player(body.get("playerID").toString(), body.getString("playerType"));
        if (player == null) {
            return StandInServer.message("No such player");
        }
        JSONObject profile = Profiles.profile(server, player.getString("PlayerID"));
        JSONObject answers = profile.has("answers") ? profile.getJSONObject("answers") : new JSONObject();
        JSONObject changed = new JSONObject(player.toString());
        JSONObject changedAnswers = new JSONObject(answers.toString());
        String refused = apply(server, changed, changedAnswers, body.getJSONArray("dynamicFields"));
        if (refused != null) {
            return StandInServer.message(refused);
        }
        for (Iterator<String> keys = changed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            player.put(key, changed.get(key));
        }
        profile.put("answers", changedAnswers);
        return StandInServer.result("1");
    }


    /**
     * Writes the form's answers: a base field into the record (option IDs as their names), any
     * other into answers (as sent; an empty one is dropped). Returns why it is refused, or null.
     */
    private static String apply(StandInServer server, JSONObject player, JSONObject answers, JSONArray dynamicFields) throws JSONException {
        Map<String, JSONObject> fields = fields(server, player.getString("PlayerType"));
        for (int i = 0; i < dynamicFields.length(); i++) {
            JSONObject answer = dynamicFields.getJSONObject(i);
            JSONObject field = fields.get(answer.getString("FieldID"));
            String text = answer.optString("Answer").trim();
            if (field == null) {
                continue;
            }
            if (field.has("Base")) {
                player.put(field.getString("Base"), options(field).isEmpty() ? text : String.join(", ", names(field, text)));
            } else if (text.replace(";", "").isEmpty()) {
                answers.remove(field.getString("FieldID"));
            } else {
                answers.put(field.getString("FieldID"), text);
            }
        }
        if (player.getString("FirstName").isEmpty() || player.getString("LastName").isEmpty()) {
            return "Please set a first and last name";
        }
        return null;
    }

    /** A choice field's options as ID -> name. */
    private static Map<String, String> options(JSONObject field) throws JSONException {
        Map<String, String> options = new LinkedHashMap<>();
        JSONObject value = field.optJSONObject("MultiFieldValue");
        JSONObject lists = value == null ? null : value.optJSONObject("fields");
        for (String key : new String[] {"FieldValue", "SportPosition"}) {
            JSONArray list = lists == null ? null : lists.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject option = list.getJSONObject(i);
                if (option.has("PositionID")) {
                    options.put(option.getString("PositionID"), option.getString("PositionName"));
                } else {
                    options.put(option.getString("FieldValueID"), option.getString("FieldValueName"));
                }
            }
        }
        return options;
    }

    /** The parts of a "," separated answer, option IDs turned into names. */
    private static List<String> names(JSONObject field, String answer) throws JSONException {
        Map<String, String> options = options(field);
        List<String> names = new ArrayList<>();
        for (String part : answer.split(",")) {
            if (!part.trim().isEmpty()) {
                names.add(options.getOrDefault(part.trim(), part.trim()));
            }
        }
        return names;
    }

    /** Archive takes the player out of the lists (kept in "archivedPlayers"); delete also takes him out of the groups. */
    private static JSONObject remove(StandInServer server, JSONObject body, boolean archive) throws JSONException {
        JSONArray players = array(server, "players");
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            if (player.getString("PlayerID").equals(body.get("playerID").toString()) && player.getString("PlayerType").equals(body.getString("playerType"))) {
                players.remove(i);
                if (archive) {
                    array(server, "archivedPlayers").put(player);
                } else {
                    JSONArray groups = array(server, "groups");
                    for (int j = 0; j < groups.length(); j++) {
                        int at = member(groups.getJSONObject(j), player);
                        if (at >= 0) {
                            groups.getJSONObject(j).getJSONArray("Members").remove(at);
                        }
                    }
                }
                return StandInServer.result("1");
            }
        }
        return StandInServer.message("No such player");
    }

    /** Whether the player meets every criterion (dynamicFields entries). */
    private static boolean matches(StandInServer server, JSONObject player, JSONArray criteria) throws JSONException {
        if (criteria.length() == 0) {
            return true;
        }
        Map<String, JSONObject> fields = fields(server, player.getString("PlayerType"));
        JSONObject profile = server.data.optJSONObject("profiles") == null ? null
                : server.data.getJSONObject("profiles").optJSONObject(player.getString("PlayerID"));
        JSONObject answers = profile == null || profile.optJSONObject("answers") == null ? new JSONObject() : profile.getJSONObject("answers");
        for (int i = 0; i < criteria.length(); i++) {
            JSONObject criterion = criteria.getJSONObject(i);
            JSONObject field = fields.get(criterion.getString("FieldID"));
            if (field == null) {
                return false;
            }
            String value = field.has("Base") ? player.optString(field.getString("Base")) : answers.optString(field.getString("FieldID"));
            if (!meets(field, value, criterion.optString("Answer"), criterion.optString("ComparisonSign"))) {
                return false;
            }
        }
        return true;
    }

    private static boolean meets(JSONObject field, String value, String answer, String sign) throws JSONException {
        switch (field.getString("FieldType")) {
            case "Z":
                // Nine ';' parts (school, Address 1 ... CEEB Code); each filled part is to be in the player's.
                String[] wanted = answer.split(";", -1);
                String[] has = value.split(";", -1);
                for (int i = 0; i < wanted.length; i++) {
                    if (!wanted[i].trim().isEmpty()
                            && (i >= has.length || !has[i].toLowerCase(Locale.US).contains(wanted[i].trim().toLowerCase(Locale.US)))) {
                        return false;
                    }
                }
                return true;
            case "C":
            case "R":
            case "D":
                // Option IDs: any one of them.
                Set<String> chosen = new HashSet<>(names(field, answer));
                chosen.retainAll(names(field, value));
                return !chosen.isEmpty();
            case "H":
                // feet.inches
                return value.matches("\\d+\\.\\d+") && compare(inches(value), inches(answer), sign);
            case "X":
            case "A":
                // "from-to", either side may be empty.
                String[] range = answer.split("-", -1);
                Date date = date(value);
                return date != null && (range[0].isEmpty() || !date.before(date(range[0])))
                        && (range.length < 2 || range[1].isEmpty() || !date.after(date(range[1])));
            default:
                if (value.matches("-?\\d+(\\.\\d+)?") && answer.trim().matches("-?\\d+(\\.\\d+)?") && !sign.isEmpty()) {
                    return compare(Double.parseDouble(value), Double.parseDouble(answer.trim()), sign);
                }
                return sign.equals("=") ? value.equalsIgnoreCase(answer.trim())
                        : value.toLowerCase(Locale.US).contains(answer.trim().toLowerCase(Locale.US));
        }
    }

    private static boolean compare(double value, double answer, String sign) {
        switch (sign) {
            case ">":
                return value > answer;
            case "<":
                return value < answer;
            default:
                return value == answer;
        }
    }

    private static double inches(String height) {
        String[] parts = height.split("\\.");
        return Integer.parseInt(parts[0]) * 12 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
        format.setLenient(false);
        return format.parse(text.trim(), new ParsePosition(0));
    }
}
