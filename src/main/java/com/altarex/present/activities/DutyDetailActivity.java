/*
 * Shows one duty's details: the duty comes either from a serialized list plus a selected index in
 * the launching intent, or from a GetDutyDetails request by the intent's dutyID. setupDetailView
 * fills every view from a Duty, and repeatStatus and showTaggedPlayers build the repeat line and
 * the player links. Every server call goes through the inner DutiesList, whose ProcessData
 * callback either stores and renders a fetched duty or closes the screen when a status reply is
 * "1". mDuties and currentSelection are the shared state; mDuties stays null until a duty arrives,
 * so ID lookups fall back to the intent.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.models.Duty;
import com.altarex.present.models.DutyPlayer;
import com.altarex.present.requests.GetDutiesData;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.URLSpanNoUnderline;
import com.heapanalytics.android.internal.HeapInternal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class DutyDetailActivity extends BaseActivity {

    private final String LOG_TAG = DutyDetailActivity.class.getSimpleName();

    TextView subjectTextView, profileLink, dateTimeTextView, repeatTextView, reminderTextView,
            assignedToTextView, messageTextView;
    View urgencyColorView, urgencyStrokeView;

    /**
     * Null when the screen is launched by ID only, until the first fetch reply fills it; other
     * methods use its null-ness to choose the intent's ID over the list.
     */
    private ArrayList<Duty> mDuties;

    /**
     * firstLaunch lets onResume skip the resume that follows onCreate; showingMore, once set by
     * the "more" link, lifts the seven-player cap for this activity instance.
     */
    boolean firstLaunch, showingMore;
    /**
     * Index into mDuties of the shown duty; it stays 0 when launched by ID, which matches the
     * one-element list the fetch creates.
     */
    private int currentSelection;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_detail);
        firstLaunch = true;
        
        // Setting title in Action Bar
        setTitle("Duties");

        // A "duties" extra means the caller already has the data, so no request is sent; otherwise
        // the fetch starts here and its reply renders through ProcessData.
        if (getIntent().getExtras().containsKey("duties")) {
            currentSelection = getIntent().getExtras().getInt("currentSelection");
            mDuties = (ArrayList<Duty>) getIntent().getSerializableExtra("duties");
        } else {
            getDutyDetails(getIntent().getExtras().getString("dutyID"));
        }

        // Finding views by IDs
        urgencyColorView = findViewById(R.id.urgency_color_view);
        urgencyStrokeView = findViewById(R.id.urgency_stroke);
        subjectTextView = (TextView) findViewById(R.id.subject_text_view);
        profileLink = (TextView) findViewById(R.id.profile_link);
        dateTimeTextView = (TextView) findViewById(R.id.date_time_text_view);
        repeatTextView = (TextView) findViewById(R.id.repeat_text_view);
        reminderTextView = (TextView) findViewById(R.id.reminder_text_view);
        assignedToTextView = (TextView) findViewById(R.id.assigned_to_text_view);
        messageTextView = (TextView) findViewById(R.id.message_text_view);

        // An empty list leaves the views unfilled.
        if (mDuties != null && mDuties.size() > 0) {
            Duty duty = mDuties.get(currentSelection);
            setupDetailView(duty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume is skipped because onCreate has already rendered or requested the
        // duty. Later resumes, such as returning from the edit screen, refetch it, by the intent's
        // ID while the first answer is still out.
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            getDutyDetails(shownDutyId());
        }
    }

    /*
     * Replace the default URLSpan with a NoUnderlineSpan that opens the linked player's profile
     * (or expands the player list) on click
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // The original span's range and flags are copied so the replacement covers exactly the
        // same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new URLSpanNoUnderline() {
            public void onClick(View view) {
                HeapInternal.capture_android_text_style_ClickableSpan_onClick(this, view);
                // The href is a type-ID key such as "P-12", or empty for the "more" link.
                goToPlayerProfile(span.getURL());
            }
        };
        // The new span is set before the old one is dropped; removing the URLSpan stops its
        // default URL-opening click from firing alongside goToPlayerProfile.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /*
     * Fill textview with string, removing underline from URLSpan objects, and making them use
     * the custom click handling
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every link span across the whole parsed text.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        HeapInternal.suppress_android_widget_TextView_setText(text, strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills profileLink with links to the duty's tagged players; each href is the player type and
     * ID joined by "-", which goToPlayerProfile splits apart again.
     */
    private void showTaggedPlayers(Duty duty) {
        int players = duty.getPlayers().size();
        profileLink.setVisibility(View.VISIBLE);

        // only check if Other when 1 player tagged
        Boolean singleCoachExt = (players == 1 && !duty.getPlayers().get(0).getPlayerType()
                .equals("O")) || duty.getUrgency().equals("N");

        ArrayList<DutyPlayer> dutyPlayers = duty.getPlayers();

        // Single-link case: exactly one player whose type is not "O", or an urgency of "N". A "Go
        // to ...'s Profile" link is written only when there is exactly one player; otherwise the
        // view is made visible and its text is left as it was.
        if (singleCoachExt) {
            DutyPlayer player = null;

            if (dutyPlayers.size() == 1) {
                player = duty.getPlayers().get(0);
            }

            if (player != null) {
                String dutyRosterID = player.getPlayerType() + "-" + player.getPlayerID();
                String linkExt = "<a href='" + dutyRosterID + "'>Go to "
                        + player.getPlayerName() + "'s Profile</a>";
                setTextViewHTML(profileLink, linkExt);
            }
        } else {
            if (dutyPlayers.size() > 0) {
                String pExt = "Roster members included ";
                String link;
                // Up to seven names are listed until showingMore is set. With 10 players, names 0
                // to 6 are linked and then ", ... and 3 more" is added. With exactly 7, all seven
                // show and no "more" link is added, since that needs more than seven.
                int limit = 7;
                int playersToInclude = dutyPlayers.size();

                if (!showingMore && playersToInclude >= limit) {
                    playersToInclude = limit;
                }

                if (!showingMore && dutyPlayers.size() > limit) {
                    // The empty href marks this link; goToPlayerProfile reads an empty URL as a
                    // request to expand the list.
                    link = ", <a href=''>... and " + (dutyPlayers.size() - limit) + " more</a>";
                } else {
                    link = "";
                }

                for (int i = 0; i < playersToInclude; i++) {
                    DutyPlayer player = dutyPlayers.get(i);
                    // For example, type "P" and ID "12" give the href "P-12".
                    String dutyRosterID = player.getPlayerType() + "-" + player.getPlayerID();

                    // The first name follows the prefix directly, and later names are joined with
                    // ", ".
                    pExt += ((i == 0) ? "" : ", ") + "<a href='" + dutyRosterID + "'>" +
                            player.getPlayerName() + "</a>";
                }

                pExt += link;
                setTextViewHTML(profileLink, pExt);
            } else {
                // With no tagged players the link line is hidden entirely.
                profileLink.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the repeat sentence and, as a side effect, shows or hides repeatTextView. Codes 0 to
     * 6 each map to a phrase; any other value, including a missing one read as -1, hides the view.
     */
    private String repeatStatus(Duty duty) {
        String repeat = duty.getRepeat();
        String until = duty.getUntil();

        // Reformats the until date for display; if parsing fails, the raw string goes into the
        // sentence.
        if (!Constants.isNull(until)) {
            try {
                Date date = Constants.rawDateFormatter.parse(duty.getUntil());
                until = Constants.monthDateYearFormatter.format(date);
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse exception: " + e);
            }
        }


        int repeatNumber = Constants.isNull(repeat) ? -1 : Integer.parseInt(duty.getRepeat());
        repeatTextView.setVisibility(View.VISIBLE);

        switch (repeatNumber) {
            case 0:
                repeat = "Repeats daily until " + until;
                break;
            case 1:
                repeat = "Repeats weekly on week days until " + until;
                break;
            case 2:
                repeat = "Repeats every Mon, Wed and Fri until " + until;
                break;
            case 3:
                repeat = "Repeats every Tues and Thurs until " + until;
                break;
            case 4:
                repeat = "Repeats weekly until " + until;
                break;
            case 5:
                repeat = "Repeats monthly until " + until;
                break;
            case 6:
                repeat = "Repeats yearly until " + until;
                break;
            default:
                // hide "Repeats" label when this duty doesn't repeat
                repeatTextView.setVisibility(View.GONE);
                break;
        }

        // In the hidden case the original repeat value is returned unchanged and set on the hidden
        // view.
        return repeat;
    }

    /**
     * Writes every detail view from one Duty. It is called from onCreate for a passed-in duty and
     * from ProcessData after each fetch, so it must overwrite all earlier values.
     */
    private void setupDetailView(Duty duty) {
        // setting Subject
        HeapInternal.suppress_android_widget_TextView_setText(subjectTextView, duty.getSubject());

        // setting repeat status
        HeapInternal.suppress_android_widget_TextView_setText(repeatTextView, repeatStatus(duty));

        // setting Email Reminder status
        if (duty.getMessageID().equals("0")) {
            // A message ID of "0" hides the reminder line; any other value shows it.
            reminderTextView.setVisibility(View.GONE);
        } else {
            reminderTextView.setVisibility(View.VISIBLE);
        }

        //setting players tagged
        showTaggedPlayers(duty);

        // Formatting date and time
        String startDate = duty.getDutyStartDate();
        String endDate = duty.getDutyEndDate();
        SimpleDateFormat format;
        boolean dateFormatDiffer = false;
        try {
            // Both dates are parsed before either string is replaced, so a failure on either one
            // leaves both raw strings in the displayed range.
            Date date1 = Constants.rawDateFormatter.parse(startDate);
            Date date2 = Constants.rawDateFormatter.parse(endDate);

            // Days are compared by their month/day/year text, so two times on the same day are not
            // treated as different.
            if (!Constants.monthDateYearFormatter.format(date1)
                    .equals(Constants.monthDateYearFormatter.format(date2))) {
                dateFormatDiffer = true;

            }

            // The start always uses the full detail format.
            startDate = Constants.dutyDetailFormatter.format(date1).toLowerCase();

            // Show the full date for the end when it falls on another day, otherwise only the time
            if (dateFormatDiffer) {
                format = Constants.dutyDetailFormatter;
            } else {
                format = Constants.shortTimeFormatter;
            }

            endDate = format.format(date2).toLowerCase();

        } catch (ParseException ex) {
            Log.d(LOG_TAG, "Parse Exception: " + ex);
        }

        String dateTime = startDate + " - " + endDate;
        HeapInternal.suppress_android_widget_TextView_setText(dateTimeTextView, dateTime);

        String assignedDetail = "Assigned To " +
                duty.getAssignedToCoaches();
        HeapInternal.suppress_android_widget_TextView_setText(assignedToTextView, assignedDetail);

        //setting message
        String detailMessage = duty.getMessage().equals("null") ? "" : duty.getMessage();

        String message = detailMessage.replaceAll("<*/br>", "\n")
                .replaceAll("<*/b>", "")
                .replaceAll("<b>", "")
                .replaceAll("<p style=\"line-height: 20px;\">", "\n\n")
                .replaceAll("<*/p>", "");

        HeapInternal.suppress_android_widget_TextView_setText(messageTextView, message);

        // getUrgencyColor supplies a color resource ID, which customColor resolves.
        urgencyColorView.setBackgroundColor(customColor(duty.getUrgencyColor()));

        // The stroke shows only for urgency "S".
        if (duty.getUrgency().equals("S")) {
            urgencyStrokeView.setVisibility(View.VISIBLE);
        } else {
            urgencyStrokeView.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves a color resource ID to its ARGB value.
     */
    private int customColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * Sends status "C", for the intent's duty ID while the duty has not come yet. A "1" result
     * closes the screen through ProcessData.
     */
    public void markAsCompleted(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "markAsCompleted");
        DutiesList task = new DutiesList(getApplicationContext(), this,
                "https://mobile.example/MobileService.svc/UpdateDutyStatus");
        task.UpdateDutyStatus(shownDutyId(), "C");
        task.execute();
    }

    public void deleteDuty(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "deleteDuty");
        // Only sends the delete request when the selection is a valid index, or for the intent's
        // duty ID while the duty has not come yet.
        if (mDuties == null || currentSelection < mDuties.size()) {
            DutiesList dl = new DutiesList(getApplicationContext(), this,
                    "https://mobile.example/MobileService.svc/DeleteDuty");
            dl.DeleteDuty(shownDutyId());
            dl.execute();
        }
    }

    /** The shown duty's ID: the intent's while the duty has not come yet. */
    private String shownDutyId() {
        return mDuties == null ? getIntent().getExtras().getString("dutyID") : mDuties.get(currentSelection).getDutyId();
    }

    /**
     * Requests one duty together with the saved "sportID" preference; the reply arrives in
     * ProcessData under "DocumentElement".
     */
    private void getDutyDetails(String dutyId) {
        DutiesList duties = new DutiesList(getApplicationContext(), this,
                "https://mobile.example/MobileService.svc/GetDutyDetails");
        duties.GetDutyDetails(dutyId, getSavedPreferenceData("sportID"));
        duties.execute();
    }

    @SuppressWarnings("unchecked")
    public class DutiesList extends GetDutiesData {

        public DutiesList(Context context, Context activityContext, String
                ServiceUrl) {
            super(context, activityContext, ServiceUrl);
        }

        /**
         * Starts the base request, then a ProcessData whose onPostExecute handles the reply for
         * every endpoint used here.
         */
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A null result ends handling with nothing changed.
                if (result == null) {
                    return;
                }
                try {
                    if (result.has("DocumentElement")) {
                        // Only the first parsed duty is used.
                        Duty dutyItem = getDuties().get(0);

                        if (mDuties == null) {
                            // Wrapped in a new ArrayList so later fetches can replace the entry
                            // with set; currentSelection is still 0, so it points at this entry.
                            mDuties = new ArrayList<>(
                                    Arrays.asList(dutyItem));
                        } else {
                            // indexOf finds the slot through Duty's equals, and the fresh copy
                            // replaces it so editDuty and later lookups see current data.
                            mDuties.set(mDuties.indexOf(dutyItem), dutyItem);
                        }
                        setupDetailView(dutyItem);
                    } else if (result.has("Result")) {
                        JSONArray statusArray = result.getJSONArray("Result");
                        JSONObject statusObject = statusArray.getJSONObject(0);

                        String completed = statusObject.getString("result");

                        if ((completed.equals("1"))) {
                            onBackPressed();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "JSON Exception: " + e);
                }

            }
        }
    }

    /**
     * An href such as "P-12" splits into TYPE "P" and ID "12" for the profile screen; only the
     * first two parts are read. An empty href, from the "more" link, sets showingMore and redraws
     * the list with every player.
     */
    public void goToPlayerProfile(String dutyRosterID) {
        if (dutyRosterID.length() > 0) {
            Bundle bundle = new Bundle();
            String[] dutyRosterArray = dutyRosterID.split("-");
            bundle.putString("ID", dutyRosterArray[1]);
            bundle.putString("TYPE", dutyRosterArray[0]);
            startActivity(new Intent(this, ProfileActivity.class).putExtras(bundle));
        } else {
            showingMore = true;
            showTaggedPlayers(mDuties.get(currentSelection));
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_duty_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this, item);
        int id = item.getItemId();
        // Both handled items still fall through to the superclass call.
        switch (id) {
            case R.id.edit_duty:
                editDuty();
                break;
            case R.id.close_duty:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editDuty() {
        // There is nothing to edit until the duty has come.
        if (mDuties == null)
            return;
        // Opens the edit screen with "new" set to false and the selected Duty; coming back
        // triggers onResume, which refetches the duty.
        Bundle bundle = new Bundle();
        bundle.putBoolean("new", false);
        bundle.putSerializable("duty", mDuties.get(currentSelection));
        startActivity(new Intent(this, AddEditDutyActivity.class)
                .putExtras(bundle)
        );
    }
}
