/*
 * Stand-in web service (see StandInServer): the calls for notes (comments), compliance rules and phone calls.
 * data.json "notes": one record per note (CommentID, SportID, commentType, Comment, startDate and endDate
 * "MM/dd/yyyy HH:mm:ss" as the app sends them, PhoneNumberCalled, PhoneNumberFrom, CoachORStaffID of the
 * coach who wrote it, CreateDate), its players under "Recipients" (Type, ReceiverID, and the RulesMessage
 * the compliance rules gave for that player when it was saved; "" when none).
 * data.json "compliance": the contact rules. A rule applies to a player of PlayerType in SportID whose
 * GraduationYear it names ("" = any), for ContactType (C call, L email), on the days From..To
 * ("MM/dd/yyyy"; "" = no bound); WarningMessage says why. See warnings(...). The texting rules are
 * Texts' ("smsRules"), which also answers GetComplianceRulesByPlayer for texts.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Notes {

    /** How notes' dates are sent and kept ("startDate", "endDate", "CreateDate"). */
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);
    /** A rule's days, and PhoneCallPermissible's "call_date". */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /** GetLastCommentDate's answer, shown as it is. */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);

    private Notes() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        // PhoneCallPermissible posts to <rails>/sport/<id>/user/<coach id>: its last segment is the coach.
        if (body.has("call_date") && user.has("coach") && operation.equals(user.getJSONObject("coach").getString("CoachOrStaffID"))) {
            return phoneCallPermissible(server, body);
        }
        switch (operation) {
            case "SaveComment":
                return save(server, body);
            case "UpdateComment":
                return update(server, body);
            case "GetCommentDetails":
                return details(server, body);
            case "DeleteCommentReceiver":
                return deleteReceiver(server, body);
            case "GetComplianceRulesByPlayer":
                return body.getString("contactType").equals("Q") ? null : rulesByPlayer(server, body);
            case "GetLastCommentDate":
                return lastCommentDate(server, body);
            default:
                return null;
        }
    }

    /** This area's rows of a player's activity tab (GetDiscussionsList, answered in Profiles). */
    static JSONArray discussions(StandInServer server, String playerId, String playerType) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray notes = notes(server);
        for (int i = 0; i < notes.length(); i++) {
            if (recipient(notes.getJSONObject(i), playerId, playerType) != null) {
                found.add(notes.getJSONObject(i));
            }
        }
        // Newest first, as the tab lists them.
        found.sort(Comparator.comparing(Notes::rowDate).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject note : found) {
            JSONObject staff = server.staffMember(note.getString("CoachORStaffID"));
            rows.put(new JSONObject()
                    .put("AttachmentCount", "0")
                    .put("Bounced", "0")
                    .put("BulkTextCount", "0")
                    .put("CoachName", staff == null ? "" : staff.getString("UserName"))
                    .put("CoachID", note.getString("CoachORStaffID"))
                    .put("Comment", note.getString("Comment"))
                    .put("CommentType", note.getString("commentType"))
                    .put("CreateDate", STORED.format(rowDate(note)))
                    .put("ID", note.getString("CommentID"))
                    .put("MessageType", note.getString("commentType"))
                    .put("Opened", "null")
                    .put("ReplyMessage", "")
                    .put("Row", Integer.toString(rows.length() + 1))
                    .put("RulesMessage", recipient(note, playerId, playerType).getString("RulesMessage"))
                    .put("Status", "")
                    .put("Unsubscribed", "0")
                    .put("totalReplies", "null"));
        }
        return rows;
    }

    /**
     * The warnings the compliance rules give for contacting this player (a "players" record) in this way
     * on this day.
     */
    static List<String> warnings(StandInServer server, JSONObject player, String contactType, LocalDate day) throws JSONException {
        List<String> warnings = new ArrayList<>();
        JSONArray rules = server.data.getJSONArray("compliance");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule.getString("ContactType").equals(contactType)
                    && rule.getString("SportID").equals(player.getString("SportID"))
                    && rule.getString("PlayerType").equals(player.getString("PlayerType"))
                    && (rule.getString("GraduationYear").isEmpty() || rule.getString("GraduationYear").equals(player.getString("GraduationYear")))
                    && (rule.getString("From").isEmpty() || !day.isBefore(LocalDate.parse(rule.getString("From"), DAY)))
                    && (rule.getString("To").isEmpty() || !day.isAfter(LocalDate.parse(rule.getString("To"), DAY)))) {
                warnings.add(rule.getString("WarningMessage"));
            }
        }
        return warnings;
    }

    /** A new note for the players in SelectedRecipients; the result is its CommentID ("0": none saved). */
    private static JSONObject save(StandInServer server, JSONObject body) throws JSONException {
        JSONArray selected = body.getJSONArray("SelectedRecipients");
        if (selected.length() == 0) {
            return StandInServer.result("0");
        }
        JSONArray notes = notes(server);
        int id = 8000;
        for (int i = 0; i < notes.length(); i++) {
            id = Math.max(id, Integer.parseInt(notes.getJSONObject(i).getString("CommentID")));
        }
        JSONObject note = new JSONObject()
                .put("CommentID", Integer.toString(id + 1))
                .put("SportID", body.getString("sportId"))
                .put("CoachORStaffID", body.getString("createdBy"))
                .put("CreateDate", STORED.format(LocalDateTime.now()))
                .put("Recipients", new JSONArray());
        fill(server, note, body);
        notes.put(note);
        return StandInServer.result(note.getString("CommentID"));
    }

    /** Changes a note; players in SelectedRecipients that it didn't have yet are added. The writer stays. */
    private static JSONObject update(StandInServer server, JSONObject body) throws JSONException {
        JSONObject note = note(server, body.getString("commentId"));
        if (note == null) {
            return StandInServer.result("0");
        }
        fill(server, note, body);
        return StandInServer.result("1");
    }

    /** Takes SaveComment/UpdateComment's fields, then checks each of the note's players against the rules. */
    private static void fill(StandInServer server, JSONObject note, JSONObject body) throws JSONException {
        note.put("commentType", body.getString("commentType"))
                .put("Comment", body.getString("message"))
                .put("startDate", body.getString("startDate"))
                .put("endDate", body.getString("endDate"))
                .put("PhoneNumberCalled", body.getString("numberCalled"))
                .put("PhoneNumberFrom", body.getString("numberFrom"));
        JSONArray recipients = note.getJSONArray("Recipients");
        JSONArray selected = body.getJSONArray("SelectedRecipients");
        for (int i = 0; i < selected.length(); i++) {
            JSONObject receiver = selected.getJSONObject(i);
            if (recipient(note, receiver.getString("ReceiverID"), receiver.getString("Type")) == null) {
                recipients.put(new JSONObject().put("Type", receiver.getString("Type")).put("ReceiverID", receiver.getString("ReceiverID")));
            }
        }
        String contactType = contactType(note.getString("commentType"));
        LocalDate day = rowDate(note).toLocalDate();
        for (int i = 0; i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            JSONObject player = server.player(recipient.getString("ReceiverID"), recipient.getString("Type"));
            List<String> warnings = contactType == null || player == null ? List.of() : warnings(server, player, contactType, day);
            recipient.put("RulesMessage", String.join(", ", warnings));
        }
    }

    /** The note as one of its players sees it, with the rules it broke for him. */
    private static JSONObject details(StandInServer server, JSONObject body) throws JSONException {
        JSONObject note = note(server, body.getString("commentID"));
        JSONObject recipient = note == null ? null : recipient(note, body.getString("playerID"), body.getString("playerType"));
        if (recipient == null) {
            return StandInServer.message("This note no longer exists");
        }
        JSONObject staff = server.staffMember(note.getString("CoachORStaffID"));
        JSONObject comment = new JSONObject()
                .put("CoachName", staff == null ? "" : staff.getString("UserName"))
                .put("CoachORStaffID", note.getString("CoachORStaffID"))
                .put("Comment", note.getString("Comment"))
                .put("CommentID", note.getString("CommentID"))
                .put("PhoneNumberCalled", note.getString("PhoneNumberCalled"))
                .put("PhoneNumberFrom", note.getString("PhoneNumberFrom"))
                .put("commentType", note.getString("commentType"))
                .put("endDate", note.getString("endDate"))
                .put("startDate", note.getString("startDate"));
        String rules = recipient.getString("RulesMessage");
        return new JSONObject()
                .put("CommentList", new JSONArray().put(comment))
                .put("ViolationMessageList", rules.isEmpty() ? JSONObject.NULL
                        : new JSONArray().put(new JSONObject().put("ViolationMessage", rules)));
    }

    /** Takes the note off one player; a note with no player left is gone. */
    private static JSONObject deleteReceiver(StandInServer server, JSONObject body) throws JSONException {
        JSONArray notes = notes(server);
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            if (!note.getString("CommentID").equals(body.getString("commentId"))) {
                continue;
            }
            JSONArray recipients = note.getJSONArray("Recipients");
            for (int j = 0; j < recipients.length(); j++) {
                JSONObject recipient = recipients.getJSONObject(j);
                if (recipient.getString("ReceiverID").equals(body.getString("playerId"))
                        && recipient.getString("Type").equals(body.getString("playerType"))) {
                    recipients.remove(j);
                    if (recipients.length() == 0) {
                        notes.remove(i);
                    }
                    return StandInServer.result("1");
                }
            }
        }
        return StandInServer.result("0");
    }

    /** The rules that stop contacting one player in this way today (an empty list: none). */
    private static JSONObject rulesByPlayer(StandInServer server, JSONObject body) throws JSONException {
        JSONObject player = server.player(body.getString("playerID"), body.getString("playerType"));
        JSONArray list = new JSONArray();
        if (player != null) {
            for (String warning : warnings(server, player, body.getString("contactType"), LocalDate.now())) {
                list.put(new JSONObject().put("WarningMessage", warning));
            }
        }
        return new JSONObject().put("WarningMessageList", list);
    }

    /** When the player last had a note of this type ("" when never). */
    private static JSONObject lastCommentDate(StandInServer server, JSONObject body) throws JSONException {
        LocalDateTime last = null;
        JSONArray notes = notes(server);
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            if (note.getString("commentType").equals(body.getString("commentType"))
                    && recipient(note, body.getString("playerId"), body.getString("playerType")) != null
                    && (last == null || rowDate(note).isAfter(last))) {
                last = rowDate(note);
            }
        }
        return StandInServer.result(last == null ? "" : SHOWN.format(last));
    }

    /**
     * Whether the coach may call these recruits (player_id, comma-joined) on call_date: Data.Error lists
     * one message for each one he may not call, and is empty when all may be called.
     */
    private static JSONObject phoneCallPermissible(StandInServer server, JSONObject body) throws JSONException {
        LocalDate day = LocalDate.parse(body.getString("call_date"), DAY);
        JSONArray errors = new JSONArray();
        for (String id : body.getString("player_id").split(",")) {
            JSONObject player = server.player(id, "R");
            if (player != null) {
                for (String warning : warnings(server, player, "C", day)) {
                    errors.put(new JSONObject().put("player_id", id).put("new_flag_status_msg", warning));
                }
            }
        }
        return new JSONObject().put("Data", new JSONObject().put("Error", errors));
    }

    /** The contact a note records, as the rules name it: a call or an email; null for others. */
    private static String contactType(String commentType) {
        switch (commentType) {
            case "C":
                return "C";
            case "O":
            case "L":
                return "L";
            default:
                return null;
        }
    }

    /** When the note's contact took place: its start, or else when it was written. */
    private static LocalDateTime rowDate(JSONObject note) {
        try {
            return LocalDateTime.parse(note.optString("startDate"), STORED);
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(note.optString("CreateDate"), STORED);
        }
    }

    private static JSONArray notes(StandInServer server) throws JSONException {
        return server.data.getJSONArray("notes");
    }

    private static JSONObject note(StandInServer server, String commentId) throws JSONException {
        JSONArray notes = notes(server);
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getString("CommentID").equals(commentId)) {
                return notes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The note's entry for this player, or null when the note isn't his. */
    private static JSONObject recipient(JSONObject note, String playerId, String playerType) throws JSONException {
        JSONArray recipients = note.getJSONArray("Recipients");
        for (int i = 0; i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            if (recipient.getString("ReceiverID").equals(playerId) && recipient.getString("Type").equals(playerType)) {
                return recipient;
            }
        }
        return null;
    }

}
