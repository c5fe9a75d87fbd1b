/*
 * Base for the app's screens: it routes view inflation through ViewPump, turns on the action bar's
 * up arrow for every subclass except NavigationActivity and MainActivity, and makes that arrow
 * open NavigationActivity. It also gives subclasses helpers for typed reads and writes of the
 * default SharedPreferences, showing and hiding the soft keyboard for an EditText, a one-button
 * alert and an emulator check. The preference getters return "", false or 0 for a key that was
 * never stored, so callers cannot tell an absent key from a stored default.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.altarex.present.R;
import com.heapanalytics.android.internal.HeapInternal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {
    private String LOG_TAG = "BaseActivity";

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Lollipop the up indicator is replaced with the home_button drawable; this runs
        // for every subclass, including the two that skip the up arrow below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.home_button));
        }
        if (this instanceof NavigationActivity) {
            return;
        }
        if (this instanceof MainActivity) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this, item);
        super.onOptionsItemSelected(item);
        // android.R.id.home is the up arrow. Tapping it opens NavigationActivity rather
        // than finishing this screen.
        if (item.getItemId() == android.R.id.home) {
            showNavigationActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A key stored under another type makes SharedPreferences throw ClassCastException rather than
     * return the default.
     */
    public String getSavedPreferenceData(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString(key, "");
    }

    public boolean getSavedPreferenceDataBoolean(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean(key, false);
    }

    public int getSavedPreferenceDataInt(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt(key, 0);
    }

    public void setSavedPreferenceData(String key, String data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putString(key, data).apply();
    }

    public void setSavedPreferenceData(String key, boolean data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putBoolean(key, data).apply();
    }

    public void setSavedPreferenceData(String key, int data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putInt(key, data).apply();
    }

    public void showNavigationActivity() {
        startActivity(new Intent(this, NavigationActivity.class));
    }

    /**
     * Focus is requested first so the input method has a focused view to serve; SHOW_IMPLICIT
     * marks the request as not made explicitly by the user.
     */
    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        editText.setCursorVisible(true);
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The field's window token picks the window whose keyboard is hidden; flags 0 hide it however
     * it was shown.
     */
    public void hideKeyboard(EditText editText) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.content.ContextWrapper
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes every view this activity inflates pass through
        // ViewPump's interceptors.
        Context newContext = ViewPumpContextWrapper.wrap(newBase);
        super.attachBaseContext(newContext);
    }

    /**
     * The dialog is built on the passed context, not on this activity; its single OK button only
     * dismisses it.
     */
    public void showAlert(String title, String message, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, which);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Counts a device as an emulator when its build fingerprint contains "generic".
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.contains("generic");
    }
}
