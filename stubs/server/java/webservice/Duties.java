/*
 * Stand-in web service (see StandInServer): the calls for duties and staff members.
 * data.json "duties": one record per duty (a repeating duty is saved as one record per
 * occurrence), dates "yyyy-MM-dd HH:mm:ss", its staff under "Assignments" (CoachORStaffID and
 * dutyStatus "O" open or "C" completed), its players under "Players" (PlayerID, PlayerType).
 * data.json "staff": the coaches and staff members, with the sports they work in ("SportIDs").
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The handlers read and change server.data's "duties" array in place. A save, update, status
 * change or delete is therefore seen by every later call on the same server.
 */
final class Duties {

    /** How the service writes dates ("DutyStartDate", "DutyEndDate", "Until"). */
    private static final DateTimeFormatter RAW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** How the app sends them ("fromDate", "toDate", "untilDate"). */
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);
    /** The listing's "dutyDate". */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /** The activity tab's "CreateDate". */
    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);

    private Duties() {
    }

    /**
     * Any operation name not listed gives null rather than an error. Only UpdateDutyStatus and
     * SaveDuty receive the user, from whom they read the signed-in coach's id.
     */
    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            case "GetDutyListing":
                return listing(server, body);
            case "GetDutyDetails":
                return details(server, body);
            case "UpdateDutyStatus":
                return updateStatus(server, body, user);
            case "SaveDuty":
                return save(server, body, user);
            case "UpdateDuty":
                return update(server, body);
            case "DeleteDuty":
                return delete(server, body);
            case "GetStaffMembers":
                return staffMembers(server, body);
            default:
                return null;
        }
    }

    /** This area's rows of a player's activity tab (GetDiscussionsList, answered in Profiles). */
    static JSONArray discussions(StandInServer server, String playerId, String playerType) throws JSONException {
        // A duty is collected when one of its players matches on both PlayerID and PlayerType. The
        // break keeps a duty that lists the same player twice from being added twice. The
        // newest-first sort below compares raw "yyyy-MM-dd HH:mm:ss" strings; since that format is
        // fixed-width and zero-padded, string order equals time order.
        List<JSONObject> tagged = new ArrayList<>();
        JSONArray duties = duties(server);
        for (int i = 0; i < duties.length(); i++) {
            JSONObject duty = duties.getJSONObject(i);
            JSONArray players = duty.getJSONArray("Players");
            for (int j = 0; j < players.length(); j++) {
                if (players.getJSONObject(j).getString("PlayerID").equals(playerId)
                        && players.getJSONObject(j).getString("PlayerType").equals(playerType)) {
                    tagged.add(duty);
                    break;
                }
            }
        }
        // Newest first, as the tab lists them.
        tagged.sort(Comparator.comparing((JSONObject duty) -> duty.optString("DutyStartDate")).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject duty : tagged) {
            // An unknown creator gives an empty CoachName, while CoachID still carries the stored
            // id.
            JSONObject creator = server.staffMember(duty.getString("CreatedBy"));
            // "Row" is 1-based because rows.length() is read before this put: the first row gets
            // "1", the second "2". CreateDate is the stored start reformatted to MM/dd/yyyy
            // HH:mm:ss, keeping the 24-hour time.
            rows.put(new JSONObject()
                    .put("AttachmentCount", "0")
                    .put("Bounced", "0")
                    .put("BulkTextCount", "0")
                    .put("CoachName", creator == null ? "" : creator.getString("UserName"))
                    .put("CoachID", duty.getString("CreatedBy"))
                    .put("Comment", duty.getString("Subject"))
                    .put("CommentType", "D")
                    .put("CreateDate", ROW_DATE.format(parse(duty.getString("DutyStartDate"), RAW)))
                    .put("ID", duty.getString("DutyID"))
                    .put("MessageType", "D")
                    .put("Opened", "null")
                    .put("ReplyMessage", duty.getString("Message"))
                    .put("Row", Integer.toString(rows.length() + 1))
                    .put("RulesMessage", "")
                    .put("Status", duty.getString("dutyStatus"))
                    .put("Unsubscribed", "0")
                    .put("totalReplies", "null"));
        }
        return rows;
    }

    /**
     * "da": the duties that fall on dutyDate (a multi-day duty on each of its days); "mn": those
     * starting in dutyDate's month; "al": all those not over before dutyDate. Only the sport's, in
     * start order.
     */
    private static JSONObject listing(StandInServer server, JSONObject body) throws JSONException {
        // dutyDate holds only a day; parse's DAY branch makes it midnight, and toLocalDate drops
        // the time again. A malformed date fails the request with a JSONException.
        LocalDate day = parse(body.getString("dutyDate"), DAY).toLocalDate();
        String filter = body.getString("filter");
        List<JSONObject> found = new ArrayList<>();
        JSONArray duties = duties(server);
        for (int i = 0; i < duties.length(); i++) {
            JSONObject duty = duties.getJSONObject(i);
            // Other sports' duties are skipped before their dates are parsed, so a bad date in
            // another sport's duty cannot fail this listing.
            if (!duty.getString("SportID").equals(body.getString("sportID"))) {
                continue;
            }
            LocalDate start = parse(duty.getString("DutyStartDate"), RAW).toLocalDate();
            LocalDate end = parse(duty.getString("DutyEndDate"), RAW).toLocalDate();
            boolean listed;
            switch (filter) {
                case "da":
                    // Both ends are inclusive and times are ignored. A duty from Monday 18:00 to
                    // Wednesday 00:30 is listed for Monday, Tuesday and Wednesday.
                    listed = !day.isBefore(start) && !day.isAfter(end);
                    break;
                case "mn":
                    // Only the start month counts, so a duty starting on a month's last day and
                    // ending in the next month is listed in the first month only.
                    listed = start.getYear() == day.getYear() && start.getMonth() == day.getMonth();
                    break;
                case "al":
                    // A duty ending on dutyDate itself is still listed.
                    listed = !end.isBefore(day);
                    break;
                default:
                    // An unknown filter fails the whole request instead of listing nothing.
                    throw new JSONException("Unknown filter " + filter);
            }
            if (listed) {
                found.add(duty);
            }
        }
        // Sorting the raw strings gives time order because the stored format is fixed-width.
        // List.sort is stable, so duties with equal starts keep their stored order.
        found.sort(Comparator.comparing((JSONObject duty) -> duty.optString("DutyStartDate")));
        JSONArray list = new JSONArray();
        for (JSONObject duty : found) {
            list.put(reply(server, duty));
        }
        return dutyList(list);
    }

    private static JSONObject details(StandInServer server, JSONObject body) throws JSONException {
        // GetDutyDetails, UpdateDutyStatus and DeleteDuty read the id under "dutyId", while
        // UpdateDuty reads "dutyID".
        JSONObject duty = find(server, body.getString("dutyId"));
        if (duty == null) {
            // An unknown id gives a message object rather than an empty DutyList.
            return StandInServer.message("This duty no longer exists");
        }
        return dutyList(new JSONArray().put(reply(server, duty)));
    }

    /**
     * The signed-in staff member's part of the duty takes the status (for someone not assigned to
     * it, every part); the duty has it once every part has.
     */
    private static JSONObject updateStatus(StandInServer server, JSONObject body, JSONObject user) throws JSONException {
        JSONObject duty = find(server, body.getString("dutyId"));
        if (duty == null) {
            return StandInServer.result("0");
        }
        String status = body.getString("dutyStatus");
        String me = coachId(user);
        JSONArray assignments = duty.getJSONArray("Assignments");
        boolean mine = false;
        // The loop does not break, so every assignment carrying the user's id takes the status.
        for (int i = 0; i < assignments.length(); i++) {
            if (assignments.getJSONObject(i).getString("CoachORStaffID").equals(me)) {
                assignments.getJSONObject(i).put("dutyStatus", status);
                mine = true;
            }
        }
        // Trace: assignments A "O" and B "O", the user is A, status "C". A becomes "C" above, then
        // all turns false on B, and the duty stays "O" until B also reports "C". If the user is
        // unassigned, each part is set before it is checked, so all stays true. With no
        // assignments, the duty takes the status directly.
        boolean all = true;
        for (int i = 0; i < assignments.length(); i++) {
            if (!mine) {
                assignments.getJSONObject(i).put("dutyStatus", status);
            }
            all &= assignments.getJSONObject(i).getString("dutyStatus").equals(status);
        }
        if (all) {
            duty.put("dutyStatus", status);
        }
        return StandInServer.result("1");
    }

    /** A new duty; one that repeats is saved once for each day it falls on, up to untilDate. */
    private static JSONObject save(StandInServer server, JSONObject body, JSONObject user) throws JSONException {
        // Both dates come in the app's "MM/dd/yyyy hh:mm a" form. The span is kept as a Duration,
        // so a duty from 18:00 to 20:00 lasts two hours on every copy.
        LocalDateTime start = parse(body.getString("fromDate"), SENT);
        LocalDateTime end = parse(body.getString("toDate"), SENT);
        int repeat = body.getInt("repeat");
        // A negative repeat means a single duty: until is the start, and "Until" is stored as JSON
        // null.
        LocalDateTime until = repeat < 0 ? start : parse(body.getString("untilDate"), SENT);
        Duration length = Duration.between(start, end);
        JSONArray duties = duties(server);
        // The equals(start) term always admits the first pass, so at least one record is saved
        // even when untilDate is before fromDate. Steps keep start's time of day, and until's time
        // counts too. With a start at 18:00 and untilDate at 12:00 on the last day, that last
        // day's 18:00 occurrence is after until and is not saved.
        for (LocalDateTime occurrence = start; occurrence.equals(start) || !occurrence.isAfter(until); occurrence = occurrence.plusDays(1)) {
            // The start occurrence is saved even when it breaks the pattern, for example a
            // weekdays-only duty starting on a Saturday.
            if (!occurrence.equals(start) && !fallsOn(repeat, start.toLocalDate(), occurrence.toLocalDate())) {
                continue;
            }
            // Each record is appended before the next pass, so recomputing the id gives
            // consecutive ids: max+1, max+2, and so on.
            int id = nextId(duties);
            JSONObject duty = new JSONObject()
                    .put("DutyID", Integer.toString(id))
                    .put("SportID", body.getString("sportID"))
                    .put("CreatedBy", coachId(user))
                    .put("dutyStatus", "O")
                    .put("Repeat", Integer.toString(repeat))
                    .put("Until", repeat < 0 ? JSONObject.NULL : RAW.format(until))
                    .put("MessageID", "0")
                    .put("Assignments", new JSONArray())
                    .put("Players", new JSONArray());
            write(duty, body, occurrence, occurrence.plus(length));
            // When sendMail is 1, MessageID becomes the duty's own id; otherwise it stays "0".
            if (body.getInt("sendMail") == 1) {
                duty.put("MessageID", Integer.toString(id));
            }
            duties.put(duty);
        }
        return StandInServer.result("1");
    }

    /** One duty (one occurrence of a repeating one); "untilDate" comes empty, so its until stays. */
    private static JSONObject update(StandInServer server, JSONObject body) throws JSONException {
        JSONObject duty = find(server, body.getString("dutyID"));
        if (duty == null) {
            return StandInServer.result("0");
        }
        // Only this record changes; other occurrences of a repeating duty keep their dates. write
        // keeps the status of staff who are still assigned.
        write(duty, body, parse(body.getString("fromDate"), SENT), parse(body.getString("toDate"), SENT));
        duty.put("Repeat", Integer.toString(body.getInt("repeat")));
        // MessageID is set only once, so a duty that already has a message keeps its id.
        if (body.getInt("sendMail") == 1 && duty.getString("MessageID").equals("0")) {
            duty.put("MessageID", duty.getString("DutyID"));
        }
        return StandInServer.result("1");
    }

    private static JSONObject delete(StandInServer server, JSONObject body) throws JSONException {
        JSONArray duties = duties(server);
        for (int i = 0; i < duties.length(); i++) {
            if (duties.getJSONObject(i).getString("DutyID").equals(body.getString("dutyId"))) {
                // Only the first matching record is removed. Returning at once avoids reading
                // indexes that remove has shifted.
                duties.remove(i);
                return StandInServer.result("1");
            }
        }
        return StandInServer.result("0");
    }

    private static JSONObject staffMembers(StandInServer server, JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray staff = server.data.getJSONArray("staff");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject member = staff.getJSONObject(i);
            JSONArray sports = member.getJSONArray("SportIDs");
            // With no break, a member whose SportIDs holds the sport twice is listed twice.
            for (int j = 0; j < sports.length(); j++) {
                if (sports.getString(j).equals(body.getString("sportID"))) {
                    list.put(new JSONObject()
                            .put("CellNumber", member.getString("CellNumber"))
                            .put("CoachORStaffID", member.getString("CoachORStaffID"))
                            .put("ContactNumber", member.getString("ContactNumber"))
                            .put("EmailAddress", member.getString("EmailAddress"))
                            .put("UserName", member.getString("UserName")));
                }
            }
        }
        return new JSONObject().put("StaffList", list);
    }

    /** The fields SaveDuty and UpdateDuty both send. */
    private static void write(JSONObject duty, JSONObject body, LocalDateTime start, LocalDateTime end) throws JSONException {
        duty.put("Subject", body.getString("subject"))
                .put("Message", body.getString("message"))
                .put("Urgency", body.getString("urgency"))
                .put("DutyType", Integer.toString(body.getInt("dutyType")))
                .put("DutyStartDate", RAW.format(start))
                .put("DutyEndDate", RAW.format(end));
        // Assigned staff keep their status; those newly assigned start open.
        JSONArray old = duty.getJSONArray("Assignments");
        JSONArray assignments = new JSONArray();
        // "coaches" is a comma-separated id list. Empty pieces are skipped, so "" assigns nobody
        // and "3,,5" assigns two.
        for (String id : body.getString("coaches").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            String status = "O";
            // Without a break, the last old entry with this id gives the status that is kept.
            for (int i = 0; i < old.length(); i++) {
                if (old.getJSONObject(i).getString("CoachORStaffID").equals(id)) {
                    status = old.getJSONObject(i).getString("dutyStatus");
                }
            }
            assignments.put(new JSONObject().put("CoachORStaffID", id).put("dutyStatus", status));
        }
        duty.put("Assignments", assignments);
        // "<PlayerType>-<PlayerID>" tags one player; "" leaves the players as they are.
        String player = body.getString("playerId");
        if (!player.isEmpty()) {
            // For example, "P-12" tags PlayerType "P" with PlayerID "12", replacing any players
            // tagged before.
            String[] typeAndId = player.split("-");
            duty.put("Players", new JSONArray().put(new JSONObject().put("PlayerID", typeAndId[1]).put("PlayerType", typeAndId[0])));
        }
    }

    /** Whether a duty repeating by this code (0 daily ... 6 yearly) from start falls on day. */
    private static boolean fallsOn(int repeat, LocalDate start, LocalDate day) {
        // Codes: 0 every day, 1 Monday to Friday, 2 Monday/Wednesday/Friday, 3 Tuesday/Thursday, 4
        // start's weekday, 5 start's day of month, 6 start's day and month. Any other code gives
        // false, so only the start is saved. Under code 5, a start on the 31st skips shorter
        // months.
        DayOfWeek weekday = day.getDayOfWeek();
        switch (repeat) {
            case 0:
                return true;
            case 1:
                return weekday != DayOfWeek.SATURDAY && weekday != DayOfWeek.SUNDAY;
            case 2:
                return weekday == DayOfWeek.MONDAY || weekday == DayOfWeek.WEDNESDAY || weekday == DayOfWeek.FRIDAY;
            case 3:
                return weekday == DayOfWeek.TUESDAY || weekday == DayOfWeek.THURSDAY;
            case 4:
                return weekday == start.getDayOfWeek();
            case 5:
                return day.getDayOfMonth() == start.getDayOfMonth();
            case 6:
                return day.getDayOfMonth() == start.getDayOfMonth() && day.getMonth() == start.getMonth();
            default:
                return false;
        }
    }

    /** A duty as GetDutyListing and GetDutyDetails write it. */
    private static JSONObject reply(StandInServer server, JSONObject duty) throws JSONException {
        // Each assignment yields its id and a name/status entry in "cstb"; an unknown staff id
        // gives an empty name. The ids are joined with commas under "CoachORStaffRecieverID".
        JSONArray assignments = duty.getJSONArray("Assignments");
        List<String> ids = new ArrayList<>();
        JSONArray cstb = new JSONArray();
        for (int i = 0; i < assignments.length(); i++) {
            String id = assignments.getJSONObject(i).getString("CoachORStaffID");
            JSONObject member = server.staffMember(id);
            ids.add(id);
            cstb.put(new JSONObject()
                    .put("Name", member == null ? "" : member.getString("UserName"))
                    .put("dutyStatus", assignments.getJSONObject(i).getString("dutyStatus")));
        }
        JSONArray tagged = duty.getJSONArray("Players");
        JSONArray players = new JSONArray();
        for (int i = 0; i < tagged.length(); i++) {
            String id = tagged.getJSONObject(i).getString("PlayerID");
            // A player that server.player does not return leaves PlayerName empty.
            JSONObject player = server.player(id, null);
            players.put(new JSONObject()
                    .put("PlayerID", id)
                    .put("PlayerName", player == null ? "" : player.getString("FirstName") + " " + player.getString("LastName"))
                    .put("PlayerType", tagged.getJSONObject(i).getString("PlayerType")));
        }
        // MultiDay depends on calendar dates only: 23:00 to 01:00 the next day counts as
        // multi-day, while 08:00 to 20:00 the same day does not.
        boolean multiDay = !parse(duty.getString("DutyStartDate"), RAW).toLocalDate()
                .equals(parse(duty.getString("DutyEndDate"), RAW).toLocalDate());
        // PlayerID is filled only when exactly one player is tagged, and Players is JSON null when
        // none are.
        return new JSONObject()
                .put("CoachORStaffRecieverID", String.join(",", ids))
                .put("DutyAssignment", new JSONObject().put("AssignedTo", new JSONObject().put("cstb", cstb)))
                .put("DutyEndDate", duty.getString("DutyEndDate"))
                .put("DutyID", duty.getString("DutyID"))
                .put("DutyStartDate", duty.getString("DutyStartDate"))
                .put("DutyType", duty.getString("DutyType"))
                .put("Message", duty.getString("Message"))
                .put("MessageID", duty.getString("MessageID"))
                .put("MultiDay", multiDay ? "1" : JSONObject.NULL)
                .put("PlayerID", players.length() == 1 ? players.getJSONObject(0).getString("PlayerID") : JSONObject.NULL)
                .put("Players", players.length() == 0 ? JSONObject.NULL : players)
                .put("Repeat", duty.getString("Repeat"))
                .put("Subject", duty.getString("Subject"))
                .put("Until", duty.get("Until"))
                .put("Urgency", duty.getString("Urgency"))
                .put("dutyStatus", duty.getString("dutyStatus"));
    }

    private static JSONObject dutyList(JSONArray list) throws JSONException {
        // GetDutyListing and GetDutyDetails both return this DocumentElement.DutyList shape.
        return new JSONObject().put("DocumentElement", new JSONObject().put("DutyList", list));
    }

    private static JSONArray duties(StandInServer server) throws JSONException {
        return server.data.getJSONArray("duties");
    }

    private static JSONObject find(StandInServer server, String dutyId) throws JSONException {
        JSONArray duties = duties(server);
        for (int i = 0; i < duties.length(); i++) {
            if (duties.getJSONObject(i).getString("DutyID").equals(dutyId)) {
                return duties.getJSONObject(i);
            }
        }
        return null;
    }

    private static int nextId(JSONArray duties) throws JSONException {
        // Ids are parsed as integers; with no duties the first id is 1. A non-numeric stored id
        // throws NumberFormatException.
        int max = 0;
        for (int i = 0; i < duties.length(); i++) {
            max = Math.max(max, Integer.parseInt(duties.getJSONObject(i).getString("DutyID")));
        }
        return max + 1;
    }

    private static String coachId(JSONObject user) throws JSONException {
        // The user's key is "CoachOrStaffID", unlike "CoachORStaffID" in duty and staff records.
        return user.getJSONObject("coach").getString("CoachOrStaffID");
    }

    private static LocalDateTime parse(String text, DateTimeFormatter format) throws JSONException {
        try {
            // The formatter is compared by identity, so only the DAY constant takes the date-only
            // path. Any parse failure becomes a JSONException naming the text.
            return format == DAY ? LocalDate.parse(text, format).atStartOfDay() : LocalDateTime.parse(text, format);
        } catch (DateTimeParseException e) {
            throw new JSONException("Bad date " + text);
        }
    }
}
