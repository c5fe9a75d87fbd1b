/*
 * Shows one received email's details and tracking entries for a player passed in the intent.
 * onCreate sends GetMessageTrackingDetails with the player's receiver ID and type, the email ID
 * and the sport ID. The inner InteractionData's ProcessData callback stores the parsed Email,
 * fills the header and web view through populateEmailView, and loads the tracking list.
 * deleteEmail uses the same callback path, where a "Result" of "1" closes the screen.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.EmailTrackingListingAdapter;
import com.altarex.present.models.Email;
import com.altarex.present.models.Player;
import com.altarex.present.requests.GetInteractionData;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailActivity extends BaseActivity {

    private final String LOG_TAG = EmailDetailActivity.class.getSimpleName();

    Player player;
    /**
     * Filled only when a MessageList reply arrives; populateEmailView reads it.
     */
    Email email;

    String emailID, sportID;
    private EmailTrackingListingAdapter mEmailTrackingListingAdapter;
    private RecyclerView mRecyclerView;
    TextView subjectTextView, detailTextView;

    WebView messageWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_detail);

        // Setting title in Action Bar
        setTitle("Email Detail");

        // finding views using IDs
        subjectTextView = (TextView) findViewById(R.id.subject_text_view);
        detailTextView = (TextView) findViewById(R.id.detail_text_view);
        messageWebView = (WebView) findViewById(R.id.message_web_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.email_detail_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The player extra must be present, because its receiver ID and type are used by both the
        // fetch and the delete.
        player = getIntent().getExtras().getParcelable("player");
        emailID = getIntent().getExtras().getString("emailID");
        sportID = getIntent().getExtras().getString("sportID");

        interactionData = new InteractionData(getApplicationContext(),
                this, "https://mobile.example/MobileService.svc/GetMessageTrackingDetails");
        interactionData.GetMessageTrackingDetails(player.getReceiverID(), player.getReceiverType(),
                emailID, sportID);
        interactionData.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this, item);
        int id = item.getItemId();
        switch (id) {
            case R.id.close_email:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run only after email is set; it writes the violation banner, subject, date line and web
     * view.
     */
    private void populateEmailView() {
        // showing violation if message is violation type
        RelativeLayout violationLayout = (RelativeLayout) findViewById(R.id.violation_layout);
        TextView violationTextView = (TextView) findViewById(R.id.violation_text_view);

        // The violation banner shows only when the email carries a violation value.
        if (Constants.isNull(email.getViolation())) {
            violationLayout.setVisibility(View.GONE);
        } else {
            violationLayout.setVisibility(View.VISIBLE);
            HeapInternal.suppress_android_widget_TextView_setText(violationTextView,
                    email.getViolation());
        }

        // rendering html
        HeapInternal.suppress_android_widget_TextView_setText(subjectTextView, email.getSubject());
        String messageFrom;

        String messageDate = email.getMessageDate();
        try {
            // Reformats the date to month/day/year without seconds; if parsing fails, the raw
            // string is shown.
            Date date = Constants.monthDateYearSecondsFormatter.parse(messageDate);
            messageDate = Constants.monthDateYearFormatter.format(date);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        messageFrom = messageDate + ", Sent by " + email.getCoachName();

        HeapInternal.suppress_android_widget_TextView_setText(detailTextView, messageFrom);

        // Masking with 0xffffff drops the alpha byte so %06X gives a six-digit CSS color; for
        // example, 0xFF333333 becomes "#333333".
        int colorDarkGray = getResources().getColor(R.color.dark_gray) & 0xffffff;
        int colorBlue = getResources().getColor(R.color.blue) & 0xffffff;

        String colorDarkGrayHex = String.format("#%06X", colorDarkGray);
        String colorBlueHex = String.format("#%06X", colorBlue);

        // The wrapper's opening tags set the font, justification, and text and link colors; the
        // email HTML is appended after them unchanged.
        String messageWithStyle = "<div style='text-align:justify; font-size:14px;" +
                "font-family:Arial;'><body style='margin: 0; padding: 0; padding-bottom:16px'; " +
                "text='"+colorDarkGrayHex+"'; link='"+colorBlueHex+"';>";

        // setting the message in web view and styling html
        messageWebView.loadDataWithBaseURL(null, messageWithStyle + email.getMessage(),
                "text/html", "utf-8", null);

        // Zoom controls, overview mode and a wide viewport let wide email HTML be scaled and
        // zoomed.
        messageWebView.getSettings().setBuiltInZoomControls(true);
        messageWebView.getSettings().setLoadWithOverviewMode(true);
        messageWebView.getSettings().setUseWideViewPort(true);
    }

    /**
     * Replaced on each request, so it holds whichever call was sent last.
     */
    InteractionData interactionData;

    public void deleteEmail(View view) {
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "deleteEmail");
        // The reply comes back through ProcessData's "Result" branch.
        interactionData = new InteractionData(getApplicationContext(),
                this, "https://mobile.example/MobileService.svc/DeleteMessageReceiver");
        interactionData.DeleteMessageReceiver(emailID, player.getReceiverID(), player
                .getReceiverType());
        interactionData.execute();
    }

    @SuppressWarnings("unchecked")
    public class InteractionData extends GetInteractionData {

        public InteractionData(Context context, Context activityContext, String ServiceUrl) {
            super(context, activityContext, ServiceUrl);
        }

        /**
         * Starts the base request, then a ProcessData to handle its reply.
         */
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A null result leaves the screen as it is.
                if (result == null) {
                    return;
                }
                try {
                    if (result.has("MessageList")) {
                        email = getEmail();

                        // Renders only when an email exists with at least one tracking entry;
                        // otherwise the no-records text shows and the message itself is not
                        // displayed.
                        if (email != null && email.getEmailTrackingEntries().size() > 0) {
                            populateEmailView();

                            // The adapter starts empty and is filled by loadNewData.
                            mEmailTrackingListingAdapter = new EmailTrackingListingAdapter
                                    (EmailDetailActivity.this, new ArrayList<>());
                            mRecyclerView.setAdapter(mEmailTrackingListingAdapter);
                            mEmailTrackingListingAdapter.loadNewData(email.getEmailTrackingEntries());
                        } else {
                            // This local name shadows the field but refers to the no-records view.
                            TextView detailTextView = (TextView) findViewById(R.id.no_records_text_view);
                            detailTextView.setVisibility(View.VISIBLE);
                        }

                    } else if (result.has("Result")) {
                        JSONArray statusArray = result.getJSONArray("Result");
                        JSONObject statusObject = statusArray.getJSONObject(0);

                        String deleted = statusObject.getString("result");

                        // Only "1" in the first status element closes the screen.
                        if ((deleted.equals("1"))) {
                            onBackPressed();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "JSON Exception: " + e);
                }
            }
        }
    }
}
