/*
 * Shows a paged list of one kind of player, picked by the TYPE extra code (O roster, C contacts, R
 * recruits, A alumni), and filters it by typed text, saved advanced searches or groups. Selected
 * players can be sent to bulk text, email or note screens. populatePlayerList or a popup row
 * builds a PlayersList request. Its ProcessData.onPostExecute merges the response into mPlayers,
 * passes it to the adapter and sets the results bar and the empty-list panel. The "Searched"
 * intent extra is state shared by onCreate, clearPlayers, cancelSearch and onPostExecute: it marks
 * the list as search results and holds their total. AdvanceList runs twice in a chain, first for
 * saved searches and then for groups, before showPopup builds the popup from both.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.PlayerListingAdapter;
import com.altarex.present.models.AdvanceSearchData;
import com.altarex.present.models.Group;
import com.altarex.present.models.Player;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.requests.GetAdvanceSearchData;
import com.altarex.present.requests.GetPlayerListingData;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The plus button's visibility doubles as popup state: GONE means the advanced-search popup is
 * open, and VISIBLE means it is closed.
 */
public class PlayersActivity extends BaseActivity {

    private String LOG_TAG = PlayersActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * Read from saved preferences in onCreate and sent with every listing, advanced-search and
     * group request.
     */
    private String mSportID;
    /**
     * One-letter code from the TYPE extra; it picks the title, the empty-list icon and the wording
     * of alerts and messages.
     */
    private String mPlayerType;
    /**
     * Players loaded so far, null until the first response arrives; its size is sent as the count
     * already loaded when the next page is requested.
     */
    private List<Player> mPlayers;
    private PlayerListingAdapter mPlayerListingAdapter;
    /**
     * The most recent listing request, replaced for each new request; clearPlayers does nothing
     * while this is null.
     */
    private PlayersList mPlayersList;
    RelativeLayout plusButtonLayout;
    /**
     * Advanced-search request that is executed again to fetch groups, so showPopup can read both
     * result lists from this one object.
     */
    AdvanceList searches;
    /**
     * Kept so the popup click listeners can pass the activity when they build a PlayersList,
     * because inside a listener "this" is the listener.
     */
    Context context;
    LinearLayout plusOptionsLayout;
    RelativeLayout selectAllButton;
    RelativeLayout searchResultsBar;
    RelativeLayout noResultsRelativeLayout;
    TextView searchResultsTextView;
    TextView noResultsTextView;
    TextView noResultsDetailTextView;
    TextView selectAllTextView;
    ImageView plusMenuImageView;
    ImageView noResultsLogo;
    EditText searchBar;
    TextView counter;
    ImageButton emailImageButton;
    /**
     * Screen to open once the user accepts the removal dialog; it already holds only the players
     * who have the needed contact detail.
     */
    Intent queuedIntent;
    ImageButton textMessageImageButton;
    ImageButton noteImageButton;
    /**
     * Set in onCreateOptionsMenu; toggleSearchViews reads items from it, so the menu must exist
     * before the search bar is toggled.
     */
    private Menu mMenu;
    /**
     * True while the list shows search results that came from the search screen, saved state, a
     * saved search or a group; cancelSearch clears it.
     */
    boolean searching;
    /**
     * Last text query passed to populatePlayerList; a non-null query also counts as a search when
     * deciding to show the results bar.
     */
    private String searchQuery;

    /**
     * These three strings are compared against the select-all label's text, so that label is the
     * only record of select-all state.
     */
    final String SELECT_ALL = "Select All";
    final String DESELECT_ALL = "Deselect All";
    final String NO_SELECT_ALL = "Try narrowing your search to enable Select All";

