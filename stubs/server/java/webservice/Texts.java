/*
 * Stand-in web service (see StandInServer): the calls for text messages and conversations.
 *
 * data.json keys of this area:
 * - "sms": every text, one record each, kept in the reply format of GetDiscussionsListSMS plus
 *   SportID, CoachID, PlayerID and PlayerType. An outgoing text has IncomingSMSID null and its
 *   text and date in Comment/CreateDate; an incoming one has its own IncomingSMSID and its text and
 *   date in ReplyMessage/ReplyDate (CreateDate holds the same date). Error "1" marks a text that
 *   failed to go out; RulesMessage the compliance warning it was sent despite.
 * - "smsBalance": per SportID, {"SmsLeft", "SmsPurchasedThisMonth"}; each text sent uses one.
 * - "smsRules": the texting rules for recruits, [{"SportID", "GraduationYear", "WarningMessage"}].
 * - "media": the bytes of each media address, {"<path>": {"MimeType", "Data" (base64)}}, served by
 *   StandInServer; SaveMMS adds its picture.
 * A thread is one coach's texts with one player; with no coach named, a player's texts with every
 * coach. Groups (GetWarboardList) belong to Players.
 */
package webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Texts {

    private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /** The contact type the conversation screen's compliance check sends (Constants.SMS). */
    private static final String SMS = "Q";

    private Texts() {
    }

    static JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException {
        switch (operation) {
            case "GetSmsBalance":
                return smsBalance(server, body.optString("sportID"));
            case "GetPlayerswithLatestSMS":
                return playersWithLatestSms(server, body);
            case "GetDiscussionsListSMS":
                return discussionsListSms(server, body);
            case "SaveSms":
            case "SaveMMS":
                return saveSms(server, body, user);
            case "ResendSms":
                return resendSms(server, body.optString("SmsId"));
            case "DeleteSms":
                return deleteSms(server, body.optJSONArray("smsSpecified"), user);
            case "MarkSmsAsRead":
                // Only a coach reads the replies.
                return user.has("PlayerDetails") ? StandInServer.result("0") : markAsRead(server, body.optJSONArray("incomingSmsIds"));
            case "GetAllPlayersForSMS":
                return allPlayersForSms(server, body);
            case "GetComplianceRulesByPlayer":
                if (!SMS.equals(body.optString("contactType"))) {
                    return null;
                }
                return complianceByPlayer(server, body);
            case "GetComplianceRulesByPlayers":
                if (!SMS.equals(body.optString("contactType"))) {
                    return null;
                }
                return complianceByPlayers(server, body);
            default:
                return null;
        }
    }

    /** This area's rows of a player's activity tab (GetDiscussionsList, answered in Profiles). */
    static JSONArray discussions(StandInServer server, String playerId, String playerType) throws JSONException {
        // Each text sent to the player is a row; the replies that came back before the coach's
        // next text are counted on it ("<1 sent, -1 failed>!<replies>").
        JSONArray rows = new JSONArray();
        Map<String, List<JSONObject>> threads = new LinkedHashMap<>();
        for (JSONObject sms : texts(server)) {
            if (sms.getString("PlayerID").equals(playerId) && sms.getString("PlayerType").equals(playerType)) {
                threads.computeIfAbsent(sms.getString("CoachID"), k -> new ArrayList<>()).add(sms);
            }
        }
        for (List<JSONObject> thread : threads.values()) {
            sortNewestFirst(thread);
            int replies = 0;
            String lastReply = null;
            for (JSONObject sms : thread) {
                if (isIncoming(sms)) {
                    replies++;
                    if (lastReply == null) {
                        lastReply = sms.getString("ReplyMessage");
                    }
                    continue;
                }
                JSONArray media = sms.optJSONArray("MediaUrlList");
                rows.put(new JSONObject()
                        .put("AttachmentCount", String.valueOf(media == null ? 0 : media.length()))
                        .put("Bounced", "0")
                        .put("BulkTextCount", "0")
                        .put("CoachName", sms.getString("CoachName"))
                        .put("CoachID", sms.getString("CoachID"))
                        .put("Comment", sms.getString("Comment"))
                        .put("CommentType", "S")
                        .put("CreateDate", sms.getString("CreateDate"))
                        .put("ID", sms.getString("ID"))
                        .put("MessageType", "S")
                        .put("Opened", "null")
                        .put("ReplyMessage", lastReply == null ? JSONObject.NULL : lastReply)
                        .put("Row", "0")
                        .put("RulesMessage", sms.opt("RulesMessage") == null ? JSONObject.NULL : sms.get("RulesMessage"))
                        .put("Status", "")
                        .put("Unsubscribed", "0")
                        .put("totalReplies", ("1".equals(sms.getString("Error")) ? "-1" : "1") + "!" + replies));
                replies = 0;
                lastReply = null;
            }
        }
        return rows;
    }

    private static JSONObject smsBalance(StandInServer server, String sportId) throws JSONException {
        JSONObject balance = balance(server, sportId);
        return new JSONObject().put("SmsBalanceList", new JSONArray().put(new JSONObject()
                .put("SmsLeft", balance.getInt("SmsLeft"))
                .put("SmsPurchasedThisMonth", balance.getInt("SmsPurchasedThisMonth"))));
    }

    /** The sport's balance record (none yet: nothing left). */
    private static JSONObject balance(StandInServer server, String sportId) throws JSONException {
        JSONObject balances = server.data.optJSONObject("smsBalance");
        if (balances == null) {
            balances = new JSONObject();
            server.data.put("smsBalance", balances);
        }
        JSONObject balance = balances.optJSONObject(sportId);
        if (balance == null) {
            balance = new JSONObject().put("SmsLeft", 0).put("SmsPurchasedThisMonth", 0);
            balances.put(sportId, balance);
        }
        return balance;
    }

    private static int left(JSONObject balance) throws JSONException {
        return balance.getInt("SmsLeft") + balance.getInt("SmsPurchasedThisMonth");
    }

    /** One text used: first from this month's allowance, then from those bought. */
    private static void use(JSONObject balance) throws JSONException {
        if (balance.getInt("SmsLeft") > 0) {
            balance.put("SmsLeft", balance.getInt("SmsLeft") - 1);
        } else {
            balance.put("SmsPurchasedThisMonth", balance.getInt("SmsPurchasedThisMonth") - 1);
        }
    }

    /** The coach's conversations in a sport, newest first, one row per player, by tab and search. */
    private static JSONObject playersWithLatestSms(StandInServer server, JSONObject body) throws JSONException {
        String sportId = body.optString("sportID");
        String coachId = body.optString("coachID");
        String type = body.optString("playerType", "ALL");
        String search = body.optString("quickSearch").trim().toLowerCase(Locale.US);
        Map<String, List<JSONObject>> threads = new LinkedHashMap<>();
        List<JSONObject> all = texts(server);
        sortNewestFirst(all);
        for (JSONObject sms : all) {
            if (sms.getString("SportID").equals(sportId) && sms.getString("CoachID").equals(coachId)) {
                threads.computeIfAbsent(sms.getString("PlayerType") + "-" + sms.getString("PlayerID"), k -> new ArrayList<>()).add(sms);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (List<JSONObject> thread : threads.values()) {
            JSONObject latest = thread.get(0);
            JSONObject player = server.player(latest.getString("PlayerID"), latest.getString("PlayerType"));
            if (player == null || !("ALL".equals(type) || type.equals(player.getString("PlayerType"))) || !matches(player, search)) {
                continue;
            }
            boolean received = isIncoming(latest);
            String read = "Yes";
            for (JSONObject sms : thread) {
                if (isIncoming(sms) && "No".equals(sms.getString("Read"))) {
                    read = "No";
                }
            }
            rows.add(new JSONObject()
                    .put("GradutionYear", player.getString("GraduationYear"))
                    .put("CellPhoneNumber", player.getString("CellPhoneNumber"))
                    .put("ComplianceWarning", !received && hasRules(latest) ? "Yes" : "No")
                    .put("EmailAddress", player.getString("EmailAddress"))
                    .put("ErrorOccured", !received && "1".equals(latest.getString("Error")) ? "Yes" : "No")
                    .put("LastSMSComment", received ? latest.getString("ReplyMessage") : latest.getString("Comment"))
                    .put("LastSMSCreateDate", date(latest))
                    .put("LastSMSType", received ? "received" : "sent")
                    .put("Name", name(player))
                    .put("ProfileImage", player.getString("ProfileImage"))
                    .put("Read", read)
                    .put("ReceiverID", player.getString("PlayerID"))
                    .put("ReceiverType", player.getString("PlayerType")));
        }
        return page(rows, body, "PlayerListSMS");
    }

    /** One thread (a coach's texts with a player), newest first, paged. */
    private static JSONObject discussionsListSms(StandInServer server, JSONObject body) throws JSONException {
        List<JSONObject> thread = new ArrayList<>();
        for (JSONObject sms : texts(server)) {
            if (sms.getString("PlayerID").equals(body.optString("playerID")) && sms.getString("PlayerType").equals(body.optString("playerType"))
                    && (body.optString("coachID").isEmpty() || sms.getString("CoachID").equals(body.optString("coachID")))) {
                thread.add(sms);
            }
        }
        sortNewestFirst(thread);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sms : thread) {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"ID", "IncomingSMSID", "Comment", "ReplyMessage", "CreateDate", "ReplyDate", "CoachName",
                    "Read", "MediaUrlList", "RulesMessage", "Error"}) {
                row.put(key, sms.opt(key) == null ? JSONObject.NULL : sms.get(key));
            }
            rows.add(row);
        }
        return page(rows, body, "PlayerDiscussionMediaUrlAsDictionary");
    }

    /**
     * One text to each recipient, with its picture for SaveMMS. A recruit the rules warn about gets
     * the text with the warning on it; a player without a cell number gets it as failed. Texts that
     * go out use the balance, and none are saved when it can't cover them.
     */
    private static JSONObject saveSms(StandInServer server, JSONObject body, JSONObject user) throws JSONException {
        if (user.has("PlayerDetails")) {
            return saveReply(server, body, user.getJSONObject("PlayerDetails").getString("PlayerID"));
        }
        JSONObject coach = user.getJSONObject("coach");
        String sportId = body.optString("sportId");
        JSONArray recipients = body.optJSONArray("SelectedRecipients");
        List<JSONObject> players = new ArrayList<>();
        int sending = 0;
        for (int i = 0; recipients != null && i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            JSONObject player = server.player(recipient.optString("ReceiverID"), recipient.optString("Type"));
            if (player != null) {
                players.add(player);
                sending += hasCell(player) ? 1 : 0;
            }
        }
        JSONObject balance = balance(server, sportId);
        if (sending > left(balance)) {
            return StandInServer.message("Not enough texts left this month");
        }
        Object media = media(server, body);
        String now = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
        for (JSONObject player : players) {
            String warning = warning(server, player);
            if (hasCell(player)) {
                use(balance);
            }
            server.data.getJSONArray("sms").put(new JSONObject()
                    .put("ID", nextId(server))
                    .put("SportID", sportId)
                    .put("CoachID", coach.getString("CoachOrStaffID"))
                    .put("CoachName", body.optString("coachName", coach.getString("CoachName")))
                    .put("PlayerID", player.getString("PlayerID"))
                    .put("PlayerType", player.getString("PlayerType"))
                    .put("IncomingSMSID", JSONObject.NULL)
                    .put("Comment", body.optString("message"))
                    .put("ReplyMessage", JSONObject.NULL)
                    .put("CreateDate", now)
                    .put("ReplyDate", JSONObject.NULL)
                    .put("Read", "Yes")
                    .put("MediaUrlList", media)
                    .put("RulesMessage", warning == null ? JSONObject.NULL : warning)
                    .put("Error", hasCell(player) ? "0" : "1"));
        }
        return StandInServer.result(String.valueOf(players.size()));
    }

    /** The MMS's picture, kept at its new address for the media route; NULL for a plain text. */
    private static Object media(StandInServer server, JSONObject body) throws JSONException {
        if (!body.has("base64stringMedia")) {
            return JSONObject.NULL;
        }
        String mimeType = body.optString("mimeType");
        String path = "/media/sms/" + nextId(server) + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        server.data.getJSONObject("media").put(path, new JSONObject().put("MimeType", mimeType).put("Data", body.getString("base64stringMedia")));
        return new JSONArray().put(new JSONObject().put("Url", "https://api.example" + path).put("MimeType", mimeType));
    }

    /** A signed-in player's text: his reply in the thread of the coach who texted with him last. */
    private static JSONObject saveReply(StandInServer server, JSONObject body, String playerId) throws JSONException {
        List<JSONObject> thread = new ArrayList<>();
        long incomingId = 0;
        for (JSONObject sms : texts(server)) {
            if (sms.getString("PlayerID").equals(playerId) && sms.getString("PlayerType").equals("R")) {
                thread.add(sms);
            }
            incomingId = Math.max(incomingId, isIncoming(sms) ? Long.parseLong(sms.getString("IncomingSMSID")) : 0);
        }
        if (thread.isEmpty()) {
            return StandInServer.message("No coach has texted you yet");
        }
        sortNewestFirst(thread);
        JSONObject last = thread.get(0);
        String now = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
        server.data.getJSONArray("sms").put(new JSONObject()
                .put("ID", nextId(server))
                .put("SportID", last.getString("SportID"))
                .put("CoachID", last.getString("CoachID"))
                .put("CoachName", last.getString("CoachName"))
                .put("PlayerID", playerId)
                .put("PlayerType", "R")
                .put("IncomingSMSID", String.valueOf(incomingId + 1))
                .put("Comment", JSONObject.NULL)
                .put("ReplyMessage", body.optString("message"))
                .put("CreateDate", now)
                .put("ReplyDate", now)
                .put("Read", "No")
                .put("MediaUrlList", media(server, body))
                .put("RulesMessage", JSONObject.NULL)
                .put("Error", "0"));
        return StandInServer.result("1");
    }

    /** The player whose reply has the first of these incoming ids (MarkSmsAsRead names no player). */
    static String playerOf(StandInServer server, JSONArray incomingSmsIds) throws JSONException {
        for (JSONObject sms : texts(server)) {
            if (incomingSmsIds != null && isIncoming(sms) && sms.getString("IncomingSMSID").equals(incomingSmsIds.optString(0))) {
                return sms.getString("PlayerID");
            }
        }
        return null;
    }

    /** A failed text goes out again, now, if the player has a cell number and texts are left. */
    private static JSONObject resendSms(StandInServer server, String smsId) throws JSONException {
        for (JSONObject sms : texts(server)) {
            if (sms.getString("ID").equals(smsId) && !isIncoming(sms)) {
                JSONObject player = server.player(sms.getString("PlayerID"), sms.getString("PlayerType"));
                JSONObject balance = balance(server, sms.getString("SportID"));
                if (player == null || !hasCell(player)) {
                    return StandInServer.result("0");
                }
                if (left(balance) < 1) {
                    return StandInServer.message("Not enough texts left this month");
                }
                use(balance);
                sms.put("Error", "0");
                sms.put("CreateDate", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
                return StandInServer.result("1");
            }
        }
        return StandInServer.result("0");
    }

    /** Removes the signed-in coach's texts with those ids (sent or received). */
    private static JSONObject deleteSms(StandInServer server, JSONArray ids, JSONObject user) throws JSONException {
        String coachId = user.getJSONObject("coach").getString("CoachOrStaffID");
        JSONArray all = server.data.getJSONArray("sms");
        int deleted = 0;
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject sms = all.getJSONObject(i);
            if (contains(ids, sms.getString("ID")) && sms.getString("CoachID").equals(coachId)) {
                all.remove(i);
                deleted++;
            }
        }
        return StandInServer.result(String.valueOf(deleted));
    }

    private static JSONObject markAsRead(StandInServer server, JSONArray incomingSmsIds) throws JSONException {
        int marked = 0;
        for (JSONObject sms : texts(server)) {
            if (isIncoming(sms) && contains(incomingSmsIds, sms.getString("IncomingSMSID"))) {
                sms.put("Read", "Yes");
                marked++;
            }
        }
        return StandInServer.result(String.valueOf(marked));
    }

    /** The players of a sport that can be texted (with a cell number), by type, search or group. */
    private static JSONObject allPlayersForSms(StandInServer server, JSONObject body) throws JSONException {
        String type = body.optString("playerType", "ALL");
        String search = body.optString("quickSearch").trim().toLowerCase(Locale.US);
        String listId = body.optString("listID");
        List<JSONObject> players = new ArrayList<>();
        JSONArray all = server.data.getJSONArray("players");
        for (int i = 0; i < all.length(); i++) {
            JSONObject player = all.getJSONObject(i);
            if (player.getString("SportID").equals(body.optString("sportID")) && hasCell(player)
                    && ("ALL".equals(type) || type.equals(player.getString("PlayerType"))) && matches(player, search)
                    && (listId.isEmpty() || inGroup(server, listId, player))) {
                players.add(player);
            }
        }
        players.sort((a, b) -> name(a).compareToIgnoreCase(name(b)));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject player : players) {
            rows.add(new JSONObject()
                    .put("CellPhoneNumber", player.getString("CellPhoneNumber"))
                    .put("Name", name(player))
                    .put("ProfileImage", player.getString("ProfileImage"))
                    .put("ReceiverID", player.getString("PlayerID"))
                    .put("ReceiverType", player.getString("PlayerType"))
                    .put("GradutionYear", player.getString("GraduationYear")));
        }
        return page(rows, body, "PlayerList");
    }

    private static JSONObject complianceByPlayer(StandInServer server, JSONObject body) throws JSONException {
        JSONArray warnings = new JSONArray();
        String warning = warning(server, server.player(body.optString("playerID"), body.optString("playerType")));
        if (warning != null) {
            warnings.put(new JSONObject().put("WarningMessage", warning));
        }
        return new JSONObject().put("WarningMessageList", warnings);
    }

    /** The recipients the rules warn about, as "<type>-<id>|<warning>". */
    private static JSONObject complianceByPlayers(StandInServer server, JSONObject body) throws JSONException {
        JSONArray flagged = new JSONArray();
        JSONArray recipients = body.optJSONArray("SelectedRecipients");
        for (int i = 0; recipients != null && i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            String warning = warning(server, server.player(recipient.optString("ReceiverID"), recipient.optString("Type")));
            if (warning != null) {
                flagged.put(new JSONObject().put("playerId", recipient.optString("Type") + "-" + recipient.optString("ReceiverID") + "|" + warning));
            }
        }
        return new JSONObject().put("PlayerIdsList", flagged);
    }

    /** The rule's warning for texting this player now, or null: the rules cover recruits only. */
    private static String warning(StandInServer server, JSONObject player) throws JSONException {
        JSONArray rules = server.data.optJSONArray("smsRules");
        if (player == null || rules == null || !"R".equals(player.getString("PlayerType"))) {
            return null;
        }
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule.getString("SportID").equals(player.getString("SportID"))
                    && rule.getString("GraduationYear").equals(player.getString("GraduationYear"))) {
                return rule.getString("WarningMessage");
            }
        }
        return null;
    }

    /** The group's members, from the players helper's "groups" (GetWarboardList). */
    private static boolean inGroup(StandInServer server, String listId, JSONObject player) throws JSONException {
        JSONArray groups = server.data.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray members = group.getJSONArray("Members");
            for (int j = 0; group.getString("ListID").equals(listId) && j < members.length(); j++) {
                if (members.getJSONObject(j).getString("PlayerID").equals(player.getString("PlayerID"))
                        && members.getJSONObject(j).getString("PlayerType").equals(player.getString("PlayerType"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Rows numbered from 1 in order; the page asked for, with the true total. */
    private static JSONObject page(List<JSONObject> rows, JSONObject body, String key) throws JSONException {
        int start = parse(body.optString("startRowIndex"), 0);
        int count = parse(body.optString("maximumRows"), rows.size());
        JSONArray page = new JSONArray();
        for (int i = Math.max(start, 0); i < rows.size() && i < start + count; i++) {
            page.put(rows.get(i).put("Row", String.valueOf(i + 1)));
        }
        return new JSONObject().put(key, page).put("Result", new JSONArray().put(new JSONObject().put("result", String.valueOf(rows.size()))));
    }

    private static List<JSONObject> texts(StandInServer server) throws JSONException {
        JSONArray all = server.data.optJSONArray("sms");
        if (all == null) {
            all = new JSONArray();
            server.data.put("sms", all);
        }
        List<JSONObject> texts = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            texts.add(all.getJSONObject(i));
        }
        return texts;
    }

    private static String nextId(StandInServer server) throws JSONException {
        long max = 0;
        for (JSONObject sms : texts(server)) {
            max = Math.max(max, Long.parseLong(sms.getString("ID")));
        }
        return String.valueOf(max + 1);
    }

    private static boolean isIncoming(JSONObject sms) {
        return !sms.isNull("IncomingSMSID");
    }

    private static boolean hasRules(JSONObject sms) {
        return !sms.isNull("RulesMessage") && sms.optString("RulesMessage").length() > 0;
    }

    private static boolean hasCell(JSONObject player) {
        String cell = player.optString("CellPhoneNumber");
        return !player.isNull("CellPhoneNumber") && cell.length() > 0 && !cell.equals("null");
    }

    /** "Last, First", as the app's lists and chips split it. */
    private static String name(JSONObject player) {
        return player.optString("LastName") + ", " + player.optString("FirstName");
    }

    private static boolean matches(JSONObject player, String search) {
        String first = player.optString("FirstName").toLowerCase(Locale.US);
        String last = player.optString("LastName").toLowerCase(Locale.US);
        return search.isEmpty() || (first + " " + last).contains(search) || (last + ", " + first).contains(search);
    }

    private static String date(JSONObject sms) throws JSONException {
        return isIncoming(sms) ? sms.getString("ReplyDate") : sms.getString("CreateDate");
    }

    private static void sortNewestFirst(List<JSONObject> texts) {
        texts.sort((a, b) -> {
            int byDate = Long.compare(time(b), time(a));
            return byDate != 0 ? byDate : Long.compare(Long.parseLong(b.optString("ID")), Long.parseLong(a.optString("ID")));
        });
    }

    private static long time(JSONObject sms) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date(sms)).getTime();
        } catch (ParseException | JSONException e) {
            return 0;
        }
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
