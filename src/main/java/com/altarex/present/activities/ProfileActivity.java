/*
 * Shows one person's profile screen, built from a person ID and a receiver type passed in the
 * starting intent. On creation it sends requests for details, ratings and videos. Replies come
 * back through the inner request classes, whose handlers check which top-level key a JSON reply
 * has, store the result in the activity's shared fields and rebuild a tab. Each tab fills the
 * single fragment container, either from a new request (profile, activity, groups, contacts) or at
 * once from stored data (information, scouting). For recruits, a second chain of external requests
 * checks a universal opt-in, pulls extra profile data and switches extra collapsible sections and
 * videos on or off, with a teaching overlay that explains and drives that choice.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.altarex.present.R;
import com.altarex.present.adapters.SectionAdapter;
import com.altarex.present.fragment.ContactFragment;
import com.altarex.present.fragment.GroupFragment;
import com.altarex.present.fragment.InteractionFragment;
import com.altarex.present.fragment.PlayerTraitFragment;
import com.altarex.present.fragment.TeachingFragment;
import com.altarex.present.models.Contact;
import com.altarex.present.models.Group;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.KeyStat;
import com.altarex.present.models.Player;
import com.altarex.present.models.PlayerDetail;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Rating;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.models.Video;
import com.altarex.present.requests.GetExternalData;
import com.altarex.present.requests.GetInteractionData;
import com.altarex.present.requests.GetPlayerData;
import com.altarex.present.utils.CircleTransformation;
import com.altarex.present.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    private String LOG_TAG = ProfileActivity.class.getSimpleName();

    /**
     * Built from the intent's ID and type; name, email, profile image and cell number are filled
     * in as the details reply arrives, and this object is handed to the call, text, email, duty
     * and note screens.
     */
    Player player;
    /**
     * Section titles for three of the tabs. A title's position in its list is turned into an enum
     * constant through valueOf(int), so the order here must match each enum's codes;
     * informationSections also grows at run time with extra trait keys.
     */
    ArrayList<String> priorityContentSections, informationSections, scoutingSections;
    /**
     * Coach ratings grouped by key, replaced whole by the StaffMember reply; every list in it is
     * flattened into the Ratings section in HashMap iteration order.
     */
    HashMap<String, ArrayList<Rating>> ratings = new HashMap<>();
    /**
     * Trait lists keyed by section title, replaced whole by the Template reply; the "Priority
     * Fields" entry feeds the priority tab and the other keys feed the information tab.
     */
    HashMap<String, ArrayList<Object>> sectionedTraits = new HashMap<>();
    /**
     * Videos from the video reply, with the external videos added or removed as viewingNcsaData
     * changes, and re-sorted after each change.
     */
    ArrayList<Video> videos = new ArrayList<>();
    /**
     * The request for the current tab; selectNavigationItem creates a new one on every call, so a
     * reply is always handled by the request that started it.
     */
    PlayerList mPlayerList;
    Context context;
    TextView viewHideTextView;
    ImageView settingsButton;
    /**
     * Made visible only after an external data reply with status "success".
     */
    RelativeLayout ncsaViewContainer;
    /**
     * isRecruit is true when the receiver type is "R". viewingNcsaData decides whether collapsible
     * sections are shown and external videos are merged in. universalOptIn comes from the
     * universal opt-in check and the activation replies.
     */
    boolean isRecruit, viewingNcsaData, universalOptIn;
    String gradYearString;
    /**
     * mEmail is read by each ExternalData request when it is constructed; it is set from the
     * details reply just before checkForUniversalOptIn starts the external chain.
     */
    private String mFullAddress, mRank, mSportID, mEmail;
    /**
     * Null until an external data reply succeeds, and set back to null by a "fail" reply; while it
     * is null, every external section is left empty or missing.
     */
    private JSONObject mExternalData;
    private ArrayList<Video> mExternalVideos;
    /**
     * The tab view the user last chose. Null means the default profile view. Its view ID is what
     * gets saved and restored across recreation.
     */
    View previousSelection;
    TeachingFragment teachingFragment;
    ArrayList<HashMap<String, String>> otherPhoneNumbers;
    /**
     * Static, so it keeps pointing at the request used to build the last priority tab even beyond
     * this instance; assigned in populatePriorityContentTab.
     */
    static PlayerList mEditFields;
    /**
     * Shown only when the activity or groups list is empty, and hidden again at the start of every
     * tab change.
     */
    TextView noResultsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        // Starts with no external data, so every tab hides its external sections until the pull
        // succeeds.
        mExternalData = null;

        // State is saved only after a tab has been chosen (see onSaveInstanceState). Without saved
        // state these fields stay empty until the server replies fill them.
        if (savedInstanceState != null) {
            // The saved int is a view ID, so this finds the same tab button in the freshly set
            // layout; it must run after setContentView.
            previousSelection = findViewById(savedInstanceState.getInt("selection"));
            if (savedInstanceState.getSerializable("sectionedTraits") instanceof HashMap)
                sectionedTraits = (HashMap<String, ArrayList<Object>>)savedInstanceState.getSerializable("sectionedTraits");
            if (savedInstanceState.getSerializable("ratings") instanceof HashMap)
                ratings = (HashMap<String, ArrayList<Rating>>)savedInstanceState.getSerializable("ratings");
            // Unlike the two maps above, this value is cast without a type check.
            videos = (ArrayList<Video>) savedInstanceState.getSerializable("videos");
        }

        // get the passed in ID and type
        final String ID = getIntent().getStringExtra("ID");
        final String type = getIntent().getStringExtra("TYPE");
        player = new Player(ID, type);

        mSportID = getSavedPreferenceData("sportID");
        // Only recruits get the Ratings and Evaluation priority sections, the scouting tab and the
        // external opt-in chain.
        isRecruit = player.getReceiverType().equals("R");

        // num interaction results, no interactions
        noResultsTextView = findViewById(R.id.no_results_text_view);

        // With five titles for recruits, "Recent Events" sits at index 2 and maps to
        // PriorityRecentEvents; non-recruits keep only the first three titles, so the codes still
        // line up.
        priorityContentSections = new ArrayList<>();
        informationSections = new ArrayList<>();
        scoutingSections = new ArrayList<>();
        priorityContentSections.addAll(Arrays.asList("Priority Content", "Recent Videos", "Recent Events"));
        if (isRecruit)
            priorityContentSections.addAll(Arrays.asList("Ratings", "Evaluation"));
        // Fourteen titles at indices 0 to 13, matching InformationSection's codes in order.
        informationSections.addAll(Arrays.asList("General", "Personal Statement", "Background", "Academic", "Academic Accomplishments", "Transcripts", "Athletic", "Athletic History", "Event History", "Key Stat History", "Press Links", "Compliance", "Admissions", "3rd Party Website"));
        scoutingSections.addAll(Arrays.asList("Events", "Ratings", "Videos", "Evaluation"));

        // The three requests run independently and their replies can arrive in any order. Ratings
        // and video replies only store data without redrawing, so they show up the next time a tab
        // is built.
        getPlayerDetails();
        getPlayerRatings();
        getPlayerVideos();

        ncsaViewContainer = findViewById(R.id.ncsa_view_container);
        viewHideTextView = findViewById(R.id.view_hide_text_view);
        settingsButton = findViewById(R.id.settings_button);

        // OR-ing the underline flag into the current flags keeps any flags the view already has.
        viewHideTextView.setPaintFlags(viewHideTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Opens or closes the plus options menu and swaps its button image. A null view always closes
     * it: showBigX is false, so the plus sign is shown and the menu becomes invisible.
     */
    public void togglePlusMenu(final View view) {
        final LinearLayout menu = findViewById(R.id.plus_options);
        // True only when a view was tapped and the menu is currently hidden, i.e. this call opens
        // it.
        boolean showBigX = view != null && menu.getVisibility() != View.VISIBLE;

        int image = !showBigX ? R.drawable.plus_sign : R.drawable.white_close_x;
        ((ImageView) findViewById(R.id.plus_button)).setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, image));
        menu.setVisibility(!showBigX ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first so the restart happens only once. CLEAR_TOP with the same ID
        // and type starts this profile again so it is rebuilt with fresh server data.
        if (getSavedPreferenceDataBoolean("shouldRefreshProfileAfterAddGradYear")) {
            setSavedPreferenceData("shouldRefreshProfileAfterAddGradYear", false);

            final Bundle bundle = new Bundle();
            bundle.putString("ID", player.getReceiverID());
            bundle.putString("TYPE", player.getReceiverType());
            final Intent detailsIntent = new Intent(ProfileActivity.this, ProfileActivity.class).putExtras(bundle);
            detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(detailsIntent);
        }

        // Only the activity and groups tabs are fetched again on return; togglePlusMenu(null) also
        // closes the plus menu.
        if (previousSelection != null && (previousSelection.getId() == R.id.activityButtonTextNav || previousSelection.getId() == R.id.groupsButtonTextNav)) {
            selectNavigationItem(previousSelection);
            togglePlusMenu(null);
        }
    }

    public Boolean checkGradYear() {
        // Whether the player's graduation year passes Constants.isValidYear.
        return Constants.isValidYear(player.getGraduationYear());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // State is written only once a tab has been chosen; otherwise nothing is saved and
        // onCreate starts from empty fields again.
        if (previousSelection != null) {
            savedInstanceState.putInt("selection", previousSelection.getId());
            savedInstanceState.putSerializable("sectionedTraits", sectionedTraits);
            savedInstanceState.putSerializable("ratings", ratings);
            savedInstanceState.putSerializable("videos", videos);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int id = item.getItemId();

        if (id == R.id.action_edit_profile) {
            editProfile();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the edit screen for this same person, using the same ID and TYPE extras this activity
     * reads in onCreate.
     */
    public void editProfile() {
        final Bundle bundle = new Bundle();
        bundle.putString("ID", player.getReceiverID());
        bundle.putString("TYPE", player.getReceiverType());
        final Intent editProfileIntent = new Intent(ProfileActivity.this, EditProfileActivity.class).putExtras(bundle);
        startActivity(editProfileIntent);
    }

    /**
     * Hands the whole Player plus the extra phone numbers from the Template reply, which may still
     * be null if that reply hasn't arrived.
     */
    public void newPhoneCall(final View view) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("Player", player);
        bundle.putSerializable("otherPhoneNumbers", otherPhoneNumbers);
        final Intent callIntent = new Intent(ProfileActivity.this, PhoneCallActivity.class).putExtras(bundle);
        startActivity(callIntent);
    }

    public void newTextMessage(final View view) {
        final Bundle bundle = new Bundle();
        // A single recipient built from this person's type, ID, name and image; name and image are
        // set only after the details reply.
        final ArrayList<TextMessageListingRecipient> recipients = new ArrayList<>(Collections.singletonList(new TextMessageListingRecipient(player.getReceiverType(), player.getReceiverID(), player.getName(), player.getProfileImage())));
        bundle.putParcelableArrayList("recipients", recipients);

        final Intent newMessageIntent = new Intent(ProfileActivity.this, ConversationActivity.class).putExtras(bundle);
        startActivity(newMessageIntent);
    }

    public void newEmail(View view) {
        final Bundle bundle = new Bundle();
        final ArrayList<Player> players = new ArrayList<>(Collections.singletonList(player));
        bundle.putParcelableArrayList("Players", players);

        final Intent newEmailIntent = new Intent(ProfileActivity.this, EmailActivity.class).putExtras(bundle);
        startActivity(newEmailIntent);
    }

    public void newDuty(View view) {
        final Bundle bundle = new Bundle();
        // Here "Players" holds one Parcelable Player, while newEmail and newNote put a list under
        // the same key.
        bundle.putParcelable("Players", player);
        bundle.putBoolean("new", true);
        Intent addDuty = new Intent(ProfileActivity.this, AddEditDutyActivity.class).putExtras(bundle);
        startActivity(addDuty);
    }

    public void newNote(View view) {
        final ArrayList<Player> players = new ArrayList<>(Collections.singletonList(player));
        final Intent addEditNote = new Intent(ProfileActivity.this, AddEditNoteActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Players", players);
        bundle.putSerializable("otherPhoneNumbers", otherPhoneNumbers);
        bundle.putBoolean("new", true);
        addEditNote.putExtras(bundle);
        startActivity(addEditNote);
    }

    /**
     * Starts the first details request; its reply, handled by PlayerList.ProcessData under the
     * "PlayerDetails" key, sets up the header and then the first tab.
     */
    public void getPlayerDetails() {
        PlayerList getPlayerDetails =  new PlayerList(getApplicationContext(), ProfileActivity.this, "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetPlayerDetails");
        getPlayerDetails.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), mSportID);
        getPlayerDetails.execute();
    }

    /**
     * The coach ID from saved preferences goes with the request; the reply replaces the ratings
     * map.
     */
    public void getPlayerRatings() {
        PlayerList getPlayerRatings =  new PlayerList(getApplicationContext(), ProfileActivity.this, "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetPlayerRatings");
        getPlayerRatings.GetPlayerRatings(player.getReceiverID(), mSportID, getSavedPreferenceData("coachID"));
        getPlayerRatings.execute();
    }

    public void getPlayerVideos() {
        PlayerList getPlayerVideos =  new PlayerList(getApplicationContext(), ProfileActivity.this, "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetPlayerVideos");
        getPlayerVideos.GetPlayerVideos(player.getReceiverID());
        getPlayerVideos.execute();
    }

    /**
     * The view is stored in the request so its reply can tell which control started the pull.
     */
    public void pullNcsaData(Context context, Context activity, View view) {
        ExternalData externalData =  new ExternalData(context, activity, "https://player.northwind.example/ncsa_api/ncsa_info", view);
        externalData.PullNcsaData(player.getReceiverID());
        externalData.execute();
    }

    /**
     * Picks one of four endpoint names from the two flags. For example, shouldActivate = false and
     * isUniversal = true gives the universal deactivate endpoint. The reply is handled in
     * ExternalData.ProcessData.
     */
    public void activateNcsa(boolean shouldActivate, boolean isUniversal, View view) {
        String activate = isUniversal ? "activate_universal_ncsa" : "activate_ncsa";
        String deactivate = isUniversal ? "deactivate_universal_ncsa" : "deactivate_ncsa";
        String url = "https://player.northwind.example/ncsa_api/" + (shouldActivate ? activate : deactivate);
        ExternalData externalData =  new ExternalData(getApplicationContext(), ProfileActivity.this, url, view);
        externalData.AppendPlayerID(player.getReceiverID());
        externalData.execute();
    }

    public void checkForUniversalOptIn() {
        // Sent with no view. Its reply has an "active" key and this URL, which sets universalOptIn
        // and then calls requestNcsaProfile(null) to pull the external data.
        ExternalData externalData =  new ExternalData(getApplicationContext(), ProfileActivity.this, "https://player.northwind.example/ncsa_api/ncsa_universal", null);
        externalData.AppendPlayerID(player.getReceiverID());
        externalData.execute();
    }

    /**
     * Builds the priority tab as one flat item list plus section headers. Each header records
     * where its items start, and while viewingNcsaData is false every collapsible section is left
     * out.
     */
    public void populatePriorityContentTab() {
        // Returns when the layout has no fragment container, so nothing is built.
        if ((findViewById(R.id.fragment_container) == null))
            return;

        mEditFields = mPlayerList;
        JSONArray events;
        String startDate, address, value;
        ArrayList<Object> data = new ArrayList<>();
        List<SectionAdapter.Section> sections = new ArrayList<>();
        boolean isContact = player.getReceiverType().equals("C");
        JSONObject jsonObject;

        int sectionedPosition = 0;
        for (String section : priorityContentSections) {
            boolean collapsable = false;
            // Titles are unique, so indexOf gives this title's position, which is the enum code.
            PrioritySection prioritySection = PrioritySection.valueOf(priorityContentSections.indexOf(section));

            ArrayList<Object> sectionData = new ArrayList<>();
            try {
                switch (prioritySection) {
                    case PriorityContent:
                        collapsable = false;
                        // May be null when the Template reply had no "Priority Fields" key; a null
                        // section is skipped below.
                        sectionData = sectionedTraits.get("Priority Fields");
                        break;

                    case PriorityRecentVideos:
                        collapsable = false;
                        if (videos.size() > 0) {
                            // Caps this section at six videos; with three videos, only indices 0
                            // to 2 are added.
                            for (int i = 0; i < 6; i++) {
                                if (videos.size() > i)
                                    sectionData.add(videos.get(i));
                            }
                        } else {
                            sectionData.add("No videos yet.");
                        }
                        break;

                    case PriorityRecentEvents:
                        collapsable = true;
                        if (mExternalData != null) {
                            JSONObject additionalSportsDetail = mExternalData.getJSONObject("AdditionalSportsDetail");
                            events = additionalSportsDetail.getJSONObject("EventsDetail").getJSONArray("PastEvents");
                            if (events.length() > 0) {
                                for (int i=0; i<events.length(); i++) {
                                    jsonObject = events.getJSONObject(i);
                                    // Two display lines per past event, "start - end" and "name -
                                    // city, state", shown as one trait each.
                                    startDate = jsonObject.getString("EventStartDate") + " - " + jsonObject.getString("EventEndDate");
                                    address = jsonObject.getString("EventName") + " - " + jsonObject.getString("EventCity") + ", " + jsonObject.getString("EventSate");

                                    sectionData.add(new PlayerTrait(startDate, address));
                                }
                            } else {
                                sectionData.add("No events yet.");
                            }
                        }
                        break;

                    case PriorityRatings:
                        collapsable = false;
                        // The rank trait always comes first, with an empty value when no rank was
                        // received.
                        sectionData.add(new PlayerTrait("Northwind Rank", !Constants.isNull(mRank) ? mRank : ""));
                        if (mExternalData != null) {
                            JSONObject customObj = mExternalData.getJSONObject("Custom");
                            value = customObj.getString("AthleticRating");
                            // The external rating appears only while viewingNcsaData is true and
                            // the value isn't null. "--" or "0" becomes "Not Rated", and any other
                            // value such as "4.5" becomes "4.5/6.0".
                            if (!Constants.isNull(value) && viewingNcsaData) {
                                if (Constants.isNull(value) || value.equals("--") || value.equals("0"))
                                    value = "Not Rated";
                                else
                                    value += "/6.0";
                                sectionData.add(new PlayerTrait("NCSA Overall Rating", value));
                            }
                        }
                        for (Map.Entry<String,ArrayList<Rating>> entry : ratings.entrySet()) {
                            sectionData.addAll(entry.getValue());
                        }
                        break;

                    case PriorityEvaluation:
                        collapsable = true;

                        if (mExternalData != null) {
                            JSONObject customObj = mExternalData.getJSONObject("Custom");
                            value = customObj.getString("Evaluation");
                            if (Constants.isNull(value))
                                sectionData.add("No evaluation yet.");
                            else {
                                // The evaluation text is stored as HTML; it is reduced to plain
                                // text and replaces the whole list with a single trait that has an
                                // empty label.
                                Spanned html = Html.fromHtml(value);
                                value = html.toString();
                                sectionData = new ArrayList<Object>(Collections.singletonList(new PlayerTrait("", value)));
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON Exception: " + e);
                collapsable = false;
            }

            // A collapsible section is shown only while viewingNcsaData is true. The running
            // offset gives each header its start: with 4 priority items and 6 videos, Recent
            // Videos starts at 4 and the next shown section at 10.
            if (sectionData != null && (viewingNcsaData || (!viewingNcsaData && !collapsable))) {
                sections.add(new SectionAdapter.Section(sectionedPosition, section, collapsable));
                sectionedPosition += sectionData.size();
                data.addAll(sectionData);
            }
        }

        // fragment
        PlayerTraitFragment fragment = new PlayerTraitFragment();
        fragment.setSections(sections);
        fragment.setAddress(mFullAddress);
        fragment.setTraits(data);
        fragment.setIsContact(isContact);
        fragment.setContext(this);
        fragment.showFragment(true, R.id.fragment_container);
    }

    private void populateActivityTab(ArrayList<Interaction> interactions) {
        // The no-results text appears only for an empty list.
        noResultsTextView.setVisibility(interactions.size() == 0 ? View.VISIBLE: View.GONE);

        // setup detail data for the adapter
        InteractionFragment fragment = new InteractionFragment();
        fragment.setInteractions(interactions);
        fragment.setContext(ProfileActivity.this);
        fragment.setPlayer(player);
        fragment.setSportID(getSavedPreferenceData("sportID"));
        fragment.showFragment(true, R.id.fragment_container);
    }

    /**
     * Builds the information tab the same way as the priority tab. Titles with an enum code mix
     * server traits with external data, and any further trait keys are appended as plain sections
     * at the end.
     */
    private void populateInformationTab() {
        boolean isContact = player.getReceiverType().equals("C");
        ArrayList<Object> data = new ArrayList<>();
        List<SectionAdapter.Section> sections = new ArrayList<>();

        // Keys not yet listed, except "Priority Fields", go to the end of the list. The list is a
        // field, so contains() keeps repeated builds from adding a key twice.
        for (String key : sectionedTraits.keySet())
            if (!informationSections.contains(key) && !key.equals("Priority Fields")) {
                informationSections.add(key);
            }

        int sectionedPosition = 0;
        for (String section : informationSections) {
            boolean collapsable;
            JSONObject jsonObject;
            JSONArray highSChoolHistory, clubHistory, events;
            String startDate, address;
            // Appended keys sit at index 14 or later, where valueOf returns null.
            InformationSection informationSection = InformationSection.valueOf(informationSections.indexOf(section));

            ArrayList<Object> sectionData = new ArrayList<>();
            try {
                // A null section with stored traits is shown as-is and never collapsed.
                if (informationSection == null && sectionedTraits.containsKey(section)) {
                    sectionData = sectionedTraits.get(section);
                    collapsable = false;
                } else {
                    // External-data sections default to collapsible; the server-trait cases below
                    // set it back to false.
                    collapsable = true;
                    JSONObject additionalSportsDetail;
                    switch (informationSection) {
                        case InformationGeneral:
                            collapsable = false;
                            sectionData = sectionedTraits.get("General");
                            break;

                        case InformationPersonalStatement:
                            if (mExternalData != null) {
                                JSONObject customObj = mExternalData.getJSONObject("Custom");
                                String value = customObj.getString("PersonalStatement");
                                if (Constants.isNull(value))
                                    sectionData.add("No personal statement yet.");
                                else {
                                    Spanned html = Html.fromHtml(value);
                                    value = html.toString();
                                    sectionData = new ArrayList<Object>(Collections.singletonList(new PlayerTrait("", value)));
                                }
                            }
                            break;

                        case InformationBackground:
                            collapsable = false;
                            sectionData = sectionedTraits.get("Background");
                            break;

                        case InformationAcademic:
                            collapsable = false;
                            sectionData = sectionedTraits.get("Academic");
                            break;

                        case InformationAcademicAccomplishments:
                            if (mExternalData != null) {
                                JSONObject academicDetail = mExternalData.getJSONObject("AcademicDetail");
                                String honorCourses = academicDetail.getString("HonorsCourses");
                                String apCourses = mExternalData.getJSONObject("AcademicDetail").getString("ApCourses");
                                String preferredMajor = mExternalData.getJSONObject("AcademicDetail").getString("PreferredMajor");
                                String registerNCAA = mExternalData.getJSONObject("AcademicDetail").getString("RegisteredWithNcaaEligibilityCenter");

                                // The placeholder appears only when all four fields are null;
                                // otherwise all four traits are added, even the null ones.
                                if (Constants.isNull(honorCourses) && Constants.isNull(apCourses) && Constants.isNull(preferredMajor) && Constants.isNull(registerNCAA)) {
                                    sectionData.add("No academic accomplishments yet.");
                                } else {
                                    sectionData.add(new PlayerTrait("Honors Courses", honorCourses));
                                    sectionData.add(new PlayerTrait("AP Courses", apCourses));
                                    sectionData.add(new PlayerTrait("Preferred Field of Study", preferredMajor));
                                    sectionData.add(new PlayerTrait("Registered With NCAA Eligibility Center", registerNCAA));
                                }
                            }
                            break;

                        case InformationTranscripts:
                            if (mExternalData != null) {
                                JSONArray transcripts = mExternalData.getJSONObject("AcademicDetail").getJSONObject("AcademicFiles").getJSONArray("Transcript");

                                if (transcripts.length() > 0) {
                                    // The whole transcript array goes into one trait rather than
                                    // one trait per file.
                                    sectionData.add(new PlayerTrait(transcripts));
                                } else {
                                    sectionData.add("No transcripts yet.");
                                }
                            }
                            break;

                        case InformationAthletic:
                            collapsable = false;
                            sectionData = sectionedTraits.get("Athletic");
                            break;

                        case InformationAthleticHistory:
                            if (mExternalData != null) {
                                highSChoolHistory = mExternalData.getJSONObject("AdditionalSportsDetail").getJSONArray("HighSchoolSeasons");
                                clubHistory = mExternalData.getJSONObject("AdditionalSportsDetail").getJSONArray("ClubSeasons");
                                if (highSChoolHistory.length() > 0 || clubHistory.length() > 0) {
                                    String highSchoolHistoryString = "";
                                    // Joins levels with newlines and no trailing break: levels "A"
                                    // and "B" give "A\nB".
                                    for (int i=0; i<highSChoolHistory.length(); i++) {
                                        boolean last = (i == highSChoolHistory.length() - 1);
                                        jsonObject = highSChoolHistory.getJSONObject(i);
                                        highSchoolHistoryString += jsonObject.getString("level") + (last ? "" : "\n");
                                    }
                                    String clubHistoryString = "";
                                    for (int i=0; i<clubHistory.length(); i++) {
                                        boolean last = (i == clubHistory.length() - 1);
                                        jsonObject = clubHistory.getJSONObject(i);
                                        clubHistoryString += jsonObject.getString("team_level") + (last ? "" : "\n");
                                    }

                                    sectionData.add(new PlayerTrait("High School History", highSchoolHistoryString));
                                    sectionData.add(new PlayerTrait("Club Season History", clubHistoryString));
                                } else {
                                    sectionData.add("No athletic history yet.");
                                }
                            }
                            break;

                        case InformationEventHistory:
                            collapsable = true;
                            if (mExternalData != null) {
                                additionalSportsDetail = mExternalData.getJSONObject("AdditionalSportsDetail");
                                events = additionalSportsDetail.getJSONObject("EventsDetail").getJSONArray("PastEvents");
                                if (events.length() > 0) {
                                    for (int i = 0; i < events.length(); i++) {
                                        jsonObject = events.getJSONObject(i);
                                        startDate = jsonObject.getString("EventStartDate") + " - " + jsonObject.getString("EventEndDate");
                                        address = jsonObject.getString("EventName") + " - " + jsonObject.getString("EventCity") + ", " + jsonObject.getString("EventSate");

                                        sectionData.add(new PlayerTrait(startDate, address));
                                    }
                                } else {
                                    sectionData.add("No event history yet.");
                                }
                            }
                            break;

                        case InformationKeyStatHistory:
                            collapsable = true;
                            if (mExternalData != null) {
                                JSONArray measurableDetail = mExternalData.getJSONArray("MeasurableDetail");
                                if (measurableDetail.length() > 0) {
                                    for (int i = 0; i < measurableDetail.length(); i++) {
                                        jsonObject = measurableDetail.getJSONObject(i);
                                        String measurableLabel = jsonObject.getString("MeasurableLabel");
                                        String measurementValue = jsonObject.getString("MeasurementValue");
                                        // Each measurement becomes a KeyStat that carries its
                                        // verified flag.
                                        boolean verified = jsonObject.getBoolean("VerifiedByNcsa");

                                        sectionData.add(new KeyStat(measurableLabel, measurementValue, verified));
                                    }
                                } else {
                                    sectionData.add("No key stats yet.");
                                }
                            }
                            break;

                        case InformationPressLinks:
                            collapsable = true;
                            if (mExternalData != null) {
                                JSONArray pressLinks = mExternalData.getJSONObject("AdditionalSportsDetail").getJSONArray("PressLinks");
                                if (pressLinks.length() > 0) {
                                    sectionData.add(new PlayerTrait(pressLinks));
                                } else {
                                    sectionData.add("No press links yet.");
                                }
                            }
                            break;

                        case InformationCompliance:
                            collapsable = false;
                            sectionData = sectionedTraits.get("Compliance");
                            break;

                        case InformationAdmissions:
                            collapsable = false;
                            sectionData = sectionedTraits.get("Admissions");
                            break;

                        case InformationThirdPartyWebsite:
                            collapsable = false;
                            sectionData = sectionedTraits.get("3rd Party Website");
                            break;
                    }
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON Exception: " + e);
                collapsable = false;
            }

            if (sectionData != null && (viewingNcsaData || (!viewingNcsaData && !collapsable))) {
                sections.add(new SectionAdapter.Section(sectionedPosition, section, collapsable));
                sectionedPosition += sectionData.size();
                data.addAll(sectionData);
            }
        }

        // fragment
        PlayerTraitFragment fragment = new PlayerTraitFragment();
        fragment.setSections(sections);
        fragment.setAddress(mFullAddress);
        fragment.setTraits(data);
        fragment.setIsContact(isContact);
        fragment.setContext(this);
        fragment.showFragment(true, R.id.fragment_container);
    }

    /**
     * Builds the scouting tab from stored external data, ratings and videos, using the same
     * visibility and offset rules as the other section tabs; unlike the priority tab, it lists
     * every video.
     */
    private void populateScoutingTab() {
        boolean isContact = player.getReceiverType().equals("C");
        ArrayList<Object> data = new ArrayList<>();
        List<SectionAdapter.Section> sections = new ArrayList<>();
        JSONObject jsonObject;
        JSONArray events;
        String startDate, address;

        int sectionedPosition = 0;
        for (String section : scoutingSections) {
            // Defaults to collapsible, so the events section is hidden unless viewingNcsaData is
            // true.
            boolean collapsable = true;
            ScoutingSection scoutingSection = ScoutingSection.valueOf(scoutingSections.indexOf(section));

            ArrayList<Object> sectionData = new ArrayList<>();
            try {
                switch (scoutingSection) {
                    case ScoutingEvents:
                        if (mExternalData != null) {
                            JSONObject additionalSportsDetail = mExternalData.getJSONObject("AdditionalSportsDetail");
                            events = additionalSportsDetail.getJSONObject("EventsDetail").getJSONArray("PastEvents");
                            if (events.length() > 0) {
                                for (int i = 0; i < events.length(); i++) {
                                    jsonObject = events.getJSONObject(i);
                                    startDate = jsonObject.getString("EventStartDate") + " - " + jsonObject.getString("EventEndDate");
                                    address = jsonObject.getString("EventName") + " - " + jsonObject.getString("EventCity") + ", " + jsonObject.getString("EventSate");

                                    sectionData.add(new PlayerTrait(startDate, address));
                                }
                            } else {
                                sectionData.add("No events yet.");
                            }
                        }
                        break;

                    case ScoutingRatings:
                        collapsable = false;
                        // Same rank, external rating and flattened ratings logic as the priority
                        // tab's Ratings section.
                        sectionData.add(new PlayerTrait("Northwind Rank", !Constants.isNull(mRank) ? mRank : ""));
                        if (mExternalData != null) {
                            JSONObject customObj = mExternalData.getJSONObject("Custom");
                            String value = customObj.getString("AthleticRating");
                            if (!Constants.isNull(value) && viewingNcsaData) {
                                if (Constants.isNull(value) || value.equals("--") || value.equals("0"))
                                    value = "Not Rated";
                                else
                                    value += "/6.0";
                                sectionData.add(new PlayerTrait("NCSA Overall Rating", value));
                            }
                        }
                        for (Map.Entry<String,ArrayList<Rating>> entry : ratings.entrySet()) {
                            sectionData.addAll(entry.getValue());
                        }
                        break;

                    case ScoutingVideos:
                        collapsable = false;
                        if (videos.size() > 0) {
                            sectionData.addAll(videos);
                        } else {
                            sectionData.add("No videos yet.");
                        }
                        break;

                    case ScoutingEvaluation:
                        collapsable = true;

                        if (mExternalData != null) {
                            JSONObject customObj = mExternalData.getJSONObject("Custom");
                            String value = customObj.getString("Evaluation");
                            if (Constants.isNull(value))
                                sectionData.add("No evaluation yet.");
                            else {
                                Spanned html = Html.fromHtml(value);
                                value = html.toString();
                                sectionData = new ArrayList<Object>(Collections.singletonList(new PlayerTrait("", value)));
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON Exception: " + e);
                collapsable = false;
            }

            // Unlike the other two section tabs, this tab adds no null check on sectionData and
            // passes no address to its fragment.
            if (viewingNcsaData || (!viewingNcsaData && !collapsable)) {
                sections.add(new SectionAdapter.Section(sectionedPosition, section, collapsable));
                sectionedPosition += sectionData.size();
                data.addAll(sectionData);
            }
        }

        // fragment
        PlayerTraitFragment fragment = new PlayerTraitFragment();
        fragment.setSections(sections);
        fragment.setTraits(data);
        fragment.setIsContact(isContact);
        fragment.setContext(this);
        fragment.showFragment(true, R.id.fragment_container);
    }

    /**
     * Shows the group list from the groups reply; the fragment also gets the person's ID.
     */
    private void populateGroupsTab(ArrayList<Group> groups) {
        noResultsTextView.setVisibility(groups.size() == 0 ? View.VISIBLE: View.GONE);

        // setup detail data for the adapter
        GroupFragment fragment = new GroupFragment();
        fragment.setGroups(groups);
        fragment.setContext(ProfileActivity.this);
        fragment.setPlayerID(player.getReceiverID());
        fragment.showFragment(true, R.id.fragment_container);
    }

    /**
     * Shows the contact list from the contacts reply; no empty-list text is set here.
     */
    private void populateContactsTab(ArrayList<Contact> contacts) {
        // setup detail data for the adapter
        ContactFragment fragment = new ContactFragment();
        fragment.setContacts(contacts);
        fragment.setContext(ProfileActivity.this);
        fragment.setPlayerID(player.getReceiverID());
        fragment.showFragment(true, R.id.fragment_container);
    }

    /**
     * Runs on the details reply. It first reloads the selected tab, or requests profile details
     * when none is chosen, then fills the header, sizes the tab bar in landscape, and sets up the
     * plus menu.
     */
    private void setupHeader(PlayerDetail playerDetail) {
        // With no previous selection this sends a second details request to the profile-details
        // URL, whose Template reply builds the priority tab.
        selectNavigationItem(previousSelection);

        if (playerDetail != null) {
            final String playerName = playerDetail.getFirstName() + " " + playerDetail.getLastName();
            setTitle(playerName);
            // Name and email are copied onto player so the screens opened from the plus menu get
            // them.
            player.setName(playerName);
            player.setEmail(playerDetail.getEmailAddress());

            final ImageView imageView = findViewById(R.id.avatar);
            TextView textView = findViewById(R.id.gradPositionTextView);
            TextView cpTextView = findViewById(R.id.cpOverallTextView);
            TextView videoTextView = findViewById(R.id.videoTextView);
            TextView lastTextView = findViewById(R.id.lastInteractionTextView);

            // setup the avatar image using picasso
            Drawable defaultImage = Constants.defaultProfileImage(player.getReceiverType(), ProfileActivity.this, false);
            String imageURL = playerDetail.getProfileImage();
            player.setProfileImage(imageURL);
            // Picasso shows the default image for the receiver type if the load fails, and crops
            // the result to a circle that fits the view.
            Picasso.get().load(imageURL).error(defaultImage).fit().transform(new CircleTransformation()).into(imageView);

            // setup the avatar text label
            boolean isContact = player.getReceiverType().equals("C");
            gradYearString = playerDetail.getGradYear();
            if (!Constants.isValidYear(gradYearString))
                gradYearString= "No grad year";
            String position = playerDetail.getPosition();
            if (Constants.isNull(position))
                position = "No position";
            String organization = playerDetail.getOrganization();
            if (Constants.isNull(organization))
                organization = "No organization";
            // Non-contacts see year and position, e.g. "No grad year | No position" when neither
            // is valid; contacts see only the organization.
            textView.setText(!isContact? gradYearString + " | " + position : organization);

            // cp overall, videos, interactions, requires 4 or 5 displayed tabs in landscape
            String cpOverall = "";
            String numberOfVideos= "";
            String lastInteraction= "";
            if (isRecruit) {
                if (!Constants.isNull(playerDetail.getCPOverall()))
                    cpOverall = "CP Overall " + playerDetail.getCPOverall();

                // The scouting tab is shown only for recruits.
                findViewById(R.id.scoutingTabLayout).setVisibility(View.VISIBLE);

                if (Constants.isNull(cpOverall)) {
                    cpTextView.setVisibility(View.GONE);
                } else {
                    cpTextView.setText(cpOverall);
                    cpTextView.setVisibility(View.VISIBLE);
                    // In landscape, five tabs share the screen width only when a CP overall value
                    // is shown.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        arrangeTabBar(5);
                }

                numberOfVideos= playerDetail.getVideos();
                if (Constants.isNull(numberOfVideos))
                    numberOfVideos = "0";
                // A null video count is treated as "0", so no label is shown; 1 gives "1 Video"
                // and 3 gives "3 Videos".
                final int videoCount = Integer.parseInt(numberOfVideos);
                if (videoCount > 0) {
                    String videoString = videoCount + (videoCount == 1 ? " Video" : " Videos");
                    videoTextView.setText(videoString);
                    videoTextView.setVisibility(View.VISIBLE);
                } else {
                    videoTextView.setVisibility(View.GONE);
                }
            } else {
                cpTextView.setVisibility(View.GONE);
                videoTextView.setVisibility(View.GONE);
                // Non-recruits in landscape split the width four ways.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    arrangeTabBar(4);
            }

            lastInteraction = playerDetail.getLastInteraction();
            if (Constants.isNull(lastInteraction))
                lastInteraction = "N/A";
            lastTextView.setText("Last Interaction - " + lastInteraction);



            setupPlusMenu(playerDetail);
        }
    }

    /**
     * Gives every tab the same width, the screen width divided by the count: on a 1080-pixel-wide
     * screen with 5 tabs, each is 216 pixels. All five layouts get these params, including the
     * scouting tab even when it is hidden.
     */
    private void arrangeTabBar(int numberOfSections) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displaymetrics.widthPixels / numberOfSections, ViewGroup.LayoutParams.MATCH_PARENT);

        ((LinearLayout) findViewById(R.id.profileTabLayout)).setLayoutParams(params);
        ((LinearLayout) findViewById(R.id.activityTabLayout)).setLayoutParams(params);
        ((LinearLayout) findViewById(R.id.informationTabLayout)).setLayoutParams(params);
        ((LinearLayout) findViewById(R.id.scoutingTabLayout)).setLayoutParams(params);
        ((LinearLayout) findViewById(R.id.groupsTabLayout)).setLayoutParams(params);
    }

    /**
     * The call button is always shown as active. Text needs a cell number and email needs an
     * address; without one, that button gets the inactive image and stops being clickable.
     */
    private void setupPlusMenu(PlayerDetail playerDetail) {
            player.setCellPhoneNumber(playerDetail.getCellPhoneNumber());
            player.setEmail(playerDetail.getEmailAddress());

            boolean isCellPhoneAvailable = !Constants.isNull(player.getCellPhoneNumber());
            boolean isEmailAvailable = !Constants.isNull(player.getEmail());

            ImageButton cell = findViewById(R.id.new_phone_call);
            ImageButton text = findViewById(R.id.new_text_message);
            ImageButton mail = findViewById(R.id.new_email);
            cell.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_phone));
            text.setImageDrawable(ContextCompat.getDrawable(this, isCellPhoneAvailable ? R.drawable.active_speech_bubble : R.drawable.deactive_speech_bubble));
            text.setClickable(isCellPhoneAvailable);
            mail.setImageDrawable(ContextCompat.getDrawable(this, isEmailAvailable ? R.drawable.active_envelope : R.drawable.deactive_envelope));
            mail.setClickable(isEmailAvailable);
    }

    /**
     * Central tab switch. A null view requests profile details and shows the header. Other views
     * are remembered as the selection: the network tabs set a request and URL, while the
     * information, scouting and default cases build at once from stored data.
     */
    public void selectNavigationItem(View view) {
        noResultsTextView.setVisibility(View.GONE);

        // Created with an empty URL; the real URL is set just before execute below, once the
        // chosen case has picked it.
        mPlayerList = new PlayerList(getApplicationContext(), ProfileActivity.this, "");
        String URL = "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetPlayerProfileDetails";
        boolean refresh = false;

        RelativeLayout header = findViewById(R.id.profileHeader);
        if (view == null) {
            mPlayerList.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), mSportID);
            refresh = true;
            header.setVisibility(View.VISIBLE);
        } else {
            int functionToUse = view.getId();
            previousSelection = view;
            // The header stays visible only on the profile tab.
            header.setVisibility(functionToUse == R.id.profileButtonTextNav ? View.VISIBLE : View.GONE);

            switch (functionToUse) {
                case R.id.profileButtonTextNav:
                    mPlayerList.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), mSportID);
                    refresh = true;
                    break;

                case R.id.activityButtonTextNav:
                    // Asks for the first 50 interactions, from offset 0.
                    int numberOfInteractions = 50;
                    int offset = 0;
                    mPlayerList.GetPlayerDiscussionsList(player.getReceiverType(), player.getReceiverID(), String.valueOf(offset), String.valueOf(numberOfInteractions));
                    URL = "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetDiscussionsList";
                    refresh = true;
                    break;

                case R.id.groupsButtonTextNav:
                    mPlayerList.PlayerAddToGroups(mSportID, player.getReceiverID(), player.getReceiverType());
                    URL = "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetAddToGroupList";
                    refresh = true;
                    break;

                case R.id.contactsButtonTextNav:
                    mPlayerList.PlayerContactList(mSportID, player.getReceiverID(), player.getReceiverType());
                    URL = "https://api.northwind.example/NorthwindMobile/MobileService.svc/GetAthleteContactList";
                    refresh = true;
                    break;

                case R.id.informationButtonTextNav:
                    populateInformationTab();
                    break;

                case R.id.scoutingButtonTextNav:
                    populateScoutingTab();
                    break;

                // Any other view ID builds the priority tab from data already stored.
                default:
                    populatePriorityContentTab();
                    break;
            }
        }

        // Nothing more is done when the view-or-hide text is passed in: no bar highlight,
        // scrolling or request.
        if (view != viewHideTextView) {
            if (view != null) {
                // Each tab button's parent holds a view tagged "bar"; only the tapped tab's bar
                // stays visible.
                hideOrangeBars(((LinearLayout) view.getParent()).findViewWithTag("bar"));
                HorizontalScrollView horizontalScrollView = findViewById(R.id.subNavigationLayout);
                LinearLayout selected = (LinearLayout) view.getParent();
                // Scrolls so the tab starts half its width from the left edge: a tab at x = 600
                // that is 200 wide scrolls to 500.
                horizontalScrollView.smoothScrollTo((int)selected.getX() - (selected.getWidth() / 2), 0);
            }

            if (refresh) {
                mPlayerList.setURL(URL);
                mPlayerList.execute();
            }
        }
    }

    /**
     * Walks every child of the buttons layout and shows only the "bar" view equal to the given
     * one, hiding all the others.
     */
    private void hideOrangeBars(View exception) {
        LinearLayout linearLayout = findViewById(R.id.buttons_layout);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i).findViewWithTag("bar");
            if (exception.equals(v)) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the teaching overlay at most once: the preference is cleared before it is shown. It
     * runs 6 seconds after a successful external pull when there is no universal opt-in.
     */
    public void showRandomPopup() {
        if (getSavedPreferenceDataBoolean("showNcsaReminder")) {
            setSavedPreferenceData("showNcsaReminder", false);
            showTeachingFragment(null);
        }
    }

    /**
     * Each call creates a new overlay. Its page is picked from the source view: 1 for the
     * view-or-hide text, 3 for the settings button, and 4 otherwise, including for null.
     */
    public void showTeachingFragment(View view) {
        teachingFragment = new TeachingFragment();
        teachingFragment.setUniversalOptIn(universalOptIn);
        teachingFragment.setContext(ProfileActivity.this);
        if (view == viewHideTextView) {
            teachingFragment.setViewToShow(1);
        } else if (view == settingsButton) {
            teachingFragment.setViewToShow(3);
        } else {
            teachingFragment.setViewToShow(4);
        }
        teachingFragment.showFragment(true, R.id.teaching_fragment_container);
    }

    /**
     * The first tap on the view-or-hide text, before the teaching screen has been recorded as
     * shown, opens the overlay instead. The universal buttons flip the universal opt-in. Any other
     * call pulls external data when it isn't being viewed, or deactivates it when it is.
     */
    public void requestNcsaProfile(View view) {
        boolean shownTeachingScreen = getSavedPreferenceDataBoolean("ShownTeachingScreen");

        if (view == viewHideTextView && !shownTeachingScreen) {
            showTeachingFragment(view);
        } else if (teachingFragment != null && (view == teachingFragment.getUniversalOptInButton() || view == teachingFragment.getUniversalOptOutButton())) {
            activateNcsa(!universalOptIn, true, view);
        } else {
            if (!viewingNcsaData) {
                // The pull's reply then sends the activate request itself when this view started
                // it.
                pullNcsaData(getApplicationContext(), ProfileActivity.this, view);
            } else {
                activateNcsa(false, false, view);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the teaching overlay first and leaves the screen only when no overlay is
        // showing.
        if (teachingFragment != null && teachingFragment.isVisible()) {
            removePopup(null);
        } else
            super.onBackPressed();
    }

    /**
     * Needs teachingFragment to be non-null; it is called only after an overlay has been created.
     */
    public void removePopup(View view) {
        teachingFragment.showFragment(false, R.id.teaching_fragment_container);
    }

    private void setNcsaButtonText() {
        // The prefix follows viewingNcsaData: "- Hide" while it is true, "+ View" otherwise.
        String prefix = viewingNcsaData ? "- Hide" : "+ View";
        String suffix = " additional data pulled from NCSA";
        viewHideTextView.setText(prefix + suffix);
    }

    /**
     * Switches between the overlay's two pages. firstIsVisible is read before the toggle, so true
     * means the first page has just been shown, which turns the left dot blue.
     */
    public void advanceTeachingScreen(View view) {
        if (teachingFragment != null && teachingFragment.isVisible()) {
            final RelativeLayout firstTeachingRelativeLayout = teachingFragment.getFirstTeachingRelativeLayout();
            final RelativeLayout secondTeachingRelativeLayout = teachingFragment.getSecondTeachingRelativeLayout();

            boolean firstIsVisible = firstTeachingRelativeLayout.getVisibility() != View.VISIBLE;
            firstTeachingRelativeLayout.setVisibility(firstTeachingRelativeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            secondTeachingRelativeLayout.setVisibility(secondTeachingRelativeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            teachingFragment.getLeftDot().setImageDrawable(ContextCompat.getDrawable(this, firstIsVisible ? R.drawable.dot_blue : R.drawable.dot_gray));
            teachingFragment.getRightDot().setImageDrawable(ContextCompat.getDrawable(this, firstIsVisible ? R.drawable.dot_gray : R.drawable.dot_blue));
        }
    }

    /**
     * Records the teaching screen as shown only the first time, as true unless the user chose "not
     * now" or opt-out. The view button, or opt-in while already opted in, goes through
     * requestNcsaProfile, which for the opt-in button turns the universal opt-in off. Opt-in while
     * not opted in activates it directly. The overlay is always closed.
     */
    public void dismissTeachingScreen(View view) {
        if (!getSavedPreferenceDataBoolean("ShownTeachingScreen")) {
            setSavedPreferenceData("ShownTeachingScreen", (view != teachingFragment.getNotNowButton() && view != teachingFragment.getUniversalOptOutButton()));
        }

        if (view == teachingFragment.getViewButton() || (view == teachingFragment.getUniversalOptInButton() && universalOptIn)) {
            requestNcsaProfile(view);
        } else if (view == teachingFragment.getUniversalOptInButton()) {
            activateNcsa(!universalOptIn, true, view);
        }

        removePopup(view);
    }

    /**
     * Each constant carries an int code. The static map built in the initializer turns a code back
     * into a constant through valueOf(int), which returns null for a code it doesn't know; this
     * overload sits beside the built-in valueOf(String).
     */
    public enum Header {
        HeaderPriority(0),
        HeaderActivity(1),
        HeaderInformation(2),
        HeaderScouting(3),
        HeaderGroups(4);

        private static Map<Integer, Header> map = new HashMap<>();
        private int header;

        private Header(int header) {
            this.header = header;
        }

        static {
            for (Header e : Header.values()) {
                map.put(e.header, e);
            }
        }

        public static Header valueOf(int header) {
            return map.get(header);
        }
    }

    /**
     * Codes 0 to 4 match the positions in priorityContentSections; valueOf(5) or any other unknown
     * code returns null.
     */
    public enum PrioritySection {
        PriorityContent(0),
        PriorityRecentVideos(1),
        PriorityRecentEvents(2),
        PriorityRatings(3),
        PriorityEvaluation(4);

        private static Map<Integer, PrioritySection> map = new HashMap<>();
        private int prioritySection;

        private PrioritySection(int prioritySection) {
            this.prioritySection = prioritySection;
        }

        static {
            for (PrioritySection e : PrioritySection.values()) {
                map.put(e.prioritySection, e);
            }
        }

        public static PrioritySection valueOf(int prioritySection) {
            return map.get(prioritySection);
        }
    }

    /**
     * Codes 0 to 13 match the fourteen starting titles in informationSections; appended titles get
     * null from valueOf.
     */
    public enum InformationSection {
        InformationGeneral(0),
        InformationPersonalStatement(1),
        InformationBackground(2),
        InformationAcademic(3),
        InformationAcademicAccomplishments(4),
        InformationTranscripts(5),
        InformationAthletic(6),
        InformationAthleticHistory(7),
        InformationEventHistory(8),
        InformationKeyStatHistory(9),
        InformationPressLinks(10),
        InformationCompliance(11),
        InformationAdmissions(12),
        InformationThirdPartyWebsite(13);

        private static Map<Integer, InformationSection> map = new HashMap<>();
        private int informationSection;

        private InformationSection(int informationSection) {
            this.informationSection = informationSection;
        }

        static {
            for (InformationSection e : InformationSection.values()) {
                map.put(e.informationSection, e);
            }
        }

        public static InformationSection valueOf(int informationSection) {
            return map.get(informationSection);
        }
    }

    /**
     * Codes 0 to 3 match the four titles in scoutingSections.
     */
    public enum ScoutingSection {
        ScoutingEvents(0),
        ScoutingRatings(1),
        ScoutingVideos(2),
        ScoutingEvaluation(3);

        private static Map<Integer, ScoutingSection> map = new HashMap<>();
        private int scoutingSection;

        private ScoutingSection(int scoutingSection) {
            this.scoutingSection = scoutingSection;
        }

        static {
            for (ScoutingSection e : ScoutingSection.values()) {
                map.put(e.scoutingSection, e);
            }
        }

        public static ScoutingSection valueOf(int scoutingSection) {
            return map.get(scoutingSection);
        }
    }

    /**
     * One request for player data. execute starts the base request and then its reply handler,
     * which sends each result to the activity's fields or tab builders according to the key the
     * reply contains.
     */
    public class PlayerList extends GetPlayerData {

        public PlayerList(Context context, Context c, String URL) {
            super(context, c, URL);
        }

        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends GetPlayerData.PostJsonData {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // A null reply is ignored, and a reply with none of these keys changes nothing;
                // only the first matching key is handled.
                if (jsonObject != null) {
                    if (jsonObject.has("PlayerDetails")) {
                        PlayerDetail playerDetail = getPlayerDetail();
                        // mEmail is set after the header is built and before the opt-in check,
                        // whose ExternalData request reads it when constructed.
                        setupHeader(playerDetail);
                        mEmail = playerDetail.getEmailAddress();

                        if (isRecruit)
                            checkForUniversalOptIn();
                    } else if (jsonObject.has("Template")) {
                        // The Template reply replaces the traits and builds the priority tab
                        // directly, whatever tab is selected.
                        mRank = getRank();
                        mFullAddress = getFullAddress();
                        sectionedTraits = getSectionedTraits();
                        otherPhoneNumbers = getOtherPhoneNumbers();
                        populatePriorityContentTab();
                    } else if (jsonObject.has("PlayerDiscussion")) {
                        populateActivityTab(getInteractions());
                    } else if (jsonObject.has("PlayerAddToGroups")) {
                        populateGroupsTab(getGroups());
                    } else if (jsonObject.has("AthleteContactList")) {
                        populateContactsTab(getContacts());
                    } else if (jsonObject.has("StaffMember")) {
                        // Ratings and videos are only stored here, not redrawn; they appear at the
                        // next tab build.
                        ratings = getSectionedCoachRatings();
                    } else if (jsonObject.has("PlayerVideoDetails")) {
                        videos = getVideos();
                    }
                }
            }
        }
    }

    /**
     * One request to the external service. It carries the view that started it, and its handler
     * updates the external state, merges videos and rebuilds the current tab after every non-null
     * reply.
     */
    public class ExternalData extends GetExternalData {
        View view;

        public ExternalData(Context context, Context c, String URL, View view) {
            super(context, c, URL, ProfileActivity.this.mEmail);
            this.view = view;
        }

        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends GetExternalData.GetJsonData {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("data")) {
                            // A data reply counts only when it has parsed data and its status is
                            // "success"; otherwise only the steps after this chain run.
                            if (getExternalData() != null && jsonObject.getString("status").equals("success")) {
                                viewingNcsaData = jsonObject.getBoolean("active");
                                boolean showNcsaData = teachingFragment != null && view == teachingFragment.getViewButton();
                                boolean teachingUniversalOptIn = teachingFragment != null && view == teachingFragment.getUniversalOptInButton();
                                boolean didClickTeaching = showNcsaData || teachingUniversalOptIn;

                                // When the pull was started by the view-or-hide text or an overlay
                                // button, the result is flipped at once with an activate or
                                // deactivate request, and the universal endpoint is used only for
                                // the opt-in button. Otherwise, already viewing or opted in marks
                                // the teaching screen as shown.
                                if (view == viewHideTextView || didClickTeaching) {
                                    activateNcsa(!viewingNcsaData, teachingUniversalOptIn, view);
                                } else if (viewingNcsaData || universalOptIn) {
                                    setSavedPreferenceData("ShownTeachingScreen", true);
                                }

                                mExternalData = getExternalData();
                                mExternalVideos = getExternalVideos();

                                ncsaViewContainer.setVisibility(View.VISIBLE);

                                if (!universalOptIn) {
                                    // Without a universal opt-in, the one-time reminder overlay is
                                    // tried 6000 ms later.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRandomPopup();
                                        }
                                    }, 6000);
                                }
                            }
                        } else if (jsonObject.has("active")) {
                            // An "active" reply from the universal check stores the opt-in and
                            // continues the chain through requestNcsaProfile(null). Any other
                            // "active" reply turns both flags on.
                            if (getURL().contains("https://player.northwind.example/ncsa_api/ncsa_universal")) {
                                universalOptIn = jsonObject.getBoolean("active");
                                requestNcsaProfile(null);
                            } else {
                                viewingNcsaData = true;
                                universalOptIn = true;
                            }
                        } else if (jsonObject.has("deactivated")) {
                            // Both flags are cleared only when "deactivated" is true.
                            if (jsonObject.getBoolean("deactivated")) {
                                viewingNcsaData = false;
                                universalOptIn = false;
                            }
                        } else if (jsonObject.has("success") || jsonObject.optString("status").equals("success")) {
                            // A plain success reply flips viewingNcsaData.
                            viewingNcsaData = !viewingNcsaData;
                        } else if (jsonObject.has("fail")) {
                            mExternalData = null;
                            mExternalVideos = null;
                        }

                        // External videos are merged in while viewing and taken out otherwise.
                        // Collections.sort orders them by Video's own compareTo.
                        if (mExternalVideos != null) {
                            if (viewingNcsaData) {
                                // Taken out first, so a later reply while viewing doesn't add
                                // them twice.
                                videos.removeAll(mExternalVideos);
                                videos.addAll(mExternalVideos);
                            } else
                                videos.removeAll(mExternalVideos);
                            Collections.sort(videos);
                        }

                        // Each handled reply rebuilds the current tab with the new flags, or
                        // requests profile details when no tab is chosen.
                        selectNavigationItem(previousSelection);
                        setNcsaButtonText();
                    } catch (JSONException e) {
                        Log.e(ProfileActivity.this.LOG_TAG, "JSON Exception: " + e);
                    }
                }
            }
        }
    }

    /**
     * A request for interaction data. Only the "POST" request type starts a reply handler; any
     * other type runs the base request alone.
     */
    public class InteractionData extends GetInteractionData {

        public InteractionData(Context context, Context c, String URL) {
            super(context, c, URL);
        }

        public void execute(String requestType) {
            super.execute();
            if (requestType.equals("POST")) {
                new ProcessPostData().execute();
            }
        }

        public class ProcessPostData extends GetInteractionData.PostJsonData {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null && jsonObject.has("Result")) {
                    try {
                        // Reads the first object of the Result array and the violation string. A
                        // missing key throws, and the error is logged at debug level with no
                        // dialog.
                        JSONObject result = jsonObject.getJSONArray("Result").getJSONObject(0);
                        String acsViolation = jsonObject.getString("ACSviolation");

                        // An empty violation string stores the three tracking flags in
                        // preferences. Any other value is shown as the title of a dialog whose Ok
                        // button only dismisses it.
                        if (acsViolation.equals("")) {
                            setSavedPreferenceData("track_educational_institution", result.getBoolean("track_educational_institution"));
                            setSavedPreferenceData("track_person_present", result.getBoolean("track_person_present"));
                            setSavedPreferenceData("track_scholastic_events", result.getBoolean("track_scholastic_events"));
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                            alertDialog.setTitle(acsViolation);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        Log.d(ProfileActivity.this.LOG_TAG, "JSON Exception: " + e);
                    }
                }
            }
        }
    }
}