    /**
     * Sets up the action bar search field, reads the type code, wires the views, picks one of
     * three list sources, and then restores the plus menu and its checks after recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);

        ActionBar actionBar = getSupportActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_player_listing, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        context = this;
        mSportID = getSavedPreferenceData("sportID");

        mPlayerType = getIntent().getStringExtra("TYPE");
        // The TYPE extra must be present, since a switch on a null String throws
        // NullPointerException; any other code keeps the default title.
        switch (mPlayerType) {
            case "O":
                setTitle("Roster");
                break;
            case "C":
                setTitle("Contacts");
                break;
            case "R":
                setTitle("Recruits");
                break;
            case "A":
                setTitle("Alumni");
                break;
        }

        mRecyclerView = findViewById(R.id.players_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchResultsBar = findViewById(R.id.searchResultsBar);
        plusButtonLayout = findViewById(R.id.plus_button_layout);
        searchResultsTextView = findViewById(R.id.searchResultsTextView);

        selectAllButton = findViewById(R.id.select_all_button);
        selectAllTextView = findViewById(R.id.select_text);
        plusMenuImageView = findViewById(R.id.plus_button);

        plusOptionsLayout = findViewById(R.id.contact_plus_options);

        searchBar = mCustomView.findViewById(R.id.searchBarEditText);
        emailImageButton = findViewById(R.id.select_email);
        textMessageImageButton = findViewById(R.id.select_messages);
        noteImageButton = findViewById(R.id.select_note);
        counter = findViewById(R.id.select_size_count);

        noResultsRelativeLayout = findViewById(R.id.no_results_relative_layout);
        noResultsLogo = findViewById(R.id.no_results_logo);
        noResultsTextView = findViewById(R.id.no_results_text_view);
        noResultsDetailTextView = findViewById(R.id.no_results_detail_text_view);

        // Bulk action buttons start disabled, and setCount enables each one once the current
        // selection supports it.
        emailImageButton.setEnabled(false);
        textMessageImageButton.setEnabled(false);
        noteImageButton.setEnabled(false);

        // A "Searched" extra means the list was already filled elsewhere. The adapter takes
        // SearchActivity.mContact, and the extra's int is the total result count. On recreation
        // the saved list is taken instead: the extra also stays after a search made here.
        if (getIntent().getExtras().containsKey("Searched") && savedInstanceState == null){
            mPlayerListingAdapter = new PlayerListingAdapter(SearchActivity.mContact, this);
            searching = true;
            searchResultsBar.setVisibility(View.VISIBLE);
            // Shows the empty-list panel with search wording when the count passed in the extra is
            // zero.
            checkResultsMessage(searching, getIntent().getExtras().getInt("Searched"));
        } else if (savedInstanceState!=null && savedInstanceState.containsKey("searching") &&
                savedInstanceState.containsKey("totalPlayers") && savedInstanceState.containsKey("searchName")){

            // Recreated while showing results, so the saved players, total and results-bar title
            // are restored and no new request is made.
            searching = true;
            searchResultsTextView.setText(savedInstanceState.getString("searchName"));
            searchResultsBar.setVisibility(View.VISIBLE);
            ArrayList<Player> players = savedInstanceState.getParcelableArrayList("searching");
            mPlayerListingAdapter = new PlayerListingAdapter(players, this);
            mPlayerListingAdapter.setTotalPlayers(savedInstanceState.getInt("totalPlayers"));
            mPlayerListingAdapter.notifyDataSetChanged();

        } else {
            // Fresh, non-search start: the adapter begins empty and the first page is requested
            // with a blank query.
            ArrayList<Player> emptyPlayers = new ArrayList<>();
            mPlayerListingAdapter = new PlayerListingAdapter(emptyPlayers, this);
            populatePlayerList("");
        }

        mRecyclerView.setAdapter(mPlayerListingAdapter);

        // Only the presence of the "plusOptionShow" key matters. togglePlusMenu never reads its
        // view argument, so the focused view passed here can be anything, even null.
        if (savedInstanceState != null && savedInstanceState.containsKey("plusOptionShow")) {
            togglePlusMenu(getCurrentFocus());
            ArrayList<Player> playerList = savedInstanceState.getParcelableArrayList("playersChecked");
            // Each saved checked player is checked again in the adapter, and setCount then enables
            // the matching bulk buttons.
            for (Player player: playerList) {
                mPlayerListingAdapter.addPlayerCheck(player);
            }
            setCount();
        }

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the Done action submits the typed query; returning false
                // leaves default editor handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    commitQuery(null);
                }
                return false;
            }
        });
    }

    /**
     * Only a search result list is saved here. A plain list is fetched again by onCreate, which
     * matches the three keys written below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (searching || !Constants.isNull(searchQuery)) {
            outState.putParcelableArrayList("searching", (ArrayList<? extends Parcelable>) mPlayerListingAdapter.getPlayers());
            outState.putInt("totalPlayers",mPlayerListingAdapter.getTotalPlayers());
            outState.putString("searchName", searchResultsTextView.getText().toString());
        }

        // The marker key and the checked players let onCreate reopen selection mode with the same
        // checks.
        if (plusOptionsLayout.getVisibility() == View.VISIBLE) {
            outState.putString("plusOptionShow", "show");
            ArrayList<Player> playerArrayList;
            playerArrayList = (ArrayList<Player>) mPlayerListingAdapter.getSelectedPlayers();
            outState.putParcelableArrayList("playersChecked", playerArrayList);
        }
    }

    /**
     * Closes the popup if it is open (plus button GONE); otherwise it requests saved searches,
     * whose response chains into the groups request and then into showPopup.
     */
    public void fetchRecentSearches(View v){
        if (plusButtonLayout.getVisibility() == View.VISIBLE) {
            searches = new AdvanceList(getApplicationContext(), this,
                    mPlayerType, mSportID);
            searches.execute();
        } else {
            hidePopup();
        }
    }

