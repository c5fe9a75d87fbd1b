/*
 * Lists text-message recipients under a selection code ("ALL", "A", "R", "O" or "C") and shows the
 * monthly SMS balance, with a search bar and loading in pages of 50. onResume asks for the balance
 * through a fresh TextMessageList, then reapplies the current selection; that resets the shared
 * listing TextMessageList and calls populateTextMessageList. Each request's execute starts a
 * ProcessData, whose onPostExecute tells a balance response from a listing by the SmsBalanceList
 * key and updates the balance text, adapter, results bar and empty message. The selection code and
 * the searching flag are shared state. selection survives recreation through the saved state, and
 * searching decides whether tab changes keep the search term and which views show.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.RecyclerItemClickListener;
import com.altarex.present.adapters.TextMessageListingAdapter;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.requests.GetTextMessageListingData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TextMessagesActivity extends BaseActivity {
    private String LOG_TAG = "TextMessagesActivity";
    private Menu mMenu;
    private RecyclerView mRecyclerView;
    private TextMessageListingAdapter textMessageListingAdapter;
    /**
     * Listing request created on first use by populateTextMessageList and reused for every later
     * page, tab and search; the balance request in onResume is a separate instance.
     */
    private TextMessageList textMessageList;
    /**
     * One of "ALL", "A", "R", "O", "C"; getButtonFromSelection and selectNavigationItem convert
     * between it and the navigation button ids.
     */
    String selection;
    private TextView mBalanceTextView;
    /**
     * True from commitQuery until cancelSearch; closeSearchView alone leaves it set, so tab
     * changes keep filtering by the search text.
     */
    boolean searching;
    RelativeLayout searchResultsBar;
    Button allButton;
    EditText searchBar;
    SharedPreferences sharedPref;
    private TextView mNoResultsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_messages);
        setTitle("Text Messages");

        // Restores the tab saved in onSaveInstanceState; a fresh start shows every recipient.
        if (savedInstanceState != null) {
            selection = savedInstanceState.getString("selection");
        } else {
            selection = "ALL";
        }

        // Set up search bar
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = LayoutInflater.from(this);
        View actionBarView = inflator.inflate(R.layout.action_bar_text_messages, null);
        searchResultsBar = findViewById(R.id.searchResultsBar);

        searchBar = actionBarView.findViewById(R.id.searchBarEditText);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both a hardware Enter key and the keyboard's Done action commit the search;
                // returning false leaves the editor's default handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    commitQuery(null);
                }
                return false;
            }
        });
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);

        allButton = findViewById(R.id.allButtonTextNav);
        mBalanceTextView = findViewById(R.id.balanceTextView);
        mNoResultsTextView = findViewById(R.id.no_results_text_view);

        mRecyclerView = findViewById(R.id.text_recipients_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        textMessageListingAdapter = new TextMessageListingAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(textMessageListingAdapter);
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        showConversationActivity(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );
        // Hides the balance while the list is flung downward and shows it again on an upward
        // fling; onScrolled records the direction just before the settle state is reported.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollingToBottom;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While searching, the balance stays hidden because the results bar takes its
                // place.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && !searching) {
                    mBalanceTextView.setVisibility(scrollingToBottom ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollingToBottom = dy > 0;
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        String sportID = getSavedPreferenceData("sportID");
        TextMessageList textMessage = new TextMessageList(this.getApplicationContext(), this,
                "https://service.example/Mobile/MobileService.svc/GetSmsBalance");
        // The first argument is passed as "0"; the response is routed to the balance branch of
        // ProcessData by its SmsBalanceList key.
        textMessage.GetSMSBalance("0", sportID);
        textMessage.execute();
        // Runs on every resume, so returning from a conversation reloads the current tab from
        // offset 0.
        selectNavigationItem(getButtonFromSelection());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Read back in onCreate so a recreated activity reopens the same tab.
        savedInstanceState.putString("selection", selection);
        hideKeyboard(searchBar);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_text_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_text_listing_search:
                showKeyboard(searchBar);
                toggleSearchViews(true);
                break;
            case R.id.action_text_new_message:
                // A negative position opens the conversation screen with no recipients extra.
                showConversationActivity(-1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void populateTextMessageList(String selection, String searchTerm) {
        if (textMessageList == null)
            textMessageList = new TextMessageList(this.getApplicationContext(), this,
                    "https://service.example/Mobile/MobileService.svc/GetPlayerswithLatestSMS");

        // A total of 0 marks a fresh load starting at offset 0; otherwise the next page starts
        // after the rows already in the adapter, so with 50 rows loaded and a total of 120 the
        // request asks for 50 more from offset 50.
        int offset = textMessageList.getTotalPlayers() == 0 ? 0 : textMessageListingAdapter.getItemCount();
        textMessageList.GetPlayerswithLatestSMS(getSavedPreferenceData("sportID"), Integer.toString(offset), "50", selection, searchTerm, "", "", getSavedPreferenceData("coachID"));
        textMessageList.execute();
    }

    private void toggleSearchViews(boolean show) {
        RelativeLayout searchBarLayout = findViewById(R.id.searchBar);

        if (show) {
            showKeyboard(searchBar);
            searchBarLayout.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard(searchBar);
            searchBarLayout.setVisibility(View.GONE);
        }

        MenuItem searchItem = mMenu.findItem(R.id.action_text_listing_search);
        MenuItem newMessage = mMenu.findItem(R.id.action_text_new_message);
        searchItem.setVisible(!show);
        newMessage.setVisible(!show);

        ActionBar ab = getSupportActionBar();
        // The up button is hidden while the search bar is open and restored when it closes.
        ab.setDisplayHomeAsUpEnabled(!show);
    }

    public void commitQuery(View view) {
        searching = true;
        // textMessageList already exists by now, because onResume's selectNavigationItem creates
        // it through populateTextMessageList.
        textMessageList.clearPlayers();
        populateTextMessageList(this.selection, searchBar.getText().toString());
        hideKeyboard(searchBar);
    }

    public void closeSearchView(View view) {
        searchBar.setText(null);
        toggleSearchViews(false);
    }

    public void cancelSearch(View view) {
        searching = false;
        // Resetting the total makes populateTextMessageList start again at offset 0 for the
        // unfiltered list.
        textMessageList.setTotalPlayers(0);
        textMessageList.clearPlayers();
        populateTextMessageList(this.selection, "");
        closeSearchView(null);
    }

    public void showConversationActivity(int position) {
        Intent intent = new Intent(this, ConversationActivity.class);
        if (position >= 0) {
            // Wraps the tapped recipient in a one-element list passed as the "recipients" extra.
            ArrayList<TextMessageListingRecipient> recipients = new ArrayList(Arrays.asList(textMessageListingAdapter.getTextMessageListingRecipient(position)));
            intent.putExtra("recipients", recipients);
        }
        startActivity(intent);
    }

    private View getButtonFromSelection() {
        // An unrecognized selection code falls back to the all-recipients button.
        int buttonID = R.id.allButtonTextNav;
        switch (selection) {
            case "ALL":
                buttonID = R.id.allButtonTextNav;
                break;
            case "A":
                buttonID = R.id.alumniButtonTextNav;
                break;
            case "R":
                buttonID = R.id.recruitsButtonTextNav;
                break;
            case "O":
                buttonID = R.id.rosterButtonTextNav;
                break;
            case "C":
                buttonID = R.id.contactsButtonTextNav;
                break;
        }

        return findViewById(buttonID);
    }

    public void selectNavigationItem(View view) {
        int buttonID = view.getId();
        switch (buttonID) {
            case R.id.allButtonTextNav:
            // Any other view id, including the all button, selects every recipient.
            default:
                selection = "ALL";
                break;
            case R.id.alumniButtonTextNav:
                selection = "A";
                break;
            case R.id.contactsButtonTextNav:
                selection = "C";
                break;
            case R.id.recruitsButtonTextNav:
                selection = "R";
                break;
            case R.id.rosterButtonTextNav:
                selection = "O";
                break;
        }
        if (textMessageList != null) {
            // Zeroing the total and clearing the players makes the new tab load from offset 0
            // instead of appending to the previous tab's rows.
            textMessageList.setTotalPlayers(0);
            textMessageList.clearPlayers();
        }
        // A search that was committed and not cancelled goes on in the tab, as its later pages do.
        populateTextMessageList(selection, searching ? searchBar.getText().toString() : "");

        // Only the tablet layout has a single orange_bar view; there it is moved under the chosen
        // button and the navigation strip scrolls toward it, e.g. a button at x 300 with width 100
        // scrolls to 250.
        boolean dpTablet = findViewById(R.id.orange_bar) != null;
        if (dpTablet) {
            View orangeBar = findViewById(R.id.orange_bar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) orangeBar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, buttonID);
            orangeBar.setLayoutParams(layoutParams);

            HorizontalScrollView s = findViewById(R.id.subNavigationBar);
            s.smoothScrollTo((int) view.getX() - view.getWidth() / 2, (int) view.getY());
        } else {
            // In the phone layout each button sits in a RelativeLayout holding its own bar tagged
            // "bar".
            RelativeLayout relativeLayout = (RelativeLayout) view.getParent();
            View orangeBar = relativeLayout.findViewWithTag("bar");
            hideOrangeBars(orangeBar);
        }
    }

    /**
     * Makes only the given bar visible and every other tagged bar INVISIBLE, which keeps their
     * layout space; each child of buttons_layout must contain a view tagged "bar".
     */
    private void hideOrangeBars(View orangeBarToShow) {
        LinearLayout linearLayout = findViewById(R.id.buttons_layout);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View relativeLayout = linearLayout.getChildAt(i);
            int visibility = View.INVISIBLE;
            View orangeBar = relativeLayout.findViewWithTag("bar");
            if (orangeBarToShow.equals(orangeBar)) {
                visibility = View.VISIBLE;
            }
            orangeBar.setVisibility(visibility);
        }
    }

    public String getSelection() {
        return selection;
    }

    public String getSearchQuery() {
        return searchBar.getText().toString();
    }

    public class TextMessageList extends GetTextMessageListingData {
        public TextMessageList(Context context, Context activityContext, String url) {
            super(context, activityContext, url);
        }

        @Override
        public void execute() {
            // The parent's request runs first; ProcessData then takes over handling the response.
            super.execute();

            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // The response is either the SMS balance or the recipient listing
                if (jsonObject != null) {
                    if (jsonObject.has("SmsBalanceList")) {
                        int smsBalance = getSmsBalance();
                        // Only a balance above 1 gets the plural, so 1 gives "1 more text this
                        // month" and 0 gives "0 more text this month".
                        String text = smsBalance > 1 ? "texts" : "text";
                        String messageBalanceString = smsBalance + " more " + text + " this month";
                        // Set the message balance ui
                        mBalanceTextView.setText(messageBalanceString);
                    } else {

                        // Get total number of players returned
                        int totalPlayers = getTotalPlayers();

                        // The results bar replaces the balance while a search is active.
                        searchResultsBar.setVisibility(searching ? View.VISIBLE : View.GONE);
                        mBalanceTextView.setVisibility(searching ? View.GONE : View.VISIBLE);

                        List<TextMessageListingRecipient> recipients = getTextMessageListingRecipients();

                        // The adapter gets this response's recipients together with the server's
                        // total.
                        textMessageListingAdapter.loadNewData(recipients);
                        textMessageListingAdapter.setTotalPlayers(totalPlayers);

                        // An empty result shows a message that depends on whether a search
                        // produced it.
                        if (totalPlayers == 0) {
                            mNoResultsTextView.setVisibility(View.VISIBLE);
                            String errorMessage = searching ? "No results for that search." : "Nothing here yet, start texting!";
                            mNoResultsTextView.setText(errorMessage);
                        } else {
                            mNoResultsTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
