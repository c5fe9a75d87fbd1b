/*
 * Runs a dial pad: each key press strips the displayed number to its raw characters, applies the
 * key, and redisplays it grouped as (555) 123-4567. The call button makes sure CALL_PHONE and
 * READ_PHONE_STATE are granted, asking for any that are missing, and then starts an ACTION_CALL
 * intent with the shown text. placeCall sets callInProgress, and the next onRestart uses it either
 * to return the dialed number as this activity's result, when launched with a "fromFragment"
 * extra, or to open AddEditNoteActivity with the launch extras plus the number.
 */
package com.altarex.present.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.altarex.present.R;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialerActivity extends BaseActivity {
    boolean callInProgress;
    /**
     * True when the launching intent's extras contain "fromFragment", whatever its value.
     */
    boolean fromFragment;
    TextView phoneNumberTextView;
    private final String LOG_TAG = "DialerActivity";
    private final int REQUEST_CODE_ASK_CALL = 1;

    @Override // androidx.appcompat.app.AppCompatActivity, com.altarex.present.activities.BaseActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        getSupportActionBar().hide();
        Bundle bundle = getIntent().getExtras();
        // Assumes the launching intent carries extras; without them getExtras() returns null and
        // this line throws.
        this.fromFragment = bundle.containsKey("fromFragment");
        this.phoneNumberTextView = (TextView) findViewById(R.id.phone_number_text_view);
    }

    @Override // android.app.Activity
    public void onRestart() {
        super.onRestart();
        // callInProgress is set only by placeCall; the call screen hid this one, so this is the
        // call's end (the resume after a permission answer comes before the call). It is cleared
        // below so that later restarts do not act again.
        if (this.fromFragment && this.callInProgress) {
            updateNoteActivity();
        } else if (this.callInProgress) {
            startNoteActivity();
        }
        this.callInProgress = false;
    }

    private void updateNoteActivity() {
        Intent returnIntent = new Intent();
        // The number goes out as shown, with parentheses, space and dash.
        returnIntent.putExtra("numberDialed", this.phoneNumberTextView.getText().toString());
        // The number is returned under "numberDialed".
        setResult(RESULT_OK, returnIntent);
        // With the result set, going back finishes this screen and hands the result back.
        onBackPressed();
    }

    /**
     * Passes on every launch extra with the number and setEndDate added; this screen stays beneath
     * the note screen.
     */
    private void startNoteActivity() {
        Bundle bundle = getIntent().getExtras();
        bundle.putString("numberDialed", this.phoneNumberTextView.getText().toString());
        bundle.putBoolean("setEndDate", true);
        startActivity(new Intent(this, AddEditNoteActivity.class).putExtras(bundle));
    }

    /**
     * Invoked from the layout for every key, delete and pound included; the view id decides which
     * key it was.
     */
    public void numberClicked(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "numberClicked");
        int viewId = view.getId();
        // The regex class removes ')', ' ', '(' and '-', undoing the formatting below so each
        // press starts from the raw digits, '#' and '*'.
        String phoneNumber = this.phoneNumberTextView.getText().toString().replaceAll("[) (-]", "");
        if (viewId == R.id.delete_button) {
            // Delete on an empty number leaves it empty.
            if (phoneNumber.length() > 0) {
                phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
            }
        } else if (viewId == R.id.button_pound) {
            phoneNumber = phoneNumber + "#";
        } else {
            switch (viewId) {
                case R.id.button_0:
                    phoneNumber = phoneNumber + "0";
                    break;
                case R.id.button_1:
                    phoneNumber = phoneNumber + "1";
                    break;
                case R.id.button_2:
                    phoneNumber = phoneNumber + "2";
                    break;
                case R.id.button_3:
                    phoneNumber = phoneNumber + "3";
                    break;
                case R.id.button_4:
                    phoneNumber = phoneNumber + "4";
                    break;
                case R.id.button_5:
                    phoneNumber = phoneNumber + "5";
                    break;
                case R.id.button_6:
                    phoneNumber = phoneNumber + "6";
                    break;
                case R.id.button_7:
                    phoneNumber = phoneNumber + "7";
                    break;
                case R.id.button_8:
                    phoneNumber = phoneNumber + "8";
                    break;
                case R.id.button_9:
                    phoneNumber = phoneNumber + "9";
                    break;
                case R.id.button_asterisk:
                    phoneNumber = phoneNumber + "*";
                    break;
            }
        }
        // Formatting goes by raw length: "5551234567" shows as (555) 123-4567, and characters past
        // ten are appended, as in (555) 123-45678. From 6 to 9 characters the rest follows the
        // dash, so "5551234" gives (555) 123-4; from 3 to 5 only the area code is grouped, so
        // "5551" gives (555) 1. Under ten characters a '#' or '*' leaves the number ungrouped; at
        // ten or more it is grouped anyway.
        boolean hasPoundOrStar = phoneNumber.contains("#") || phoneNumber.contains("*");
        if (phoneNumber.length() >= 10) {
            HeapInternal.suppress_android_widget_TextView_setText(this.phoneNumberTextView, String.format("(%s) %s-%s%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6, 10), phoneNumber.substring(10, phoneNumber.length())));
        } else if (phoneNumber.length() >= 6 && !hasPoundOrStar) {
            HeapInternal.suppress_android_widget_TextView_setText(this.phoneNumberTextView, String.format("(%s) %s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6, phoneNumber.length())));
        } else if (phoneNumber.length() >= 3 && !hasPoundOrStar) {
            HeapInternal.suppress_android_widget_TextView_setText(this.phoneNumberTextView, String.format("(%s) %s", phoneNumber.substring(0, 3), phoneNumber.substring(3, phoneNumber.length())));
        } else {
            HeapInternal.suppress_android_widget_TextView_setText(this.phoneNumberTextView, phoneNumber);
        }
    }

    /**
     * Back control of the layout, since the action bar is hidden.
     */
    public void goBack(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "goBack");
        onBackPressed();
    }

    /**
     * Places the call only once both permissions are granted, either right away or later in
     * onRequestPermissionsResult.
     */
    public void callNumber(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "callNumber");
        checkOutgoingCallPermission();
    }

    private void placeCall() {
        Intent callIntent = new Intent("android.intent.action.CALL");
        // Nothing happens when Constants.isNull is true for the shown text.
        if (!Constants.isNull(this.phoneNumberTextView.getText().toString())) {
            // The tel: URI carries the formatted text, including parentheses, spaces and the dash;
            // '#' goes as %23, or it would start the URI's fragment.
            callIntent.setData(Uri.parse("tel:" + this.phoneNumberTextView.getText().toString().replace("#", "%23")));
            // Set before startActivity, so the next onRestart treats the call as made.
            this.callInProgress = true;
            try {
                startActivity(callIntent);
            } catch (SecurityException e) {
                Log.d("DialerActivity", "Security Exception: " + e);
            }
        }
    }

    private void checkOutgoingCallPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        addPermission(listPermissionsNeeded, "android.permission.CALL_PHONE");
        addPermission(listPermissionsNeeded, "android.permission.READ_PHONE_STATE");
        // Calls directly only when both permissions are already granted. Otherwise the request
        // uses REQUEST_CODE_ASK_CALL, which onRequestPermissionsResult handles.
        if (listPermissionsNeeded.size() <= 0) {
            placeCall();
        } else {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_CALL);
        }
    }

    /**
     * Returns whether a rationale should be shown for a missing permission, and true when the
     * permission is already granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Only a permission that is not yet granted is added to the list.
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return true;
    }

    @Override // android.app.Activity, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_CALL) {
            Map<String, Integer> perms = new HashMap<>();
            // Both default to their current state, so a permission missing from the results,
            // such as one granted before the request, counts as it stands.
            perms.put("android.permission.CALL_PHONE", ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE"));
            perms.put("android.permission.READ_PHONE_STATE", ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE"));
            for (int i = 0; i < permissions.length; i++) {
                // The results given for this request override those defaults, index by index.
                perms.put(permissions[i], Integer.valueOf(grantResults[i]));
            }
            // Unless both are granted it returns silently and no call is placed.
            if (perms.get("android.permission.CALL_PHONE").intValue() != PackageManager.PERMISSION_GRANTED || perms.get("android.permission.READ_PHONE_STATE").intValue() != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            placeCall();
            return;
        }
        // Other request codes go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