    /**
     * Opens selection mode, with checkboxes, the select-all row and a close icon, or closes it
     * through selectAllReset if it is already open.
     */
    public void togglePlusMenu(View v){
        if (plusOptionsLayout.getVisibility() != View.VISIBLE) {
            plusOptionsLayout.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            plusMenuImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.white_close_x));
            mPlayerListingAdapter.setCheckShow(true);
            if (mPlayers != null) {
                toggleCheckmarksVisibility(true);
                // Select All is offered only when 1000 or fewer players are loaded; above that the
                // label becomes a hint, which toggleSelectAll ignores.
                if (mPlayers.size() > Integer.parseInt("1000")){
                    selectAllTextView.setText(NO_SELECT_ALL);
                    selectAllTextView.setTextSize(14);
                    selectAllTextView.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                } else if (selectAllTextView.getText().equals(NO_SELECT_ALL)) {
                    setSelectAllTextView(false);
                }
            }
        } else {
            selectAllReset();
        }
    }

    /**
     * Also restores the 16sp size and blue color, because the hint text uses 14sp and light gray.
     */
    private void setSelectAllTextView(boolean setDeselectAll) {
        if (setDeselectAll) {
            selectAllTextView.setText(DESELECT_ALL);
        } else {
            selectAllTextView.setText(SELECT_ALL);
        }
        selectAllTextView.setTextSize(16);
        selectAllTextView.setTextColor(ContextCompat.getColor(this, R.color.blue));
    }

    public void toggleSelectAll(View v){
        String label = selectAllTextView.getText().toString();
        // The label is the only record of the select-all state. DESELECT_ALL leads to clearing
        // every check, and after selecting the label becomes DESELECT_ALL. The NO_SELECT_ALL hint
        // does nothing, so it stays.
        if (label.equals(NO_SELECT_ALL))
            return;
        boolean selectAll = label.equals(SELECT_ALL);
        // The adapter's flags and the visible checkboxes are both set, since only rows that are
        // currently on screen have views to update.
        mPlayerListingAdapter.setChecksAllTrue(selectAll);
        selectAllCheckBoxes(selectAll);
        setSelectAllTextView(selectAll);
        setCount();
    }

    /**
     * Each call builds a new request, which the listing's onPostExecute handles. For example, with
     * 50 players loaded it sends "50" so the response is the next page, while after clearPlayers
     * it sends "0".
     */
    public void populatePlayerList(String query) {
        searchQuery = query;
        mPlayersList = new PlayersList(getApplicationContext(), this,
                                        "https://mobile-service.example/MobileService.svc/GetPlayers");

        int numPlayers = mPlayers == null ? 0 : mPlayers.size();
        mPlayersList.GetPlayers(mSportID, mPlayerType,
                                Integer.toString(numPlayers), query);
        mPlayersList.execute();
    }

    /**
     * Only checked players with a cell number become recipients. There are three outcomes: none
     * usable gives an alert and disables the button, all usable opens the conversation at once,
     * and a mix asks the user to drop those without numbers.
     */
    public void bulkTextMessage(View v) {
        ArrayList<TextMessageListingRecipient> recipients = new ArrayList<>();
        List<Player> checkedPlayers = mPlayerListingAdapter.getSelectedPlayers();
        // Verbs for the alert wording: " is " after the singular noun and " are " after the plural
        // one.
        String missingPlayersString = " is ";
        String hasMissingPlayersString = " are ";
        int missingCount = 0;

        for (Player player : checkedPlayers) {
            if (!Constants.isNull(player.getCellPhoneNumber())){
                recipients.add(new TextMessageListingRecipient
                        (player.getReceiverType(), player.getReceiverID(), player.getName(), player.getProfileImage()));
            } else {
                missingCount += 1;
            }
        }

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("recipients", recipients);
        queuedIntent = new Intent(this, ConversationActivity.class).putExtras(extras);

        // True when no checked player has a number. For example, one roster player without a
        // number gives "All selected athlete is missing a phone number."
        if (checkedPlayers.size() - missingCount == 0) {
            textMessageImageButton.setImageResource(R.drawable.deactive_phone);
            textMessageImageButton.setEnabled(false);

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Missing Phone Number");
            String actualString = "All selected "+
                    (missingCount > 1 ? playerTypePlural() + hasMissingPlayersString : playerTypeSingular() + missingPlayersString)
                    +"missing a phone number.";
            alertDialog.setMessage(actualString);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
            });

            alertDialog.show();
        } else if (missingCount == 0){
            startActivity(queuedIntent);
        } else {
            // For example, with type R and 2 of 5 checked players lacking numbers, the message is
            // "2 recruits are missing a phone number. Remove to proceed."
            String missingString = playerTypeSingular() + missingPlayersString;
            if (missingCount > 1){
                missingString = playerTypePlural() + hasMissingPlayersString;
            }
            String actualString = missingCount + " " + missingString + "missing a phone number. Remove to proceed.";

            showRemoveRecruitAlertView("Phone Number", actualString);
        }
    }

    /**
     * Same three outcomes as bulkTextMessage, but filtered on email, and whole Player objects are
     * passed to the email screen under "Players".
     */
    public void bulkEmail(View v){
        ArrayList<Player> recipients = new ArrayList<>();
        List<Player> checkedPlayers = mPlayerListingAdapter.getSelectedPlayers();
        String missingPlayersString = " is ";
        String hasMissingPlayersString = " are ";
        int missingCount = 0;

        for (Player player : checkedPlayers) {
            if (!Constants.isNull(player.getEmail())){
                recipients.add(player);
            } else {
                missingCount += 1;
            }
        }

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("Players", recipients);
        queuedIntent = new Intent(this, EmailActivity.class).putExtras(extras);

        // No checked player has an email, so the button is greyed out and only a Cancel alert is
        // shown.
        if (checkedPlayers.size() - missingCount == 0) {
            emailImageButton.setImageResource(R.drawable.deactive_envelope);
            emailImageButton.setEnabled(false);

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Missing Email");
            String actualString = "All selected "+
                    (missingCount > 1 ? playerTypePlural() + hasMissingPlayersString : playerTypeSingular() + missingPlayersString)
                    +"missing an email address.";
            alertDialog.setMessage(actualString);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } else if (missingCount == 0){
            startActivity(queuedIntent);
        } else {
            String missingString = playerTypeSingular() + missingPlayersString;
            if (missingCount > 1){
                missingString = playerTypePlural() + hasMissingPlayersString;
            }
            // For example, one contact without an email among several checked gives "1 contact is
            // missing an email address. Remove to proceed."
            String actualString = missingCount + " " + missingString + "missing an email address. Remove to proceed.";

            showRemoveRecruitAlertView("Email", actualString);
        }
    }

    /**
     * Every checked player is passed on without filtering, and the "new" flag opens the note
     * screen for a new note.
     */
    public void bulkNote(View v){
        List<Player> recipients = mPlayerListingAdapter.getSelectedPlayers();
        ArrayList<Player> playerList = new ArrayList<>(recipients);
        Bundle extras = new Bundle();
        extras.putBoolean("new", true);
        extras.putParcelableArrayList("Players", playerList);
        queuedIntent = new Intent(this, AddEditNoteActivity.class).putExtras(extras);
        startActivity(queuedIntent);
    }

    /**
     * Remove opens queuedIntent, which already leaves out the players who lack the detail; Cancel
     * only closes the dialog and keeps the selection.
     */
    private void showRemoveRecruitAlertView(String missingContactInfo, String alertMessage){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Missing "+missingContactInfo);
        alertDialog.setMessage(alertMessage);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(queuedIntent);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Nothing is cleared until a listing request has been made. Emptying mPlayers makes the next
     * request send 0 and makes onPostExecute replace the list rather than append to it. Dropping
     * "Searched" lets onPostExecute take the new search's players and total.
     */
    private void clearPlayers() {
        getIntent().removeExtra("Searched");
        if (mPlayersList != null) {
            if (mPlayers != null) {
                mPlayers.clear();
            }
            // Asks the last request to clear its own players too, so a reused request starts from
            // nothing.
            mPlayersList.clearPlayers();
        }
    }

    /**
     * Hides the keyboard, closes the popup if it is open (plus button GONE), resets the list and
     * requests players that match the typed text.
     */
    public void commitQuery(View v){
        hideKeyboard(searchBar);
        if (plusButtonLayout.getVisibility() == View.GONE) {
            hidePopup();
        }
        clearPlayers();
        populatePlayerList(searchBar.getText().toString());
    }

    /**
     * The options row is made INVISIBLE rather than GONE; togglePlusMenu checks only for VISIBLE,
     * so the next tap opens it again.
     */
    public void selectAllReset(){
        plusOptionsLayout.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.GONE);
        // Clearing the selection before setCount makes the counter read 0 and disables all three
        // bulk buttons.
        mPlayerListingAdapter.clearSelectedPlayers();
        setCount();
        if (mPlayers != null) {
            toggleCheckmarksVisibility(false);
            selectAllCheckBoxes(false);
        }
        plusMenuImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.plus_sign));
        selectAllTextView.setText(SELECT_ALL);
    }

    public void closeSearchView(View v){
        toggleSearchViews(false);
    }

    /**
     * Drops the search flag and the "Searched" extra first, so the reload below shows the full
     * list rather than results held in the adapter.
     */
    public void cancelSearch(View v){

        searching = false;
        if (getIntent().getExtras().containsKey("Searched")) {
            getIntent().removeExtra("Searched");
        }
        clearPlayers();
        populatePlayerList("");
        closeSearchView(null);
    }

    /**
     * Note is enabled when anything is checked, email when at least one checked player has an
     * email, and text when at least one has a cell number. For example, with 3 checked, one with
     * email and none with a phone, note and email are on and text is off.
     */
    public void setCount() {
        int count = mPlayerListingAdapter.getSelectedCount();
        counter.setText(Integer.toString(count));

        boolean hasEmail = false;
        boolean hasMobile = false;
        if (count > 0) {
            List<Player> players = mPlayerListingAdapter.getSelectedPlayers();
            for (Player player : players) {
                if (!Constants.isNull(player.getEmail())) {
                    hasEmail = true;
                }
                if (!Constants.isNull(player.getCellPhoneNumber())) {
                    hasMobile = true;
                }
            }
        }
        noteImageButton.setImageResource(count > 0 ? R.drawable.active_note
                : R.drawable.deactive_note);
        noteImageButton.setEnabled(count > 0);
        emailImageButton.setImageResource(hasEmail ? R.drawable.active_envelope
                : R.drawable.deactive_envelope);
        emailImageButton.setEnabled(hasEmail);
        textMessageImageButton.setImageResource(hasMobile ? R.drawable.active_speech_bubble
                : R.drawable.deactive_speech_bubble);
        textMessageImageButton.setEnabled(hasMobile);
    }

    /**
     * The menu is kept so that toggleSearchViews can hide and show its items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        this.mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.player_listing_search){

            // Clears old text before the bar opens, so each new search starts empty.
            searchBar.setText(null);
            showKeyboard(searchBar);
            toggleSearchViews(true);
            return true;

        } else if (id == R.id.new_player){
            addNewPlayer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the bar is open the search and new-player items and the up arrow are hidden; closing
     * the bar also closes the popup.
     */
    private void toggleSearchViews(boolean show) {
        RelativeLayout searchBarLayout = findViewById(R.id.searchBar);

        if (show) {
            showKeyboard(searchBar);
            searchBarLayout.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard(searchBar);
            searchBarLayout.setVisibility(View.GONE);
            hidePopup();
        }

        // Throws NullPointerException if called before onCreateOptionsMenu has stored mMenu.
        MenuItem search = mMenu.findItem(R.id.player_listing_search);
        MenuItem newPlayer = mMenu.findItem(R.id.new_player);
        search.setVisible(!show);
        newPlayer.setVisible(!show);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!show);
    }

    /**
     * The type code is passed on so the new player is created as the same kind of player as this
     * list.
     */
    public void addNewPlayer(){
        Bundle extras = new Bundle();
        extras.putString("TYPE", mPlayerType);
        startActivity(new Intent(this, NewPlayerActivity.class).putExtras(extras));
    }

    public void searchLaunch(View v){
        Bundle extras = new Bundle();
        extras.putString("TYPE", mPlayerType);
        startActivity(new Intent(this, SearchActivity.class).putExtras(extras));
    }

    /**
     * Returns the field's live text, which can differ from searchQuery until the query is
     * committed.
     */
    public String getSearchQuery(){
        return searchBar.getText().toString();
    }

    /**
     * Listing request bound to this activity; callers set it up with GetPlayers,
     * GetPlayersWithSearchCriteria or GetPlayersForGroup before calling execute.
     */
    public class PlayersList extends GetPlayerListingData {

        public PlayersList(Context appContext, Context context, String url) {
            super(appContext, context, url);
        }

        @Override
        public void execute(){
            // Base setup runs first, then ProcessData posts the request, and its result comes back
            // on onPostExecute.
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends GetPlayerListingData.PostJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonResponse) {
                super.onPostExecute(jsonResponse);

                int totalPlayers;

                // With the extra present, the adapter's current list and the extra's total are
                // kept and the response's players are not merged; clearPlayers removes the extra
                // before each new request so new results are used.
                if (getIntent().getExtras().containsKey("Searched")){

                    mPlayers = mPlayerListingAdapter.getPlayers();
                    totalPlayers = getIntent().getExtras().getInt("Searched");

                } else {

                    // An empty or null list is replaced and a non-empty one is extended. For
                    // example, 50 loaded plus a page of 50 gives 100 rows.
                    if (mPlayers == null || mPlayers.size() == 0) {
                        mPlayers = PlayersList.this.getPlayers();
                    } else {
                        mPlayers.addAll(PlayersList.this.getPlayers());
                    }

                    totalPlayers = PlayersList.this.getTotalPlayers();
                }

                // A non-null query counts as a search even when "searching" is false, which is the
                // case after commitQuery.
                boolean isSearch = searching || !Constants.isNull(searchQuery);
                searchResultsBar.setVisibility(isSearch ? View.VISIBLE : View.GONE);

                if (isSearch) {
                    // Recording the total marks the list as search results for onCreate after
                    // recreation and for later responses.
                    getIntent().putExtra("Searched", totalPlayers);
                } else if (getIntent().hasExtra("Searched")) {
                    getIntent().removeExtra("Searched");
                }

                mPlayerListingAdapter.loadNewData(mPlayers);
                mPlayerListingAdapter.setTotalPlayers(totalPlayers);

                // Shows or hides the empty-list panel based on the total reported for the request,
                // not on how many rows are loaded.
                checkResultsMessage(isSearch, totalPlayers);
            }
        }
    }

    /**
     * One object serves two requests: a response with "SearchCriteriaList" triggers the groups
     * request, and a response with "PlayerAddToGroups" opens the popup; a null response does
     * nothing.
     */
    public class AdvanceList extends GetAdvanceSearchData {

        public AdvanceList(Context appContext, Context context, String playerType, String sportID) {
            super(appContext, context, playerType, sportID);
        }

        @Override
        public void execute(){
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends GetAdvanceSearchData.PostJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonResponse) {
                super.onPostExecute(jsonResponse);
                if (jsonResponse != null){
                    if (jsonResponse.has("SearchCriteriaList")){
                        fetchGroups();
                    } else if (jsonResponse.has("PlayerAddToGroups")){
                        showPopup();
                    }
                }

            }
        }
    }

    /**
     * Reuses the same request object, so the saved searches loaded by the first call are still
     * there when showPopup reads them.
     */
    public void fetchGroups(){
        searches.GetGroups();
        searches.execute();
    }

    /**
     * Fills the popup container with one clickable row per saved search and per group. It first
     * closes selection mode and hides the plus button, which marks the popup as open.
     */
    public void showPopup(){

        RelativeLayout popupContainer = findViewById(R.id.popup_container);

        getLayoutInflater().inflate(R.layout.popup_advanced_search, popupContainer);

        hideKeyboard(searchBar);
        selectAllReset();
        plusButtonLayout.setVisibility(View.GONE);

        // Converts 4dp to pixels, used as the top and bottom margin of every row.
        int padding = Constants.densityPixelsToPixels(this, 4);

        LinearLayout recentSearches = popupContainer.findViewById(R.id.recent_searches_section);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, padding, 0, padding);

        final ArrayList<AdvanceSearchData> advancedSearches = searches.getAdvancedSearches();
        for (final AdvanceSearchData advancedSearch : advancedSearches){
            TextView recentSearch = new TextView(this);
            recentSearch.setLayoutParams(params);
            recentSearch.setText(advancedSearch.getKeywordDisplay());
            recentSearch.setId(advancedSearches.indexOf(advancedSearch));
            styleTextView(recentSearch);
            // Saved-search results are titled "Search Results"; a group tap overwrites this title
            // with the group's name.
            searchResultsTextView.setText("Search Results");
            recentSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchResultsBar.setVisibility(View.VISIBLE);
                    // A new criteria request replaces mPlayersList, so the clearPlayers call below
                    // clears this request and empties mPlayers, and the response then replaces the
                    // list.
                    mPlayersList = new PlayersList(getApplicationContext(), context,
                                            "https://mobile-service.example/MobileService.svc/GetPlayersWithSearchCriteria");
                    mPlayersList.GetPlayersWithSearchCriteria(mPlayerType, mSportID,
                            advancedSearch.getKeywordDisplay(), advancedSearch.getSearchExpression(),
                            advancedSearch.getDynamicCount(), advancedSearch.getPositionExpression(),
                            advancedSearch.getDynamicExpression());
                    searching = true;
                    clearPlayers();
                    mPlayersList.execute();
                    hidePopup();
                }
            });

            recentSearches.addView(recentSearch);
        }

        final LinearLayout groupsSection = popupContainer.findViewById(R.id.groups_section);
        final ArrayList<Group> groups = searches.getGroups();
        for (final Group group : groups) {
            TextView gName = new TextView(this);
            gName.setLayoutParams(params);
            gName.setText(group.getListName());
            gName.setId(groups.indexOf(group));
            styleTextView(gName);
            gName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    searchResultsBar.setVisibility(View.VISIBLE);

                    mPlayersList = new PlayersList(getApplicationContext(), context,
                            "https://mobile-service.example/MobileService.svc/GetPlayers");

                    // The group key joins ID and name with a dash; for example, ID 12 and name
                    // "Seniors" give "12-Seniors".
                    String groupIDName = group.getListID() + "-" + group.getListName();

                    mPlayersList.GetPlayersForGroup(mSportID, mPlayerType, groupIDName);
                    searching = true;
                    clearPlayers();
                    mPlayersList.execute();

                    // The results bar shows the tapped row's text, which is the group's name.
                    searchResultsTextView.setText(((TextView)view).getText());
                    hidePopup();
                }
            });

            groupsSection.addView(gName);
        }
    }

    /**
     * Empties the popup container and shows the plus button again, which marks the popup as
     * closed.
     */
    private void hidePopup(){
        RelativeLayout popupContainer = findViewById(R.id.popup_container);
        popupContainer.removeAllViews();
        plusButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Blue 14sp single line, ending in an ellipsis when too long, with 20dp of right padding so
     * long names stop short of the edge.
     */
    private void styleTextView(TextView recentSearch){
        recentSearch.setTextColor(ContextCompat.getColor(this, R.color.blue));
        recentSearch.setTypeface(TypefaceUtils.load(getAssets(),"fonts/OpenSans-Regular.ttf"));
        recentSearch.setTextSize(14);
        recentSearch.setMaxLines(1);
        recentSearch.setPadding(recentSearch.getTotalPaddingLeft(), recentSearch.getPaddingTop(), Constants.densityPixelsToPixels(this, 20), recentSearch.getPaddingBottom());
        recentSearch.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Callers must make sure mPlayers is not null. Rows that are off screen have no view and are
     * skipped, and notifyDataSetChanged rebinds them later using the adapter's state.
     */
    public void toggleCheckmarksVisibility(boolean show) {
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        int playerCount = mPlayers.size();

        for (int position=0; position < playerCount; position++) {
            View v = layoutManager.findViewByPosition(position);
            if (v != null) {
                CheckBox checkBox = v.findViewById(R.id.check_mark);
                checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        mPlayerListingAdapter.notifyDataSetChanged();
    }

    /**
     * Only on-screen rows are changed here; the rest take their checked state from the adapter
     * when they are bound.
     */
    public void selectAllCheckBoxes(boolean selectAll) {
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        if (mPlayers != null) {
            if (mPlayers.size() > 0) {
                int playerCount = mPlayers.size();

                for (int position = 0; position < playerCount; position++) {
                    View v = layoutManager.findViewByPosition(position);
                    if (v != null) {
                        CheckBox checkBox = v.findViewById(R.id.check_mark);
                        checkBox.setChecked(selectAll);
                    }
                }
            }
        }

        mPlayerListingAdapter.notifyDataSetChanged();
    }

    /**
     * While the popup is open (plus button GONE), Back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed(){
        if (plusButtonLayout.getVisibility() == View.GONE) {
            hidePopup();
        } else {
            super.onBackPressed();
        }
    }

    //region Player Type Helpers
    private Drawable sectionImage() {
        // Contacts (C) and any unknown code get the contact icon.
        int imageResource = R.drawable.contact_icon;
        switch (mPlayerType) {
            case "O": imageResource = R.drawable.roster_icon;
                break;
            case "R": imageResource = R.drawable.recruits_icon;
                break;
            case "A": imageResource = R.drawable.alumni_icon;
                break;
        }
        return ContextCompat.getDrawable(this, imageResource);
    }

    private String playerType() {
        // Plural noun used in the empty-list prompt, such as "Start adding roster members!".
        String playerType = "contacts";
        switch (mPlayerType){
            case "O": playerType = "roster members";
                break;
            case "R": playerType = "recruits";
                break;
            case "A": playerType = "alumni";
                break;
        }
        return playerType;
    }

    private String playerTypeSingular() {
        // Singular noun for the missing-contact alerts; roster players become "athlete" here,
        // unlike playerType's "roster members".
        String playerType = "contact";
        switch (mPlayerType){
            case "O": playerType = "athlete";
                break;
            case "R": playerType = "recruit";
                break;
            case "A": playerType = "alumnus";
                break;
        }
        return playerType;
    }

    private String playerTypePlural() {
        // Plural noun paired with " are " in the missing-contact alerts, used when more than one
        // player lacks the detail.
        String playerType = "contacts";
        switch (mPlayerType){
            case "O": playerType = "athletes";
                break;
            case "R": playerType = "recruits";
                break;
            case "A": playerType = "alumni";
                break;
        }
        return playerType;
    }
    //endregion

    private void checkResultsMessage(boolean isSearch, int totalPlayers) {
        // A total of zero shows the section icon with either search or getting-started wording,
        // picked by isSearch; any other total hides the panel.
        if (totalPlayers == 0) {
            noResultsRelativeLayout.setVisibility(View.VISIBLE);
            noResultsLogo.setImageDrawable(sectionImage());

            String noResultsSections = isSearch  ?
                    "No search results,\nbut you are still amazing!" :
                    "Start adding " + playerType() + "!";

            String noResultsDetail = isSearch  ?
                    "Keep searching, you'll find it!" :
                    "Have lots of data?\nSend it to data@mobile-service.example\nand we'll import it for you!";

            noResultsTextView.setText(noResultsSections);
            noResultsDetailTextView.setText(noResultsDetail);
        } else {
            noResultsRelativeLayout.setVisibility(View.GONE);
        }
    }
}
