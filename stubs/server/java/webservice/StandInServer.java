/*
 * Stand-in for the app's web service, which can't be had here. A small HTTPS server on
 * 127.0.0.1:443 that answers every host the app names (the JVM options jdk.net.hosts.file and
 * javax.net.ssl.trustStore point those hosts at it). It routes on the last path segment, keeps its
 * data in memory seeded from stubs/server/data.json, and does the work each call implies. Media
 * addresses (/media/...) are served without a token from the data's "media".
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static StandInServer running;

    /** The seed file; the data the calls read and change. */
    private final Path seed;
    public JSONObject data;
    /** Token -> the signed-in user; a token is valid from AuthenticateUser until LogOutUser. */
    public final Map<String, JSONObject> sessions = new HashMap<>();

    private StandInServer(Path seed) {
        this.seed = seed;
    }

    /** Starts the server once per JVM, from the key store the build made; the data is reset. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer(Path.of(System.getProperty("server.data", "stubs/server/data.json")));
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            running = server;
        }
        running.reset();
        return running;
    }

    /** Back to the seed data, with no one signed in. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(Files.readString(seed));
        sessions.clear();
    }

    /** For the tests: the coach's session as AuthenticateUser opens it; returns his CoachList entry. */
    public synchronized JSONObject signIn(String username) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) {
                JSONObject coach = users.getJSONObject(i).getJSONObject("coach");
                sessions.put(coach.getString("Token"), users.getJSONObject(i));
                return coach;
            }
        }
        throw new IllegalArgumentException(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        if (path.startsWith("/media/")) {
            serveMedia(exchange, path);
            return;
        }
        String operation = path.substring(path.lastIndexOf('/') + 1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JSONObject reply;
        try {
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                String token = exchange.getRequestHeaders().getFirst("FrAuthenticationToken");
                JSONObject user = token == null ? signedInPlayer(body) : sessions.get(token);
                if (user == null && !operation.equals("AuthenticateUser")) {
                    status = 401;
                    reply = message("Session Expired");
                } else {
                    reply = answer(operation, body, user, token);
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = message("Bad request: " + e.getMessage());
        }
        if (reply == null) {
            status = 404;
            reply = message("Unknown operation " + operation);
        }
        send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /**
     * The bytes a media address stands for (Picasso, VideoView and downloads send no token). A
     * video's "<address>_thumb.jpg" is the seed's videoThumbnail picture.
     */
    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        String type = null;
        String bytes = null;
        synchronized (this) {
            String video = path.endsWith("_thumb.jpg") ? path.substring(0, path.length() - "_thumb.jpg".length()) : null;
            JSONObject media = data.optJSONObject("media").optJSONObject(video == null ? path : video);
            if (media != null && video == null) {
                type = media.optString("MimeType");
                bytes = media.optString("Data");
            } else if (media != null && media.optString("MimeType").startsWith("video/")) {
                type = "image/jpeg";
                bytes = data.optString("videoThumbnail");
            }
        }
        if (bytes == null) {
            send(exchange, 404, "application/json", message("No media at " + path).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, Base64.getMimeDecoder().decode(bytes));
        }
    }

    /**
     * A call without a token comes from a signed-in player (his login gets none): the one its body
     * names, or null when he hasn't signed in.
     */
    private JSONObject signedInPlayer(JSONObject body) throws JSONException {
        JSONArray recipients = body.optJSONArray("SelectedRecipients");
        String playerId = body.optString("playerID", recipients != null && recipients.length() > 0
                ? recipients.getJSONObject(0).optString("ReceiverID") : Texts.playerOf(this, body.optJSONArray("incomingSmsIds")));
        for (JSONObject user : sessions.values()) {
            if (user.has("PlayerDetails") && user.getJSONObject("PlayerDetails").getString("PlayerID").equals(playerId)) {
                return user;
            }
        }
        return null;
    }

    /** The reply to one call, or null for an operation the service doesn't have. */
    JSONObject answer(String operation, JSONObject body, JSONObject user, String token) throws JSONException {
        switch (operation) {
            case "AuthenticateUser":
                return authenticateUser(body);
            case "LogOutUser":
                sessions.remove(token);
                // The device the app logs out of gets no more pushes.
                if (body.optString("deviceToken").equals(user.optString("deviceToken"))) {
                    user.remove("deviceToken");
                }
                return result("1");
            case "GetSportsForCoaches":
                return new JSONObject().put("SportList", user.getJSONArray("sports"));
            default:
                for (Area area : AREAS) {
                    JSONObject reply = area.answer(this, operation, body, user);
                    if (reply != null) {
                        return reply;
                    }
                }
                return null;
        }
    }

    /** The calls of one part of the app; each answers null for an operation that isn't its own. */
    interface Area {
        JSONObject answer(StandInServer server, String operation, JSONObject body, JSONObject user) throws JSONException;
    }

    private static final Area[] AREAS = {Players::answer, Profiles::answer, Notes::answer, Duties::answer,
            Texts::answer, Email::answer};

    private JSONObject authenticateUser(JSONObject body) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(body.optString("username"))
                    && user.getString("password").equals(body.optString("password"))) {
                user.put("deviceToken", body.optString("deviceToken"));
                if (user.has("PlayerDetails")) {
                    sessions.put(user.getString("token"), user);
                    return new JSONObject().put("PlayerDetails", new JSONArray().put(user.getJSONObject("PlayerDetails")));
                }
                JSONObject coach = user.getJSONObject("coach");
                sessions.put(coach.getString("Token"), user);
                return new JSONObject().put("CoachList", new JSONArray().put(coach));
            }
        }
        return message("Invalid username or password");
    }

    /** The player with that ID, of that type (any type when it is null); null when there is none. */
    JSONObject player(String playerId, String playerType) throws JSONException {
        JSONArray players = data.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            if (player.getString("PlayerID").equals(playerId) && (playerType == null || player.getString("PlayerType").equals(playerType))) {
                return player;
            }
        }
        return null;
    }

    /** The staff member with that CoachORStaffID; null when there is none. */
    JSONObject staffMember(String id) throws JSONException {
        JSONArray staff = data.getJSONArray("staff");
        for (int i = 0; i < staff.length(); i++) {
            if (staff.getJSONObject(i).getString("CoachORStaffID").equals(id)) {
                return staff.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject message(String text) {
        try {
            return new JSONObject().put("Message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject result(String value) throws JSONException {
        return new JSONObject().put("Result", new JSONArray().put(new JSONObject().put("result", value)));
    }
}
