/*
 * Stand-in web service (see StandInServer): the calls for email, documents and message tracking.
 * data.json "documents": the documents a coach can attach (DocumentID, SportID, DocumentName,
 * DocumentDescription, DocumentTypeName, DocumentURL, UploadedBy, UploadedDate "MM/dd/yyyy HH:mm:ss").
 * data.json "emails": one record per sent message (MessageID, SportID, CoachID and CoachName of the sender,
 * Subject, Message (HTML, merge fields such as [[FIRSTNAME]] as written), MessageType "H", MessageDate
 * "MM/dd/yyyy HH:mm:ss", the attached Documents (DocID, DocName, DocUrl)), its players under "Recipients"
 * (Type, ReceiverID, Bounced "0"/"1", the RulesMessage the compliance rules (Notes' "compliance") gave
 * for that player when it was sent, "" when none, and its Tracking: ActionPerformed D attachment
 * downloaded, F forwarded, L link clicked, O opened, U unsubscribed, with ViewDate).
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Email {

    /** How messages' and documents' dates are kept and sent. */
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);

    private Email() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            case "GetDocuments":
                return documents(server, body);
            case "GetComplianceRulesByPlayers":
                return rulesByPlayers(server, body);
            case "SaveMessage":
                return save(server, body, user);
            case "GetMessageTrackingDetails":
                return trackingDetails(server, body);
            case "DeleteMessageReceiver":
                return deleteReceiver(server, body);
            default:
                return null;
        }
    }

    /** This area's rows of a player's activity tab (GetDiscussionsList, answered in Profiles). */
    static JSONArray discussions(StandInServer server, String playerId, String playerType) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray emails = emails(server);
        for (int i = 0; i < emails.length(); i++) {
            if (recipient(emails.getJSONObject(i), playerId, playerType) != null) {
                found.add(emails.getJSONObject(i));
            }
        }
        // Newest first, as the tab lists them.
        found.sort(Comparator.comparing((JSONObject email) -> LocalDateTime.parse(email.optString("MessageDate"), STORED)).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject email : found) {
            JSONObject recipient = recipient(email, playerId, playerType);
            rows.put(new JSONObject()
                    .put("AttachmentCount", Integer.toString(email.getJSONArray("Documents").length()))
                    .put("Bounced", recipient.getString("Bounced"))
                    .put("BulkTextCount", "0")
                    .put("CoachName", email.getString("CoachName"))
                    .put("CoachID", email.getString("CoachID"))
                    .put("Comment", email.getString("Subject"))
                    .put("CommentType", "L")
                    .put("CreateDate", email.getString("MessageDate"))
                    .put("ID", email.getString("MessageID"))
                    .put("MessageType", email.getString("MessageType"))
                    .put("Opened", Integer.toString(count(recipient, "O")))
                    .put("ReplyMessage", "")
                    .put("Row", Integer.toString(rows.length() + 1))
                    .put("RulesMessage", recipient.getString("RulesMessage"))
                    .put("Status", "")
                    .put("Unsubscribed", Integer.toString(count(recipient, "U")))
                    .put("totalReplies", "null"));
        }
        return rows;
    }

    /** The sport's documents whose name holds documentName, newest first, from startIndex, at most maxRows. */
    private static JSONObject documents(StandInServer server, JSONObject body) throws JSONException {
        String name = body.optString("documentName").toLowerCase(Locale.US);
        List<JSONObject> found = new ArrayList<>();
        JSONArray documents = server.data.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            if (document.getString("SportID").equals(body.getString("sportId"))
                    && document.getString("DocumentName").toLowerCase(Locale.US).contains(name)) {
                found.add(document);
            }
        }
        found.sort(Comparator.comparing((JSONObject document) -> LocalDateTime.parse(document.optString("UploadedDate"), STORED)).reversed());
        int start = body.getInt("startIndex");
        int max = body.getInt("maxRows");
        JSONArray list = new JSONArray();
        for (int i = start; i < found.size() && i < start + max; i++) {
            JSONObject document = found.get(i);
            list.put(new JSONObject()
                    .put("DocumentDescription", document.getString("DocumentDescription"))
                    .put("DocumentID", document.getString("DocumentID"))
                    .put("DocumentName", document.getString("DocumentName"))
                    .put("DocumentTypeName", document.getString("DocumentTypeName"))
                    .put("Row", Integer.toString(i + 1))
                    .put("DocumentURL", document.getString("DocumentURL"))
                    .put("UploadedBy", document.getString("UploadedBy"))
                    .put("UploadedDate", document.getString("UploadedDate")));
        }
        return new JSONObject().put("DocumentList", list);
    }

    /** The recipients the rules warn about contacting in this way today, as "<type>-<id>|<warnings>". */
    private static JSONObject rulesByPlayers(StandInServer server, JSONObject body) throws JSONException {
        JSONArray flagged = new JSONArray();
        JSONArray recipients = body.getJSONArray("SelectedRecipients");
        for (int i = 0; i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            String warnings = warnings(server, recipient.getString("ReceiverID"), recipient.getString("Type"), body.getString("contactType"));
            if (!warnings.isEmpty()) {
                flagged.put(new JSONObject().put("playerId", recipient.getString("Type") + "-" + recipient.getString("ReceiverID") + "|" + warnings));
            }
        }
        return new JSONObject().put("PlayerIdsList", flagged);
    }

    /**
     * A new message to the players in SelectedRecipients, with the SelectedDocuments attached; each player
     * is checked against the email rules. The result is its MessageID ("0": none sent).
     */
    private static JSONObject save(StandInServer server, JSONObject body, JSONObject user) throws JSONException {
        JSONArray selected = body.getJSONArray("SelectedRecipients");
        if (selected.length() == 0) {
            return StandInServer.result("0");
        }
        JSONArray emails = emails(server);
        int id = 500;
        for (int i = 0; i < emails.length(); i++) {
            id = Math.max(id, Integer.parseInt(emails.getJSONObject(i).getString("MessageID")));
        }
        JSONArray recipients = new JSONArray();
        for (int i = 0; i < selected.length(); i++) {
            JSONObject receiver = selected.getJSONObject(i);
            recipients.put(new JSONObject()
                    .put("Type", receiver.getString("Type"))
                    .put("ReceiverID", receiver.getString("ReceiverID"))
                    .put("Bounced", "0")
                    .put("RulesMessage", warnings(server, receiver.getString("ReceiverID"), receiver.getString("Type"), "L"))
                    .put("Tracking", new JSONArray()));
        }
        JSONArray documents = new JSONArray();
        JSONArray attached = body.getJSONArray("SelectedDocuments");
        for (int i = 0; i < attached.length(); i++) {
            JSONObject document = attached.getJSONObject(i);
            documents.put(new JSONObject()
                    .put("DocID", document.getString("DocID"))
                    .put("DocName", document.getString("DocName"))
                    .put("DocUrl", document.getString("DocUrl")));
        }
        JSONObject email = new JSONObject()
                .put("MessageID", Integer.toString(id + 1))
                .put("SportID", body.getString("sportId"))
                .put("CoachID", user.getJSONObject("coach").getString("CoachOrStaffID"))
                .put("CoachName", body.getString("coachName"))
                .put("MessageType", "H")
                .put("Subject", body.getString("subject"))
                .put("MessageDate", STORED.format(LocalDateTime.now()))
                // The body is typed as plain text; the message goes out as HTML.
                .put("Message", body.getString("message").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"))
                .put("Documents", documents)
                .put("Recipients", recipients);
        emails.put(email);
        return StandInServer.result(email.getString("MessageID"));
    }

    /** The message as one of its players got it (merge fields filled in), with his tracking and the rules it broke. */
    private static JSONObject trackingDetails(StandInServer server, JSONObject body) throws JSONException {
        JSONObject email = email(server, body.getString("messageId"));
        JSONObject recipient = email == null ? null : recipient(email, body.getString("playerId"), body.getString("playerType"));
        if (recipient == null) {
            return new JSONObject().put("MessageList", new JSONArray()).put("MessageTrackingList", new JSONArray());
        }
        JSONObject player = server.player(body.getString("playerId"), body.getString("playerType"));
        String rules = recipient.getString("RulesMessage");
        return new JSONObject()
                .put("MessageList", new JSONArray().put(new JSONObject()
                        .put("CoachName", email.getString("CoachName"))
                        .put("Message", merged(email.getString("Message"), player, email.getString("CoachName")))
                        .put("MessageDate", email.getString("MessageDate"))
                        .put("MessageType", email.getString("MessageType"))
                        .put("Subject", email.getString("Subject"))))
                .put("MessageTrackingList", recipient.getJSONArray("Tracking"))
                .put("ViolationMessageList", rules.isEmpty() ? JSONObject.NULL
                        : new JSONArray().put(new JSONObject().put("ViolationMessage", rules)));
    }

    /** Takes the message off one player's record; a message with no player left is gone. */
    private static JSONObject deleteReceiver(StandInServer server, JSONObject body) throws JSONException {
        JSONArray emails = emails(server);
        for (int i = 0; i < emails.length(); i++) {
            JSONObject email = emails.getJSONObject(i);
            if (!email.getString("MessageID").equals(body.getString("MessageID"))) {
                continue;
            }
            JSONArray recipients = email.getJSONArray("Recipients");
            for (int j = 0; j < recipients.length(); j++) {
                JSONObject recipient = recipients.getJSONObject(j);
                if (recipient.getString("ReceiverID").equals(body.getString("playerID"))
                        && recipient.getString("Type").equals(body.getString("playerType"))) {
                    recipients.remove(j);
                    if (recipients.length() == 0) {
                        emails.remove(i);
                    }
                    return StandInServer.result("1");
                }
            }
        }
        return StandInServer.result("0");
    }

    /** The warnings of the compliance rules (kept by Notes) for contacting this player today, joined; "" when none. */
    private static String warnings(StandInServer server, String playerId, String playerType, String contactType) throws JSONException {
        JSONObject player = server.player(playerId, playerType);
        return player == null ? "" : String.join(", ", Notes.warnings(server, player, contactType, LocalDate.now()));
    }

    /** The message with the merge fields the app offers replaced by this player's values ("" where unknown). */
    private static String merged(String message, JSONObject player, String senderName) throws JSONException {
        String[][] fields = {{"FIRSTNAME", "FirstName"}, {"LASTNAME", "LastName"}, {"EMAIL", "EmailAddress"},
                {"CONTACTNUMBER", "ContactNo"}, {"CELLPHONENUMBER", "CellPhoneNumber"}, {"GRADUATIONYEAR", "GraduationYear"},
                {"POSITION", "Position"}, {"HOMEADDRESS1", ""}, {"HOMEADDRESS2", ""}, {"CITY", ""}, {"STATE", ""}, {"ZIP", ""}};
        for (String[] field : fields) {
            message = message.replace("[[" + field[0] + "]]", player == null ? "" : player.optString(field[1]));
        }
        String name = player == null ? "" : player.getString("FirstName") + " " + player.getString("LastName");
        return message.replace("[[NAME]]", name).replace("[[SENDERNAME]]", senderName);
    }

    private static int count(JSONObject recipient, String action) throws JSONException {
        int count = 0;
        JSONArray tracking = recipient.getJSONArray("Tracking");
        for (int i = 0; i < tracking.length(); i++) {
            if (tracking.getJSONObject(i).getString("ActionPerformed").equals(action)) {
                count++;
            }
        }
        return count;
    }

    private static JSONArray emails(StandInServer server) throws JSONException {
        return server.data.getJSONArray("emails");
    }

    private static JSONObject email(StandInServer server, String messageId) throws JSONException {
        JSONArray emails = emails(server);
        for (int i = 0; i < emails.length(); i++) {
            if (emails.getJSONObject(i).getString("MessageID").equals(messageId)) {
                return emails.getJSONObject(i);
            }
        }
        return null;
    }

    /** The message's entry for this player, or null when the message isn't his. */
    private static JSONObject recipient(JSONObject email, String playerId, String playerType) throws JSONException {
        JSONArray recipients = email.getJSONArray("Recipients");
        for (int i = 0; i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            if (recipient.getString("ReceiverID").equals(playerId) && recipient.getString("Type").equals(playerType)) {
                return recipient;
            }
        }
        return null;
    }
}
