package com.altarex.present;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import webservice.StandInServer;

/** What the tests share: the stand-in web service, and waiting for a request to come back. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The stand-in server, started once and reset to its seed data. Robolectric doesn't install
     * the manifest's content providers as a device does, so Picasso's is set up here.
     */
    public static StandInServer server() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server and signs the coach in as MainActivity's login does: the server knows his
     * token and the prefs hold what the login saves, with Football (sport 1) chosen.
     */
    public static StandInServer signIn(String username) {
        StandInServer server = server();
        try {
            JSONObject coach = server.signIn(username);
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            for (String[] key : new String[][] {{"cellNumber", "CellNumber"}, {"coachName", "CoachName"},
                    {"coachID", "CoachOrStaffID"}, {"contactNumber", "ContactNumber"}, {"emailAddress", "EmailAddress"},
                    {"token", "Token"}, {"universityID", "UniversityID"}, {"type", "stype"}}) {
                prefs.putString(key[0], coach.getString(key[1]));
            }
            prefs.putString("username", username).putString("sportID", "1").putString("sportName", "Football").commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * AsyncTask work runs on a real thread and posts back to the paused main looper: idle it until
     * the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
